/*
 * Holds a static hook that takes an Activity and does no work with it.
 */
package com.rensavan.schurter.util;

import android.app.Activity;

public class ActivityHelper {

    public static void prepareActivity(Activity activity) {
    }

}
