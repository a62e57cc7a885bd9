/*
 * Lays out one child per adapter item in a single row and scrolls by shifting all children left by
 * offsetX. Touches go to the children first and then to a GestureDetector: drags change offsetX
 * and flings start the Scroller, and both only request a layout. onLayout does the real work. It
 * rebuilds the children after a data change, takes the scroller's position, clamps offsetX to
 * 0..maxOffsetX and places the children. While a fling runs, each layout posts the next one, which
 * animates it.
 */
package com.rensavan.schurter.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表：子项从左到右排开，手指左右拖动或快速滑动，点击某一项回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels scrolled past the left edge of the first child. It may leave 0..maxOffsetX between
     * layouts, because onLayout clamps it.
     */
    private int offsetX = 0;
    /**
     * Total child width minus view width at the last layout, never below 0. Example: three 150 px
     * children in a 320 px view give 130.
     */
    private int maxOffsetX = 0;
    /**
     * Set by setAdapter and by the data observer, so the next layout recreates every child.
     */
    private boolean dataChanged = false;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling as the finger goes down. Returning true makes the detector
                // follow the rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises offsetX and moves
                // the content left.
                offsetX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated so a fling to the right lowers offsetX. The bound is the
                // maxOffsetX from the last layout.
                scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, maxOffsetX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // The child index serves as the adapter position, which holds because
                        // onLayout adds one child per item in adapter order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Detaching from the old adapter stops its changes from triggering layouts here.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        offsetX = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * 滚动到第 position 项，使它靠左显示
     */
    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // getLeft already includes -offsetX, so adding it gives the child's absolute start.
            // Example: with offsetX 100 and the child's left at 350, offsetX becomes 450 and the
            // child sits at the left edge, unless the clamp in onLayout stops it sooner.
            offsetX += getChildAt(position).getLeft();
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        // Also rebuilds when the child count differs from the adapter's. Each child comes fresh
        // from getView with no convertView, so views are never reused.
        if (dataChanged || getChildCount() != adapter.getCount()) {
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // Adding the view in layout does not request another layout, so building the
                // children inside onLayout does not start a new pass.
                addViewInLayout(child, -1, params, true);
            }
            dataChanged = false;
        }

        if (scroller.computeScrollOffset()) {
            offsetX = scroller.getCurrX();
        }

        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child picks its own width and is forced to the list's height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            totalWidth += child.getMeasuredWidth();
        }
        maxOffsetX = Math.max(0, totalWidth - (right - left));
        offsetX = Math.max(0, Math.min(offsetX, maxOffsetX));

        int childLeft = -offsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }

        if (!scroller.isFinished()) {
            // A fling needs one more layout pass per frame; posting queues it after the current
            // pass ends.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector sees every event even when a child handled it, so a drag that starts on a
        // child still scrolls the row.
        return gestureDetector.onTouchEvent(ev) || handled;
    }
}
