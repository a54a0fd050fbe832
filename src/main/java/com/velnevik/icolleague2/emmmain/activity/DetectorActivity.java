/*
 * Base activity that turns horizontal flings on screen into calls to the subclass's next or pre,
 * so tab pages switch by swipe. The detector is created in onCreate and gets every touch the
 * activity receives.
 */
package com.velnevik.icolleague2.emmmain.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 各个tab页面实现一个滑动切换
 */
public abstract class DetectorActivity extends AppCompatActivity {
    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly vertical gestures, with more than 100 px of vertical drift, are consumed
                // and ignored.
                if (Math.abs(e1.getRawY() - e2.getRawY()) > 100) {
                    return true;
                }
                // Flings slower than 150 px/s horizontally are consumed and ignored.
                if (Math.abs(velocityX) < 150) {
                    return true;
                }

                // Moving right to left counts as next: a start x of 500 and an end x of 250 give
                // 250 > 200.
                if ((e1.getRawX() - e2.getRawX()) > 200) {
                    // No view triggered this, so null is passed.
                    next(null);
                    return true;
                } else if ((e2.getRawX() - e1.getRawX()) > 200) {
                    // Moving left to right by more than 200 px counts as pre.
                    pre(null);
                    return true;
                }
                // Horizontal moves of 200 px or less fall back to the default handling.
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Every touch reaching the activity, meaning any that child views did not consume, is
        // reported as handled.
        return true;
    }

    public abstract void next(View v);

    public abstract void pre(View v);
}
