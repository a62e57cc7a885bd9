/*
 * Sorts phones into maker families by matching the lowercased Build.BRAND or Build.MANUFACTURER
 * against fixed name lists. Every public check hands its list to isBrand.
 */
package com.rensavan.schurter.controller;

import android.os.Build;

/**
 * Which maker's phone this is, from Build.BRAND and Build.MANUFACTURER.
 */
public class DeviceBrandController {

    private static final DeviceBrandController instance = new DeviceBrandController();

    private DeviceBrandController() {
    }

    public static DeviceBrandController getInstance() {
        return instance;
    }

    public boolean isVivoFamily() {
        return isBrand("vivo", "iqoo");
    }

    public boolean isOppoFamily() {
        return isBrand("oppo", "realme", "oneplus");
    }

    public boolean isXiaomiFamily() {
        return isBrand("xiaomi", "redmi", "poco");
    }

    public boolean isHonor() {
        return isBrand("honor");
    }

    /**
     * Each name must equal one whole field. A brand of redmi with manufacturer xiaomi matches the
     * Xiaomi family on both fields, but a field reading "xiaomi redmi" would match no name. A null
     * field becomes empty and matches nothing.
     */
    private boolean isBrand(String... names) {
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        for (String name : names) {
            if (brand.equals(name) || manufacturer.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
