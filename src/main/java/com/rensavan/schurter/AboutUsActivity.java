package com.rensavan.schurter;

import android.os.Bundle;
import android.widget.TextView;

/**
 * About screen: the app name and its version name.
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.about);
		setTitle2("关于我们");
		TextView versionText = (TextView) findViewById(R.id.tvVersion);
		versionText.setText("版本 " + BuildConfig.VERSION_NAME);
	}
}
