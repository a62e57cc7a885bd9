/*
 * Draws a white speech-bubble background with a faint shadow behind its children: a rounded
 * rectangle inset by the arrow size on one side, plus a triangle on that side pointing outwards.
 * Sizes are fixed in dp when the view is constructed. setArrow changes the arrow's side and
 * position and reapplies the padding, so children stay inside the body. onDraw rebuilds the shared
 * path on every pass and paints it before super.onDraw.
 */
package com.garmetra.basebusiness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/**
 * 气泡背景的布局：圆角矩形加一个小三角箭头，箭头在 arrowDirection 一侧、距该边起点 arrowOffset 处
 */
public class BubbleRelativeLayout extends RelativeLayout {

    public enum ArrowDirection {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path bubblePath = new Path();
    /**
     * Arrow depth and half of its base width, in pixels: 8 dp, so 24 px at density 3.
     */
    private final float arrowSize;
    private final float cornerRadius;
    private ArrowDirection arrowDirection = ArrowDirection.LEFT;
    private float arrowOffset = 0;

    public BubbleRelativeLayout(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        arrowSize = 8 * density;
        cornerRadius = 6 * density;
        bubblePaint.setColor(Color.WHITE);
        // A 2 dp blur with no offset spreads an even shadow around the whole outline.
        bubblePaint.setShadowLayer(2 * density, 0, 0, Color.argb(60, 0, 0, 0));
        // ViewGroups skip onDraw by default; without this call the bubble would never be painted.
        setWillNotDraw(false);
        applyPadding();
    }

    /**
     * offset is in pixels from the top edge for LEFT/RIGHT and from the left edge for TOP/BOTTOM;
     * onDraw clamps it.
     */
    public void setArrow(ArrowDirection direction, float offset) {
        this.arrowDirection = direction;
        this.arrowOffset = offset;
        applyPadding();
        invalidate();
    }

    /**
     * 箭头一侧多留出箭头的高度，内容不会压在箭头上
     */
    private void applyPadding() {
        int pad = (int) cornerRadius;
        int arrow = (int) arrowSize;
        setPadding(pad + (arrowDirection == ArrowDirection.LEFT ? arrow : 0),
                pad + (arrowDirection == ArrowDirection.TOP ? arrow : 0),
                pad + (arrowDirection == ArrowDirection.RIGHT ? arrow : 0),
                pad + (arrowDirection == ArrowDirection.BOTTOM ? arrow : 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The body gives up arrowSize on the arrow side only, and that strip holds the triangle.
        RectF body = new RectF(
                arrowDirection == ArrowDirection.LEFT ? arrowSize : 0,
                arrowDirection == ArrowDirection.TOP ? arrowSize : 0,
                w - (arrowDirection == ArrowDirection.RIGHT ? arrowSize : 0),
                h - (arrowDirection == ArrowDirection.BOTTOM ? arrowSize : 0));
        bubblePath.reset();
        bubblePath.addRoundRect(body, cornerRadius, cornerRadius, Path.Direction.CW);

        // 箭头尖端不超出圆角范围
        float min = cornerRadius + arrowSize;
        Path arrow = new Path();
        switch (arrowDirection) {
            case LEFT: {
                // Clamped to [min, h - min] so the arrow's base stays clear of the rounded
                // corners. E.g. at density 2, cornerRadius 12 and arrowSize 16 give min 28, so an
                // offset of 5 draws at y 28. If the view is shorter than 2 * min, the outer max
                // wins and y is min.
                float y = Math.max(min, Math.min(arrowOffset, h - min));
                arrow.moveTo(0, y);
                arrow.lineTo(arrowSize, y - arrowSize);
                arrow.lineTo(arrowSize, y + arrowSize);
                break;
            }
            case RIGHT: {
                float y = Math.max(min, Math.min(arrowOffset, h - min));
                arrow.moveTo(w, y);
                arrow.lineTo(w - arrowSize, y - arrowSize);
                arrow.lineTo(w - arrowSize, y + arrowSize);
                break;
            }
            case TOP: {
                float x = Math.max(min, Math.min(arrowOffset, w - min));
                arrow.moveTo(x, 0);
                arrow.lineTo(x - arrowSize, arrowSize);
                arrow.lineTo(x + arrowSize, arrowSize);
                break;
            }
            case BOTTOM: {
                float x = Math.max(min, Math.min(arrowOffset, w - min));
                arrow.moveTo(x, h);
                arrow.lineTo(x - arrowSize, h - arrowSize);
                arrow.lineTo(x + arrowSize, h - arrowSize);
                break;
            }
        }
        arrow.close();
        // The triangle goes into the same path, so the fill and shadow cover body and arrow as one
        // shape.
        bubblePath.addPath(arrow);
        canvas.drawPath(bubblePath, bubblePaint);
        super.onDraw(canvas);
    }
}
