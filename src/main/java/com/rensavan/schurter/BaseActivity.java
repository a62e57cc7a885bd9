/*
 * Base screen for the app. It sets the content layout with a coloured status bar, wires an
 * optional title and back button from that layout, keeps one reusable loading dialog, reports
 * pause and resume to the analytics agent, and opens the ad screen when the app returns after a
 * background stay. onStop checks whether the whole app has left the foreground and, if so, starts
 * a 10-second countdown that sets timedOut; the next onStart cancels the timer and starts the ad
 * screen only if the countdown had finished. Subclasses must call setLayout rather than
 * setContentView for the title and back button to be found.
 */
package com.rensavan.schurter;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.rensavan.schurter.activitys.AdSplashActivity;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.widget.LoadingDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

/**
 * 基础类
 */
public class BaseActivity extends FragmentActivity {

	private TextView titleView;
	private Button backButton;
	protected LoadingDialog loadingDialog;

	private boolean isForeground = true;

	/**
	 * Runs only for a positive layout id; layouts without these views leave the fields null, which
	 * setTitle2 and the check below tolerate.
	 */
	private void setupBackButton(int layoutID) {
		if (layoutID > 0) {
			try {
				titleView = (TextView) findViewById(R.id.tvTitle);
				backButton = (Button) findViewById(R.id.btnBack);
				if (backButton != null) {
					backButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Reuses the same dialog as showLoading but leaves showing it to the caller.
	 */
	protected LoadingDialog prepareLoading(String message) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.setMessage(message);
		return loadingDialog;
	}

	protected View getTitleView() {
		return titleView != null ? titleView : null;
	}

	protected void setLayout(int LayoutID) {
		setContentView(LayoutID);

		ImmersionBar.with(this) 
				.statusBarColor(R.color.light_blue) 
				.fitsSystemWindows(true).init();

		// Must follow setContentView, otherwise findViewById would return null for the title and
		// back views.
		setupBackButton(LayoutID);
	}

	protected void setTitle2(String message) {
		if (titleView != null) {
			titleView.setText(message);
		}
	}

	protected void showLoading(String message) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.setMessage(message);
		loadingDialog.show();
	}

	/**
	 * Shared between onStop and onStart: timer measures the background stay, and timedOut records
	 * that it ran out.
	 */
	CountDownTimer timer;
	boolean timedOut = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			AppUtils.logEvent("CountDownTime:star isCurrentRunningForeground:"
					+ isForeground + ";foreground30minutes:" + timedOut);
			// isForeground is false only when the previous onStop found the whole app in the
			// background, so moving between the app's own screens does not open the ad.
			if (!isForeground) {
				isForeground = true;
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (timedOut) {//后台超过10秒，显示广告
					 Intent intent = new Intent(getApplicationContext(),
					 AdSplashActivity.class);
					 startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			isForeground = com.garmetra.basebusiness.util.AppUtils.isAppInForeground(this
					.getApplicationContext());
			AppUtils.logEvent("CountDownTime:stop isCurrentRunningForeground:"
					+ isForeground);
			// Reset on each stop so an earlier expiry does not carry over to this background stay.
			timedOut = false;
			if (!isForeground) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				// 10,000 ms in total with a tick every 2,000 ms, so onTick logs about five times
				// before onFinish sets timedOut.
				timer = new CountDownTimer(1000 * 10, 1000 * 2) {
					@Override
					public void onTick(long millisUntilFinished) {
						AppUtils.logEvent("CountDownTime:"
								+ millisUntilFinished);
					}

					@Override
					public void onFinish() {
						timedOut = true;
					}
				};
				timer.start();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
