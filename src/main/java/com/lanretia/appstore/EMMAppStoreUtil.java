package com.lanretia.appstore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lanretia.appstore.callback.AppStoreBaseCallback;
import com.lanretia.appstore.response.AppStoreListResponse;
import com.lanretia.appstore.response.EMMAppDetailPicResponse;
import com.lanretia.appstore.response.EMMAppUnreadNumResponse;
import com.lanretia.appstore.response.UpdateResponse;
import com.lanretia.appstore.service.EMMDownloadService;
import com.lanretia.base.entity.App;
import com.lanretia.base.modulecontrol.IEMMAppStoreControl;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.https.callback.DownloadCallback;
import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.https.task.DownloadTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.net.InetAddress;
import java.util.regex.Pattern;

/**
 * 应用商店对外接口
 */
public class EMMAppStoreUtil {

    /** 发布类型：轻应用 */
    private static final String PUBLISH_TYPE_LIGHT = "2";

    private static final Pattern IP_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * 请求应用商店应用列表
     */
    public static AsyncTask<String, Integer, Boolean> requestAppList(Context context,
                                                                    AppStoreBaseCallback<AppStoreListResponse> callback) {
        return AppStoreRequest.getAppList(context, callback);
    }

    /**
     * 上报应用安装
     *
     * @param ioperator 1 首次安装，2 更新
     */
    public static AsyncTask<String, Integer, Boolean> requestInstallApk(Context context, String appCode, String appVer,
                                                                       String uidclassid, String uidappid,
                                                                       String uidreleaseid, String ioperator) {
        return AppStoreRequest.installApp(context, appCode, appVer, uidclassid, uidappid, uidreleaseid, ioperator);
    }

    /**
     * 上报应用卸载
     */
    public static AsyncTask<String, Integer, Boolean> requestUninstallApk(Context context, String appCode, String appVer,
                                                                         String uidclassid, String uidappid,
                                                                         String uidreleaseid) {
        return AppStoreRequest.uninstallApp(context, appCode, appVer, uidclassid, uidappid, uidreleaseid);
    }

    /**
     * 关注(添加)轻应用
     */
    public static AsyncTask<String, Integer, Boolean> requestAttentionApp(Context context, String appCode, String version,
                                                                         String uidclassid, String uidappid, String uidreleaseid,
                                                                         AppStoreBaseCallback<EMMBaseResponse> callback) {
        return AppStoreRequest.attentionApp(context, appCode, version, uidclassid, uidappid, uidreleaseid, callback);
    }

    /**
     * 取消关注轻应用
     */
    public static AsyncTask<String, Integer, Boolean> cancelAttentionLightApp(Context context, String appCode, String version,
                                                                             String uidclassid, String uidappid, String uidreleaseid,
                                                                             AppStoreBaseCallback<EMMBaseResponse> callback) {
        return AppStoreRequest.cancelAttentionApp(context, appCode, version, uidclassid, uidappid, uidreleaseid, callback);
    }

    /**
     * 检测第三方应用更新
     */
    public static AsyncTask<String, Integer, Boolean> checkThridPartyAppUpdate(Context context, String appCode,
                                                                              AppStoreBaseCallback<UpdateResponse> callback) {
        return AppStoreRequest.checkThirdPartyAppUpdate(context, appCode, callback);
    }

    /**
     * 应用未读消息数
     */
    public static AsyncTask<String, Integer, Boolean> getUnreadMsgNum(Context context,
                                                                     AppStoreBaseCallback<EMMAppUnreadNumResponse> callback,
                                                                     String strpackagenamelist) {
        return AppStoreRequest.getUnreadMsgNum(context, callback, strpackagenamelist);
    }

    /**
     * 应用详情截图
     */
    public static AsyncTask<String, Integer, Boolean> getAppDetail(Context context,
                                                                  AppStoreBaseCallback<EMMAppDetailPicResponse> callback,
                                                                  String uidappid) {
        return AppStoreRequest.getAppDetail(context, callback, uidappid);
    }

    /**
     * 下载文件
     */
    public static DownloadTask downloadApp(Context context, String appCode, String downloadUrl, DownloadCallback callback) {
        return AppStoreRequest.downloadApk(context, appCode, downloadUrl, callback);
    }

    /**
     * 启动下载服务下载应用
     */
    public static void onStartDownloadService(Context context, App app) {
        Intent intent = new Intent(context, EMMDownloadService.class);
        intent.putExtra("app", app);
        context.startService(intent);
    }

    /**
     * 载入需要鉴权的图片（应用图标、截图）
     */
    public static void loadImage(Context context, String url, ImageView view, DisplayImageOptions options) {
        AppStoreRequest.loadImageWithOptions(context, url, view, options);
    }

    /**
     * 载入默认图片（如 drawable://id）
     */
    public static void loadDefaultImage(Context context, String url, ImageView view, DisplayImageOptions options) {
        AppStoreRequest.loadPublicImage(context, url, view, options);
    }

    /**
     * 本应用的无障碍服务是否已开启
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        try {
            int enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            if (enabled != 1) {
                return false;
            }
            String services = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (TextUtils.isEmpty(services)) {
                return false;
            }
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(services);
            while (splitter.hasNext()) {
                ComponentName name = ComponentName.unflattenFromString(splitter.next());
                if (name != null && context.getPackageName().equals(name.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 打开系统无障碍设置
     */
    public static void popOpen(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 域名解析为 ip，失败返回 null
     */
    public static String getInetAddress(final String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        if (isIP(host)) {
            return host;
        }
        final String[] result = new String[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = InetAddress.getByName(host).getHostAddress();
                } catch (Exception e) {
                    result[0] = null;
                }
            }
        });
        thread.start();
        try {
            thread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    /**
     * 是否为 ipv4 地址
     */
    public static boolean isIP(String addr) {
        return !TextUtils.isEmpty(addr) && IP_PATTERN.matcher(addr.trim()).matches();
    }

    /**
     * 用安全浏览器打开网址（作为轻应用交给宿主的应用商店模块打开）
     *
     * @return 没有应用商店模块或打开失败时为 false
     */
    public static boolean launchBySeacureBrowser(Context context, String url) {
        IEMMAppStoreControl control = EMMModuleControlManager.getInstance().getAppStoreControl();
        if (TextUtils.isEmpty(url) || control == null) {
            return false;
        }
        try {
            App app = new App();
            app.setAppcode("");
            app.setAppname(url);
            app.setDownloadurl(url);
            app.setPublishtype(PUBLISH_TYPE_LIGHT);
            control.openApp(context, app, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
