/*
 * Shows a hidden header row that slides into view as the user drags down from the top of the list,
 * driven by a four-state machine. onTouchEvent turns finger travel into header top padding, and
 * changeHeadView is the one place that sets state, padding and label together. Releasing in
 * RELEASE_TO_REFRESH with a listener set moves to REFRESHING and calls it; the header then stays
 * open, ignoring drags, until onRefreshComplete collapses it.
 */
package com.fendavo.sharecom.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的ListView。第0行是下拉头部，数据行从1开始。
 * Pulling the header down past its height and letting go calls the top listener; the caller ends
 * the refresh with onRefreshComplete.
 */
public class PullDownLoadListView extends ListView {

    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;
    // 手指移动距离与头部拉出距离之比
    private static final int RATIO = 3;

    private LinearLayout headView;
    private TextView headText;
    private int headHeight;
    private int state = DONE;
    private boolean isRecord = false;
    private float startY;
    private OnTopRefreshListener onTopRefreshListener;

    public PullDownLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Header height is 50 dp, e.g. 100 px at density 2.0; a top padding of -headHeight hides
        // it completely.
        headHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        headText = new TextView(context);
        headText.setGravity(Gravity.CENTER);
        headView = new LinearLayout(context);
        headView.addView(headText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headHeight));
        // Added as a non-selectable header, so it takes adapter position 0 and data rows start at
        // 1.
        addHeaderView(headView, null, false);
        changeHeadView(DONE, -headHeight);
    }

    public interface OnTopRefreshListener {
        void onRefresh();
    }

    public void setonTopRefreshListener(OnTopRefreshListener onTopRefreshListener) {
        this.onTopRefreshListener = onTopRefreshListener;
    }

    /**
     * 刷新结束，收起头部
     */
    public void onRefreshComplete() {
        changeHeadView(DONE, -headHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Tracking starts only when the header row is the first visible item.
                if (getFirstVisiblePosition() == 0) {
                    isRecord = true;
                    startY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began mid-list starts tracking once the list reaches the top,
                // measured from that point.
                if (!isRecord && getFirstVisiblePosition() == 0) {
                    isRecord = true;
                    startY = ev.getY();
                }
                if (isRecord && state != REFRESHING) {
                    // The cast applies before the division, which truncates; e.g. 300 px of travel
                    // gives pull 100, which with headHeight 100 reaches RELEASE_TO_REFRESH at
                    // padding 0.
                    int pull = (int) (ev.getY() - startY) / RATIO;
                    if (pull > 0) {
                        changeHeadView(pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH, pull - headHeight);
                    } else if (state != DONE) {
                        changeHeadView(DONE, -headHeight);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isRecord = false;
                // With no listener, even a full pull falls through and collapses.
                if (state == RELEASE_TO_REFRESH && onTopRefreshListener != null) {
                    changeHeadView(REFRESHING, 0);
                    onTopRefreshListener.onRefresh();
                } else if (state != REFRESHING) {
                    changeHeadView(DONE, -headHeight);
                }
                break;
        }
        // Every event still reaches ListView, so normal scrolling continues during a pull.
        return super.onTouchEvent(ev);
    }

    private void changeHeadView(int newState, int paddingTop) {
        state = newState;
        headView.setPadding(0, paddingTop, 0, 0);
        switch (newState) {
            case RELEASE_TO_REFRESH:
                headText.setText("松开刷新");
                break;
            case REFRESHING:
                headText.setText("正在刷新...");
                break;
            default:
                headText.setText("下拉刷新");
                break;
        }
    }
}
