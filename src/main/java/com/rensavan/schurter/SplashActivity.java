/*
 * Runs the launch screen: it checks for root and privacy consent, then either waits a short time
 * or starts one of two ad SDKs and shows a splash ad, and finally opens HomepageActivity. The
 * ending paths (timer expiry or touch, SDK start failure, ad close, dismissal, no fill, render
 * failure, a startup exception, returning after onStop) all call goToHomepage, and the mainStarted
 * flag lets it act only once. App services such as user refresh, sound preload, reminders and the
 * launch counter are set up on a worker thread, either in parallel with the ad or just before
 * navigation. The waiting, destroyed and mainStarted fields are shared between the UI thread and
 * worker threads.
 */
package com.rensavan.schurter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensavan.schurter.controller.AdPolicy;
import com.rensavan.schurter.controller.AppInfoController;
import com.rensavan.schurter.controller.QuotesController;
import com.rensavan.schurter.controller.SettingController;
import com.rensavan.schurter.controller.UserController;
import com.rensavan.schurter.gdt.GdtController;
import com.rensavan.schurter.sound.SoundManager;
import com.rensavan.schurter.ttad.AdViewUtils;
import com.rensavan.schurter.ttad.GmIdManager;
import com.rensavan.schurter.ttad.TTAdManagerHolder;
import com.rensavan.schurter.util.AlarmScheduler;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.BrowserUtils;
import com.rensavan.schurter.util.SchurterPrefs;
import com.rensavan.schurter.util.SdkInitializer;
import com.rensavan.schurter.util.SettingsManager;
import com.rensavan.schurter.widget.WebViewDialog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.blankj.utilcode.util.NetworkUtils;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import riddle.RiddleLoader;

public class SplashActivity extends Activity {

    private static final String TAG = "SplashActivity";
    /**
     * Passed as the timeout argument of loadSplashAd in showTtSplashAd.
     */
    private static final int AD_TIMEOUT_MILLIS = 5000;
    /**
     * Holds the CSJ splash view, while the next field holds the GDT one. showTtSplashAd and
     * showGdtSplashAd make one visible and hide the other, and goToHomepage empties both.
     */
    private FrameLayout ttSplashContainer;
    private FrameLayout gdtSplashContainer;

    //触摸屏幕后置为 false，结束等待
    protected boolean waiting = true;
    //不展示广告时开屏页的等待时长（毫秒）
    protected int splashDurationMillis = 2000;
    /**
     * Set in onStop. onResume then skips any remaining splash and goes home if the policy has been
     * agreed.
     */
    public boolean forceGoMain = false;
    private Handler mainHandler = new Handler();
    /**
     * Set in onDestroy and checked by goToHomepage and by the GDT load callback, so no activity is
     * started and no ad is shown after teardown.
     */
    private boolean destroyed = false;
    /**
     * Once-only guard for goToHomepage. It is volatile so that a value written on one thread is
     * seen by the others.
     */
    private volatile boolean mainStarted = false;

    /**
     * Kept so that onDestroy can destroy the rendered ad's mediation manager.
     */
    private CSJSplashAd ttSplashAd;
    /**
     * Assigned from the return value of loadSplashAd. onADLoaded shows the ad only once this field
     * is non-null.
     */
    private SplashAD gdtSplashAd;

    /**
     * Both listeners are built by createTtSplashListeners before the load call. The show listener
     * is attached to the ad only after rendering succeeds.
     */
    private CSJSplashAd.SplashAdListener ttSplashShowListener;
    private TTAdNative.CSJSplashAdListener ttSplashLoadListener;

