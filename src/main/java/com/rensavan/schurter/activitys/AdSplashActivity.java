/*
 * Shows a full-screen splash page that either plays an opening ad or waits briefly, then closes
 * itself. onCreate fills the logo and a random slogan, syncs settings once the policy is agreed,
 * and calls checkAndStart, which picks between the ad path and a timer thread. On the ad path the
 * CSJ SDK is started if needed, then chooseAdSource loads either a CSJ splash, which falls back to
 * GDT when it fails to load, or a GDT splash directly. Ad close, ad failure, SDK start failure,
 * timer expiry, a startup exception and a resume after pause all end in finishSplash.
 */
package com.rensavan.schurter.activitys;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.AdPolicy;
import com.rensavan.schurter.controller.AppInfoController;
import com.rensavan.schurter.controller.SettingController;
import com.rensavan.schurter.gdt.GdtController;
import com.rensavan.schurter.ttad.AdViewUtils;
import com.rensavan.schurter.ttad.GmIdManager;
import com.rensavan.schurter.ttad.TTAdManagerHolder;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.BrowserUtils;
import com.rensavan.schurter.util.MotivationalQuotes;
import com.rensavan.schurter.util.SettingsManager;
import com.rensavan.schurter.util.SchurterPrefs;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public class AdSplashActivity extends Activity {
    private static final String TAG = "SplashActivity";
    /**
     * Load timeout in milliseconds handed to the CSJ loadSplashAd call.
     */
    private static final int TIMEOUT_MS = 5000;

    /**
     * Kept once the ad has rendered, so onDestroy can destroy its mediation manager.
     */
    private CSJSplashAd csjSplashAd;
    private SplashAD gdtSplashAd;

    private FrameLayout adContainer;
    private FrameLayout gdtContainer;

    /**
     * Cleared by the first touch-down; the timer thread polls it to end the wait early.
     */
    protected boolean waiting = true;
    /**
     * Upper bound of the no-ad wait, counted in 100 ms steps by timerThread.
     */
    protected int minDelayMs = 2000;

    /**
     * Set on every pause; the next onResume then ends the splash, so returning to this page from
     * the background closes it instead of resuming the wait or ad.
     */
    public boolean forceGoMain = false;

    /**
     * Started only on the no-ad path. It sleeps in 100 ms steps and adds to elapsedTime only while
     * waiting is still true, so with minDelayMs at 2000 it ends after 20 steps, about 2 s, or at
     * the first check after a touch clears waiting. The finally block posts finishSplash to the UI
     * thread however the loop ends.
     */
    Thread timerThread = new Thread() {
        @Override
        public void run() {
            try {
                int elapsedTime = 0;
                while (waiting && (elapsedTime < minDelayMs)) {
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (waiting)
                        elapsedTime += 100;
                }
            } finally {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishSplash();
                    }
                });

            }
        }
    };

    private TTAdNative.CSJSplashAdListener csjLoadListener;
    private CSJSplashAd.SplashAdListener csjSplashListener;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        ImmersionBar.with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        initViews();
        initPrivacy();
        checkAndStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timerThread.isAlive()) {
            timerThread.interrupt();
        }
        // Releases the mediation resources of a CSJ ad that reached render success; nothing is
        // done when no CSJ ad was rendered.
        if (csjSplashAd != null && csjSplashAd.getMediationManager() != null) {
            csjSplashAd.getMediationManager().destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed so the splash cannot be left by key press; other keys keep
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        forceGoMain = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (forceGoMain) {
            finishSplash();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touch-down counts, and it ends the timer wait at its next 100 ms check. Returning
        // true consumes every touch event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            waiting = false;
        }
        return true;
    }

    /**
     * 初始化隐私合规
     */
    private void initPrivacy() {
        // Settings are synced only after the user has agreed to the policy.
        if (SettingsManager.getInstance().isAgreePolicy3(getApplicationContext())) {
            SettingController.getInstance().syncSettings(getApplicationContext());
        }
    }

    private void chooseAdSource() {
        // AdPolicy decides whether a CSJ splash is due; in every other case GDT is used.
        if (AdPolicy.isSplashAdDue(getApplicationContext())) {
            loadCsjSplash();
        } else {
            loadGdtSplash();
        }
    }

    private void initTtSdk() {
        TTAdManagerHolder.initSdk(this.getApplicationContext());
        // Both callbacks hop to the UI thread because they touch views or finish the activity. A
        // failed start skips ads entirely, with no GDT fallback.
        TTAdManagerHolder.startSdkWithCallback(new TTAdSdk.Callback() {
            @Override
            public void fail(int i, String s) {
                AppUtils.logTagged(TAG, "tt onStartFail:" + s);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishSplash();
                    }
                });
            }

            @Override
            public void success() {
                AppUtils.logTagged(TAG, "tt onStartSuccess");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chooseAdSource();
                    }
                });
            }
        });
    }

    /**
     * Rebuilt on each CSJ load, replacing the previous listener pair. The load listener drives
     * rendering and fallback; the splash listener, attached only after render success, ends the
     * splash when the ad closes.
     */
    private void createListeners() {
        csjLoadListener = new TTAdNative.CSJSplashAdListener() {

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                MobclickAgent.onEvent(getApplicationContext(), "kp_tt_ad_load_fail");
                AppUtils.logTagged(TAG, "splash load fail, errCode: " + csjAdError.getCode() + ", errMsg: " + csjAdError.getMsg());

                // A load failure falls back to GDT, whereas a render failure below ends the
                // splash.
                loadGdtSplash();
            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                MobclickAgent.onEvent(getApplicationContext(), "kp_tt_ad_load_success");
                AppUtils.logTagged(TAG, "splash load success");
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                MobclickAgent.onEvent(getApplicationContext(), "kp_tt_ad_render_success");
                AppUtils.logTagged(TAG, "splash render success");

                csjSplashAd.setSplashAdListener(csjSplashListener);
                View view = csjSplashAd.getSplashView();
                // A View can have only one parent, so the splash view is detached from any
                // previous parent before it replaces the container's content.
                AdViewUtils.removeFromParent(view);
                adContainer.removeAllViews();
                adContainer.addView(view);
                // Stored here so onDestroy can release this ad.
                AdSplashActivity.this.csjSplashAd = csjSplashAd;
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                MobclickAgent.onEvent(getApplicationContext(), "kp_tt_ad_render_fail");
                AppUtils.logTagged(TAG, "splash render fail, errCode: " + csjAdError.getCode() + ", errMsg: " + csjAdError.getMsg());

                finishSplash();
            }
        };
        csjSplashListener = new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                MobclickAgent.onEvent(getApplicationContext(), "kp_tt_ad_show");
                AppUtils.logTagged(TAG, "splash show");
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
                MobclickAgent.onEvent(getApplicationContext(), "kp_tt_ad_click");
                AppUtils.logTagged(TAG, "splash click");
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                MobclickAgent.onEvent(getApplicationContext(), "kp_tt_ad_close");
                AppUtils.logTagged(TAG, "splash close");
                finishSplash();
            }
        };
    }

    private void initViews() {
        TextView tvTip = (TextView) findViewById(R.id.tvTip);
        TextView tvLogo = (TextView) findViewById(R.id.tvLogo);
        adContainer = findViewById(R.id.flAd);
        gdtContainer = findViewById(R.id.gdtSplashContainer);

        try {
            // Each of the five logo characters gets its own color through HTML font tags.
            tvLogo.setText(Html.fromHtml("<a><font color=\"#3C7FC3\">注</a>" +
                    "<a><font color=\"#E33630\">意</a>" +
                    "<a><font color=\"#FCD309\">力</a>" +
                    "<a><font color=\"#4CB648\">训</a>" +
                    "<a><font color=\"#E33630\">练</a>"));

            // 随机选取启动页提示文案
            Random rand = new Random();
            // nextInt throws when the array is empty, and the catch below then leaves the tip text
            // as laid out; an empty slogan likewise keeps the layout text.
            String slogan = MotivationalQuotes.quotes2[rand.nextInt(MotivationalQuotes.quotes2.length)];
            if(!TextUtils.isEmpty(slogan)) {
                tvTip.setText(slogan);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束启动页
     */
    private void finishSplash() {
        // Removes the ad view from the container before the activity finishes.
        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        finish();
    }

    /**
     * 加载穿山甲开屏广告
     */
    private void loadCsjSplash() {
        // The start time is stored before loading, so it is recorded even if the load then fails;
        // loadGdtSplash resets it to 0 on fallback.
        MobclickAgent.onEvent(getApplicationContext(), "kp_tt_ad_start");
        // 记录最后一次显示穿山甲广告的时间
        SchurterPrefs.getInstance().getPrefs().put("last_tt_splash_showtime", System.currentTimeMillis());

        // Only the container of the network being loaded stays visible.
        adContainer.setVisibility(View.VISIBLE);
        gdtContainer.setVisibility(View.GONE);

        // Requests a creative sized to the full screen width and height.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(GmIdManager.getInstance().getSplashAdId(this.getApplicationContext()))
                .setImageAcceptedSize(BrowserUtils.getScreenWidth(this), BrowserUtils.getScreenHeight(this))
                .build();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(this);

        // The listeners must exist before loadSplashAd, which receives csjLoadListener.
        createListeners();
        ttAdNative.loadSplashAd(adSlot, csjLoadListener, TIMEOUT_MS);
    }

    /**
     * 加载广点通开屏广告
     */
    private void loadGdtSplash() {
        // 重置穿山甲广告的显示时间
        SchurterPrefs.getInstance().getPrefs().put("last_tt_splash_showtime", 0L);

        gdtContainer.setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.GONE);

        // gdtSplashAd is assigned from the return value, and onADLoaded uses it to show the ad in
        // gdtContainer; dismissal or no fill ends the splash.
        gdtSplashAd = GdtController.getInstance().loadSplashAd(this, new SplashADListener() {
            @Override
            public void onADClicked() {
                AppUtils.logTagged(TAG, "GDT splash onADClicked");
            }

            @Override
            public void onADDismissed() {
                AppUtils.logTagged(TAG, "GDT splash onADDismissed");
                finishSplash();
            }

            @Override
            public void onADExposure() {
                AppUtils.logTagged(TAG, "GDT splash onADExposure");
            }

            @Override
            public void onADLoaded(long l) {
                AppUtils.logTagged(TAG, "GDT splash onADLoaded");
                gdtSplashAd.showFullScreenAd(gdtContainer);
            }

            @Override
            public void onADPresent() {
                AppUtils.logTagged(TAG, "GDT splash onADPresent");
            }

            @Override
            public void onADTick(long l) {
            }

            @Override
            public void onNoAD(AdError adError) {
                AppUtils.logTagged(TAG, "GDT splash onNoAD:" + adError.getErrorCode() + ";" + adError.getErrorMsg());
                finishSplash();
            }
        }, GdtController.getInstance().getSplashPosId(getApplicationContext()));
    }

    private void checkAndStart() {
        try {
            // The ad path runs only when AdPolicy.shouldShowAd returns false and the device is not
            // Huawei; in all other cases the timer thread waits out minDelayMs with no ad.
            if (!AdPolicy.shouldShowAd(getApplicationContext()) &&
                    !AppInfoController.getInstance().isHuawei(getApplicationContext())) {
                MobclickAgent.onEvent(getApplicationContext(), "kp_start2");
                // The SDK is started first only when it is not ready; chooseAdSource then runs
                // from its success callback.
                if (TTAdSdk.isSdkReady()) {
                    this.chooseAdSource();
                } else {
                    this.initTtSdk();
                }
            } else {
                timerThread.start();
                MobclickAgent.onEvent(getApplicationContext(), "kp_no_start2");

                AppUtils.logTagged(TAG, "disable ad");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while choosing the path ends the splash at once.
            finishSplash();
        }
    }
}
