package com.velnevik.icolleague2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 放在 ScrollView 中时展开全部条目的 GridView；可监听点击到条目之外的空白处
 */
public class CustomGridView extends GridView {

    /**
     * 点击空白处（不在任何条目上）的回调，返回 true 表示已处理该触摸事件
     */
    public interface OnClickInvalidPositionListener {
        boolean clickInvalidPosition(int motionEvent);
    }

    private OnClickInvalidPositionListener mTouchInvalidPosListener;

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setmTouchInvalidPosListener(OnClickInvalidPositionListener listener) {
        this.mTouchInvalidPosListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTouchInvalidPosListener != null && isEnabled()
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == AdapterView.INVALID_POSITION
                && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (mTouchInvalidPosListener.clickInvalidPosition(ev.getActionMasked())) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
