/*
 * Routes calls from web pages to native plugins. The constructor fills a table that maps each API
 * name to an EMMJSPluginEntry, and several aliases can share one entry. conversionLink parses
 * "emm-services" query strings that carry callback names and an invoke ID. conversionICLink parses
 * "jq…" strings of the form apiName:param. Both look up the name, create the entry's plugin on
 * first use with the stored context and web view, and hand it an EMMJSMethod; getPlugin gives Java
 * callers the same lazy lookup.
 */
package com.velnevik.icolleague2.browserplugin;

import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;
import com.velnevik.icolleague2.browserplugin.plugin.ClosePlugin;
import com.velnevik.icolleague2.browserplugin.plugin.EMMBackPlugin;
import com.velnevik.icolleague2.browserplugin.plugin.EMMDataPlugin;
import com.velnevik.icolleague2.browserplugin.plugin.EMMJSPlugin;
import com.velnevik.icolleague2.browserplugin.plugin.EMMJSPluginEntry;
import com.velnevik.icolleague2.browserplugin.plugin.EMMPayPlugin;
import com.velnevik.icolleague2.browserplugin.plugin.FileDownloadPlugin;
import com.velnevik.icolleague2.browserplugin.plugin.ICFileUploadPlugin;
import com.velnevik.icolleague2.browserplugin.plugin.ICJQMethodPlugin;
import com.velnevik.icolleague2.browserplugin.plugin.ICRequestPlugin;
import com.velnevik.icolleague2.browserplugin.plugin.JQGetLocaltionPlugin;
import com.velnevik.icolleague2.browserplugin.plugin.JQGetPicturePlugin;
import com.velnevik.icolleague2.browserplugin.plugin.JQViewPicturePlugin;
import com.velnevik.icolleague2.browserplugin.plugin.XmasFileUploadPlugin;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class EMMJSPluginManager {

    private EMMBrowserInterface ctx;
    private EMMWebView mWebView;

    /**
     * loadPlugin runs here so the table is filled before any URL can be routed.
     */
    public EMMJSPluginManager(EMMBrowserInterface ctx, EMMWebView webView) {
        this.ctx = ctx;
        this.mWebView = webView;
        loadPlugin();
    }

    public EMMBrowserInterface getCtx() {
        return ctx;
    }


    //保存所有插件
    private final HashMap<String, EMMJSPluginEntry> entries = new HashMap<String, EMMJSPluginEntry>();

    /**
     * Order matters only for repeated names: a later addService call replaces the earlier mapping
     * for that name.
     */
    private void loadPlugin() {
        addService(new EMMJSPluginEntry(new String[]{"viewPicture", "jqViewPicture"}, JQViewPicturePlugin.class.getName()));//查看大图功能
        addService(new EMMJSPluginEntry(new String[]{"getPicture", "jqChoiceFile", "jqImageChoiceUpload", "jqChoiceContacts"}, JQGetPicturePlugin.class.getName()));//获取手机图片
        addService(new EMMJSPluginEntry(new String[]{"fileDownload", "voiceDownload","jqOpenFile"}, FileDownloadPlugin.class.getName()));//文件下载
        addService(new EMMJSPluginEntry(new String[]{"fileUpload"}, ICFileUploadPlugin.class.getName()));//文件上传
        addService(new EMMJSPluginEntry(new String[]{"xmasFileUpload"}, XmasFileUploadPlugin.class.getName()));//xmas文件上传
        addService(new EMMJSPluginEntry(new String[]{"jqdownloadfile", "jqenterofficilaccount"}, ICJQMethodPlugin.class.getName()));//文件下载功能
        addService(new EMMJSPluginEntry(new String[]{ "close"}, ClosePlugin.class.getName()));//页面关闭
        addService(new EMMJSPluginEntry(new String[]{"jqAlipay", "jqWechatPay"}, EMMPayPlugin.class.getName())); //支付功能
        addService(new EMMJSPluginEntry(new String[]{"request", "download", "upload"}, ICRequestPlugin.class.getName())); //请求功能
        addService(new EMMJSPluginEntry(new String[]{"back", "sharedToChat", "jqSetClickBackBtnHandle"}, EMMBackPlugin.class.getName()));// 页面返回功能
        addService(new EMMJSPluginEntry(new String[]{"jqGetLocaltionInfo"}, JQGetLocaltionPlugin.class.getName()));// 获取用户当前经度纬度
        addService(new EMMJSPluginEntry(new String[]{
                "jqChoiceDate",
                "jqSaveLog",
                "jqGetScannerResult",
                "jqWriteContentToFile",
                "jqWriteLog",
                "jqSetNavSearchContent",
                "jqSetNavBar",
                "jqSetNavBarTitle",
                "jqSetNavBarMenus",
                "jqLaunchApp",
                "jqGetNetworkType",
                "jqIsInstalled",
                "jqGetLocalAppInfo",
                "jqGetWidth",
                "jqAlertView",
                "getDeviceInfo",
                "getUserInfo",
                "jqGetActionCode",
                "jqAddActionLog",
                "jqGetUserInfo",
                "jqGetEncryptUserInfo",
                "jqGetICToken",
                "getXmasSession",
                "jqSetBrowserTopBarCloseShow",
                "jqSetBrowserTopBarShow",
                "jqSetBrowserTopBarBackShow",
                "stopPlayVoice",
                "playVoice",
                "stopVoice",
                "camera",
                "pickImage",
                "startVoice",
                "jqSetBrowserForbidZoomControls",
                "openpage",
                "jqOpenPage",
                "jqOpenContactDetail",
                "getSSO",
                "jqGetData",
                "jqSaveData",
                "encrypt",
                "decrypt",
                "jqHasFingerprint",
                "jqOpenFingerprint",
                "jqOpenChat",
                "call",
                "jqDecrypt",
                "jqGetUserDetailInfo",
                "jqGetCloudDiskToken"}, EMMDataPlugin.class.getName()));//data数据功能
    }


    protected boolean conversionLink(String url) {
        if (!url.startsWith("emm-services")) {
            return false;
        }

        try {
            String[] params = url.substring(url.indexOf("://?") + 4, url.length()).split("&");

            Map<String, String> data = new HashMap<String, String>();
            for (String p : params) {
                // A pair with no value, such as "a" or "a=", splits to one element and is stored
                // as an empty string. Values must be URL-encoded, because anything after a second
                // "=" is dropped.
                String[] keyValue = p.split("=");
                if (keyValue.length == 1) {
                    data.put(keyValue[0], "");
                } else {
                    data.put(keyValue[0], (keyValue[1] == null ? "" : URLDecoder.decode(keyValue[1], "UTF-8")));
                }
            }

            // Keys missing from the URL come back null, and the EMMJSMethod is built with those
            // nulls.
            String apiName = data.get("apiname");
            String onCallback = data.get("oncallback");
            String errorCallback = data.get("errorcallback");
            String invokeID = data.get("invokeID");
            String param = data.get("param");
            EMMJSMethod method = new EMMJSMethod(apiName, onCallback, errorCallback, param, invokeID);

            EMMJSPluginEntry entry = entries.get(apiName);
            if (entry != null) {
                // The next line reads entry.plugin, so it relies on createPlugin having set that
                // field.
                if (entry.plugin == null) {
                    entry.createPlugin(ctx, mWebView);
                }
                entry.plugin.execute(method);
            } else if (errorCallback != null && errorCallback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
                // Runs errorCallback(invokeID, '{"msg":"<apiName> undefine "}') in the page, with
                // both values passed through jsEscape.
                mWebView.loadUrl("javascript:" + errorCallback + "('" + jsEscape(invokeID) + "','{\"msg\":\"" + jsEscape(apiName) + " undefine \"}')");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private static String jsEscape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(s).toCharArray()) {
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }


    /**
     * js协议数据转换，格式为 apiName:param
     */
    protected boolean conversionICLink(String url) {
        if (!url.startsWith("jq")) {
            return false;
        }
        try {
            // 消息格式如下：apiName:param
            String apiName = url.substring(0, url.indexOf(":"));
            String param = url.substring((url.indexOf(":") + 1));
            // This format carries no callbacks or invoke ID, so empty strings are passed, and
            // unknown names are ignored without any error callback.
            EMMJSMethod method = new EMMJSMethod(apiName, "", "", param, "");
            EMMJSPluginEntry entry = entries.get(apiName);
            if (entry != null) {
                if (entry.plugin == null) {
                    entry.createPlugin(ctx, mWebView);
                }
                entry.plugin.execute(method);
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Maps each name in the entry's service array to the entry and overwrites any existing mapping
     * for that name.
     */
    public void addService(EMMJSPluginEntry entry) {
        for (String name : entry.service) {
            entries.put(name, entry);
        }
    }

    /**
     * Does nothing when there is no web view.
     */
    public void setCookie(String cookie) {
        if (mWebView != null) {
            mWebView.setCookie(cookie);
        }
    }

    /**
     * Returns null for an unregistered name. Otherwise it returns the existing plugin, or on first
     * request the value createPlugin returns.
     */
    public EMMJSPlugin getPlugin(String service) {
        EMMJSPluginEntry entry = entries.get(service);
        if (entry == null) {
            return null;
        }

        EMMJSPlugin obj = entry.plugin;
        if (obj == null) {
            obj = entry.createPlugin(ctx, mWebView);
        }

        return obj;
    }


}
