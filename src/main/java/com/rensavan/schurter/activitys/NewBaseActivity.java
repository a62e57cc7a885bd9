/*
 * Abstract base for screens. onCreate sets the subclass layout and a light-blue status bar, wires
 * the shared title bar, then calls bindViews, initData and setListeners in that order and
 * registers with AppManager. It also shows an on-demand loading dialog and reports pause and
 * resume to the analytics agent. When the app goes to the background, onStop starts a 10-second
 * timer; if it finishes before the app returns, the next onStart opens AdSplashActivity.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rensavan.schurter.R;
import com.rensavan.schurter.util.AppManager;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.widget.LoadingDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

public abstract class NewBaseActivity extends AppCompatActivity {
    private TextView titleView;
    private Button backButton;

    protected LoadingDialog loadingDialog;

    /**
     * Per-instance record of whether the app was still in the foreground at this activity's last
     * stop.
     */
    private boolean isAppForeground = true;
    boolean shouldShowAd = false;
    CountDownTimer countDownTimer;

    private void initTitleBar(int layoutResourceId) {
        // Uses the layout id only as a positive check. The try lets layouts without a back button
        // finish creation, leaving the title field null so that setTitleText does nothing.
        if (layoutResourceId > 0) {
            try {
                titleView = findViewById(R.id.tvTitle);
                backButton = findViewById(R.id.btnBack);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates the single dialog lazily and sets its message without showing it; showLoadingDialog
     * does the same and also shows it.
     */
    protected LoadingDialog prepareLoadingDialog(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(message);
        return loadingDialog;
    }

    protected View getTitleView() {
        if (titleView != null) {
            return titleView;
        }

        return null;
    }

    protected void setTitleText(String titleText) {
        if (titleView != null){
            titleView.setText(titleText);
        }
    }

    protected void showLoadingDialog(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();

    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void bindViews();

    protected abstract void setListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        ImmersionBar.with(this)
                .statusBarColor(R.color.light_blue)
                .fitsSystemWindows(true)
                .init();

        initTitleBar(getLayoutId());
        bindViews();
        initData();
        setListeners();
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        try{
            // Stops a pending background timer so it no longer changes the ad flag once this
            // activity is gone.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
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
        try{
            // True only after a stop that found the app in the background. Resetting it makes any
            // later start within the same visit skip this check.
            if (!isAppForeground) {
                isAppForeground = true;
                if (shouldShowAd) {
                    Intent intent = new Intent(getApplicationContext(), AdSplashActivity.class);
                    startActivity(intent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            isAppForeground = com.garmetra.basebusiness.util.AppUtils.isAppInForeground(getApplicationContext());
            // Cleared on every stop, so only a timer that finishes during this background stay
            // re-arms the ad. A timer left over from a short earlier absence can set the flag
            // while the app is visible, and this reset discards that.
            shouldShowAd = false;
            if (!isAppForeground) {
                // once the app has stayed in the background for 10 seconds, the splash ad is shown on return
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                // Runs for 10 seconds with a tick every 2 seconds; ticks only log the remaining
                // time.
                countDownTimer = new CountDownTimer(10 * 1000, 2 * 1000) {
                    @Override
                    public void onTick(long l) {
                        AppUtils.logEvent("CountDownTime:" + l);
                    }

                    @Override
                    public void onFinish() {
                        shouldShowAd = true;
                    }
                };
                countDownTimer.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