    /**
     * Used only on the no-ad path. It sleeps in 100 ms steps until a touch clears waiting or
     * splashDurationMillis has elapsed (2000 ms gives at most 20 sleeps). It then initialises
     * services on this same thread and posts navigation to the UI thread.
     */
    Thread waitThread = new Thread() {
        @Override
        public void run() {
            try {
                int waitingTime = 0;
                while (waiting && (waitingTime < splashDurationMillis)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // After a touch the flag is tested again before the increment, so the loop
                    // ends at its next test without adding 100 ms.
                    if (waiting) {
                        waitingTime += 100;
                    }
                }
                initAppServices();
            } finally {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToHomepage();
                    }
                });
            }
        }
    };

    /**
     * Single exit from the splash screen. The flag is set before the destroyed check, so a call
     * made after teardown also uses up the one navigation, and any later call from another ending
     * path returns at once. Both containers are emptied before finish so that the ad views are
     * dropped.
     */
    private void goToHomepage() {
        if (mainStarted) {
            return;
        }
        mainStarted = true;
        if (destroyed || isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, HomepageActivity.class);
        startActivity(intent);
        if (ttSplashContainer != null) {
            ttSplashContainer.removeAllViews();
        }
        if (gdtSplashContainer != null) {
            gdtSplashContainer.removeAllViews();
        }
        finish();
    }

    /**
     * Runs initAppServices on a fresh thread. It is used on the ad path, and after a startup
     * exception, so that service setup does not wait for the ad.
     */
    private void startBackgroundInit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                initAppServices();
            }
        }).start();
    }

    /**
     * Starts exactly one SDK. Inside the launch window reported by AppInfoController it starts
     * GDT; otherwise it starts CSJ, which can still fall back to a GDT splash later.
     */
    private void initAdSdk() {
        if (AppInfoController.getInstance().isInLaunchWindow()) {
            initGdtSdk();
        } else {
            initTtSdk();
        }
    }

    /**
     * Entry point after consent. When shouldShowAd or isHuawei returns true, no ad SDK is started
     * and waitThread runs the timed wait. Otherwise an ad SDK starts and services initialise in
     * parallel. Any exception falls back to background init plus immediate navigation.
     */
    private void startSplashFlow() {
        try {
            MobclickAgent.onEvent(this.getApplicationContext(), "app_start");
            if (AdPolicy.shouldShowAd(getApplicationContext()) || AppInfoController.getInstance().isHuawei(getApplicationContext())) {
                // waitThread is a single Thread instance, so this branch may run only once per
                // activity; starting it a second time throws IllegalThreadStateException.
                waitThread.start();
                MobclickAgent.onEvent(this.getApplicationContext(), "kp_no_start");
                AppUtils.logTagged(TAG, "disable ad");
            } else {
                MobclickAgent.onEvent(this.getApplicationContext(), "kp_start");
                initAdSdk();
                startBackgroundInit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            startBackgroundInit();
            goToHomepage();
        }
    }

    /**
     * Consent gate. If isAgreePolicy3 is set, settings are synced and the flow starts, delayed by
     * 1000 ms when shouldShowAd is true. Without consent the privacy dialog is shown, and it
     * starts the flow itself when the user agrees.
     */
    private void checkPrivacyAndStart() {
        AppUtils.logTagged(TAG, "handleStartApp");
        if (SettingsManager.getInstance().isAgreePolicy3(getApplicationContext())) {
            SettingController.getInstance().syncSettings(getApplicationContext());
            if (AdPolicy.shouldShowAd(getApplicationContext())) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startSplashFlow();
                    }
                }, 1000);
            } else {
                startSplashFlow();
            }
        } else {
            showPrivacyDialog();
        }
    }

    /**
     * Initializes the app services; runs on a background thread.
     */
    private void initAppServices() {
        // The steps run in order under one catch, so an exception in any step skips every later
        // one, including the launch counter and database setup. User info is refreshed only when a
        // network is connected.
        try {
            if (NetworkUtils.isConnected()) {
                UserController.getInstance().refreshUserInfo(getApplicationContext());
            }
            initLibraries();
            SoundManager.getInstance(getApplicationContext()).preloadSounds();
            if (SettingsManager.getInstance().isRemind(getApplicationContext())) {
                AlarmScheduler.getInstance().scheduleDailyReminder(SplashActivity.this, SettingsManager.getInstance().getRemindTime(getApplicationContext()));
            }

            // Read-increment-write of the launch counter, so a stored 3 becomes 4. The two log
            // lines re-read the setting to show the values before and after.
            int launchTimes = SettingsManager.getInstance().getLaunchTime(this.getApplicationContext());
            AppUtils.logTagged(TAG, "last launchTimes:" + SettingsManager.getInstance().getLaunchTime(this.getApplicationContext()));
            SettingsManager.getInstance().setLaunchTime(this.getApplicationContext(), launchTimes + 1);
            AppUtils.logTagged(TAG, "launchTimes:" + SettingsManager.getInstance().getLaunchTime(this.getApplicationContext()));

            RiddleLoader.ensureDatabase(this.getApplicationContext());

            QuotesController.getInstance().preloadShareImage(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialises and starts the CSJ SDK, and a start failure goes straight home. On success the
     * UI thread decides: if isSplashAdDue, a CSJ ad is loaded; otherwise the GDT ad is shown after
     * a 1000 ms delay.
     */
    private void initTtSdk() {
        AppUtils.logTagged(TAG, "initAndStartGMSDK");
        TTAdManagerHolder.initSdk(this.getApplicationContext());
        TTAdManagerHolder.startSdkWithCallback(new TTAdSdk.Callback() {
            @Override
            public void fail(int code, String msg) {
                AppUtils.logTagged(TAG, "tt onStartFail:" + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToHomepage();
                    }
                });
            }

            @Override
            public void success() {
                AppUtils.logTagged(TAG, "tt onStartSuccess");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AdPolicy.isSplashAdDue(getApplicationContext())) {
                            showTtSplashAd();
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showGdtSplashAd();
                                }
                            }, 1000L);
                        }
                    }
                });
            }
        });
    }

    /**
     * Initialises and starts the GDT SDK. A start failure goes home; on success the GDT splash is
     * shown and then the controller is marked as started.
     */
    private void initGdtSdk() {
        AppUtils.logTagged(TAG, "initAndStartGdtSDK");
        GdtController.getInstance().initSdk(this.getApplicationContext());
        GdtController.getInstance().startSdk(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartFailed(Exception e) {
                AppUtils.logTagged(TAG, "gdt onStartFailed:" + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToHomepage();
                    }
                });
            }

            @Override
            public void onStartSuccess() {
                AppUtils.logTagged(TAG, "gdt onStartSuccess");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGdtSplashAd();
                        GdtController.getInstance().setStarted(true);
                    }
                });
            }
        });
    }

    /**
     * Must run before loadSplashAd, because the load call takes the load listener and the render
     * callback attaches the show listener. Each call replaces both fields.
     */
    private void createTtSplashListeners() {
        ttSplashLoadListener = new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                MobclickAgent.onEvent(getApplicationContext(), "kp_tt_ad_load_fail");
                AppUtils.logTagged(TAG, "splash load fail, errCode: " + csjAdError.getCode() + ", errMsg: " + csjAdError.getMsg());
                // A load failure falls back to a GDT splash instead of ending the splash screen.
                showGdtSplashAd();
            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                MobclickAgent.onEvent(getApplicationContext(), "kp_tt_ad_loaded");
                AppUtils.logTagged(TAG, "splash load success");
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                MobclickAgent.onEvent(getApplicationContext(), "kp_tt_ad_render_fail");
                AppUtils.logTagged(TAG, "splash render fail, errCode: " + csjAdError.getCode() + ", errMsg: " + csjAdError.getMsg());
                // Unlike a load failure, a render failure ends the splash screen without trying
                // GDT.
                goToHomepage();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                MobclickAgent.onEvent(getApplicationContext(), "kp_tt_ad_render_success");
                AppUtils.logTagged(TAG, "splash render success");
                ttSplashAd = csjSplashAd;
                ttSplashAd.setSplashAdListener(ttSplashShowListener);
                View splashView = ttSplashAd.getSplashView();
                // Detaches the view from any earlier parent first, because Android throws
                // IllegalStateException when a view that already has a parent is added.
                AdViewUtils.removeFromParent(splashView);
                ttSplashContainer.removeAllViews();
                ttSplashContainer.addView(splashView);
            }
        };
        ttSplashShowListener = new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                MobclickAgent.onEvent(getApplicationContext(), "kp_tt_ad_click");
                AppUtils.logTagged(TAG, "splash click");
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                MobclickAgent.onEvent(getApplicationContext(), "kp_tt_ad_close");
                AppUtils.logTagged(TAG, "splash close");
                // Closing the ad is the normal way the CSJ path reaches the home screen.
                goToHomepage();
            }

            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                MobclickAgent.onEvent(getApplicationContext(), "kp_tt_ad_show");
                AppUtils.logTagged(TAG, "splash show");
            }
        };
    }

    private void initLibraries() {
        SdkInitializer.getInstance().initThirdPartySdks(getApplicationContext());
        SdkInitializer.getInstance().initX5WebView(getApplicationContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Shows the splash layout full screen with the system bars hidden.
        ImmersionBar.with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        // Views must be bound before the flow starts, because the ad methods use both containers.
        initViews();
        // When the root check returns true the flow is never started, so only what
        // checkRootAndWarn shows remains on screen.
        if (AppHelper.checkRootAndWarn(this)) {
            return;
        }
        checkPrivacyAndStart();
    }

    @Override
    protected void onDestroy() {
        // Set first so that callbacks still in flight see it in goToHomepage and onADLoaded.
        destroyed = true;
        // 如果waitThread没有执行完，中断该线程
        if (waitThread != null && waitThread.isAlive()) {
            waitThread.interrupt();
        }
        if (ttSplashAd != null && ttSplashAd.getMediationManager() != null) {
            ttSplashAd.getMediationManager().destroy();
        }
        if (gdtSplashAd != null) {
            gdtSplashAd = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home key events are consumed, so these keys cannot leave the splash screen
        // while it is still deciding where to go.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // forceGoMain becomes true only after onStop. Returning to a splash that was left
        // therefore jumps straight home, provided consent was given; before consent the dialog
        // stays.
        if (forceGoMain) {
            if (SettingsManager.getInstance().isAgreePolicy3(getApplicationContext())) {
                goToHomepage();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 确保在从开屏到主页后，用户按下Home键后回来会直接进入主页。
        forceGoMain = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch-down ends the no-ad wait early. Every event is reported as consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            waiting = false;
        }
        return true;
    }

    private void initViews() {
        TextView tvTip = (TextView) findViewById(R.id.tvTip);
        TextView tvLogo = (TextView) findViewById(R.id.tvLogo);
        // The logo is built from HTML so that each character gets its own colour.
        tvLogo.setText(Html.fromHtml("<a><font color=\"#3C7FC3\">注</a>"
                + "<a><font color=\"#E33630\">意</a>"
                + "<a><font color=\"#FCD309\">力</a>"
                + "<a><font color=\"#4CB648\">训</a>"
                + "<a><font color=\"#E33630\">练</a>"));

        ttSplashContainer = (FrameLayout) findViewById(R.id.flAd);
        gdtSplashContainer = (FrameLayout) findViewById(R.id.gdtSplashContainer);
        String tip = SettingsManager.getInstance().getSplashTip(getApplicationContext());
        // A configured tip replaces the layout's text only when it is non-empty.
        if (!TextUtils.isEmpty(tip)) {
            tvTip.setText(tip);
        }
    }

    /**
     * Stores the current time under last_tt_splash_showtime, which showGdtSplashAd resets to 0. It
     * then swaps container visibility and requests a CSJ ad sized to the screen. Any exception
     * goes home.
     */
    private void showTtSplashAd() {
        try {
            SchurterPrefs.getInstance().getPrefs().put("last_tt_splash_showtime", System.currentTimeMillis());
            ttSplashContainer.setVisibility(View.VISIBLE);
            gdtSplashContainer.setVisibility(View.GONE);
            MobclickAgent.onEvent(getApplicationContext(), "kp_tt_ad_start");
            AppUtils.logTagged(TAG, "loadAndShowTTSplashAd id:" + GmIdManager.getInstance().getSplashAdId(getApplicationContext()));
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(GmIdManager.getInstance().getSplashAdId(getApplicationContext()))
                    .setImageAcceptedSize(BrowserUtils.getScreenWidth(this), BrowserUtils.getScreenHeight(this))
                    .build();

            TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(this);
            createTtSplashListeners();
            ttAdNative.loadSplashAd(adSlot, ttSplashLoadListener, AD_TIMEOUT_MILLIS);
        } catch (Exception e) {
            e.printStackTrace();
            goToHomepage();
        }
    }

    /**
     * Resets last_tt_splash_showtime to 0, shows the GDT container and loads an ad. Dismissal and
     * no-fill both go home; presentation, click and exposure are only logged.
     */
    private void showGdtSplashAd() {
        AppUtils.logTagged(TAG, "loadGdtSplash");
        SchurterPrefs.getInstance().getPrefs().put("last_tt_splash_showtime", 0L);
        gdtSplashContainer.setVisibility(View.VISIBLE);
        ttSplashContainer.setVisibility(View.GONE);
        gdtSplashAd = GdtController.getInstance().loadSplashAd(SplashActivity.this, new SplashADListener() {
            @Override
            public void onADDismissed() {
                AppUtils.logTagged(TAG, "GDT splash onADDismissed");
                goToHomepage();
            }

            @Override
            public void onNoAD(AdError adError) {
                AppUtils.logTagged(TAG, "GDT splash onNoAD:" + adError.getErrorCode() + ";" + adError.getErrorMsg());
                goToHomepage();
            }

            @Override
            public void onADPresent() {
                AppUtils.logTagged(TAG, "GDT splash onADPresent");
            }

            @Override
            public void onADClicked() {
                AppUtils.logTagged(TAG, "GDT splash onADClicked");
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADExposure() {
                AppUtils.logTagged(TAG, "GDT splash onADExposure");
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                AppUtils.logTagged(TAG, "GDT splash onADLoaded");
                // Showing is skipped while the activity is being torn down, or while gdtSplashAd
                // is still null.
                if (!destroyed && !isFinishing()) {
                    if (gdtSplashAd != null) {
                        gdtSplashAd.showFullScreenAd(gdtSplashContainer);
                    }
                }
            }
        }, GdtController.getInstance().getSplashPosId(getApplicationContext()));
    }

    /**
     * Consent dialog that cannot be cancelled. Agreeing syncs settings, stores isAgreePolicy3,
     * pre-initialises the analytics SDK and starts the flow after 1000 ms. Refusing finishes the
     * activity without starting anything.
     */
    private void showPrivacyDialog() {
        final WebViewDialog dialog = new WebViewDialog(this, "http://www.vendor.example/agreement/policy.htm");
        dialog.setTitle("隐私政策");
        dialog.setCancelable(false);
        dialog.setPositiveButton("我同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingController.getInstance().syncSettings(getApplicationContext());
                SettingsManager.getInstance().setAgreePolicy3(SplashActivity.this.getApplicationContext(), true);
                UMConfigure.preInit(getApplicationContext(), "", "");
                dialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startSplashFlow();
                    }
                }, 1000);
            }
        })
        .setNegativeButton("不同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        })
        .show();
    }
}
