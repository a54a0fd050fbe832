// Stand-in for Android-PullToRefresh's base widget (com.handmark.pulltorefresh.library.PullToRefreshBase):
// a vertical layout wrapping a scrollable view between a header and a footer label. Pulling the
// wrapped view down at its top (or up at its end) past a threshold starts a refresh and calls the
// refresh listener; onRefreshComplete ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Header or footer: a label showing the pull, release or refreshing text. */
    private static final class LoadingLabel implements ILoadingLayout {
        final TextView view;
        CharSequence pull;
        CharSequence release;
        CharSequence refreshing;

        LoadingLabel(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setVisibility(View.GONE);
            this.pull = pull;
            this.release = release;
            this.refreshing = refreshing;
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            pull = pullLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            release = releaseLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            refreshing = refreshingLabel;
        }

        void show(CharSequence text) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }

        void hide() {
            view.setVisibility(View.GONE);
        }
    }

    private final T mRefreshableView;
    private final LoadingLabel mHeader;
    private final LoadingLabel mFooter;
    private final int mTouchSlop;
    private final int mPullThreshold;

    private Mode mMode = Mode.PULL_FROM_START;
    /** The end the current (or last) refresh came from. */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private boolean mForeRefresh;
    private boolean mRefreshing;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private float mDownY;
    private boolean mBeingDragged;
    private boolean mDraggingFromStart;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = new LoadingLabel(context, "下拉刷新", "松开刷新", "正在刷新...");
        mFooter = new LoadingLabel(context, "上拉加载更多", "松开加载更多", "正在加载...");
        mRefreshableView = createRefreshableView(context, attrs);
        // The wrapped view shares this widget's layout attributes; its visibility follows this widget's.
        mRefreshableView.setVisibility(VISIBLE);
        super.addView(mHeader.view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooter.view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The wrapped scrollable view, made from the same attributes as this widget. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its very top, so a pull down can start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its very end, so a pull up can start. */
    protected abstract boolean isReadyForPullEnd();

    /** Children declared inside this widget in a layout go into the wrapped view where it can hold them. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup && !(mRefreshableView instanceof AdapterView)) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /** When set, a refresh started by setRefreshing is reported as a pull from the start (header). */
    public final void setForeRefresh(boolean foreRefresh) {
        mForeRefresh = foreRefresh;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** Starts a refresh as if pulled and calls the listener; does nothing while already refreshing. */
    public final void setRefreshing(boolean doScroll) {
        if (mRefreshing) {
            return;
        }
        Mode from = mForeRefresh || !mCurrentMode.permitsPullFromEnd() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
        startRefresh(from);
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.hide();
        mFooter.hide();
    }

    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) mHeader.setPullLabel(label);
                if (includeEnd) mFooter.setPullLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) mHeader.setReleaseLabel(label);
                if (includeEnd) mFooter.setReleaseLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) mHeader.setRefreshingLabel(label);
                if (includeEnd) mFooter.setRefreshingLabel(label);
            }
        };
    }

    private void startRefresh(Mode from) {
        mRefreshing = true;
        mCurrentMode = from;
        boolean fromStart = from == Mode.PULL_FROM_START;
        LoadingLabel label = fromStart ? mHeader : mFooter;
        label.show(label.refreshing);
        OnRefreshListener2<T> listener = mOnRefreshListener2;
        if (listener != null) {
            if (fromStart) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                    mBeingDragged = true;
                    mDraggingFromStart = true;
                } else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    mBeingDragged = true;
                    mDraggingFromStart = false;
                }
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mBeingDragged) {
            return event.getActionMasked() == MotionEvent.ACTION_DOWN && mMode != Mode.DISABLED && !mRefreshing;
        }
        float distance = Math.abs(event.getY() - mDownY);
        LoadingLabel label = mDraggingFromStart ? mHeader : mFooter;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                label.show(distance >= mPullThreshold ? label.release : label.pull);
                return true;
            case MotionEvent.ACTION_UP:
                mBeingDragged = false;
                if (distance >= mPullThreshold) {
                    startRefresh(mDraggingFromStart ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
                } else {
                    label.hide();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                label.hide();
                return true;
            default:
                return true;
        }
    }
}
