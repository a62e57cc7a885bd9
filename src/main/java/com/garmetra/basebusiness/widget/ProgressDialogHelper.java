/*
 * Keeps a single static ProgressDialog that every method works on, so static and instance calls
 * share one dialog on screen. showHorizontal and showSpinner replace it and record its style in
 * horizontal. setProgress acts only while that flag says the bar style is showing, and dismiss
 * clears the field. Failures from the dialog calls are caught and printed rather than thrown.
 */
package com.garmetra.basebusiness.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 进度条提示框
 */
public class ProgressDialogHelper {
    public static ProgressDialog dialog;
    /**
     * True only after showHorizontal, and showSpinner resets it, so progress updates sent to a
     * spinner are dropped.
     */
    private static boolean horizontal;

    public ProgressDialogHelper() {
    }

    public static void setMessage(String message) {
        try {
            if (dialog != null) {
                dialog.setMessage(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setProgress(int progress) {
        if (horizontal && dialog != null) {
            dialog.setProgress(progress);
        }

    }

    /**
     * Progress runs from 0 to the max of 100, so callers pass percentages.
     */
    public static void showHorizontal(Context context, String message, DialogInterface.OnCancelListener cancelListener) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }

            dialog = new ProgressDialog(context);
            horizontal = true;
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.setTitle("提示");
            dialog.setMessage(message);
            dialog.setOnCancelListener(cancelListener);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void dismiss() {
        try {
            // Reads the shared field once into a local. The field is nulled only after dismiss
            // returns, so a dismiss that throws leaves it set.
            Dialog current = dialog;
            if (current != null) {
                current.dismiss();
                dialog = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any previous shared dialog first so only one is on screen.
     */
    public void showSpinner(Activity activity, String msg, DialogInterface.OnCancelListener cancelListener) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }

            dialog = new ProgressDialog(activity);
            horizontal = false;
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(msg);
            // Without a listener the back key can't cancel the dialog either, so only dismiss
            // closes it; with a listener it stays cancellable and reports each cancel.
            if (cancelListener == null) {
                dialog.setCancelable(false);   //点击不消失
            } else {
                dialog.setOnCancelListener(cancelListener);   //设置取消时监听
            }
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
