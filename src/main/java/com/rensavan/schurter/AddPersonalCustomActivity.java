/*
 * Shows an edit screen prefilled with the content and list position passed in the intent, and
 * attaches the confirm and cancel buttons to listeners that receive this activity.
 */
package com.rensavan.schurter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.rensavan.schurter.util.PreferenceStore;

public class AddPersonalCustomActivity extends BaseActivity {
	int position = -1;
	private Button confirmButton, cancelButton;
	EditText contentEdit;
	private String content = "";
	PreferenceStore prefs;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_personal_layout);
		Intent intent = getIntent();
		// position stays -1 when the intent has no "position" extra. A missing "content" gives
		// null, which setText shows as an empty field.
		position = intent.getIntExtra("position", -1);
		content = intent.getStringExtra("content");
		prefs = new PreferenceStore(AddPersonalCustomActivity.this);
		confirmButton = (Button) findViewById(R.id.confirmButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		contentEdit = (EditText) findViewById(R.id.contentEdit);
		contentEdit.setText(content);
		confirmButton.setOnClickListener(new AddPersonalConfirmListener(this));
		cancelButton.setOnClickListener(new AddPersonalCancelListener(this));
	}

}
