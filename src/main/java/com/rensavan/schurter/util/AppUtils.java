package com.rensavan.schurter.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.garmetra.basebusiness.widget.BubblePopupWindow;

/**
 * Log, toast and small UI helpers shared by the whole app.
 */
public class AppUtils {

    private static final String TAG = "schurter";

    public static void logTagged(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logEvent(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logInfo(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void showToastMessage(Context context, String message) {
        AppHelper.showShortToast(context, message);
    }

    /**
     * Shows text in a bubble beside anchor; gravity is the side (Gravity.TOP/BOTTOM/LEFT/RIGHT)
     * and offset the arrow position in px along the bubble edge.
     */
    public static void showPopup(Activity activity, String text, View anchor, int gravity, int offset) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        BubblePopupWindow popupWindow = new BubblePopupWindow(activity);
        popupWindow.setBubbleContent(textView);
        popupWindow.showAt(anchor, gravity, offset);
    }

    /**
     * Opens this app's page in the installed market; does nothing if no market app is there.
     */
    public static void openAppMarket(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
