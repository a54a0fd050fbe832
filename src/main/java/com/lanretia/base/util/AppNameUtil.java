package com.lanretia.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanretia.base.entity.AppInfoList;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.container.SharedPreFile;

/**
 * 应用商店应用名称缓存：按包名（应用编码）查应用名称。
 */
public class AppNameUtil {

    private final static String CONTAINER = "emm_app_name";
    private final static String APP_INFO_LIST = "app_info_list";

    public static void setAppNameByPkgName(Context context, AppInfoList appInfoList) {
        SharedPreFile file = EMMInternalUtil.getShareFileContainer(context, CONTAINER);
        if (file != null && appInfoList != null) {
            file.edit().putString(APP_INFO_LIST, new Gson().toJson(appInfoList));
        }
    }

    /**
     * 找不到时返回 null。
     */
    public static AppInfoList.AppInfo getAppInfoByPkgName(Context context, String packageName) {
        SharedPreFile file = EMMInternalUtil.getShareFileContainer(context, CONTAINER);
        if (file == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        String json = file.getString(APP_INFO_LIST, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            AppInfoList list = new Gson().fromJson(json, AppInfoList.class);
            if (list != null && list.getList() != null) {
                for (AppInfoList.AppInfo info : list.getList()) {
                    if (info != null && packageName.equals(info.getAppcode())) {
                        return info;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
