// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview.SwipeMenuListView): a ListView whose
// rows get a menu from the menu creator. Swiping a row left opens its menu, swiping right (or
// touching another row) closes it; tapping a menu button calls the menu click listener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returns false to have the menu closed after the click. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnMenuStateChangeListener mOnMenuStateChangeListener;
    private OnSwipeListener mOnSwipeListener;
    private SwipeMenuLayout mOpenLayout;

    private float mDownX;
    private float mDownY;
    private SwipeMenuLayout mTouchLayout;
    private boolean mSwiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        mOnMenuStateChangeListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Opens the menu of the row at this adapter position, if the row is on screen. */
    public void smoothOpenMenu(int position) {
        View child = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        if (child instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) child).openMenu();
        }
    }

    public void smoothCloseMenu() {
        if (mOpenLayout != null) {
            mOpenLayout.closeMenu();
        }
    }

    /** Called by a row when one of its menu buttons is tapped. */
    void onMenuItemClick(SwipeMenuLayout layout, int index) {
        boolean keepOpen = dispatchMenuItemClick(layout.getPosition(), layout.getMenu(), index);
        if (!keepOpen) {
            layout.closeMenu();
        }
    }

    /** Hands a menu click to the listener; returns true when the menu is to stay open. */
    protected boolean dispatchMenuItemClick(int position, SwipeMenu menu, int index) {
        return mOnMenuItemClickListener != null && mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
    }

    void onMenuOpened(SwipeMenuLayout layout) {
        if (mOpenLayout != null && mOpenLayout != layout) {
            mOpenLayout.closeMenu();
        }
        mOpenLayout = layout;
        if (mOnMenuStateChangeListener != null) {
            mOnMenuStateChangeListener.onMenuOpen(layout.getPosition());
        }
    }

    void onMenuReset(SwipeMenuLayout layout) {
        if (mOpenLayout == layout) {
            mOpenLayout = null;
        }
    }

    void onMenuClosed(SwipeMenuLayout layout) {
        if (mOpenLayout == layout) {
            mOpenLayout = null;
        }
        if (mOnMenuStateChangeListener != null) {
            mOnMenuStateChangeListener.onMenuClose(layout.getPosition());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            beginSwipe();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && isHorizontalSwipe(ev)) {
                    beginSwipe();
                }
                if (mSwiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    float dx = ev.getX() - mDownX;
                    if (mTouchLayout != null) {
                        if (dx < 0) {
                            mTouchLayout.openMenu();
                        } else {
                            mTouchLayout.closeMenu();
                        }
                        if (mOnSwipeListener != null) {
                            mOnSwipeListener.onSwipeEnd(mTouchLayout.getPosition());
                        }
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        mTouchLayout = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
        if (mOpenLayout != null && mOpenLayout != mTouchLayout) {
            mOpenLayout.closeMenu();
        }
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        return mTouchLayout != null && dx > mTouchSlop && dx > dy;
    }

    private void beginSwipe() {
        if (mSwiping) {
            return;
        }
        mSwiping = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        if (mOnSwipeListener != null && mTouchLayout != null) {
            mOnSwipeListener.onSwipeStart(mTouchLayout.getPosition());
        }
    }

    /** Wraps each row of the app's adapter in a SwipeMenuLayout with the row's menu. */
    private final class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            View content = mAdapter.getView(position, layout == null ? null : layout.getContentView(), parent);
            if (layout == null) {
                SwipeMenu menu = new SwipeMenu(getContext());
                menu.setViewType(mAdapter.getItemViewType(position));
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(content, menu, SwipeMenuListView.this);
            } else {
                layout.resetMenu();
                layout.setContentView(content);
            }
            layout.setPosition(position);
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
