/*
 * Wraps one private SharedPreferences file in a process-wide singleton that is created on first
 * use, so every caller reads and writes the same store through typed get/put pairs. Getters
 * without a default fall back to an empty string, 0 or false. Setters use apply(), which updates
 * the in-memory values at once and writes to disk in the background. A separate static method
 * checks whether this app's process is in the foreground.
 */
package com.garmetra.basebusiness.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * Preferences store on the app's "SchurterPrefsFile" (the file AppHelper and SchurterPrefs use),
 * plus the foreground check.
 */
public class AppUtils {

    private static final String PREFS_NAME = "SchurterPrefsFile";

    /**
     * Built by the first getInstance call and kept for the life of the process; the Context passed
     * to any later call is ignored.
     */
    private static AppUtils instance;
    private final SharedPreferences prefs;

    private AppUtils(Context context) {
        // The application context is taken rather than the caller's, so the singleton does not
        // hold on to an Activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads racing on first use cannot each build an instance.
     */
    public static synchronized AppUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AppUtils(context);
        }
        return instance;
    }

    public String getString3(String key) {
        return getString3(key, "");
    }

    public String getString3(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString2(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt2(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong2(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean2(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * True when this app's process is the one the user currently sees.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // A process matches only if its name equals the package name, so a process named like
            // "pkg:remote" is skipped; if nothing matches, the result is false.
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
