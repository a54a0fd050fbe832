package com.velnevik.icolleague2.emmmain.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 圆形的 RelativeLayout：背景色画成圆形，子控件按圆形裁剪（用作联系人头像底色）
 */
public class EMMRoundRelativeLayout extends RelativeLayout {

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public EMMRoundRelativeLayout(Context context) {
        super(context);
    }

    public EMMRoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EMMRoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setBackgroundColor(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        setBackground(drawable);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRect.set(0, 0, w, h);
        mClipPath.reset();
        mClipPath.addOval(mRect, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
