package com.velnevik.icolleague2.emmmain.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velnevik.icolleague2.utils.DisplayUtil;

/**
 * RecyclerView 网格间距：每项四周留出 space（dp）的间隔，并用指定颜色填充
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;
    private final Paint mPaint;

    public RecyclerViewItemDecoration(Context context, int spaceDp, int color) {
        mSpace = DisplayUtil.dip2px(context, spaceDp);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = mSpace / 2;
        outRect.set(half, half, half, half);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int half = mSpace / 2;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getLeft() - half, child.getTop() - half, child.getRight() + half, child.getTop(), mPaint);
            c.drawRect(child.getLeft() - half, child.getBottom(), child.getRight() + half, child.getBottom() + half, mPaint);
            c.drawRect(child.getLeft() - half, child.getTop(), child.getLeft(), child.getBottom(), mPaint);
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + half, child.getBottom(), mPaint);
        }
    }
}
