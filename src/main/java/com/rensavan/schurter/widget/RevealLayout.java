/*
 * On each touch down while enabled, animates a translucent dark circle outward from the touch
 * point. dispatchTouchEvent starts the animator, and each update stores revealRadius and
 * invalidates. dispatchDraw paints the circle after the children, so it lies on top of them.
 */
package com.rensavan.schurter.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 点击时从按下的位置向外扩散一圈半透明水波的布局
 */
public class RevealLayout extends RelativeLayout {

    private final Paint revealPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX, centerY;
    private float revealRadius;
    private ValueAnimator animator;

    public RevealLayout(Context context) {
        super(context);
        init();
    }

    public RevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RevealLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        revealPaint.setColor(Color.argb(40, 0, 0, 0));
        // ViewGroups are marked by default as drawing nothing; clearing that flag lets this layout
        // draw.
        setWillNotDraw(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isEnabled()) {
            // Starts before the children see the event, so the ripple shows whether or not a child
            // takes the touch.
            startReveal(event.getX(), event.getY());
        }
        return super.dispatchTouchEvent(event);
    }

    private void startReveal(float x, float y) {
        centerX = x;
        centerY = y;
        // 半径扩到能盖住离按下点最远的角
        float maxX = Math.max(x, getWidth() - x);
        float maxY = Math.max(y, getHeight() - y);
        // Distance to the farthest corner. Example: a 200x100 view touched at (50, 30) gives
        // sqrt(150² + 70²) ≈ 165.5.
        float maxRadius = (float) Math.sqrt(maxX * maxX + maxY * maxY);
        if (animator != null) {
            // A new touch cancels any running ripple and restarts from the new point.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, maxRadius);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                revealRadius = (Float) animation.getAnimatedValue();
                if (animation.getAnimatedFraction() >= 1f) {
                    // On the last frame the radius drops to 0, which clears the circle instead of
                    // leaving the layout covered.
                    revealRadius = 0;
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (revealRadius > 0) {
            canvas.drawCircle(centerX, centerY, revealRadius, revealPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
