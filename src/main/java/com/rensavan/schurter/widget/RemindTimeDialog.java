/*
 * Dialog with a list and OK and cancel buttons, on the layout BaseDialog inflates; outside taps do
 * not close it. Both constructors store their arguments before initViews looks up the views and
 * bindListeners attaches this class as the click handler.
 */
package com.rensavan.schurter.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rensavan.schurter.R;

public class RemindTimeDialog extends BaseDialog implements View.OnClickListener {


    private ListView listView;
    private TextView titleView;
    private Button okButton;
    private Button cancelButton;
    private Context context;
    private LayoutInflater inflater2;
    private String title;
    private int[] colors = {R.color.darkslategray,R.color.light_blue,
            R.color.light_green,R.color.eye_protect};



    public RemindTimeDialog(Context context) {
        super(context,R.layout.dialog_remind_time);
        this.context = context;
        initViews();
        setCanceledOnTouchOutside(false);
        bindListeners();
    }



    @Override
    public void initViews() {
        okButton = (Button) findViewById(R.id.dc_btn_ok);
        cancelButton = (Button) findViewById(R.id.dc_btn_cancel);
        listView = findViewById(R.id.lvList);

    }

    @Override
    public void bindListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dc_btn_cancel:
                // cancel() runs any OnCancelListener before dismissing, while OK only dismisses,
                // so listeners can tell the two buttons apart.
                cancel();
                break;
            case R.id.dc_btn_ok:
                dismiss();
                break;

        }
    }


    /**
     * Same setup as the other constructor, but it also stores a title.
     */
    public RemindTimeDialog(Context context, String title) {
        super(context,R.layout.dialog_remind_time);
        this.context = context;
        this.title = title;
        initViews();
        setCanceledOnTouchOutside(false);
        bindListeners();
    }
}
