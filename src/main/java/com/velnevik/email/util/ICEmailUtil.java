package com.velnevik.email.util;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velnevik.email.R;
import com.velnevik.sdktools.util.JQEMMSdkUtil;

/**
 * 邮件界面按应用主题设置标题栏、状态栏颜色
 */
public class ICEmailUtil {

    private static int parse(String color) {
        try {
            return TextUtils.isEmpty(color) ? 0 : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static void setActionBarStyle(Activity activity, ActionBar actionBar) {
        int background = parse(JQEMMSdkUtil.getTopBackgroundColor(activity));
        if (actionBar != null && background != 0) {
            actionBar.setBackgroundDrawable(new ColorDrawable(background));
        }
        setNavBarStyle(activity);
    }

    public static void setNavBarStyle(Activity activity) {
        int background = parse(JQEMMSdkUtil.getTopBackgroundColor(activity));
        if (background != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(background);
        }
    }

    /**
     * 自定义标题栏（header_bar_*）的背景和文字颜色
     */
    public static void initTopLayoutStyle(Activity activity, View topLayout) {
        if (topLayout == null) {
            return;
        }
        int background = parse(JQEMMSdkUtil.getTopBackgroundColor(activity));
        if (background != 0) {
            topLayout.setBackgroundColor(background);
        }
        int textColor = parse(JQEMMSdkUtil.getTitleTextColor(activity));
        if (textColor != 0) {
            int[] ids = {R.id.header_bar_tv_back, R.id.header_bar_tv_title, R.id.header_bar_tv_more};
            for (int id : ids) {
                View view = topLayout.findViewById(id);
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(textColor);
                }
            }
        }
    }
}
