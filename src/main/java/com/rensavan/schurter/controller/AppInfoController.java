package com.rensavan.schurter.controller;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.SchurterPrefs;
import com.rensavan.schurter.util.SettingsManager;

/**
 * Facts about this install: the channel, the launch count and the launch window, the first day
 * after the first launch during which only GDT ads are used and the Plus promotion stays hidden.
 */
public class AppInfoController {

    private static final long LAUNCH_WINDOW_MILLIS = 24 * 60 * 60 * 1000L;

    private static final AppInfoController instance = new AppInfoController();

    private AppInfoController() {
    }

    public static AppInfoController getInstance() {
        return instance;
    }

    /**
     * The first call records the time of the first launch; true until LAUNCH_WINDOW_MILLIS have
     * passed since then.
     */
    public boolean isInLaunchWindow() {
        SPUtils prefs = SPUtils.getInstance(SchurterPrefs.PREFS_NAME);
        long firstLaunchTime = prefs.getLong(SchurterPrefs.KEY_FIRST_LAUNCH_TIME, 0L);
        long now = System.currentTimeMillis();
        if (firstLaunchTime == 0L) {
            firstLaunchTime = now;
            prefs.put(SchurterPrefs.KEY_FIRST_LAUNCH_TIME, firstLaunchTime);
        }
        return now - firstLaunchTime < LAUNCH_WINDOW_MILLIS;
    }

    public boolean isHuawei(Context context) {
        return "huawei".equals(AppHelper.getUmengChannel(context));
    }

    /**
     * The launch count the splash screen keeps.
     */
    public int getLaunchTimes(Context context) {
        return SettingsManager.getInstance().getLaunchTime(context);
    }

    /**
     * Moves the launch count on by one once the rating prompt has been answered, so the prompt,
     * which shows at exact counts, does not come back before the next milestone.
     */
    public void refreshLaunchTimes() {
        SPUtils prefs = SPUtils.getInstance(SchurterPrefs.PREFS_NAME);
        prefs.put(SchurterPrefs.KEY_LAUNCH_TIME, prefs.getInt(SchurterPrefs.KEY_LAUNCH_TIME, 0) + 1);
    }
}
