/*
 * Shows content as a popup bubble beside an anchor view, with its arrow aimed back at the anchor.
 * setBubbleContent must run first, since it creates the BubbleRelativeLayout that showAt passes
 * the arrow direction and offset to. showAt acts as a toggle: called while the window is up, it
 * only dismisses it. Positions and offsets come from the content's natural size.
 */
package com.garmetra.basebusiness.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BubblePopupWindow extends PopupWindow {

    private BubbleRelativeLayout contentLayout;
    private Context context;

    public BubblePopupWindow(Context context) {
        this.context = context;

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        // Turning clipping off lets TOP and LEFT placements extend past the screen edge, and the
        // transparent background leaves only the content drawn.
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public int getContentHeight() {
        // MeasureSpec value 0 is UNSPECIFIED, so this yields the content's natural size.
        getContentView().measure(0, 0);
        return getContentView().getMeasuredHeight();
    }

    public int getContentWidth() {
        getContentView().measure(0, 0);
        return getContentView().getMeasuredWidth();
    }

    public void setBubbleContent(View view) {
        contentLayout = new BubbleRelativeLayout(context);
        contentLayout.setBackgroundColor(Color.TRANSPARENT);
        contentLayout.addView(view);
        setContentView(contentLayout);
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void showAtTop(View anchorView) {
        // The arrow offset is half the content width, e.g. content 200 px wide gives an offset of
        // 100.
        showAt(anchorView, Gravity.TOP, getContentWidth() / 2);
    }

    public void showWithGravity(View anchorView, int gravity) {
        showAt(anchorView, gravity, getContentWidth() / 2);
    }

    public void showAt(View anchorView, int gravity, float arrowOffset) {
        if (isShowing()) {
            dismiss();
            return;
        }

        // The arrow points back towards the anchor, opposite to the popup's side
        BubbleRelativeLayout.ArrowDirection direction = BubbleRelativeLayout.ArrowDirection.LEFT;
        switch (gravity) {
            case Gravity.BOTTOM:
                direction = BubbleRelativeLayout.ArrowDirection.TOP;
                break;
            case Gravity.TOP:
                direction = BubbleRelativeLayout.ArrowDirection.BOTTOM;
                break;
            case Gravity.RIGHT:
                direction = BubbleRelativeLayout.ArrowDirection.LEFT;
                break;
            case Gravity.LEFT:
                direction = BubbleRelativeLayout.ArrowDirection.RIGHT;
                break;
        }

        contentLayout.setArrow(direction, arrowOffset);

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Only these four gravity values show the window.
        switch (gravity) {
            case Gravity.TOP:
                // The bubble is raised by the content height so its bottom meets the anchor's top,
                // e.g. anchor y 500 and content height 120 give y 380.
                showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] - getContentHeight());
                break;
            case Gravity.BOTTOM:
                showAsDropDown(anchorView);
                break;
            case Gravity.RIGHT:
                // An anchor at (100, 400), 80 wide and 40 tall, gives (180, 380): its right edge,
                // raised by half the anchor height.
                showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + anchorView.getWidth(), location[1] - anchorView.getHeight() / 2);
                break;
            case Gravity.LEFT:
                showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] - getContentWidth(), location[1] - anchorView.getHeight() / 2);
                break;
        }
    }

}
