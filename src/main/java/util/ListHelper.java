package util;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;

/**
 * Wires a list screen's pull-to-refresh and its adapter's load-more. Set the options, then call
 * setup().
 */
public class ListHelper {
    private final SwipeRefreshLayout refreshLayout;
    private final BaseQuickAdapter adapter;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private boolean pullEnabled;

    public ListHelper(SwipeRefreshLayout refreshLayout, BaseQuickAdapter adapter) {
        this.refreshLayout = refreshLayout;
        this.adapter = adapter;
    }

    public void setPullEnabled(boolean enabled) {
        pullEnabled = enabled;
    }

    public void setOnSwipeRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Applies the pull option and hands pulls to the refresh listener.
     */
    public void setup() {
        refreshLayout.setEnabled(pullEnabled);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * Only adapters that implement LoadMoreModule have load-more; others are left as they are.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        if (adapter instanceof LoadMoreModule) {
            adapter.getLoadMoreModule().setEnableLoadMore(enabled);
        }
    }

    /**
     * Shows or hides the spinner. Starting it also runs the refresh listener, as a pull would, so a
     * screen can load its first page this way.
     */
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
        if (refreshing && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }
}
