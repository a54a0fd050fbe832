package com.velnevik.icolleague2.emmmine.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 加载动画：“吃豆人”张合嘴巴向右前进，吃掉一排豆子
 */
public class EatBeansView extends View {

    private static final int BEAN_COUNT = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private ValueAnimator mAnimator;
    private float mFraction;

    public EatBeansView(Context context) {
        this(context, null);
    }

    public EatBeansView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EatBeansView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void startAnim() {
        stopAnim();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(1500);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float width = getWidth();
        float radius = Math.min(height, width / (BEAN_COUNT + 1)) / 2f * 0.8f; // fits the view either way round
        float travel = width - radius * 2;
        float x = radius + travel * mFraction;
        float cy = height / 2f;

        // 豆子：位于吃豆人前方的才显示
        mPaint.setColor(Color.GRAY);
        float beanRadius = radius / 5f;
        for (int i = 1; i <= BEAN_COUNT; i++) {
            float beanX = radius + travel * i / (BEAN_COUNT + 1);
            if (beanX > x + radius / 2) {
                canvas.drawCircle(beanX, cy, beanRadius, mPaint);
            }
        }

        // 吃豆人：嘴巴在 0~45 度之间张合
        float mouth = 45f * Math.abs((float) Math.sin(mFraction * Math.PI * BEAN_COUNT));
        mPaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        mRect.set(x - radius, cy - radius, x + radius, cy + radius);
        canvas.drawArc(mRect, mouth, 360 - mouth * 2, true, mPaint);
    }
}
