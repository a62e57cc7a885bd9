package com.rensavan.schurter.controller;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.rensavan.schurter.util.SchurterPrefs;
import com.rensavan.schurter.util.SettingsManager;

/**
 * Whether the user is spared ads (and with them the ad-gated locks), and which splash ad network
 * is due.
 */
public class AdPolicy {

    /**
     * After a CSJ (TT) splash, GDT serves the splashes of the next half hour.
     */
    private static final long TT_SPLASH_INTERVAL_MILLIS = 30 * 60 * 1000L;

    /**
     * True when no ads are to be shown: the user is a VIP, or ads are closed in the settings (the
     * default on the ali, huawei and oppo channels). Callers then skip ads and open every lock.
     */
    public static boolean shouldShowAd(Context context) {
        return VipController.getInstance().isVip(context)
                || SettingsManager.getInstance().isCloseAd(context);
    }

    /**
     * True when a CSJ splash may be shown: the last splash was a GDT one (its time is reset to 0)
     * or the last CSJ splash is more than TT_SPLASH_INTERVAL_MILLIS ago.
     */
    public static boolean isSplashAdDue(Context context) {
        long lastShow = SPUtils.getInstance(SchurterPrefs.PREFS_NAME).getLong(SchurterPrefs.KEY_LAST_TT_SPLASH_SHOW_TIME, 0L);
        return lastShow == 0L || System.currentTimeMillis() - lastShow > TT_SPLASH_INTERVAL_MILLIS;
    }
}
