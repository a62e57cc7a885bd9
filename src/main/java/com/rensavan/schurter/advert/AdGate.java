/*
 * Decides whether ads may be shown, using device brand checks and app launch data from the
 * controllers. shouldShowAd is a static brand filter, and isAdAllowed adds launch-window and
 * launch-count limits on top of it.
 */
package com.rensavan.schurter.advert;

import android.content.Context;

import com.rensavan.schurter.controller.AppInfoController;
import com.rensavan.schurter.controller.DeviceBrandController;

public class AdGate {

    public static AdGate getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public final static AdGate INSTANCE = new AdGate();
    }

    private AdGate() {

    }

    /**
     * Returns true when any brand-family check or isHuawei matches, and false for every other
     * device.
     */
    public static boolean shouldShowAd(Context context) {
        if (DeviceBrandController.getInstance().isVivoFamily()) {
            return true;
        }
        if (DeviceBrandController.getInstance().isOppoFamily()) {
            return true;
        }
        if (DeviceBrandController.getInstance().isXiaomiFamily()) {
            return true;
        }
        if (AppInfoController.getInstance().isHuawei(context)) {
            return true;
        }
        if (DeviceBrandController.getInstance().isHonor()) {
            return true;
        }
        return false;
    }

    /**
     * isVivoFamily or isXiaomiFamily devices are always allowed. Other matching brands are allowed
     * inside the launch window, or while launch times stay at or below 10 for isHuawei devices and
     * 4 otherwise. A non-Huawei matching device on its 5th launch outside the window gets false.
     */
    public boolean isAdAllowed(Context context) {
        if (DeviceBrandController.getInstance().isVivoFamily()) {
            return true;
        }
        if (DeviceBrandController.getInstance().isXiaomiFamily()) {
            return true;
        }
        if (shouldShowAd(context) && AppInfoController.getInstance().isInLaunchWindow()) {
            return true;
        }
        int launchThreshold = AppInfoController.getInstance().isHuawei(context) ? 10 : 4;
        return shouldShowAd(context) && AppInfoController.getInstance().getLaunchTimes(context.getApplicationContext()) <= launchThreshold;
    }
}
