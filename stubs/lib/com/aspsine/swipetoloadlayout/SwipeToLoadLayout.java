// Stand-in for the SwipeToLoadLayout library (not served by any registry): only the members this app calls.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain container around its target view (the child with id swipe_target). It draws no refresh
 * or load-more header: it keeps the two flags, and setLoadingMore(true) asks the listener for more
 * when loading more is enabled.
 */
public class SwipeToLoadLayout extends FrameLayout {

    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /**
     * true starts loading more (once, until false ends it), only when it is enabled and a listener
     * is set; false ends it.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore && (!loadMoreEnabled || loadMoreListener == null || this.loadingMore)) {
            return;
        }
        this.loadingMore = loadingMore;
        if (loadingMore) {
            loadMoreListener.onLoadMore();
        }
    }
}
