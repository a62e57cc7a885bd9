// Stand-in for lynnchurch HorizontalScrollMenu (not served by any registry): a scrollable row of tab titles above the selected fragment; a swipe changes tab when enabled.
package com.lynnchurch.horizontalscrollmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollMenu extends LinearLayout {

    private static final int SELECTED_COLOR = Color.parseColor("#1E88E5");
    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    private final HorizontalScrollView scroller;
    private final LinearLayout menuRow;
    private final FrameLayout content;
    private final List<TextView> items = new ArrayList<>();
    private final GestureDetector swipeDetector;
    private boolean swiped = true;
    private BaseAdapter adapter;
    private FragmentManager fragmentManager;
    private int current = -1;

    public HorizontalScrollMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new HorizontalScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        menuRow = new LinearLayout(context);
        scroller.addView(menuRow);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        content = new FrameLayout(context);
        content.setId(View.generateViewId());
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        swipeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY) * 2) {
                    return false;
                }
                select(velocityX < 0 ? current + 1 : current - 1);
                return true;
            }
        });
    }

    public void setSwiped(boolean swiped) {
        this.swiped = swiped;
    }

    /**
     * One menu item per title, the first one selected.
     */
    public void setAdapter(BaseAdapter adapter, FragmentManager fragmentManager) {
        this.adapter = adapter;
        this.fragmentManager = fragmentManager;
        menuRow.removeAllViews();
        items.clear();
        current = -1;
        List<String> titles = adapter.getMenuItems();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; titles != null && i < titles.size(); i++) {
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(titles.get(i));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            menuRow.addView(item);
            items.add(item);
        }
        select(0);
    }

    private void select(int position) {
        List<Fragment> pages = adapter == null ? null : adapter.getContentFragments();
        if (pages == null || position < 0 || position >= pages.size() || position >= items.size() || position == current) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (current >= 0) {
            transaction.hide(pages.get(current));
            items.get(current).setTextColor(NORMAL_COLOR);
            adapter.onPageChanged(current, false);
        }
        Fragment page = pages.get(position);
        if (page.isAdded()) {
            transaction.show(page);
        } else {
            transaction.add(content.getId(), page);
        }
        transaction.commitAllowingStateLoss();
        current = position;
        TextView item = items.get(position);
        item.setTextColor(SELECTED_COLOR);
        scroller.smoothScrollTo(Math.max(0, item.getLeft() - item.getWidth()), 0);
        adapter.onPageChanged(position, true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swiped) {
            swipeDetector.onTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
