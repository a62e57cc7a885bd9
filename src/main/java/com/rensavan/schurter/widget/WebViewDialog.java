/*
 * Dialog that shows a web page, given as a URL at construction, inside a WebView added at runtime,
 * with positive and negative buttons below it. The page starts loading as soon as the constructor
 * runs initViews. The caller wires the buttons through the two setters, since bindListeners
 * attaches nothing.
 */
package com.rensavan.schurter.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensavan.schurter.R;

public class WebViewDialog extends BaseDialog implements View.OnClickListener {

	private LayoutInflater inflater9;
	private RelativeLayout container;
	private WebView webView;
	private TextView titleView;
	private Button positiveButton, negativeButton;
	private Context context;
	private String url;

	public WebViewDialog(Context context, String url) {
		super(context, R.style.AppTheme, R.layout.dialog_webview);
		this.context = context;
		this.url = url;
		initViews();
		setCanceledOnTouchOutside(true);
		bindListeners();
	}

	@Override
	public void initViews() {
		positiveButton = findViewById(R.id.btnPositive);
		negativeButton = findViewById(R.id.btnNegative);
		container = findViewById(R.id.rlWebContainer);
		// The WebView is built from the application context and added in code to fill the
		// container in both directions, not inflated from the layout.
		webView = new WebView(context.getApplicationContext());
		container.addView(webView, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		WebSettings settings = webView.getSettings();
		// JavaScript is enabled, so scripts on the loaded page can run. The scroll bars are then
		// turned off in both directions.
		settings.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.loadUrl(url);
	}

	/**
	 * Left empty, so both buttons stay without listeners until setPositiveButton or
	 * setNegativeButton is called.
	 */
	@Override
	public void bindListeners() {

	}

	public WebViewDialog setNegativeButton(String text,
			View.OnClickListener listener) {
		this.negativeButton.setText(text);
		this.negativeButton.setOnClickListener(listener);
		return this;
	}

	public WebViewDialog setPositiveButton(String text,
			View.OnClickListener listener) {
		this.positiveButton.setText(text);
		this.positiveButton.setOnClickListener(listener);
		return this;
	}

	@Override
	public void onClick(View v) {
		// do nothing
	}
}
