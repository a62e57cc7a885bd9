/*
 * Holds one horizontal ProgressDialog in a static field shared by the whole app. showProgress()
 * replaces any dialog already open, and the update methods do nothing when none is open. Any
 * update that brings progress up to the maximum dismisses the dialog and clears the field.
 */
package com.rensavan.schurter.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

public class ProgressDialogs {
	private static ProgressDialog dialog;
	
	private  ProgressDialogs (){
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	
	public static void dismissDialog(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	public static void updateProgressBytes(long bytesWritten,long totalSize){
		if(dialog != null){
			if (totalSize != 0) {
				// Bytes become whole megabytes by integer division, so 5242880 becomes 5. A total
				// under 1 MB gives max 0, so the first update dismisses the dialog. A total of 0
				// leaves the current max unchanged.
				dialog.setMax((int)totalSize/(1024*1024));
			}
			dialog.setProgress((int)bytesWritten/(1024*1024));
			if(dialog.getProgress() >= dialog.getMax()){
				dialog.dismiss();
				dialog = null;
			}
		}
	}
	
	public static void setDialogMax(long max){
		if(dialog != null){
			dialog.setMax((int)max/(1024*1024));
		}
	}
	
	/**
	 * The dialog displays the process
	 */
	public static void setProgressValue(int value){
		// Takes the value in dialog units, unlike advanceProgress, which takes bytes.
		if(dialog != null){
			dialog.setProgress(value);
			if(dialog.getProgress() >= dialog.getMax()){
				dialog.dismiss();
				dialog = null;
			}
		}
	}
	
	public static void advanceProgress(long value){
		if(dialog != null){
			dialog.setProgress((int)value/(1024*1024));
			if(dialog.getProgress() >= dialog.getMax()){
				dialog.dismiss();
				dialog = null;
			}
		}
	}
	
	@SuppressLint("NewApi")
	public static void showProgress(Activity activity,String message, boolean isByteProgress){
		dismissDialog();
		if(dialog == null){
			dialog = new ProgressDialog(activity,android.R.style.Theme_Material_Light_Dialog_Alert);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCanceledOnTouchOutside(false);
			if(isByteProgress){
				dialog.setProgressNumberFormat("%2dMB/%1dMB");
			}
		}
		if(!TextUtils.isEmpty(message)){
			dialog.setMessage(message);
		}
		dialog.show();
	}
}
