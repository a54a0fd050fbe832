/*
 * Grid view that reports touches outside any item to a registered listener, while still passing
 * every enabled touch on to its parent class. With no listener set, its touch handling is just the
 * parent's. A DOWN on blank space is reported at once and its point saved. A MOVE is reported only
 * once it strays more than 10 pixels from that point, and an UP is always reported, after which
 * the saved point is cleared.
 */
package com.velnevik.icolleague2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;

public class CustomClickGridView extends CustomGridView {
    /**
     * Point of the last DOWN on blank space, reset to 0 on UP, so a MOVE with no such DOWN is
     * measured from (0,0).
     */
    private float mTouchX, mTouchY;
    private OnTouchBlankPositionListener mTouchBlankPosListener;

    public CustomClickGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomClickGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomClickGridView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (null != mTouchBlankPosListener) {
            // The disabled path returns without calling super or the listener.
            if (!isEnabled()) {
                // A disabled view that is clickable still consumes the touch
                // events, it just doesn't respond to them.
                return isClickable() || isLongClickable();
            }
            final int action = ev.getActionMasked();
            final float x = ev.getX();
            final float y = ev.getY();
            // pointToPosition returns INVALID_POSITION when (x, y) falls on no child item.
            final int touchPosition = pointToPosition((int) x, (int) y);
            if (touchPosition == AdapterView.INVALID_POSITION) { // 点击的是空白位置
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mTouchX = x;
                    mTouchY = y;
                    mTouchBlankPosListener.onTouchBlank(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: after a DOWN at (100,50), a MOVE at (105,62) has dy 12 > 10 and is
                    // reported; a MOVE at (105,58) is not.
                    if (Math.abs(mTouchX - x) > 10 || Math.abs(mTouchY - y) > 10) {
                        mTouchBlankPosListener.onTouchBlank(ev);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mTouchX = 0;
                    mTouchY = 0;
                    mTouchBlankPosListener.onTouchBlank(ev);
                    break;
                default:
                    break;
                }
            }
        }
        // Reached for every event while enabled, blank or not, so the parent's handling still sees
        // each one and its result is returned.
        return super.onTouchEvent(ev);

    }

    /**
     * 设置触摸空白区域的监听
     */

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        mTouchBlankPosListener = listener;
    }

    /**
     * 手机界面触摸的空白区域回调
     */

    public interface OnTouchBlankPositionListener {
        public void onTouchBlank(MotionEvent ev);
    }
}
