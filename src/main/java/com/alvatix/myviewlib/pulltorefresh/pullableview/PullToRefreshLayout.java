/*
 * Decides on each finger release whether the gesture was a pull, using only the press and release
 * positions, and still passes every event to the children so they scroll normally. A pull down
 * while the list cannot scroll further up calls onRefresh. A pull up while it cannot scroll
 * further down calls onLoadMore. The loading flag blocks any further trigger until refreshFinish
 * or loadmoreFinish clears it.
 */
package com.alvatix.myviewlib.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * 下拉刷新、上拉加载更多。包住一个列表：列表在顶端时下拉触发 onRefresh，在底端时上拉触发 onLoadMore，
 * 加载结束后调用 refreshFinish / loadmoreFinish。
 */
public class PullToRefreshLayout extends FrameLayout {

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnPullListener listener;
    private boolean pullDownEnable = true;
    private boolean pullUpEnable = true;
    private boolean loading;
    private float downY;
    private final int touchSlop;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three times the system touch slop: with a slop of 8 px, the release must be more than 24
        // px from the press.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
    }

    public void setOnPullListener(OnPullListener listener) {
        this.listener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        pullUpEnable = enable;
    }

    /** 被包住的列表 */
    public View getPullableView() {
        // The first AbsListView child wins; otherwise child 0 is used, and that is null when the
        // layout has no children.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                return getChildAt(i);
            }
        }
        return getChildAt(0);
    }

    /**
     * Only clears loading, so the next pull can fire again.
     */
    public void refreshFinish(int result) {
        loading = false;
    }

    public void loadmoreFinish(int result) {
        loading = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            break;
        case MotionEvent.ACTION_UP:
            float dy = ev.getY() - downY;
            View content = getPullableView();
            if (!loading && listener != null && content != null) {
                // Example: with a threshold of 24, a dy of 30 on a list that cannot scroll up
                // starts a refresh, and a dy of -30 on a list that cannot scroll down starts
                // loading more.
                if (dy > touchSlop && pullDownEnable && !content.canScrollVertically(-1)) {
                    loading = true;
                    listener.onRefresh(this);
                } else if (dy < -touchSlop && pullUpEnable && !content.canScrollVertically(1)) {
                    loading = true;
                    listener.onLoadMore(this);
                }
            }
            break;
        default:
            break;
        }
        // Events are always forwarded, so the pull check never consumes them.
        return super.dispatchTouchEvent(ev);
    }
}
