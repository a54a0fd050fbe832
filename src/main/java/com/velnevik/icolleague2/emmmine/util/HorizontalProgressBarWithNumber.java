package com.velnevik.icolleague2.emmmine.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 水平进度条，进度条末端显示当前进度数值
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalProgressBarWithNumber(Context context) {
        this(context, null);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 10);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = String.valueOf(getProgress());
        float textWidth = mPaint.measureText(text);
        int max = Math.max(1, getMax());
        float available = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        float x = getPaddingLeft() + available * getProgress() / max;
        float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
        canvas.drawText(text, x, y, mPaint);
    }
}
