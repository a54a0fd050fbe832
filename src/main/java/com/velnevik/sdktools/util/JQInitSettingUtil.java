/*
 * Keeps one process-wide JQInitSettings behind a lazily created singleton. getJQInitSettings
 * returns the same object on every call, so values one caller sets on it are read by all others.
 */
package com.velnevik.sdktools.util;

import com.velnevik.sdktools.entity.JQInitSettings;

/**
 * user init info 数据保存类
 */

public class JQInitSettingUtil {

    private static volatile JQInitSettingUtil mDataUtil = null;
    private JQInitSettings mJQInitSettings;

    private JQInitSettingUtil() {
        mJQInitSettings = new JQInitSettings();
    }

    public static JQInitSettingUtil getInstance() {
        // Double-checked locking on the volatile field ensures that concurrent first calls create
        // only one instance.
        if (mDataUtil == null) {
            synchronized (JQInitSettingUtil.class) {
                if (mDataUtil == null) {
                    mDataUtil = new JQInitSettingUtil();
                }
            }
        }
        return mDataUtil;
    }


    public JQInitSettings getJQInitSettings() {
        return mJQInitSettings;
    }

}
