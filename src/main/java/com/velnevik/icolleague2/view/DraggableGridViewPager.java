package com.velnevik.icolleague2.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Scroller;

/**
 * 分页网格：每页 colCount x rowCount 个格子，左右滑动翻页；
 * 长按（或编辑状态下拖动）可拖动格子调整顺序，松手后回调 OnRearrangeListener
 */
public class DraggableGridViewPager extends android.view.ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private static final int DEFAULT_COL_COUNT = 4;
    private static final int DEFAULT_ROW_COUNT = 2;
    private static final int MIN_FLING_DISTANCE = 25; // dp
    private static final int EDGE_PAGE_DELAY = 500; // ms

    /** 点到空白位置（没有格子）时回调 */
    public interface OnTouchInvalidPositionListener {
        boolean onTouchInvalidPosition(int motionEvent);
    }

    /** 拖动调整顺序后回调 */
    public interface OnRearrangeListener {
        void onRearrange(int oldIndex, int newIndex);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private int mColCount = DEFAULT_COL_COUNT;
    private int mRowCount = DEFAULT_ROW_COUNT;
    private int mPageSize = mColCount * mRowCount;

    private BaseAdapter mAdapter;
    private boolean mObserverRegistered;
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };

    /** 点到空白处时的点击回调 */
    private OnClickListener mOnClickListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
    private OnTouchInvalidPositionListener mOnTouchInvalidPositionListener;
    private OnRearrangeListener mOnRearrangeListener;
    private OnPageChangeListener mOnPageChangeListener;

    private boolean mCanDrag = true;
    private boolean mIsEdit = false;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private final int mFlingDistance;

    private int mCurItem;
    private int mScrollState = SCROLL_STATE_IDLE;
    private float mDownX;
    private float mDownY;
    private float mLastMotionX;
    private boolean mIsBeingDragged;

    /** 最近一次按下的格子，-1 表示空白 */
    private int mLastTouchedPosition = -1;
    /** 正在拖动的格子，-1 表示未拖动 */
    private int mDragFrom = -1;
    private int mDragTo = -1;
    private int mDragOffsetX;
    private int mDragOffsetY;
    private float mDragX;
    private float mDragY;
    private boolean mEdgeRunnablePosted;
    private final Rect mTempRect = new Rect();

    private final Runnable mEdgePageRunnable = new Runnable() {
        @Override
        public void run() {
            mEdgeRunnablePosted = false;
            if (mDragFrom < 0) {
                return;
            }
            int edge = getCellWidth() / 3;
            if (mDragX < edge && mCurItem > 0) {
                setCurrentItem(mCurItem - 1);
            } else if (mDragX > getWidth() - edge && mCurItem < getPageCount() - 1) {
                setCurrentItem(mCurItem + 1);
            }
        }
    };

    public DraggableGridViewPager(Context context) {
        this(context, null);
    }

    public DraggableGridViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableGridViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setChildrenDrawingOrderEnabled(true);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mFlingDistance = (int) (MIN_FLING_DISTANCE * context.getResources().getDisplayMetrics().density);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performItemClick();
            }
        });
        super.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return performItemLongClick();
            }
        });
    }

    // ------------------------------------------------------------ 属性

    public void setColCount(int colCount) {
        mColCount = Math.max(1, colCount);
        mPageSize = mColCount * mRowCount;
        requestLayout();
    }

    public void setRowCount(int rowCount) {
        mRowCount = Math.max(1, rowCount);
        mPageSize = mColCount * mRowCount;
        requestLayout();
    }

    public int getRowCount() {
        return mRowCount;
    }

    /**
     * 设置每页格子数，行数随之按列数算出（向上取整）
     */
    public void setmPageSize(int pageSize) {
        mPageSize = Math.max(0, pageSize);
        mRowCount = (mPageSize + mColCount - 1) / mColCount;
        requestLayout();
    }

    public void setCanDrag(boolean canDrag) {
        mCanDrag = canDrag;
    }

    /** 编辑状态下按住格子直接拖动即可排序，不需长按 */
    public void setIsEdit(boolean isEdit) {
        mIsEdit = isEdit;
    }

    public void setAdapter(BaseAdapter adapter) {
        unregisterDateObserver();
        mAdapter = adapter;
        registerDateObserver();
        dataSetChanged();
    }

    /** 重新监听 adapter 的数据变化（离开窗口时会停止监听） */
    public void registerDateObserver() {
        if (mAdapter != null && !mObserverRegistered) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
            mObserverRegistered = true;
        }
    }

    private void unregisterDateObserver() {
        if (mAdapter != null && mObserverRegistered) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mObserverRegistered = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerDateObserver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mEdgePageRunnable);
        mEdgeRunnablePosted = false;
        unregisterDateObserver();
    }

    /** 点击空白处（不是格子）时回调 */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mOnTouchInvalidPositionListener = listener;
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        mOnRearrangeListener = listener;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public int getPageCount() {
        if (mPageSize <= 0) {
            return 0;
        }
        return (getChildCount() + mPageSize - 1) / mPageSize;
    }

    public void setCurrentItem(int item) {
        int pageCount = getPageCount();
        if (pageCount == 0) {
            item = 0;
        } else {
            item = Math.max(0, Math.min(item, pageCount - 1));
        }
        boolean changed = item != mCurItem;
        mCurItem = item;
        int destX = item * getWidth();
        int dx = destX - getScrollX();
        if (dx != 0) {
            setScrollState(SCROLL_STATE_SETTLING);
            mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
            invalidate();
        }
        if (changed && mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(item);
        }
    }

    // ------------------------------------------------------------ 数据

    private void dataSetChanged() {
        removeAllViews();
        mDragFrom = -1;
        mDragTo = -1;
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                addView(child);
            }
        }
        int pageCount = getPageCount();
        if (mCurItem >= pageCount) {
            mCurItem = Math.max(0, pageCount - 1);
            scrollTo(mCurItem * getWidth(), 0);
        }
        requestLayout();
        invalidate();
    }

    // ------------------------------------------------------------ 布局

    private int getCellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / mColCount;
    }

    private int getCellHeight() {
        return mRowCount <= 0 ? 0 : (getHeight() - getPaddingTop() - getPaddingBottom()) / mRowCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / mColCount;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int cellHeight;
        if (heightMode == MeasureSpec.EXACTLY) {
            cellHeight = mRowCount <= 0 ? 0 : (height - getPaddingTop() - getPaddingBottom()) / mRowCount;
        } else {
            // 高度自适应：取格子内容的最大高度
            cellHeight = 0;
            int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(cellWidth, 0), MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
            }
            int wanted = cellHeight * mRowCount + getPaddingTop() + getPaddingBottom();
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(cellWidth, 0), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(cellHeight, 0), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mScroller.abortAnimation();
        scrollTo(mCurItem * w, 0);
    }

    /** 拖动时其它格子让出目标位置后的显示序号 */
    private int getDisplayIndex(int index) {
        if (mDragFrom < 0 || mDragTo < 0 || mDragFrom == mDragTo) {
            return index;
        }
        if (mDragFrom < mDragTo && index > mDragFrom && index <= mDragTo) {
            return index - 1;
        }
        if (mDragFrom > mDragTo && index >= mDragTo && index < mDragFrom) {
            return index + 1;
        }
        return index;
    }

    private void getCellRect(int index, Rect outRect) {
        int cellWidth = getCellWidth();
        int cellHeight = getCellHeight();
        if (mPageSize <= 0) {
            outRect.setEmpty();
            return;
        }
        int page = index / mPageSize;
        int inPage = index % mPageSize;
        int row = inPage / mColCount;
        int col = inPage % mColCount;
        int left = page * getWidth() + getPaddingLeft() + col * cellWidth;
        int top = getPaddingTop() + row * cellHeight;
        outRect.set(left, top, left + cellWidth, top + cellHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == mDragFrom) {
                layoutDraggedChild();
                continue;
            }
            getCellRect(getDisplayIndex(i), mTempRect);
            child.layout(mTempRect.left, mTempRect.top, mTempRect.left + child.getMeasuredWidth(),
                    mTempRect.top + child.getMeasuredHeight());
        }
    }

    private void layoutDraggedChild() {
        View child = getChildAt(mDragFrom);
        if (child == null) {
            return;
        }
        int left = (int) mDragX + getScrollX() - mDragOffsetX;
        int top = (int) mDragY - mDragOffsetY;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // 被拖动的格子最后绘制，浮在最上层
        if (mDragFrom < 0 || mDragFrom >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            return mDragFrom;
        }
        return i >= mDragFrom ? i + 1 : i;
    }

    /** 坐标（相对本控件）所在的格子序号，没有格子时返回 -1 */
    private int getPositionByXY(float x, float y) {
        int cellWidth = getCellWidth();
        int cellHeight = getCellHeight();
        if (cellWidth <= 0 || cellHeight <= 0 || mPageSize <= 0) {
            return -1;
        }
        int col = (int) ((x - getPaddingLeft()) / cellWidth);
        int row = (int) ((y - getPaddingTop()) / cellHeight);
        if (x < getPaddingLeft() || y < getPaddingTop() || col >= mColCount || row >= mRowCount) {
            return -1;
        }
        int position = mCurItem * mPageSize + row * mColCount + col;
        if (row * mColCount + col >= mPageSize || position >= getChildCount()) {
            return -1;
        }
        return position;
    }

    // ------------------------------------------------------------ 点击

    private void performItemClick() {
        if (mLastTouchedPosition < 0) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(this);
            }
            return;
        }
        if (mOnItemClickListener != null) {
            View child = getChildAt(mLastTouchedPosition);
            mOnItemClickListener.onItemClick(null, child, mLastTouchedPosition,
                    mAdapter == null ? mLastTouchedPosition : mAdapter.getItemId(mLastTouchedPosition));
        }
    }

    private boolean performItemLongClick() {
        if (mLastTouchedPosition < 0 || mIsBeingDragged) {
            return false;
        }
        int position = mLastTouchedPosition;
        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener.onItemLongClick(null, getChildAt(position), position,
                    mAdapter == null ? position : mAdapter.getItemId(position));
        }
        if (mCanDrag && position < getChildCount()) {
            startDrag(position);
        }
        return true;
    }

    private void startDrag(int position) {
        View child = getChildAt(position);
        if (child == null) {
            return;
        }
        mDragFrom = position;
        mDragTo = position;
        mDragX = mLastMotionX;
        mDragY = mDownY;
        mDragOffsetX = (int) (mDownX + getScrollX() - child.getLeft());
        mDragOffsetY = (int) (mDownY - child.getTop());
        child.setAlpha(0.8f);
        child.setScaleX(1.1f);
        child.setScaleY(1.1f);
        requestDisallowInterceptTouchEvent(true);
        requestLayout();
        invalidate();
    }

    private void updateDrag(float x, float y) {
        mDragX = x;
        mDragY = y;
        int target = getPositionByXY(x, y);
        if (target >= 0 && target != mDragTo) {
            mDragTo = target;
        }
        int edge = getCellWidth() / 3;
        boolean atEdge = (x < edge && mCurItem > 0) || (x > getWidth() - edge && mCurItem < getPageCount() - 1);
        if (atEdge && !mEdgeRunnablePosted) {
            mEdgeRunnablePosted = true;
            postDelayed(mEdgePageRunnable, EDGE_PAGE_DELAY);
        } else if (!atEdge && mEdgeRunnablePosted) {
            mEdgeRunnablePosted = false;
            removeCallbacks(mEdgePageRunnable);
        }
        requestLayout();
        invalidate();
    }

    private void stopDrag() {
        removeCallbacks(mEdgePageRunnable);
        mEdgeRunnablePosted = false;
        int from = mDragFrom;
        int to = mDragTo;
        View child = getChildAt(from);
        if (child != null) {
            child.setAlpha(1f);
            child.setScaleX(1f);
            child.setScaleY(1f);
        }
        mDragFrom = -1;
        mDragTo = -1;
        if (from >= 0 && to >= 0 && from != to) {
            if (mOnRearrangeListener != null) {
                mOnRearrangeListener.onRearrange(from, to);
            }
            if (mAdapter == null || mOnRearrangeListener == null) {
                // 没有数据回调时只调整视图顺序
                View moved = getChildAt(from);
                removeViewAt(from);
                addView(moved, to);
            }
        }
        requestLayout();
        invalidate();
    }

    // ------------------------------------------------------------ 触摸

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = mLastMotionX = ev.getX();
            mDownY = ev.getY();
            mIsBeingDragged = false;
            mLastTouchedPosition = getPositionByXY(ev.getX(), ev.getY());
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
                mIsBeingDragged = true;
                return true;
            }
            return false;
        }
        if (mDragFrom >= 0 || mIsBeingDragged) {
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            if (dx > mTouchSlop && dx > dy) {
                mIsBeingDragged = true;
                mLastMotionX = ev.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setScrollState(SCROLL_STATE_DRAGGING);
                return true;
            }
            if (mIsEdit && mCanDrag && mLastTouchedPosition >= 0 && (dx > mTouchSlop || dy > mTouchSlop)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastMotionX = ev.getX();
                mDownY = ev.getY();
                mLastTouchedPosition = getPositionByXY(ev.getX(), ev.getY());
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    mIsBeingDragged = true;
                }
                if (mLastTouchedPosition < 0 && mOnTouchInvalidPositionListener != null
                        && mOnTouchInvalidPositionListener.onTouchInvalidPosition(action)) {
                    // 空白处的按下已被处理，仍接收后续事件用于翻页
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragFrom >= 0) {
                    updateDrag(ev.getX(), ev.getY());
                    return true;
                }
                if (!mIsBeingDragged) {
                    float dx = Math.abs(ev.getX() - mDownX);
                    float dy = Math.abs(ev.getY() - mDownY);
                    if (mIsEdit && mCanDrag && mLastTouchedPosition >= 0 && (dx > mTouchSlop || dy > mTouchSlop)) {
                        cancelLongPress();
                        startDrag(mLastTouchedPosition);
                        updateDrag(ev.getX(), ev.getY());
                        return true;
                    }
                    if (dx > mTouchSlop && dx > dy) {
                        mIsBeingDragged = true;
                        mLastMotionX = ev.getX();
                        cancelLongPress();
                        setPressed(false);
                        getParent().requestDisallowInterceptTouchEvent(true);
                        setScrollState(SCROLL_STATE_DRAGGING);
                    }
                }
                if (mIsBeingDragged) {
                    float deltaX = mLastMotionX - ev.getX();
                    mLastMotionX = ev.getX();
                    int maxScroll = Math.max(0, (getPageCount() - 1) * getWidth());
                    int newScroll = (int) Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
                    scrollTo(newScroll, 0);
                    dispatchPageScrolled();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragFrom >= 0) {
                    stopDrag();
                    recycleVelocityTracker();
                    setPressed(false);
                    cancelLongPress();
                    return true;
                }
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    float totalDelta = ev.getX() - mDownX;
                    int width = Math.max(getWidth(), 1);
                    int page = (getScrollX() + width / 2) / width;
                    if (Math.abs(totalDelta) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
                        page = velocity > 0 ? getScrollX() / width : getScrollX() / width + 1;
                    }
                    mIsBeingDragged = false;
                    recycleVelocityTracker();
                    setCurrentItem(page);
                    if (mScroller.isFinished()) {
                        setScrollState(SCROLL_STATE_IDLE);
                    }
                    return true;
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragFrom >= 0) {
                    stopDrag();
                }
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    setCurrentItem((getScrollX() + getWidth() / 2) / Math.max(getWidth(), 1));
                }
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        super.onTouchEvent(ev);
        return true;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    private void dispatchPageScrolled() {
        int width = getWidth();
        if (width <= 0 || mOnPageChangeListener == null) {
            return;
        }
        int scrollX = getScrollX();
        int position = scrollX / width;
        int offsetPixels = scrollX - position * width;
        mOnPageChangeListener.onPageScrolled(position, (float) offsetPixels / width, offsetPixels);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            dispatchPageScrolled();
            if (mDragFrom >= 0) {
                layoutDraggedChild();
            }
            postInvalidateOnAnimation();
        } else if (mScrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }
}
