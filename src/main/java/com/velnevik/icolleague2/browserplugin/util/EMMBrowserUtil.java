package com.velnevik.icolleague2.browserplugin.util;

import android.content.Context;
import android.content.Intent;

import com.velnevik.icolleague2.browserplugin.activity.ICBrowserActivity;
import com.velnevik.icolleague2.browserplugin.entity.EMMBrowserSettings;

/**
 * 轻应用辅助类
 */

public class EMMBrowserUtil {

    /**
     * 启动独立的浏览器中的网页插件
     *
     * @param context
     * @param appCode
     * @param title
     * @param url
     * @param remark
     */
    public static void openOnlineLightApp(Context context, String appCode, String title, String url, String remark) {
        // Overloads without an h5TextZoom argument always build the settings with text zoom turned
        // off.
        EMMBrowserSettings emmBrowserSettings = getEMMBrowserSettings(context, appCode, title, url, remark, false);
        ICBrowserActivity.launch(context, emmBrowserSettings);
    }

    /**
     * 启动独立的浏览器中的网页插件
     *
     * @param context
     * @param appCode
     * @param title
     * @param url
     * @param remark
     * @param topStyle
     */
    public static void openOnlineLightApp(Context context, String appCode, String title, String url, String remark, String topStyle) {
        EMMBrowserSettings emmBrowserSettings = getEMMBrowserSettings(context, appCode, title, url, remark, false);
        // The topStyle string goes to the launcher unchanged; these settings never carry it.
        ICBrowserActivity.launch(context, emmBrowserSettings, topStyle);
    }

    /**
     * 启动独立的浏览器中的网页插件
     *
     * @param context
     * @param appCode
     * @param title
     * @param url
     * @param remark
     * @param topStyle
     * @param requestCode
     */
    public static void openOnlineLightApp(Context context, String appCode, String title, String url, String remark, String topStyle, int requestCode) {
        EMMBrowserSettings emmBrowserSettings = getEMMBrowserSettings(context, appCode, title, url, remark, false);
        // requestCode is passed through so a caller can receive a result back from the browser.
        ICBrowserActivity.launch(context, emmBrowserSettings, topStyle, requestCode);
    }

    /**
     * 启动独立的浏览器中的网页插件
     *
     * @param context
     * @param appCode
     * @param title
     * @param url
     * @param remark
     * @param h5TextZoom
     * @param topStyle
     */
    public static void openOnlineLightApp(Context context, String appCode, String title, String url, String remark, boolean h5TextZoom, String topStyle) {
        // Same as the topStyle overload above, except the caller chooses whether H5 text zoom is
        // on.
        EMMBrowserSettings emmBrowserSettings = getEMMBrowserSettings(context, appCode, title, url, remark, h5TextZoom);
        ICBrowserActivity.launch(context, emmBrowserSettings, topStyle);
    }

    /**
     * 启动独立的浏览器中的网页插件
     *
     * @param context
     * @param appCode
     * @param title
     * @param url
     * @param remark
     * @param h5TextZoom
     * @param topStyle
     * @param requestCode
     */
    public static void openOnlineLightApp(Context context, String appCode, String title, String url, String remark, boolean h5TextZoom, String topStyle, int requestCode) {
        EMMBrowserSettings emmBrowserSettings = getEMMBrowserSettings(context, appCode, title, url, remark, h5TextZoom);
        ICBrowserActivity.launch(context, emmBrowserSettings, topStyle, requestCode);
    }

    /**
     * 获取浏览器插件的 Intent
     *
     * @param context
     * @param appCode
     * @param title
     * @param url
     * @param remark
     * @return
     */
    public static Intent getICBrowserPluginIntent(final Context context, final String appCode, final String title, final String url, final String remark) {
        // Builds the intent without starting it, so the caller decides how and when to launch;
        // text zoom is off.
        EMMBrowserSettings emmBrowserSettings = getEMMBrowserSettings(context, appCode, title, url, remark, false);
        return ICBrowserActivity.getICBrowserIntent(context, emmBrowserSettings);
    }

    /**
     * Copies the arguments into a new settings object on every call. The context is not read here.
     */
    public static EMMBrowserSettings getEMMBrowserSettings(final Context context, final String appCode, final String title, final String url, final String remark, boolean h5TextZoom) {
        EMMBrowserSettings settings = new EMMBrowserSettings();
        settings.setAppCode(appCode);
        settings.setTitle(title);
        settings.setUrl(url);
        settings.setRemark(remark);
        settings.setH5TextZoom(h5TextZoom);
        return settings;
    }

    /**
     * Unlike the overload above, this never calls setH5TextZoom, so the flag keeps the default
     * that EMMBrowserSettings gives it.
     */
    public static EMMBrowserSettings getEMMBrowserSettings(final Context context, final String appCode, final String title, final String url, final String remark) {
        EMMBrowserSettings settings = new EMMBrowserSettings();
        settings.setAppCode(appCode);
        settings.setTitle(title);
        settings.setUrl(url);
        settings.setRemark(remark);
        return settings;
    }

}
