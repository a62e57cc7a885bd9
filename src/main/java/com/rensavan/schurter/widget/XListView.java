/*
 * Adds a pull-down header and a "more" footer to a ListView, and reports onRefresh and onLoadMore
 * to one listener. onTouchEvent stretches the header by changing its layout height while the list
 * is at the top. On release it either starts a refresh or collapses the header. Loading more
 * starts from a footer tap or when scrolling comes to rest at the bottom. The refreshing and
 * loadingMore flags block new requests until the caller calls stopRefresh or stopLoadMore.
 */
package com.rensavan.schurter.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表。第 0 行是下拉头部，所以数据行从 position 1 开始。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Example: a 90 px finger move opens the header by 50 px.
	 */
	private static final float PULL_RATE = 1.8f; // 手指移动距离与头部拉开距离之比

	private XListViewListener listener;
	private LinearLayout headerLayout;
	private TextView headerText;
	private TextView footerText;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	/**
	 * -1 means there is no reference point yet.
	 */
	private float lastY = -1;
	/**
	 * 60 dp in pixels, e.g. 180 px at density 3. A release above this height starts a refresh, and
	 * the header stays at this height while refreshing.
	 */
	private int refreshHeight;

	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		headerLayout = new LinearLayout(context);
		headerLayout.setGravity(Gravity.CENTER);
		headerText = new TextView(context);
		headerText.setTextColor(Color.GRAY);
		headerText.setText("下拉刷新");
		headerLayout.addView(headerText);
		// The header starts at zero height, so it stays hidden until pulled.
		headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerLayout, null, false);

		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setTextColor(Color.GRAY);
		footerText.setPadding(0, refreshHeight / 4, 0, refreshHeight / 4);
		footerText.setText("查看更多");
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerText, null, false);

		super.setOnScrollListener(this);
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			footerText.setText("查看更多");
		}
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerLayout.getLayoutParams();
		// Negative heights from an upward drag are clamped to 0.
		lp.height = Math.max(height, 0);
		headerLayout.setLayoutParams(lp);
		if (!refreshing) {
			headerText.setText(lp.height > refreshHeight ? "松开刷新" : "下拉刷新");
		}
	}

	private void startLoadMore() {
		// Ignored during a refresh or a running load. Only stopLoadMore clears loadingMore.
		if (!pullLoadEnable || loadingMore || refreshing) {
			return;
		}
		loadingMore = true;
		footerText.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds lastY when no DOWN was seen, so the first move gives a deltaY of 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				int visibleHeight = headerLayout.getLayoutParams().height;
				// Pulls only when the header row is the first one visible and the header is
				// already open or the finger moves down. An upward drag can therefore close the
				// header.
				if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
						&& (visibleHeight > 0 || deltaY > 0)) {
					setHeaderHeight((int) (visibleHeight + deltaY / PULL_RATE));
					// Keeps the header row pinned at the top while its height changes. Returning
					// true skips the list's own scrolling.
					setSelection(0);
					return true;
				}
				break;
			// Any other action, such as UP or CANCEL, ends the pull.
			default:
				lastY = -1;
				if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0) {
					if (headerLayout.getLayoutParams().height > refreshHeight) {
						// Set before setHeaderHeight, so that call leaves the refreshing text in
						// place.
						refreshing = true;
						headerText.setText("正在刷新...");
						setHeaderHeight(refreshHeight);
						if (listener != null) {
							listener.onRefresh();
						}
					} else {
						setHeaderHeight(0);
					}
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部停下时自动加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			// Reached only when the last row, the footer, is visible and at least one data row
			// exists besides the header and footer.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
