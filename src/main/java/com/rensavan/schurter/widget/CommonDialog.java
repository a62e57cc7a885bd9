/*
 * Title-and-message dialog with OK and cancel buttons, built on the layout BaseDialog inflates.
 * Each constructor stores its texts and flags before calling initViews, because initViews reads
 * them to fill the views. It then fixes whether outside taps close the dialog and wires the
 * buttons. OK reports an empty-string result through onConfirm, and cancel goes through confirm to
 * onCancel; onClick itself never dismisses.
 */
package com.rensavan.schurter.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.util.StringUtils;

public class CommonDialog extends BaseDialog implements View.OnClickListener {


    private String title,content,cancelText,okText;
    private boolean hideCancel;

    public CommonDialog(Context context, String title, String content) {
        super(context,R.layout.dialog_common);
        this.context = context;
        this.title = title;
        this.content = content;
        initViews();
        setCanceledOnTouchOutside(false);
        bindListeners();
    }
    private TextView contentView2;

    private Button okButton;
    private Button cancelButton;
    private Context context;
    private LayoutInflater inflater3;
    private View dividerView;
    private TextView titleView;

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView2 = (TextView) findViewById(R.id.tvContent);
        okButton = (Button) findViewById(R.id.dc_btn_ok);
        cancelButton = (Button) findViewById(R.id.dc_btn_cancel);
        dividerView = findViewById(R.id.btn_divider);
        titleView.setText(title);
        contentView2.setText(content);
        // A custom button text replaces the layout's label only when it is neither blank nor null;
        // otherwise the layout's own label stays.
        if (!StringUtils.isBlankOrNull(cancelText)){
            cancelButton.setText(cancelText);
        }
        if (!StringUtils.isBlankOrNull(okText)){
            okButton.setText(okText);
        }
        // Hiding cancel also hides the divider between the buttons, so the OK button stands alone.
        if (hideCancel){
            cancelButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dc_btn_ok:
                notifyResult("");
                break;
            case R.id.dc_btn_cancel:
                confirm();
                break;
        }
    }

    /**
     * Same as the two-text constructor, but with custom labels for both buttons.
     */
    public CommonDialog(Context context, String title, String content, String cancelText, String okText) {
        super(context,R.layout.dialog_common);
        this.context = context;
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.okText = okText;
        initViews();
        setCanceledOnTouchOutside(false);
        bindListeners();
    }

    /**
     * The overloads differ by the type of the last parameter: a boolean here selects this
     * single-label form, where okText is the label and hideCancel can drop the cancel button.
     */
    public CommonDialog(Context context, String title, String content, String okText, boolean hideCancel) {
        super(context,R.layout.dialog_common);
        this.context = context;
        this.title = title;
        this.content = content;
        this.okText = okText;
        this.hideCancel = hideCancel;
        initViews();
        setCanceledOnTouchOutside(false);
        bindListeners();
    }

    /**
     * Like the previous form, except canCancel decides whether outside taps close the dialog;
     * every other constructor sets false.
     */
    public CommonDialog(Context context, String title, String content, String okText, boolean hideCancel, boolean canCancel) {
        super(context,R.layout.dialog_common);
        this.context = context;
        this.title = title;
        this.content = content;
        this.okText = okText;
        this.hideCancel = hideCancel;
        initViews();
        setCanceledOnTouchOutside(canCancel);
        bindListeners();
    }



}
