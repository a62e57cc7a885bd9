// Stand-in for the Tencent QQ open SDK (not served by any registry): keeps the privacy-permission flag.
package com.tencent.tauth;

public class Tencent {

    private static boolean permissionGranted = false;

    public static boolean isPermissionNotGranted() {
        return !permissionGranted;
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
