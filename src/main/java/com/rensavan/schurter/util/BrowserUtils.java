package com.rensavan.schurter.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.rensavan.schurter.activitys.WebViewActivity;

/**
 * Opening pages and other apps, and the screen size.
 */
public class BrowserUtils {

    /**
     * Opens url in the app's WebViewActivity, titled with the page's own title. Works from any
     * context, the application context too.
     */
    public static void openUrl(Context context, String url) {
        WebViewActivity.doIntent(context, url, true);
    }

    /**
     * The id this app is known by: its package name.
     */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the app's launcher screen; does nothing if it has none.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the app's market page. Throws ActivityNotFoundException when no market app is
     * installed, so the caller can fall back to a download link.
     */
    public static void openAppInMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
