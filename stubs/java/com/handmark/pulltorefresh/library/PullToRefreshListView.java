// Stand-in for Chris Banes' Android-PullToRefresh (not served by any registry): a real ListView with a header row (pull down / tap: refresh) and in Mode.BOTH a footer row (pull up / tap: load more).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private TextView headerRow;
    private TextView footerRow;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The header row takes list position 0, so the adapter's item i is at position i + 1. Header
     * and footer rows are not selectable, so item clicks only reach the adapter's rows. An
     * over-scroll past either end by the user's finger counts as a pull.
     */
    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context) {
            @Override
            protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                           int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
                if (isTouchEvent && deltaY < 0) {
                    pullDownToRefresh();
                } else if (isTouchEvent && deltaY > 0) {
                    pullUpToRefresh();
                }
                return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                        maxOverScrollX, maxOverScrollY, isTouchEvent);
            }
        };
        headerRow = createRow(context);
        headerRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pullDownToRefresh();
            }
        });
        footerRow = createRow(context);
        footerRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pullUpToRefresh();
            }
        });
        listView.addHeaderView(headerRow, null, false);
        return listView;
    }

    private TextView createRow(Context context) {
        TextView row = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        row.setTextColor(0xFF888888);
        return row;
    }

    @Override
    protected void onStateChanged(boolean refreshing, Mode mode) {
        headerRow.setText(refreshing ? "正在加载..." : "下拉刷新");
        footerRow.setText(refreshing ? "正在加载..." : "上拉加载更多");
        ListView listView = getRefreshableView();
        if (mode == Mode.BOTH && listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerRow, null, false);
        } else if (mode != Mode.BOTH && listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerRow);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
