// Stand-in for Chris Banes' Android-PullToRefresh (not served by any registry): a container that holds the refreshable view and fires the pull callbacks.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** Pull down to refresh only (the default). */
        PULL_FROM_START,
        /** Pull down to refresh and pull up to load more. */
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        /** Pulled up from the end: load more. */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);

        /** Pulled down from the start: refresh. */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> refreshListener;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onStateChanged(false, mode);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Shows the state (idle, refreshing, pull-up allowed) in the view's own rows. */
    protected abstract void onStateChanged(boolean refreshing, Mode mode);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
        onStateChanged(refreshing, mode);
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.refreshListener = listener;
    }

    /** Marks the view as refreshing; the caller's load follows. */
    public final void setRefreshing() {
        setRefreshingState(true);
    }

    /** Ends the refreshing state: the load has finished. */
    public final void onRefreshComplete() {
        setRefreshingState(false);
    }

    /** What a pull down from the top does: refresh, unless one is running. */
    public final void pullDownToRefresh() {
        if (refreshing || refreshListener == null) {
            return;
        }
        setRefreshingState(true);
        refreshListener.onPullDownToRefresh(this);
    }

    /** What a pull up from the bottom does in Mode.BOTH: load more, unless a load is running. */
    public final void pullUpToRefresh() {
        if (refreshing || refreshListener == null || mode != Mode.BOTH) {
            return;
        }
        setRefreshingState(true);
        refreshListener.onPullUpToRefresh(this);
    }

    private void setRefreshingState(boolean refreshing) {
        this.refreshing = refreshing;
        onStateChanged(refreshing, mode);
    }
}
