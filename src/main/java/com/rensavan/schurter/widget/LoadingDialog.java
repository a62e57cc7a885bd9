/*
 * Loading dialog with an optional message line, drawn slightly translucent and closable only with
 * the back key.
 */
package com.rensavan.schurter.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rensavan.schurter.R;

/**
 * Description:显示信息的加载对话框</br>
 */

public class LoadingDialog extends Dialog {
    private TextView messageView;


    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        initView();
    }

    private void initView() {
        setContentView(R.layout.layout_loading_dialog);
        messageView = findViewById(R.id.tvcontent);
        setCanceledOnTouchOutside(true);
        // An alpha of 0.9 makes the whole window slightly see-through.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.9f;
        getWindow().setAttributes(lp);
        // Because this runs after setCanceledOnTouchOutside, it turns cancelling off, so outside
        // taps do not cancel the dialog.
        setCancelable(false);
    }

    public void setMessage(String message){
        // An empty or null message hides the line instead of showing blank text.
        if (!TextUtils.isEmpty(message)){
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }else {
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog without going through cancel or any cancel listener. Every key
        // is reported as handled, so none reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (isShowing()){
                dismiss();
            }
        }
        return true;
    }
}
