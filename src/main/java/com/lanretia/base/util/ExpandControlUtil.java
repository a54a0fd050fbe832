package com.lanretia.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanretia.base.entity.App;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 扩展应用（publishtype 为 "6"，地址形如 emm-services://module=SafeMail&amp;...）的处理：
 * 过滤无效的扩展应用，并记录各扩展模块的页面属于哪个应用（页面 → 应用编码）。
 */
public class ExpandControlUtil {

    private static final String PUBLISH_EXTEND = "6";
    private static final String SCHEME = "emm-services://";

    /**
     * 扩展模块 → 模块的页面（类名）
     */
    private static final Map<String, String[]> MODULE_ACTIVITIES = new HashMap<>();

    static {
        MODULE_ACTIVITIES.put("SafeMail", new String[]{"com.velnevik.email.activity.Welcome"});
        MODULE_ACTIVITIES.put("SafeMailViaTunnel", new String[]{"com.velnevik.email.activity.Welcome"});
        MODULE_ACTIVITIES.put("DocumentFolder", new String[]{
                "com.lanretia.secure.ui.sanbox.ui.EMMPublishDocumentManageActivity",
                "com.velnevik.icolleague2.emmmine.activity.EMMPublishDocumentManageActivity"});
    }

    private static ExpandControlUtil mInstance;

    private final Map<String, String> mActivityPkgMap = new HashMap<>();

    public static synchronized ExpandControlUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ExpandControlUtil();
        }
        return mInstance;
    }

    private static String getModule(App app) {
        String url = app.getDownloadurl();
        if (TextUtils.isEmpty(url) || !url.startsWith(SCHEME)) {
            return "";
        }
        for (String pair : url.substring(SCHEME.length()).split("&")) {
            int index = pair.indexOf('=');
            if (index > 0 && "module".equals(pair.substring(0, index))) {
                return pair.substring(index + 1);
            }
        }
        return "";
    }

    /**
     * 去掉没有模块信息的扩展应用。
     */
    public void extendAppFilter(List<App> apps) {
        if (apps == null) {
            return;
        }
        Iterator<App> iterator = apps.iterator();
        while (iterator.hasNext()) {
            App app = iterator.next();
            if (app != null && PUBLISH_EXTEND.equals(app.getPublishtype()) && TextUtils.isEmpty(getModule(app))) {
                iterator.remove();
            }
        }
    }

    /**
     * 记录扩展应用的模块页面属于该应用。
     */
    public synchronized void getAllExpandActivity(Context context, App app) {
        if (app == null) {
            return;
        }
        String[] activities = MODULE_ACTIVITIES.get(getModule(app));
        if (activities == null) {
            return;
        }
        for (String activity : activities) {
            mActivityPkgMap.put(activity, app.getAppcode());
        }
    }

    /**
     * 页面所属扩展应用的编码，未记录时为 ""。
     */
    public synchronized String getPkgNameByActivityName(String activityName) {
        String pkg = mActivityPkgMap.get(activityName);
        return pkg == null ? "" : pkg;
    }
}
