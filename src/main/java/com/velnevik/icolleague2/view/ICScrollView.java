package com.velnevik.icolleague2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 联系人详情页的滚动容器
 */
public class ICScrollView extends ScrollView {

    public ICScrollView(Context context) {
        super(context);
    }

    public ICScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ICScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
