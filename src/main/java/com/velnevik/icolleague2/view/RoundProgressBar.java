package com.velnevik.icolleague2.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆环进度条（视频下载进度）。与 emmmine.view.RoundProgressBar 是同一个控件，
 * 此名称供布局 activity_base_play_video 及视频控件引用
 */
public class RoundProgressBar extends com.velnevik.icolleague2.emmmine.view.RoundProgressBar {

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
