package com.rensavan.schurter.ttad;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Helpers for placing ad views.
 */
public class AdViewUtils {

    /**
     * Takes view out of its parent, if it has one, so it can be added to another container
     * (addView throws for a view that still has a parent).
     */
    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
