package com.velnevik.icolleague2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 分组标题悬浮在顶部的 ExpandableListView：
 * 当前可见分组的标题画在列表顶部，下一个分组标题到达时被顶上去；点击悬浮标题可收起/展开该组
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

    private WrapperExpandableListAdapter mAdapter;
    private View mFloatingGroupView;
    private int mFloatingGroupPosition = -1;
    private int mFloatingGroupOffset;
    private boolean mTouchDownOnFloating;

    public FloatingGroupExpandableListView(Context context) {
        super(context);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(WrapperExpandableListAdapter adapter) {
        this.mAdapter = adapter;
        this.mFloatingGroupView = null;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updateFloatingGroup();
        if (mFloatingGroupView != null && mFloatingGroupPosition >= 0) {
            int save = canvas.save();
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.translate(getPaddingLeft(), getPaddingTop() + mFloatingGroupOffset);
            mFloatingGroupView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    /** 计算当前应悬浮的分组及其位置 */
    private void updateFloatingGroup() {
        mFloatingGroupPosition = -1;
        if (mAdapter == null || mAdapter.getGroupCount() == 0 || getChildCount() == 0) {
            return;
        }
        int firstVisible = getFirstVisiblePosition() - getHeaderViewsCount();
        if (firstVisible < 0) {
            return;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        if (group < 0 || !isGroupExpanded(group)) {
            return;
        }
        // 第一行正好是分组标题且未被滚出顶部时，不需要悬浮
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP && getChildAt(0).getTop() >= getPaddingTop()) {
            return;
        }
        mFloatingGroupView = mAdapter.getGroupView(group, true, mFloatingGroupView, this);
        measureFloatingView(mFloatingGroupView);
        int floatHeight = mFloatingGroupView.getMeasuredHeight();
        mFloatingGroupOffset = 0;
        if (group + 1 < mAdapter.getGroupCount()) {
            int nextFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
            int index = nextFlat - getFirstVisiblePosition();
            if (index >= 0 && index < getChildCount()) {
                int nextTop = getChildAt(index).getTop() - getPaddingTop();
                if (nextTop < floatHeight) {
                    mFloatingGroupOffset = nextTop - floatHeight;
                }
            }
        }
        mFloatingGroupPosition = group;
    }

    private void measureFloatingView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY);
        int heightSpec = params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private boolean isInFloatingGroup(MotionEvent ev) {
        if (mFloatingGroupView == null || mFloatingGroupPosition < 0) {
            return false;
        }
        float y = ev.getY() - getPaddingTop() - mFloatingGroupOffset;
        return y >= 0 && y < mFloatingGroupView.getMeasuredHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownOnFloating = isInFloatingGroup(ev);
                if (mTouchDownOnFloating) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchDownOnFloating) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchDownOnFloating) {
                    mTouchDownOnFloating = false;
                    if (isInFloatingGroup(ev)) {
                        int group = mFloatingGroupPosition;
                        collapseGroup(group);
                        setSelectedGroup(group);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mTouchDownOnFloating) {
                    mTouchDownOnFloating = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
