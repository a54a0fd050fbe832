package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音音量动画：按音量等级画出由下而上的音量条
 */
public class AudioRecordingAnimationView extends View {
    private static final int LEVEL_COUNT = 7;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level;

    public AudioRecordingAnimationView(Context context) {
        this(context, null);
    }

    public AudioRecordingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    /**
     * @param level 音量等级，超出 0..7 的值按边界处理
     */
    public void updateAnim(int level) {
        this.level = Math.max(0, Math.min(LEVEL_COUNT, level));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float barHeight = height / (float) (LEVEL_COUNT * 2);
        for (int i = 0; i < level; i++) {
            float bottom = height - i * 2 * barHeight;
            float barWidth = width * (i + 1) / (float) LEVEL_COUNT;
            canvas.drawRect(0, bottom - barHeight, barWidth, bottom, paint);
        }
    }
}
