package com.velnevik.icolleague2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 上传图片时的圆形进度条：灰色底环 + 蓝色进度弧，中间显示百分比
 */
public class CustomeCircleProgress extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    private int mMaxProgress = 100;
    private int mProgress;
    private final float mDensity;

    public CustomeCircleProgress(Context context) {
        this(context, null);
    }

    public CustomeCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(4 * mDensity);
        mRingPaint.setColor(Color.parseColor("#DDDDDD"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(4 * mDensity);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#3F7FBF"));
        mTextPaint.setColor(Color.parseColor("#333333"));
        mTextPaint.setTextSize(14 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxProgress(int maxProgress) {
        this.mMaxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (64 * mDensity);
        int width = resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float contentW = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentH = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(contentW, contentH) / 2f - mRingPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + contentW / 2f;
        float cy = getPaddingTop() + contentH / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        int progress = Math.max(0, Math.min(mProgress, mMaxProgress));
        float percent = mMaxProgress > 0 ? (float) progress / mMaxProgress : 0;
        canvas.drawArc(mOval, -90, 360 * percent, false, mProgressPaint);
        String text = (int) (percent * 100) + "%";
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);
    }
}
