package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 聊天消息列表：在顶部继续下拉时触发 onRefresh（加载更早的消息），
 * 开启上拉加载时滚动到底部触发 onLoadMore。
 */
public class MsgListView extends ListView implements AbsListView.OnScrollListener {
    private IXListViewListener mListViewListener;
    private boolean mEnablePullLoad;
    private boolean mRefreshing;
    private float mDownY = -1;
    private final int mPullDistance;

    public MsgListView(Context context) {
        this(context, null);
    }

    public MsgListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public MsgListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.mListViewListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        this.mEnablePullLoad = enable;
    }

    /**
     * 下拉加载结束
     */
    public void stopRefresh() {
        mRefreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDownY >= 0 && !mRefreshing && isAtTop() && ev.getRawY() - mDownY > mPullDistance) {
                    mRefreshing = true;
                    if (mListViewListener != null) {
                        mListViewListener.onRefresh();
                    }
                }
                mDownY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mEnablePullLoad && mListViewListener != null
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 下拉刷新 / 上拉加载回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
