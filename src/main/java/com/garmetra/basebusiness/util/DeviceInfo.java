package com.garmetra.basebusiness.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device and install identifiers, and unit conversion.
 */
public class DeviceInfo {

    private static final String KEY_CLIENT_TAG = "yg_tag";

    /**
     * The ANDROID_ID, which stays the same for this app on this device until a factory reset.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * A random tag made on first use and kept in the preferences, so it names this install.
     */
    public static String getClientTag(Context context) {
        String tag = AppUtils.getInstance(context).getString3(KEY_CLIENT_TAG);
        if (TextUtils.isEmpty(tag)) {
            tag = UUID.randomUUID().toString();
            AppUtils.getInstance(context).putString2(KEY_CLIENT_TAG, tag);
        }
        return tag;
    }

    public static int px2sp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / scaledDensity + 0.5f);
    }
}
