package com.velnevik.icolleague2.emm.browser.util;

import com.lanretia.appstore.entity.AppType;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存最近一次获取的应用商店应用列表（内存中）
 */
public class AppDataUtil {

    private static List<AppType> sAppTypeList = new ArrayList<>();

    public static synchronized void saveAppData(List<AppType> appTypeList) {
        sAppTypeList = appTypeList == null ? new ArrayList<AppType>() : new ArrayList<>(appTypeList);
    }
}
