package com.lanretia.base.util;

import android.content.Context;

/**
 * 按名称取应用资源（SDK 不直接引用宿主的 R）。
 */
public class EMMResourcesUtil {

    /**
     * 没有该字符串资源时返回 ""。
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
