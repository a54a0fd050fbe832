/*
 * Turns off a ListView's edge glow when it is scrolled past the top or bottom. Newer platforms get
 * a direct API call and older ones go through reflection.
 */
package com.velnevik.icolleague2.utils;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.reflect.Method;

/**
 * 去除ListView滑动到底部和顶部的黄色渐变条
 */
public class ListViewUtil {

    /**
     * 去除ListView滑动到底部和顶部的黄色渐变条
     * @param listView 列表
     */
    public static void setOverScrollMode(ListView listView) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            } else {
                // Reflection avoids linking against a method that older platforms lack. The 2 is
                // the value of View.OVER_SCROLL_NEVER, and a missing method is caught and printed
                // below.
                Method m = AbsListView.class.getMethod("setOverScrollMode",
                        int.class);
                m.invoke(listView, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
