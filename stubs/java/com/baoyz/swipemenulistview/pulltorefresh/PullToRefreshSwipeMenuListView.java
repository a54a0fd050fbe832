// Stand-in for the pull-to-refresh swipe list (com.baoyz.swipemenulistview.pulltorefresh.PullToRefreshSwipeMenuListView):
// a SwipeMenuListView with a refresh header row and a load-more footer row. Pulling down at the top
// calls onRefresh, pulling up at the end calls onLoadMore (each when enabled); stopRefresh and
// stopLoadMore end them. The header row counts as list position 0, as in the callers.
package com.baoyz.swipemenulistview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.interfaces.IXListViewListener;

public class PullToRefreshSwipeMenuListView extends SwipeMenuListView {

    private static final String PULL_LABEL = "下拉刷新";
    private static final String RELEASE_LABEL = "松开刷新";
    private static final String REFRESHING_LABEL = "正在刷新...";
    private static final String LOAD_LABEL = "上拉加载更多";
    private static final String LOADING_LABEL = "正在加载...";

    private final TextView mHeaderView;
    private final TextView mFooterView;
    private final int mPullThreshold;
    private IXListViewListener mListener;
    private com.baoyz.swipemenulistview.interfaces.OnMenuItemClickListener mMenuItemClickListener;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mDownY;

    public PullToRefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeaderView = newLabel(context);
        mFooterView = newLabel(context);
        addHeaderView(mHeaderView, null, false);
        addFooterView(mFooterView, null, false);
    }

    private static TextView newLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(View.GONE);
        return label;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setOnMenuItemClickListener(com.baoyz.swipemenulistview.interfaces.OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    @Override
    protected boolean dispatchMenuItemClick(int position, SwipeMenu menu, int index) {
        if (mMenuItemClickListener != null) {
            mMenuItemClickListener.onMenuItemClick(position, menu, index);
            return false;
        }
        return super.dispatchMenuItemClick(position, menu, index);
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        if (!enable) {
            stopRefresh();
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        if (!enable) {
            stopLoadMore();
        }
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderView.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterView.setVisibility(View.GONE);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atEnd() {
        return getChildCount() == 0 || getLastVisiblePosition() >= getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mDownY;
                if (dy > 0 && mPullRefreshEnable && !mRefreshing && atTop()) {
                    mHeaderView.setText(dy >= mPullThreshold ? RELEASE_LABEL : PULL_LABEL);
                    mHeaderView.setVisibility(View.VISIBLE);
                } else if (dy < 0 && mPullLoadEnable && !mLoading && atEnd()) {
                    mFooterView.setText(LOAD_LABEL);
                    mFooterView.setVisibility(View.VISIBLE);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                float dy = ev.getY() - mDownY;
                if (dy >= mPullThreshold && mPullRefreshEnable && !mRefreshing && atTop()) {
                    mRefreshing = true;
                    mHeaderView.setText(REFRESHING_LABEL);
                    mHeaderView.setVisibility(View.VISIBLE);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (dy <= -mPullThreshold && mPullLoadEnable && !mLoading && atEnd()) {
                    mLoading = true;
                    mFooterView.setText(LOADING_LABEL);
                    mFooterView.setVisibility(View.VISIBLE);
                    if (mListener != null) {
                        mListener.onLoadMore();
                    }
                } else {
                    if (!mRefreshing) {
                        mHeaderView.setVisibility(View.GONE);
                    }
                    if (!mLoading) {
                        mFooterView.setVisibility(View.GONE);
                    }
                }
                break;
            }
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
