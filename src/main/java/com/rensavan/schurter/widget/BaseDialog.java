/*
 * Abstract base that inflates the given layout as the dialog's content inside the constructor,
 * centres the window and lets outside taps close it. Because this happens in the constructor,
 * subclasses can look up views right after super(). Results go out through a DialogCallback set
 * with setCallback.
 */
package com.rensavan.schurter.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.rensavan.schurter.R;

import callback.DialogCallback;

public   abstract class BaseDialog extends Dialog {
    private LayoutInflater inflater;
    private View contentView = null;

    DialogCallback callback;



    /**
     * Uses the app's custom alert theme; the other constructor takes the theme explicitly.
     */
    public BaseDialog(@NonNull Context context, int resId) {
        super(context, R.style.Theme_CustomAlertDialog);
        setupWindow(context, resId);
    }
    public BaseDialog(@NonNull Context context, int themeResId, int resId) {
        super(context, themeResId);
        setupWindow(context, resId);
    }


    private void setupWindow(@NonNull Context context, int id) {
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(id, null);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(contentView);
    }

    public View getContentView() {
        if (contentView != null){
            return contentView;
        }
        return  null;
    }

    public LayoutInflater getInflater(){
        if (inflater != null){
            return  inflater;
        }
        return null;
    }
    /**
     * This method and notifyResult both call the callback directly, so setCallback must run before
     * either. confirm forwards to onCancel, and notifyResult forwards to onConfirm with the given
     * value.
     */
    public void confirm() {
        callback.onCancel();
    }
    public void notifyResult(Object result) {
        callback.onConfirm(result);
    }

    public abstract void initViews();
    public abstract void bindListeners();

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }
}
