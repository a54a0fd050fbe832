package com.lanretia.appstore.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretia.appstore.entity.AppType;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.AppDownloadStatus;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.container.DataContainer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用商店数据缓存，保存在当前用户的数据容器中（json）：
 * 分类应用列表、我的应用列表、已安装应用版本、我的应用排序、下载状态
 */
public class AppStoreDataUtil {

    private static final String CONTAINER = "appstore_container";
    private static final String KEY_APP_TYPE_LIST = "app_type_list";
    private static final String KEY_APP_LIST = "app_list";
    private static final String KEY_INSTALLED_MAP = "app_installed_map";
    private static final String KEY_ORDER_LIST = "my_app_order_list";
    private static final String KEY_DOWNLOAD_STATUS = "app_download_status_map";
    private static final String KEY_SYS_MSG_TIMESTAMP = "sys_msg_timestamp";

    /** 发布类型：原生应用 */
    private static final String PUBLISH_NATIVE = "1";
    /** 发布类型：独立应用 */
    private static final String PUBLISH_INDEPENDENT = "7";
    /** 发布类型：扩展应用 */
    private static final String PUBLISH_EXTEND = "6";

    private static DataContainer getContainer(Context context) {
        return EMMSandboxUtil.getDataContainer(context.getApplicationContext(), CONTAINER);
    }

