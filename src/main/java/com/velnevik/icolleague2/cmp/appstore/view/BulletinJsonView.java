package com.velnevik.icolleague2.cmp.appstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.velnevik.icolleague2.adapter.BulletinAdapter;

/**
 * 公告栏：逐条向上滚动显示适配器中的公告，点击当前公告回调其数据
 */
public class BulletinJsonView extends ViewFlipper {

    /** 公告点击 */
    public interface OnBulletinItemClickListener {
        void onBulletinItemClick(Object body);
    }

    private static final int DEFAULT_SPEED = 3000;
    private static final int ANIM_DURATION = 500;

    private BulletinAdapter<?> mAdapter;
    private OnBulletinItemClickListener mListener;

    public BulletinJsonView(Context context) {
        this(context, null);
    }

    public BulletinJsonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(DEFAULT_SPEED);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mAdapter != null) {
                    mListener.onBulletinItemClick(mAdapter.getItem(getDisplayedChild()));
                }
            }
        });
    }

    private static Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    public void setAdapter(BulletinAdapter<?> adapter) {
        stopFlipping();
        removeAllViews();
        mAdapter = adapter;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i));
        }
        // 多于一条时才滚动
        if (adapter.getCount() > 1) {
            startFlipping();
        }
    }

    /**
     * @param interval 每条公告停留时间（毫秒）
     */
    public void setSpeed(int interval) {
        setFlipInterval(interval);
    }

    public void setOnBulletinItemClickListener(OnBulletinItemClickListener listener) {
        this.mListener = listener;
    }
}
