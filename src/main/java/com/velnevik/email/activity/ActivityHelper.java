package com.velnevik.email.activity;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 邮件界面的窗口设置
 */
public class ActivityHelper {

    /**
     * 开启窗口的硬件加速
     */
    public static void debugSetWindowFlags(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
}
