package com.lanretia.config.util;

import android.content.Context;

import com.lanretia.config.EMMConfig;

/**
 * 读取 EMM 服务器配置项。
 */
public class ConfigInfoUtils {

    public static String getConfigValue(Context context, String key) {
        return EMMConfig.getConfig(context, key);
    }
}
