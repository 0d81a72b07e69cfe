/*
 * Adds a load-more hook to PullDownLoadListView by installing its own scroll listener in the
 * constructor. The listener reads the field set through setonBottomRefreshListener each time a
 * scroll goes idle, so the callback can be set or replaced at any time after construction.
 */
package com.fendavo.sharecom.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * 下拉刷新、上拉加载的ListView: the pull-down header of PullDownLoadListView, and the bottom
 * listener is called when a scroll comes to rest on the last row with the header scrolled away
 * (so a pull-down on a short list does not also load more).
 */
public class RefreshListView extends PullDownLoadListView {

    private OnBottomRefreshListener onBottomRefreshListener;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With getCount() 20, the callback fires only when position 19 is visible and
                // position 0 is not. A list short enough to show position 0 together with its last
                // row never fires.
                if (scrollState == SCROLL_STATE_IDLE && onBottomRefreshListener != null
                        && getFirstVisiblePosition() > 0 && getLastVisiblePosition() == getCount() - 1) {
                    onBottomRefreshListener.onRefresh();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public interface OnBottomRefreshListener {
        void onRefresh();
    }

    /**
     * Passing null turns the bottom callback off, since the idle check skips a null listener.
     */
    public void setonBottomRefreshListener(OnBottomRefreshListener onBottomRefreshListener) {
        this.onBottomRefreshListener = onBottomRefreshListener;
    }
}
