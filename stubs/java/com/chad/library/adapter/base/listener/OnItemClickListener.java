// Stand-in for BaseRecyclerViewAdapterHelper's item tap listener (com.chad.library.adapter.base.listener.OnItemClickListener):
// a RecyclerView touch listener that reports taps and long presses on the rows of a BaseQuickAdapter.
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView mRecyclerView;
    private GestureDetector mGestureDetector;

    public abstract void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position);

    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mRecyclerView != rv) {
            mRecyclerView = rv;
            mGestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    View child = childUnder(ev);
                    int position = positionOf(child);
                    if (position != RecyclerView.NO_POSITION) {
                        SimpleOnItemClick(adapter(), child, position);
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent ev) {
                    View child = childUnder(ev);
                    int position = positionOf(child);
                    if (position != RecyclerView.NO_POSITION) {
                        onItemLongClick(adapter(), child, position);
                    }
                }
            });
        }
        mGestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private View childUnder(MotionEvent ev) {
        return mRecyclerView.findChildViewUnder(ev.getX(), ev.getY());
    }

    private int positionOf(View child) {
        if (child == null || !(mRecyclerView.getAdapter() instanceof BaseQuickAdapter)) {
            return RecyclerView.NO_POSITION;
        }
        return mRecyclerView.getChildAdapterPosition(child);
    }

    private BaseQuickAdapter adapter() {
        return (BaseQuickAdapter) mRecyclerView.getAdapter();
    }
}
