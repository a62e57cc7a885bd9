/*
 * Keeps one app-wide ProgressDialog in a static field. The show methods close any current dialog
 * and replace it, while setMessage and setProgress update whichever dialog exists. The determinate
 * flag records which style is on screen, so progress updates reach only the bar style.
 */
package com.rensavan.schurter.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressHelper {
	private static boolean determinate;

	public static ProgressDialog dialog;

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
		if (determinate && dialog != null) {
			dialog.setProgress(progress);
		}
	}

	public void dismissDialog() {
		try {
			if (dialog != null) {
				dialog.dismiss();
				// Clearing the field turns later setMessage and setProgress calls into no-ops
				// until another dialog is shown.
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 展示带进度条的进度框
	 */
	public static void showDeterminate(Context activity, String message,
			DialogInterface.OnCancelListener listener) {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			// The bar runs from 0 to 100, so setProgress expects a percentage.
			dialog = new ProgressDialog(activity);
			determinate = true;
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			dialog.setMax(100);
			dialog.setTitle("提示");
			dialog.setMessage(message);

			dialog.setOnCancelListener(listener);

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 不带进度条的进度框
	 */
	public void showIndeterminate(Activity activity, String message,
			DialogInterface.OnCancelListener listener) {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = new ProgressDialog(activity);
			determinate = false;
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(message);
			// Without a listener the spinner cannot be cancelled at all; with one, cancelling it
			// calls the listener.
			if (listener == null) {
				dialog.setCancelable(false);
			} else {
				dialog.setOnCancelListener(listener);
			}
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
