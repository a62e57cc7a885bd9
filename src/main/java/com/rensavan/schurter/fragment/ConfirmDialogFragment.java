/*
 * Supplies a CommonDialog as this fragment's dialog, built from the hosting activity with fixed
 * title, content, cancel and ok strings.
 */
package com.rensavan.schurter.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rensavan.schurter.widget.CommonDialog;

public class ConfirmDialogFragment extends DialogFragment {

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		CommonDialog dialog = new CommonDialog(getActivity(), "title", "content", "cancel", "ok");
		
		return dialog;
	}
	
	
}
