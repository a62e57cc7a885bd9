/*
 * Lets the user pick an hour and a minute on two cyclic wheels, pre-set from the values saved
 * under "remindHour" and "remindMinute". OK dismisses the dialog and hands the chosen pair to
 * notifyResult as an int array of {hour, minute}. Cancel calls cancel(), and the close button
 * dismisses the dialog and then calls confirm(). The text field is stored but not read in this
 * class.
 */
package com.rensavan.schurter.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.widget.wheel.NumericWheelAdapter;
import com.rensavan.schurter.widget.wheel.WheelView;

/**
 * Dialog for picking the daily reminder time (hour and minute).
 */
public class RemindTimeDialog2 extends BaseDialog implements View.OnClickListener {

	private Button okButton, cancelButton, closeButton;
	private WheelView hourWheel, minuteWheel;
	private LayoutInflater inflater5;

	private String text;
	private Context context;
	private TextView titleView;
	/**
	 * Index 0 holds the hour and index 1 the minute. The same array is filled and passed on every
	 * OK click, so a receiver that keeps the reference sees it change on later clicks.
	 */
	private int selectedTime[] = new int[2];

	/**
	 * Constructor.
	 */
	public RemindTimeDialog2(Context context) {
		super(context, R.layout.dialog_remind_time);
		this.context = context;
		initViews();
		setCanceledOnTouchOutside(false);
		bindListeners();
	}

	/**
	 * Constructor.
	 */
	public RemindTimeDialog2(Context context, String text) {
		super(context, R.layout.dialog_remind_time);
		this.context = context;
		this.text = text;
		initViews();
		setCanceledOnTouchOutside(false);
		bindListeners();
	}

	@Override
	public void initViews() {
		okButton = findViewById(R.id.dc_btn_ok);
		cancelButton = findViewById(R.id.dc_btn_cancel);
		closeButton = findViewById(R.id.dc_btn_close);
		hourWheel = findViewById(R.id.wv_picker_hour);
		minuteWheel = findViewById(R.id.wv_picker_minute);

		hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		hourWheel.setCyclic(true);
		hourWheel.setInterpolator(new AnticipateOvershootInterpolator());
		// The adapter starts at 0, so an item index equals the value shown. For example, a saved
		// hour of 7 selects item 7, which reads 7. The values 20 and 0 are the fallback arguments
		// passed to getInt2.
		hourWheel.setCurrentItem(AppHelper.getInstance(context).getInt2("remindHour",20));

		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
		minuteWheel.setCyclic(true);
		minuteWheel.setInterpolator(new AnticipateOvershootInterpolator());
		minuteWheel.setCurrentItem(AppHelper.getInstance(context).getInt2("remindMinute",0));
	}

	@Override
	public void bindListeners() {
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dc_btn_cancel:
				cancel();
				break;
			case R.id.dc_btn_ok:
				// The dialog is dismissed before the wheels are read. The wheel views keep their
				// current items, so the values are still read correctly after dismissal.
				dismiss();
				selectedTime[0] = hourWheel.getCurrentItem();
				selectedTime[1] = minuteWheel.getCurrentItem();
				notifyResult(selectedTime);
				break;

			// Close dismisses and then calls confirm, while cancel uses cancel(). Callers can
			// therefore handle the two buttons differently.
			case R.id.dc_btn_close:
				dismiss();
				confirm();
		}
	}
}
