// Stand-in for MPAndroidChart (not served by any registry): the colour set the chart uses.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /** VORDIPLOM_COLORS under its shrunk name. */
    public static final int[] g = {
            Color.rgb(192, 255, 140), Color.rgb(255, 247, 140), Color.rgb(255, 208, 140),
            Color.rgb(140, 234, 255), Color.rgb(255, 140, 157)
    };
}
