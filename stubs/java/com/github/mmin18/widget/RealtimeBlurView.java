// Stand-in for mmin18 RealtimeBlurView (not served by any registry): a cover of translucent white that clears as the blur radius falls to 0.
package com.github.mmin18.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {

    /** The library's default radius; at this radius and above the cover is at its densest. */
    private static final float DEFAULT_RADIUS = 10f;
    private static final int MAX_ALPHA = 0xF0;

    private float blurRadius = DEFAULT_RADIUS;

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurRadius(float radius) {
        if (blurRadius != radius) {
            blurRadius = radius;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float strength = Math.max(0f, Math.min(blurRadius / DEFAULT_RADIUS, 1f));
        canvas.drawColor(Color.argb((int) (MAX_ALPHA * strength), 255, 255, 255));
    }
}