    private static synchronized <T> T read(Context context, String key, Type type) {
        DataContainer container = getContainer(context);
        if (container == null) {
            return null;
        }
        String json = container.getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    private static synchronized void write(Context context, String key, Object value) {
        DataContainer container = getContainer(context);
        if (container == null) {
            return;
        }
        if (value == null) {
            container.delete(key);
        } else {
            container.put(key, new Gson().toJson(value));
        }
    }

    /**
     * 分类应用列表
     */
    public static List<AppType> getAppStoreList(Context context) {
        return read(context, KEY_APP_TYPE_LIST, new TypeToken<ArrayList<AppType>>() {}.getType());
    }

    public static void saveAppStoreList(Context context, List<AppType> appTypes) {
        write(context, KEY_APP_TYPE_LIST, appTypes);
    }

    /**
     * 我的应用列表（平铺），未单独保存时由分类列表展开
     */
    public static List<App> getAppStoreLists(Context context) {
        List<App> apps = read(context, KEY_APP_LIST, new TypeToken<ArrayList<App>>() {}.getType());
        if (apps == null) {
            apps = flatten(getAppStoreList(context));
        }
        return apps;
    }

    public static void saveAppStoreLists(Context context, List<App> apps) {
        write(context, KEY_APP_LIST, apps);
    }

    private static List<App> flatten(List<AppType> appTypes) {
        List<App> apps = new ArrayList<App>();
        if (appTypes != null) {
            for (AppType appType : appTypes) {
                if (appType != null && appType.getApplist() != null) {
                    apps.addAll(appType.getApplist());
                }
            }
        }
        return apps;
    }

    /**
     * 商店中的全部应用
     *
     * @param containNative 是否包含原生/独立应用（发布类型 1、7）
     */
    public static List<App> getAllAppLight(Context context, boolean containNative) {
        List<App> result = new ArrayList<App>();
        for (App app : flatten(getAppStoreList(context))) {
            if (!containNative && (PUBLISH_NATIVE.equals(app.getPublishtype())
                    || PUBLISH_INDEPENDENT.equals(app.getPublishtype()))) {
                continue;
            }
            result.add(app);
        }
        return result;
    }

    /**
     * 扩展应用列表（发布类型 6）
     */
    public static List<App> getExtendList(Context context) {
        List<App> result = new ArrayList<App>();
        for (App app : flatten(getAppStoreList(context))) {
            if (PUBLISH_EXTEND.equals(app.getPublishtype())) {
                result.add(app);
            }
        }
        return result;
    }

    /**
     * 是否为邮件扩展应用
     */
    public static boolean isEmailExtendApp(App app) {
        return app != null && PUBLISH_EXTEND.equals(app.getPublishtype())
                && app.getDownloadurl() != null && app.getDownloadurl().contains("CustomerMail");
    }

    /**
     * 按应用编码查找应用，先查我的应用，再查分类列表
     */
    public static App getAppByAppCode(Context context, String appCode) {
        if (TextUtils.isEmpty(appCode)) {
            return null;
        }
        List<App> apps = getAppStoreLists(context);
        if (apps != null) {
            for (App app : apps) {
                if (app != null && appCode.equals(app.getAppcode())) {
                    return app;
                }
            }
        }
        for (App app : flatten(getAppStoreList(context))) {
            if (app != null && appCode.equals(app.getAppcode())) {
                return app;
            }
        }
        return null;
    }

    /**
     * 保存单个应用的变化（如关注后状态），我的应用中没有时加入
     */
    public static void onSave(Context context, App app) {
        if (app == null || app.getAppcode() == null) {
            return;
        }
        List<AppType> appTypes = getAppStoreList(context);
        if (appTypes != null) {
            for (AppType appType : appTypes) {
                List<App> list = appType.getApplist();
                if (list == null) {
                    continue;
                }
                for (int i = 0; i < list.size(); i++) {
                    if (app.getAppcode().equals(list.get(i).getAppcode())) {
                        list.set(i, app);
                    }
                }
            }
            saveAppStoreList(context, appTypes);
        }
        List<App> apps = getAppStoreLists(context);
        boolean found = false;
        for (int i = 0; i < apps.size(); i++) {
            if (app.getAppcode().equals(apps.get(i).getAppcode())) {
                apps.set(i, app);
                found = true;
            }
        }
        if (!found) {
            apps.add(app);
        }
        saveAppStoreLists(context, apps);
    }

    /**
     * 从我的应用中移除
     */
    public static void onRemoveApp(Context context, App app) {
        if (app == null || app.getAppcode() == null) {
            return;
        }
        List<App> apps = getAppStoreLists(context);
        List<App> result = new ArrayList<App>();
        for (App each : apps) {
            if (!app.getAppcode().equals(each.getAppcode())) {
                result.add(each);
            }
        }
        saveAppStoreLists(context, result);
        Map<String, String> installed = getAppInstalledMap(context);
        if (installed != null && installed.remove(app.getAppcode()) != null) {
            saveAppInstalledMap(context, installed);
        }
    }

    /**
     * 已上报安装的应用：应用编码 → 版本
     */
    public static Map<String, String> getAppInstalledMap(Context context) {
        return read(context, KEY_INSTALLED_MAP, new TypeToken<HashMap<String, String>>() {}.getType());
    }

    public static void saveAppInstalledMap(Context context, Map<String, String> map) {
        write(context, KEY_INSTALLED_MAP, map);
    }

    /**
     * 我的应用排序（应用编码列表）
     */
    public static List<String> getMyAppOrderList(Context context) {
        return read(context, KEY_ORDER_LIST, new TypeToken<ArrayList<String>>() {}.getType());
    }

    public static void saveMyAppOrderList(Context context, List<String> appCodes) {
        write(context, KEY_ORDER_LIST, appCodes);
    }

    /**
     * 应用下载状态：应用编码 → 状态
     */
    public static Map<String, AppDownloadStatus> getDownloadStatusMap(Context context) {
        return read(context, KEY_DOWNLOAD_STATUS, new TypeToken<HashMap<String, AppDownloadStatus>>() {}.getType());
    }

    public static void saveDownloadStatusMap(Context context, Map<String, AppDownloadStatus> map) {
        write(context, KEY_DOWNLOAD_STATUS, map);
    }

    /**
     * 系统消息时间戳
     */
    public static String getSysMsgTimestamp(Context context) {
        DataContainer container = getContainer(context);
        return container == null ? "" : container.getString(KEY_SYS_MSG_TIMESTAMP, "");
    }
}
