/*
 * Shows a confirmation dialog with a title, a message and OK and cancel buttons, and reports the
 * user's choice through a DialogCallback. Each constructor stores its texts before calling
 * initViews, because initViews reads those fields to fill the views, and bindListeners runs after
 * that so the buttons already exist. A click on either button goes through onClick to confirm or
 * notifyResult, which forward to the callback set with setCallback2. The dialog never closes
 * itself here; closing is left to the callback or the caller.
 */
package com.rensavan.schurter.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensavan.schurter.R;

import callback.DialogCallback;

public class CommonDialog2 extends BaseDialog implements View.OnClickListener {

    private Button okButton, cancelButton;
    private LayoutInflater inflater7;

    private String title, content, cancelText, okText;
    private Context context;
    private TextView titleView, contentView3;
    private boolean hideCancel;
    /**
     * Set only through setCallback2. It must be set before any button is clicked, because confirm
     * and notifyResult call it without a null check and would throw a NullPointerException.
     */
    DialogCallback callback2;

    /**
     * Constructor.
     */
    public CommonDialog2(Context context, String title, String content) {
        super(context, R.layout.dialog_common);
        this.context = context;
        this.title = title;
        this.content = content;
        initViews();
        // This constructor does not call setCancelable(false), so the back key can still cancel
        // this variant. The other two constructors block it.
        setCanceledOnTouchOutside(false);
        bindListeners();
    }

    /**
     * Constructor.
     */
    public CommonDialog2(Context context, String title, String content, String okText, boolean hideCancel) {
        super(context, R.layout.dialog_common);
        this.context = context;
        this.title = title;
        this.content = content;
        this.okText = okText;
        this.hideCancel = hideCancel;
        initViews();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        bindListeners();
    }

    /**
     * Constructor.
     */
    public CommonDialog2(Context context, String title, String content, String cancelText, String okText) {
        super(context, R.layout.dialog_common);
        this.context = context;
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.okText = okText;
        initViews();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        bindListeners();
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.tvTitle);
        contentView3 = findViewById(R.id.tvContent);
        okButton = findViewById(R.id.dc_btn_ok);
        cancelButton = findViewById(R.id.dc_btn_cancel);
        titleView.setText(title);
        contentView3.setText(content);
        // A null or empty cancelText or okText keeps the label defined in the layout. Only the
        // third constructor supplies cancelText, and only the second and third supply okText.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }
        // Only the second constructor can set hideCancel. GONE also removes the button's space
        // from the layout.
        if (hideCancel) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void confirm() {
        // The cancel button reaches this method, so a cancel click becomes onCancel on the
        // callback.
        callback2.onCancel();
    }

    @Override
    public void notifyResult(Object arg) {
        callback2.onConfirm(arg);
    }

    public void setCallback2(DialogCallback callback) {
        this.callback2 = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dc_btn_cancel:
                confirm();
                break;
            case R.id.dc_btn_ok:
                // An OK click passes an empty string through notifyResult to the callback's
                // onConfirm, so the argument carries no data from this dialog.
                notifyResult("");
                break;
        }
    }

}
