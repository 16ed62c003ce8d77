package listener;

/**
 * Load-more callback of the BRVAH list adapters (onLoadMore()).
 */
public interface OnLoadMoreListener extends com.chad.library.adapter.base.listener.OnLoadMoreListener {
}
