/*
 * Decides whether an in-app web app may open, records its watermark and screen-capture policy
 * state, builds its browser settings and launches EMMBrowserActivity. The open methods first ask
 * the EMMPolicyUtil singleton whether the app code is blocked; if it is, they show a toast and
 * stop. Otherwise they write the watermark flag and the screen-ban list into EMMLoginDataUtil and
 * EMMPolicyDataUtil before launching, and those stored values stay in place until the next app
 * overwrites them. getEMMBrowserSettings fills in missing gateway data from the app store list and
 * chooses a tunnel or application-layer proxy from the gateway type. It then adds watermark and
 * file-reader settings and the map of JS bridge methods.
 */
package com.velnevik.icolleague2.emm.browser.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanretia.appstore.utils.AppStoreContants;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.EMMFileReaderSettings;
import com.lanretia.base.entity.EMMFileReaderType;
import com.lanretia.base.entity.WebGatewaySet;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.browser.entity.EMMBrowserSettings;
import com.lanretia.browser.entity.EMMJSPluginPlus;
import com.lanretia.browser.entity.EMMProxySettings;
import com.lanretia.browser.proxy.EMMApplicationLayerProxy;
import com.lanretia.browser.proxy.EMMTunnelProxy;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.lanretia.secure.policy.util.EMMScreenUtil;
import com.lanretia.watermark.EMMWatermarkUtil;
import com.lanretia.watermark.entity.Watermark;
import com.velnevik.icolleague2.emm.browser.activity.EMMBrowserActivity;
import com.velnevik.icolleague2.emm.browser.plugins.EMMBackPlugin;
import com.velnevik.icolleague2.emm.browser.plugins.EMMDataPlugin;
import com.velnevik.icolleague2.emm.browser.plugins.EMMPayPlugin;
import com.velnevik.icolleague2.emm.browser.plugins.ICFileUploadPlugin;
import com.velnevik.icolleague2.emm.browser.plugins.ICJQMethodPlugin;
import com.velnevik.icolleague2.emm.browser.plugins.ICVoiceDownloadPlugin;
import com.velnevik.icolleague2.emm.browser.plugins.ICXmasDownloadPlugin;
import com.velnevik.icolleague2.emm.browser.plugins.JQGetLocaltionPlugin;
import com.velnevik.icolleague2.emm.browser.plugins.JQGetPicturePlugin;
import com.velnevik.icolleague2.emm.browser.plugins.JQViewPicturePlugin;
import com.velnevik.icolleague2.emm.browser.plugins.XmasSSOPlugin;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.initdata.WebGatewayBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMMBrowserUtil {

    /**
     * Returns false and shows a toast only when the policy blocks the code. An empty code skips
     * the policy check and returns true. On the allowed path it also refreshes the screen-ban list
     * through setBanScreen, so callers that use this check get that step without calling it
     * themselves.
     */
    private static boolean canOpenApp(Context context, String appCode, String appname) {
        if (!TextUtils.isEmpty(appCode)) {
            boolean canOpenApp = EMMPolicyUtil.getInstance(context).notOpenWithSecpolicy(appCode, appname);
            if (!canOpenApp) {//禁用当前应用
                Toast.makeText(context, "禁止使用当前应用!", Toast.LENGTH_SHORT).show();
                return false;
            } else {//没有禁用当前应用
                setBanScreen(context, appCode);
            }
        }
        return true;
    }

    /**
     * Unlike the plugin path, this runs the policy check even when the app code is empty. It sets
     * no proxy, no file-reader settings and no download ban. Because it does not go through
     * canOpenApp, it calls setBanScreen itself.
     */
    public static void openLightApp(Context context, App app) {
        //是否禁用
        boolean canOpenApp = EMMPolicyUtil.getInstance(context).notOpenWithSecpolicy(app.getAppcode(), app.getAppname());
        if (!canOpenApp) {//禁用当前应用
            Toast.makeText(context, "禁止使用当前应用!", Toast.LENGTH_SHORT).show();
            return;
        }
        EMMBrowserSettings settings = new EMMBrowserSettings();
        settings.setAppCode(app.getAppcode());
        settings.setTitle(app.getAppname());
        settings.setUrl(app.getDownloadurl());
        EMMJSPluginPlus jsPluginPlus = new EMMJSPluginPlus();
        // The empty map leaves the page with no native JS bridge methods registered.
        Map<String[], String> jsPluginMap = new HashMap<>();
        jsPluginPlus.setJsPluginMap(jsPluginMap);
        settings.setJsPluginPlus(jsPluginPlus);
        setIsNeedWaterMark(context, app.getAppcode());
        setBanScreen(context, app.getAppcode());
        EMMBrowserActivity.launch(context, settings, app);
    }

    /**
     * When the app code is empty, both the policy check and setBanScreen are skipped, so the
     * screen-ban list is not changed by this call. The watermark state is still written.
     */
    public static void openPluginApp(Context context, App app) {
        if (!TextUtils.isEmpty(app.getAppcode()) && !canOpenApp(context, app.getAppcode(), app.getAppname())) {
            return;
        }
        // Stores the watermark state before building settings. getFileReaderSettings looks up the
        // watermark policy again on its own to colour the file reader.
        setIsNeedWaterMark(context, app.getAppcode());
        EMMBrowserActivity.launch(context, getEMMBrowserSettings(context, app), app);
    }


    /**
     * Same flow as openPluginApp, but starts the browser for a result. That needs an Activity, and
     * requestCode comes back in its onActivityResult.
     */
    public static void openPluginAppForResult(Activity context, App app, int requestCode) {
        if (!TextUtils.isEmpty(app.getAppcode()) && !canOpenApp(context, app.getAppcode(), app.getAppname())) {
            return;
        }
        setIsNeedWaterMark(context, app.getAppcode());
        EMMBrowserActivity.launch(context, getEMMBrowserSettings(context, app), app, requestCode);
    }

    /**
     * The action string is passed through unchanged to EMMBrowserActivity.launch, and that
     * activity decides what it does.
     */
    public static void openPluginApp(Context context, App app, String action) {
        if (!TextUtils.isEmpty(app.getAppcode()) && !canOpenApp(context, app.getAppcode(), app.getAppname())) {
            return;
        }
        setIsNeedWaterMark(context, app.getAppcode());
        EMMBrowserActivity.launch(context, getEMMBrowserSettings(context, app), app, action);
    }

    /**
     * Combines the action variant with launching for a result.
     */
    public static void openPluginApp(Context context, App app, String action, int requestCode) {
        if (!TextUtils.isEmpty(app.getAppcode()) && !canOpenApp(context, app.getAppcode(), app.getAppname())) {
            return;
        }
        setIsNeedWaterMark(context, app.getAppcode());
        EMMBrowserActivity.launch(context, getEMMBrowserSettings(context, app), app, action, requestCode);
    }


    /**
     * The boolean is always written, so an app without a watermark policy clears a flag left by an
     * earlier app. The app code itself is saved only when a watermark exists.
     */
    private static void setIsNeedWaterMark(Context context, String appcode) {
        Watermark watermark = EMMPolicyUtil.getInstance(context).getWatermark(appcode, PolicyType.WATERWARK.getValue());
        if (watermark != null) {
            EMMPolicyDataUtil.saveOpenPluginAppCode(context, appcode);
        }
        boolean isNeedWaterMark = watermark != null;
        EMMLoginDataUtil.getInstance(context).setApplicationGroup(isNeedWaterMark);
    }

    /**
     * When capture is banned, this stores the four activity names joined by commas:
     * "EMMBrowserActivity,JQBasePhotoActivity,EMMAttachmentListActivity,JQBaseTxtReaderActivity".
     * Otherwise it stores an empty string, which clears a list left by the previous app.
     */
    private static void setBanScreen(Context context, String appcode) {
        boolean isBanScreen = EMMScreenUtil.isBanScreen(context, appcode);
        if (isBanScreen) {
            StringBuilder builder = new StringBuilder();
            builder.append("EMMBrowserActivity").append(",")
                    .append("JQBasePhotoActivity").append(",")
                    .append("EMMAttachmentListActivity").append(",")
                    .append("JQBaseTxtReaderActivity");
            EMMLoginDataUtil.getInstance(context).setPluginAppBanScreenList(builder.toString());
        } else {
            EMMLoginDataUtil.getInstance(context).setPluginAppBanScreenList("");
        }
    }

    /**
     * Builds a new map on each call. Each key is an array of JS method names, and its value is the
     * plugin class that handles them. Java arrays use identity for equals and hashCode, so a newly
     * built array never finds an entry; the map can only be walked entry by entry.
     */
    private static EMMJSPluginPlus getEMMJSPluginPlus() {
        EMMJSPluginPlus jsPluginPlus = new EMMJSPluginPlus();
        Map<String[], String> jsPluginMap = new HashMap<>();
        jsPluginMap.put(new String[]{"back", "sharedToChat", "jqSetClickBackBtnHandle"}, EMMBackPlugin.class.getName());
        jsPluginMap.put(new String[]{"getSSOToken"}, XmasSSOPlugin.class.getName());
        jsPluginMap.put(new String[]{"jqViewPicture"}, JQViewPicturePlugin.class.getName());
        jsPluginMap.put(new String[]{"jqChoiceFile", "jqImageChoiceUpload", "jqChoiceContacts", "jqOpenFile"}, JQGetPicturePlugin.class.getName());
        jsPluginMap.put(new String[]{"jqGetLocaltionInfo", "jqOpenNavigation", "jqGetLocationFromNear"}, JQGetLocaltionPlugin.class.getName());
        jsPluginMap.put(new String[]{"xmasFileUpload"}, ICFileUploadPlugin.class.getName());
        jsPluginMap.put(new String[]{"voiceDownload"}, ICVoiceDownloadPlugin.class.getName());
        jsPluginMap.put(new String[]{"jqdownloadfile", "jqenterofficilaccount"}, ICJQMethodPlugin.class.getName());
        jsPluginMap.put(new String[]{"xmasDownload"}, ICXmasDownloadPlugin.class.getName());
        jsPluginMap.put(new String[]{"jqAlipay", "jqWechatPay"}, EMMPayPlugin.class.getName());//支付宝和微信支付
        // EMMDataPlugin takes the large group of general methods: device, user, logging, voice,
        // crypto, navigation-bar and page control.
        jsPluginMap.put(new String[]{"jqChoiceDate", "jqSaveLog",//日期选择，存log
                "jqWriteBase64ToCamera", "jqWriteLog", "jqGetScannerResult", //写入base64图片，写log，获取扫描结果
                "jqLaunchApp", "jqGetNetworkType", "jqInstalled", //打开应用，获取网络类型，是否安装应用
                "jqIsInstalled", "jqGetLocalAppInfo", "jqGetWidth",//是否安装应用，获取应用信息，获取宽度
                "getDeviceInfo", "getSSO", "getXmasSession",//获取设备信息，获取sso，获取xmassession
                "jqGetActionCode", "jqAddActionLog", "jqGetData", //获取code，添加log，获取数据
                "jqSaveData", "encrypt", "decrypt",//保存数据，加解密
                "jqDecrypt", "startVoice", "stopVoice",//解密，开始语音，停止语音
                "playVoice", "stopPlayVoice", "jqSetBrowserTopBarShow",//播放语音，停止播放，设置导航栏是否显示
                "jqSetBrowserTopBarCloseShow", "jqSetBrowserForbidZoomControls",//设置是否显示导航栏关闭键，设置webview是否禁止缩放
                "jqSetBrowserTopBarBackShow", "jqGetICToken",//设置是否显示返回键，获取ictoken
                "jqGetUserInfo", "jqGetEncryptUserInfo", "jqGetUserDetailInfo",//获取用户信息，获取加密用户信息，获取用户详细信息
                "call", "pickImage", "camera", "jqOpenFingerprint",//电话，选择图片，相机，开启指纹识别
                "jqHasFingerprint", "jqOpenContactDetail", "jqSetWebHeight",//是否支持指纹，打开联系人详情，设置webview高度
                "jqAlertView", "jqSetNavSearchContent", "jqSetNavBar",//alert,设置搜索内容，设置导航栏
                "jqSetNavBarTitle", "jqSetNavBarMenus", "jqOpenPage",//设置导航栏title，设置导航栏菜单，打开新页面
                "openpage", "jqGetCloudDiskToken", "jqCheckPerssimion"
        }, EMMDataPlugin.class.getName());
        jsPluginPlus.setJsPluginMap(jsPluginMap);
        return jsPluginPlus;
    }

    /**
     * If the app has a code but no gateway list, this copies the gateway list and gateway type
     * from the first app store entry with the same code. It writes them into the App object passed
     * in, so the caller's object is changed. If no entry matches, the app keeps its empty gateway
     * data and no proxy is configured.
     */
    public static EMMBrowserSettings getEMMBrowserSettings(final Context context, final App app) {
        if (app != null && !TextUtils.isEmpty(app.getAppcode())
                && (app.getWebgatewayset() == null || app.getWebgatewayset().isEmpty())) {
            List<App> appStoreLists = AppStoreDataUtil.getAppStoreLists(context);
            if (appStoreLists != null && !appStoreLists.isEmpty()) {
                for (App eachApp : appStoreLists) {
                    if (eachApp.getAppcode().equals(app.getAppcode())) {
                        app.setWebgatewayset(eachApp.getWebgatewayset());
                        app.setGatewaytype(eachApp.getGatewaytype());
                        break;
                    }
                }
            }
        }
        return getEMMBrowserSettings(context, app, app.getWebgatewayset());
    }

    /**
     * In gateway mode, the condition checks app.getWebgatewayset() but the loop walks the
     * webgatewaysets argument. The one-argument overload passes the same list, so both are the
     * same there.
     */
    public static EMMBrowserSettings getEMMBrowserSettings(Context context, App app, List<WebGatewaySet> webgatewaysets) {
        String[] key = null;
        String[] type = null;
        if (app != null && app.getWebgatewayset() != null && !app.getWebgatewayset().isEmpty()) {
            if (AppStoreContants.NETWORK_TYPE_GATEWAY.equals(app.getGatewaytype())) {
                //网关
                key = new String[1];
                //找到转发关键字
                boolean isFind = false;
                for (WebGatewaySet webGatewaySet : webgatewaysets) {
                    // Only the first entry whose forward-keyword flag is "1" supplies the gateway
                    // key.
                    if ("1".equals(webGatewaySet.getIforwardkeyword())) {
                        key[0] = webGatewaySet.getStridentitykey();
                        isFind = true;
                        break;
                    }
                }
                // Falling back to "" keeps key.length at 1, so the application-layer proxy is
                // still set up, with an empty key.
                if (!isFind) {
                    key[0] = "";
                }
            } else {
                //隧道
                key = new String[app.getWebgatewayset().size()];
                type = new String[app.getWebgatewayset().size()];
                for (int i = 0; i < app.getWebgatewayset().size(); i++) {
                    if ("1".equals(app.getWebgatewayset().get(i).getIprotocoltype())) {
                        type[i] = "https";
                    } else {
                        type[i] = "http";
                    }
                    key[i] = app.getWebgatewayset().get(i).getStridentitykey();
                }
            }
        }
        EMMBrowserSettings settings = new EMMBrowserSettings();
        settings.setAppCode(app.getAppcode());
        settings.setTitle(app.getAppname());
        settings.setUrl(app.getDownloadurl());
        // The H5 download ban comes from the stored policy data here, whereas the custom variant
        // reads it from the init settings.
        settings.setDisableDownload(EMMPolicyDataUtil.isDisableH5Download(context));
        // A proxy is attached only for the tunnel and gateway types. For any other gateway type
        // the arrays built above go unused. The tunnel proxy receives both arrays; the gateway
        // proxy receives only the single key string.
        if (key != null && key.length > 0) {
            EMMProxySettings proxySettings = new EMMProxySettings();
            if (AppStoreContants.NETWORK_TYPE_TUNNEL.equals(app.getGatewaytype())) {
                proxySettings.setClassName(EMMTunnelProxy.class.getName());
                Map<String, Object> params = new HashMap<>();
                params.put("key", key);
                params.put("type", type);
                proxySettings.setProxyParamsMap(params);
                settings.setProxySettings(proxySettings);
            } else if (AppStoreContants.NETWORK_TYPE_GATEWAY.equals(app.getGatewaytype())) {
                proxySettings.setClassName(EMMApplicationLayerProxy.class.getName());
                Map<String, Object> params = new HashMap<>();
                params.put("key", key[0]);
                proxySettings.setProxyParamsMap(params);
                settings.setProxySettings(proxySettings);
            }
        }
        // For a null app this falls back to the package name as the code used for the watermark
        // lookup.
        settings.setFileReaderSettings(getFileReaderSettings(context, app != null ? app.getAppcode() : context.getPackageName()));
        settings.setJsPluginPlus(getEMMJSPluginPlus());
        return settings;
    }

    /**
     * Builds settings straight from gateway beans without checking the app store. Each raw
     * protocol value is copied as it is, not mapped to "http" or "https". Whenever the list is
     * non-empty, the tunnel proxy is always chosen, whatever the app's gateway type.
     */
    public static EMMBrowserSettings getCustomEMMBrowserSettings(Context context, App app, List<WebGatewayBean> webgatewaysets) {
        String[] key = null;
        String[] type = null;
        if (webgatewaysets != null && !webgatewaysets.isEmpty()) {
            key = new String[webgatewaysets.size()];
            type = new String[webgatewaysets.size()];
            for (int i = 0; i < webgatewaysets.size(); i++) {
                type[i] = webgatewaysets.get(i).iprotocoltype;
                key[i] = webgatewaysets.get(i).stridentitykey;
            }
        }
        EMMBrowserSettings settings = new EMMBrowserSettings();
        settings.setAppCode(app.getAppcode());
        settings.setTitle(app.getAppname());
        settings.setUrl(app.getDownloadurl());
        settings.setDisableDownload(EMMInitSettingUtil.getInstance().getInitSettings().isBanH5Download());
        if (key != null && key.length > 0) {
            EMMProxySettings proxySettings = new EMMProxySettings();
            proxySettings.setClassName(EMMTunnelProxy.class.getName());
            Map<String, Object> params = new HashMap<>();
            params.put("key", key);
            params.put("type", type);
            proxySettings.setProxyParamsMap(params);
            settings.setProxySettings(proxySettings);
        }
        settings.setFileReaderSettings(getFileReaderSettings(context, app != null ? app.getAppcode() : context.getPackageName()));
        settings.setJsPluginPlus(getEMMJSPluginPlus());
        return settings;
    }

    /**
     * Resolves the code the same way as the String overload's callers do: a null app uses the
     * package name.
     */
    public static EMMFileReaderSettings getFileReaderSettings(Context context, App app) {
        String appCode = app != null ? app.getAppcode() : context.getPackageName();
        return getFileReaderSettings(context, appCode);
    }

    public static EMMFileReaderSettings getFileReaderSettings(Context context, String appcode) {
        EMMFileReaderSettings fileReaderSettings = new EMMFileReaderSettings();
        // An empty app code also falls back to the package name, so the watermark lookup always
        // gets a non-empty key.
        Watermark watermark = EMMPolicyUtil.getInstance(context).getWatermark(TextUtils.isEmpty(appcode) ? context.getPackageName() : appcode, PolicyType.WATERWARK.getValue());
        if (watermark != null) {
            try {
                // The policy gives transparency as a percentage, and the alpha channel is its
                // inverse scaled to 0 to 255. For example, 40 gives 102 as the transparent part
                // and 153 as the alpha.
                int alpha = watermark.getiWatermarkTransparent();
                double trans = alpha / 100.0d * 255;
                double alphaDouble = 255 - trans;
                String watermarkText = EMMWatermarkUtil.getInstance().formatWatermarkText(context, watermark.getStrContentPattern());
                // The colour is expected as "r,g,b". A value with fewer than three parts, or one
                // that is not a number, throws and is caught here. In that case neither the colour
                // nor the text is set, but the reader type below is still chosen.
                String[] rgb = watermark.getStrColor().split(",");
                // intValue truncates instead of rounding. For example, a transparency of 33 gives
                // an alpha of 170.85, which becomes 170.
                int color = Color.argb(new Double(alphaDouble).intValue(), Integer.valueOf(rgb[0]), Integer.valueOf(rgb[1]), Integer.valueOf(rgb[2]));
                fileReaderSettings.setWatermarkColor(color);
                fileReaderSettings.setWatermarkText(watermarkText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reads the manifest meta-data key. Only the exact value "WPS" selects the WPS reader. A
        // missing or different value selects THIRD, and TextUtils.equals handles a null value
        // without throwing.
        String attachmentOpenType = AppManagerUtil.getStringMetaDataByKey(context, "EMM_ATTACHMENT_OPEN_TYPE");
        if (TextUtils.equals(attachmentOpenType, "WPS")) {
            fileReaderSettings.setType(EMMFileReaderType.WPS);
        } else {
            fileReaderSettings.setType(EMMFileReaderType.THIRD);
        }
        return fileReaderSettings;
    }
}
