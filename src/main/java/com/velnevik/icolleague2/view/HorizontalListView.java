package com.velnevik.icolleague2.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向排列、可左右滑动的列表；条目点击走 AdapterView 的 OnItemClickListener / OnItemLongClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;

	private int mScrollX;

	private int mMaxScrollX;

	private final Scroller mScroller;

	private final GestureDetector mGesture;

	private OnClickListener mOnClickListener;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollToX(mScrollX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int index = indexOfChildAt(e);
				if (index >= 0) {
					performItemClick(getChildAt(index), index, mAdapter.getItemId(index));
				} else if (mOnClickListener != null) {
					mOnClickListener.onClick(HorizontalListView.this);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int index = indexOfChildAt(e);
				if (index >= 0 && getOnItemLongClickListener() != null) {
					getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, getChildAt(index), index,
							mAdapter.getItemId(index));
				}
			}
		});
	}

	/**
	 * AdapterView 不接受 OnClickListener；点在条目之外时调用它
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}

	private int indexOfChildAt(MotionEvent e) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
					&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mScrollX = 0;
		rebuild();
	}

	private void rebuild() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * 滚动到第 position 项（使其出现在可见区域内）
	 */
	@Override
	public void setSelection(final int position) {
		post(new Runnable() {
			@Override
			public void run() {
				if (position < 0 || position >= getChildCount()) {
					return;
				}
				View child = getChildAt(position);
				int left = child.getLeft() + mScrollX;
				int right = child.getRight() + mScrollX;
				if (right - mScrollX > getWidth()) {
					scrollToX(right - getWidth());
				} else if (left < mScrollX) {
					scrollToX(left);
				}
			}
		});
	}

	@Override
	public void scrollTo(int x, int y) {
		scrollToX(x);
	}

	/**
	 * 横向滚动到 x（px）
	 */
	public void scrollTo(int x) {
		scrollToX(x);
	}

	private void scrollToX(int x) {
		int target = Math.max(0, Math.min(x, mMaxScrollX));
		if (target != mScrollX) {
			mScrollX = target;
			requestLayout();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollToX(mScroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int finalHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : height + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, finalHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft() - mScrollX;
		int total = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(left, getPaddingTop(), left + w, getPaddingTop() + child.getMeasuredHeight());
			left += w;
			total += w;
		}
		mMaxScrollX = Math.max(0, total - (r - l));
		if (mScrollX > mMaxScrollX) {
			mScrollX = mMaxScrollX;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}
}
