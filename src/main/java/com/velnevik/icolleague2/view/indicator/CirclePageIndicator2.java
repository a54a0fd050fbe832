package com.velnevik.icolleague2.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velnevik.icolleague2.view.DraggableGridViewPager;

/**
 * DraggableGridViewPager 的页码指示器：每页一个圆点（或设置 setLineDis 后为短横线），当前页填充
 */
public class CirclePageIndicator2 extends View {

    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private float mRadius;
    /** 圆点之间的间距 */
    private float mGap;
    /** 横线样式的宽和高，宽为 0 时画圆点 */
    private float mLineWidth;
    private float mLineHeight;

    private DraggableGridViewPager mGridViewPager;
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicator2(Context context) {
        this(context, null);
    }

    public CirclePageIndicator2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mGap = 5 * density;
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(Color.parseColor("#CCCCCC"));
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(Color.parseColor("#CCCCCC"));
        mPaintStroke.setStrokeWidth(density);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.parseColor("#3F7FBF"));
    }

    public void setPageColor(int pageColor) {
        mPaintPageFill.setColor(pageColor);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        mPaintStroke.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    public void setmGap(float gap) {
        mGap = gap;
        requestLayout();
        invalidate();
    }

    /**
     * 改为横线样式
     *
     * @param lineWidth  每条横线的宽
     * @param lineHeight 每条横线的高
     */
    public void setLineDis(int lineWidth, int lineHeight) {
        mLineWidth = lineWidth;
        mLineHeight = lineHeight;
        requestLayout();
        invalidate();
    }

    public void setDraggableGridViewPager(DraggableGridViewPager gridViewPager, int initialPosition) {
        mGridViewPager = gridViewPager;
        mCurrentPage = initialPosition;
        mPageOffset = 0;
        requestLayout();
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    public void onPageSelected(int position) {
        mCurrentPage = position;
        mPageOffset = 0;
        invalidate();
    }

    private int getCount() {
        return mGridViewPager == null ? 0 : mGridViewPager.getPageCount();
    }

    private float getItemWidth() {
        return mLineWidth > 0 ? mLineWidth : mRadius * 2;
    }

    private float getItemHeight() {
        return mLineWidth > 0 ? mLineHeight : mRadius * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 页数随数据变化，每次绘制时重新取
        int count = getCount();
        if (count == 0) {
            return;
        }
        if (mCurrentPage >= count) {
            mCurrentPage = count - 1;
        }
        float itemWidth = getItemWidth();
        float itemHeight = getItemHeight();
        float step = itemWidth + mGap;
        float total = count * itemWidth + (count - 1) * mGap;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float top = cy - itemHeight / 2f;
        if (mLineWidth > 0) {
            for (int i = 0; i < count; i++) {
                mRect.set(left + i * step, top, left + i * step + itemWidth, top + itemHeight);
                canvas.drawRect(mRect, mPaintPageFill);
            }
            float x = left + (mCurrentPage + mPageOffset) * step;
            mRect.set(x, top, x + itemWidth, top + itemHeight);
            canvas.drawRect(mRect, mPaintFill);
            return;
        }
        float pageRadius = mPaintStroke.getStrokeWidth() > 0 ? mRadius - mPaintStroke.getStrokeWidth() / 2f : mRadius;
        for (int i = 0; i < count; i++) {
            float cx = left + mRadius + i * step;
            canvas.drawCircle(cx, cy, pageRadius, mPaintPageFill);
            if (pageRadius != mRadius) {
                canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
            }
        }
        canvas.drawCircle(left + mRadius + (mCurrentPage + mPageOffset) * step, cy, mRadius, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * getItemWidth() + Math.max(0, count - 1) * mGap + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + getItemHeight() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
