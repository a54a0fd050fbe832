/*
 * Static helpers for data-loading screens and for local data housekeeping. They map an error type
 * or a file extension to a hint string or drawable, check whether fingerprint unlock can be used,
 * and measure and clear caches. They also store and find per-chat background images and read
 * banner data. The clearing methods nest: clearEmmAllData calls clearICAllData, which calls
 * clearCache, which calls clearWebViewCache, which relies on the recursive deleteFile.
 * getCacheSize sums several of the directories those methods delete. The class holds no state of
 * its own; shared data lives in singletons such as CacheUtil, LogUtil and ICContext.
 */
package com.velnevik.icolleague2.baseutil;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.bean.BannerBean;
import com.velnevik.bean.BannerResponse;
import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.NetSubject;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.nostra13.mutiimageloadder.MutiImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebStorage;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 加载数据、图片、视频时做显示的封装
 */
public class ICBaseDataUtil {

    /**
     * 获取加载失败提示描述语
     * @param type 1：页面错误 2：网络错误 3：后台错误
     */
    public static String getTextErrorHintByType(Context context,int type){

        // A null context yields an empty string. Types 1 and 3 share the same page-error text, and
        // any other type falls through to "".
        if(context != null){
            if(type == 1){
                return context.getString(R.string.base_text_server_page_error);
            }else if(type == 2){
                return context.getString(R.string.base_text_server_network_error2);
            }else if(type == 3){
                return context.getString(R.string.base_text_server_page_error);
            }
        }

        return "";
    }

    /**
     * 获取加载失败图标
     * @param type 1：页面错误 2：网络错误无数据 3：后台错误
     */
    public static int getImageErrorHintByType(int type){
        // Types 1 and 3 share one icon. Any other type returns 0, so callers must handle that
        // value themselves before using it as a drawable.
        if(type == 1){
            return R.drawable.base_data_error_icon;
        }else if(type == 2){
            return R.drawable.base_data_nonetwork_icon;
        }else if(type == 3){
            return R.drawable.base_data_error_icon;
        }
        return 0;
    }

    /**
     * Picks a file-type icon from the text after the last dot, falling back to the unknown-file
     * icon.
     */
    public static int getFileImageRes(String fileName){
        int resID = R.drawable.qfav_list_thumb_unknown;
        // lastIndexOf returns -1 when there is no dot, so this test catches empty names and names
        // without an extension.
        if (TextUtils.isEmpty(fileName) || fileName.lastIndexOf(".") <= -1){
            return resID;
        }
        // The suffix keeps its dot and starts at the last dot, so "report.final.PDF" gives ".PDF".
        // A name ending in a dot gives "." and keeps the default icon.
        String fileSuffix = fileName.substring(
                fileName.lastIndexOf("."));
        // Every comparison ignores case, so ".PDF" matches ".pdf". A suffix matched by no branch
        // keeps the unknown icon.
        if (fileSuffix.equalsIgnoreCase(".doc")
                || fileSuffix.equalsIgnoreCase(".docx")) {
            resID = R.drawable.file_doc;
        } else if (fileSuffix.equalsIgnoreCase(".txt")) {
            resID = R.drawable.file_txt;
        } else if (fileSuffix.equalsIgnoreCase(".apk")) {
            resID = R.drawable.file_apk;
        } else if (fileSuffix.equalsIgnoreCase(".xml")) {
            resID = R.drawable.file_xml;
        } else if (fileSuffix.equalsIgnoreCase(".ipa")) {
            resID = R.drawable.file_ipa;
        } else if (fileSuffix.equalsIgnoreCase(".pdf")) {
            resID = R.drawable.file_pdf;
        } else if (fileSuffix.equalsIgnoreCase(".htm")
                || fileSuffix.equalsIgnoreCase(".html")) {
            resID = R.drawable.file_html;
        } else if (fileSuffix.equalsIgnoreCase(".ppt") || fileSuffix.equalsIgnoreCase(".pptx")) {
            resID = R.drawable.file_ppt;
        } else if (fileSuffix.equalsIgnoreCase(".xlts") || fileSuffix.equalsIgnoreCase(".xls") || fileSuffix.equalsIgnoreCase(".xlsx")) {
            resID = R.drawable.file_excel;
        } else if (fileSuffix.equalsIgnoreCase(".zip") || fileSuffix.equalsIgnoreCase(".rar") || fileSuffix.equalsIgnoreCase(".7z") || fileSuffix.equalsIgnoreCase(".tgz") || fileSuffix.equalsIgnoreCase(".tar")) {
            resID = R.drawable.file_rar;
        } else if (fileSuffix.equalsIgnoreCase(".mp3") || fileSuffix.equalsIgnoreCase(".wav") || fileSuffix.equalsIgnoreCase(".amr") || fileSuffix.equalsIgnoreCase(".wma") || fileSuffix.equalsIgnoreCase(".ogg") || fileSuffix.equalsIgnoreCase(".awb")) {
            resID = R.drawable.file_music;
        } else if (fileSuffix.equalsIgnoreCase(".3gp") || fileSuffix.equalsIgnoreCase(".avi") || fileSuffix.equalsIgnoreCase(".mp4") || fileSuffix.equalsIgnoreCase(".flv")  || fileSuffix.equalsIgnoreCase(".rmvb") || fileSuffix.equalsIgnoreCase(".mov") || fileSuffix.equalsIgnoreCase(".m4v") || fileSuffix.equalsIgnoreCase(".rm") || fileSuffix.equalsIgnoreCase(".mpeg") || fileSuffix.equalsIgnoreCase(".wmv") || fileSuffix.equalsIgnoreCase(".3gpp") || fileSuffix.equalsIgnoreCase(".3gpp2") || fileSuffix.equalsIgnoreCase(".dat")) {
            resID = R.drawable.file_video;
        } else if (fileSuffix.equalsIgnoreCase(".jpg") || fileSuffix.equalsIgnoreCase(".png") || fileSuffix.equalsIgnoreCase(".jpeg") || fileSuffix.equalsIgnoreCase(".bmp") || fileSuffix.equalsIgnoreCase(".gif")) {
            resID = R.drawable.file_photo;
        }
        return resID;
    }

    public static void iconSwitch(String fileName, ImageView iconIV) {
        // A dot is prepended so callers can pass a bare extension. For example, "pdf" becomes
        // ".pdf", whose last dot is at index 0, and resolves to the PDF icon. A full name such as
        // "a.pdf" becomes ".a.pdf" and still works, because only the last dot counts.
        iconIV.setImageResource(getFileImageRes("." + fileName));
    }

    /**
     * android6.0后增加指纹功能
     */
    public static boolean hasFingerprint(Context context) {
        // The fingerprint APIs exist only from API 23, so older devices always get false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // The flag starts true only when USE_FINGERPRINT is granted. It then stays true only
            // if hardware is present and at least one print is enrolled.
            boolean hasFingerPrint = context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
            if (hasFingerPrint && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                hasFingerPrint = true;
            } else {
                hasFingerPrint = false;
            }
            if (hasFingerPrint) {
                // Without a secure lock screen, the user sees a toast and the result becomes
                // false.
                if (!keyguardManager.isKeyguardSecure()) {
                    // 手机尚未开启屏幕安全锁
                    Toast.makeText(context,
                            R.string.base_toast_input_fingerprint_from_sys,
                            Toast.LENGTH_LONG).show();
                    hasFingerPrint = false;
                }
                // When no print is enrolled, the same toast is shown and false is returned at
                // once.
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    Toast.makeText(context,
                            R.string.base_toast_input_fingerprint_from_sys,
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            return hasFingerPrint;
        }
        return false;
    }
    /**
     * Returns the total size in megabytes, formatted as text: six locations on disk plus an
     * optional EMM cache.
     */
    public static String getCacheSize(Context context){
        long logSize = 0,webViewCacheSize = 0,databaseCachSize = 0,webviewSize = 0,cacheSize = 0,currentDataSize = 0,emmCacheSize = 0,totalSize = 0;
        double megaByte = 0;
        try {
            // The locations are: the log root, webviewCache under cacheDir, the app_webview,
            // app_database and cache folders beside the files dir, and the upload temp path.
            File logFile = new File(LogUtil.getInstance().getLogConfig().getRootLogPath());
            File file = new File(context.getCacheDir().getAbsolutePath()+"/webviewCache");
            File databaseCach = new File(context.getFilesDir().getParent()+"/app_webview");
            File webView = new File(context.getFilesDir().getParent()+"/app_database");
            File cache = new File(context.getFilesDir().getParent()+"/cache");
            File currentDataCash = new File(FilePathUtil.getInstance().getUploadTempPath());
            webViewCacheSize = FileUtil.getFileSize(file);
            databaseCachSize = FileUtil.getFileSize(databaseCach);
            webviewSize = FileUtil.getFileSize(webView);
            cacheSize = FileUtil.getFileSize(cache);
            logSize = FileUtil.getFileSize(logFile);
            currentDataSize = FileUtil.getFileSize(currentDataCash);
            totalSize = webViewCacheSize + databaseCachSize + webviewSize + cacheSize +
                    logSize + currentDataSize;
            // The EMM controller is optional. When it is present, its own cache size is added to
            // the total.
            if(ICContext.getInstance().getEMMICAppStoreController()!=null){
                emmCacheSize = ICContext.getInstance().getEMMICAppStoreController().getCacheSize(context);
                totalSize += emmCacheSize;
            }
            // Bytes are converted to MiB; for example, 1,572,864 bytes / 1024 / 1024 gives 1.5.
            megaByte = (double)totalSize/1024/1024;
            // A total of zero or less returns "0M" before any formatting happens.
            if (totalSize <= 0) {
                return "0M";
            }
            // The pattern "#.00" prints no leading zero, so 0.5 formats as ".50" and the branch
            // below turns it into "0.50M". A value of 1.5 gives "1.50M".
            DecimalFormat df = new DecimalFormat("#.00");
            String filesize = df.format(megaByte);
            if (megaByte < 1){
                return "0" + filesize + "M";
            }
            else{
                return filesize + "M";
            }
        } catch (Exception e) {
            // Any exception from a path lookup or size sum ends in an empty string instead of a
            // size.
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Clears storage, databases, cache folders and cookies for both the com.tencent.smtt.sdk
     * WebView and the platform android.webkit WebView.
     */
    public static void clearWebViewCache(Context context) {
        WebStorage.getInstance().deleteAllData();
        android.webkit.WebStorage systemWebStorage = android.webkit.WebStorage.getInstance();
        systemWebStorage.deleteAllData();

        try {
            // Errors from dropping the two databases are caught, so the folder deletion below
            // still runs.
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // WebView 缓存文件
        File appCacheDir = new File(context.getCacheDir().getAbsolutePath() + "/webviewCache");
        // Each folder is removed recursively, and only if it exists.
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }

        File webviewCacheDir =
                new File(context.getFilesDir().getParent() + "/app_webview");
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        File webview_x5_cache =
                new File(context.getFilesDir().getParent() + "/app_x5webview");
        if (webview_x5_cache.exists()) {
            deleteFile(webview_x5_cache);
        }
        // 删除webview数据模式目录和内容
        File webviewDatabase =
                new File(context.getFilesDir().getParent() + "/app_databases");
        if (webviewDatabase.exists()) {
            deleteFile(webviewDatabase);
        }
        // 删除相关数据缓存
        File cacheDir = new File(context.getFilesDir().getParent() + "/cache");
        if (cacheDir.exists()) {
            deleteFile(cacheDir);
        }
        // A sync manager is created before cookies are removed in each implementation, as older
        // platform versions require before CookieManager is used.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        android.webkit.CookieSyncManager.createInstance(context);
        android.webkit.CookieManager.getInstance().removeAllCookie();
    }
    /**
     * Every step sits in one try block, so an exception at any step skips all the steps after it.
     */
    public static void clearCache(Context context){
        try {
            clearWebViewCache(context);
            LogUtil.getInstance().infoLog("IC ICBaseDataUtil clearCache");
            if(ICContext.getInstance().getEMMICAppStoreController()!=null){
                ICContext.getInstance().getEMMICAppStoreController().clearCache(context);
            }
            // Both refresh flags are stored as the string "true" in app data.
            CacheUtil.getInstance().saveAppData("emm_appstore_need_refresh","true");
            CacheUtil.getInstance().saveAppData("emm_browser_need_refresh","true");
            String tempPath = FilePathUtil.getInstance().getUploadTempPath();
            //临时上传路径
            FileUtil.deleteFiles(tempPath);
            // Both the disk and memory caches of the image loader are cleared, along with the
            // multi-image loader's cache.
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            MutiImageLoader.getInstance(context).clearCache();
            File rootFile = context.getCacheDir();
            // Only direct children of cacheDir are deleted. File.delete returns false for a
            // non-empty subfolder and leaves it in place. cacheDir itself is removed only once it
            // is empty.
            if (rootFile != null && rootFile.exists() && rootFile.isDirectory()) {
                File[] files = rootFile.listFiles();
                for (File file : files) {
                    file.delete();
                }
                rootFile.delete();
            }
            //清除日志
            FileUtil.deleteFiles(LogUtil.getInstance().getLogConfig().getRootLogPath());
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    /**
     * Deletes depth-first: a directory is emptied child by child before the directory itself is
     * deleted. A missing path does nothing. Delete results are ignored, so a file that cannot be
     * removed leaves its parents in place.
     */
    public static void deleteFile(File file) {

        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            // This line also runs for plain files, which are already gone by then, so delete just
            // returns false.
            file.delete();
        }
    }

    /**
     * 保存聊天背景
     * @param chatId 群ID，个人聊天为空
     * @param path 背景图片地址
     */
    public static boolean saveChatBg(Context context,String chatId,String path){
        // Stores the background under <data root>/data/ with the name MD5(userId + "_" + chatId).
        // An empty chatId becomes the literal "chatId", giving each user one shared personal
        // background. Returns true after a delete or a copy. Returns false when the source file is
        // missing or a step throws.
        try {
            // The data folder is created on demand.
            String dataPathStr = context.getFilesDir().getParent()+"/data/";
            File dataPath = new File(dataPathStr);
            if(!dataPath.exists()){
                dataPath.mkdirs();
            }
            // An empty path means the saved background is removed instead of replaced.
            if(TextUtils.isEmpty(path)){
                if(TextUtils.isEmpty(chatId)){
                    chatId = "chatId";
                }
                FileUtil.deleteFile(dataPathStr+ MD5Util.MD5(CacheUtil.getInstance().getUserId()+"_"+chatId));
                return true;
            }
            File chatBgFile = new File(path);
            if(chatBgFile.exists()){
                if(TextUtils.isEmpty(chatId)){
                    chatId = "chatId";
                }
                String toFile = dataPathStr+MD5Util.MD5(CacheUtil.getInstance().getUserId()+"_"+chatId);
                FileUtil.copyFile(path,toFile);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 加载聊天背景
     * @param chatId 群ID，个人聊天为空
     */
    public static String getFilePathChatBg(Context context,String chatId){
        // Tries the chat-specific file first, then the user's default saved with an empty chatId.
        // For user "u1" and chat "g9", it checks MD5("u1_g9") and then MD5("u1_chatId"). A null
        // chatId hashes "u1_null" first and then falls back the same way. Returns "" when neither
        // file exists.
        String dataPathStr = context.getFilesDir().getParent()+"/data/";

        String resultStr = MD5Util.MD5(CacheUtil.getInstance().getUserId()+"_"+chatId);

        File file = new File(dataPathStr+resultStr);
        if(file.exists()){
            return dataPathStr+resultStr;
        }else{
            resultStr = MD5Util.MD5(CacheUtil.getInstance().getUserId()+"_chatId");
            file = new File(dataPathStr+resultStr);
            if(file.exists()){
                return dataPathStr+resultStr;
            }
        }
        return "";
    }
    /**
     * 获取公告数据
     */
    public static List<BannerBean> getBannerList(){
        // The empty list is returned when neither source has data. It is also returned when
        // parsing throws before any assignment.
        List<BannerBean> bannerList = new ArrayList<BannerBean>();
        try {
            // The in-memory config list is preferred. The cached JSON is parsed only when the
            // config or its list is missing.
            if(InitConfig.getInstance().displayBoard!=null&&InitConfig.getInstance().displayBoard.mBannerList!=null){
                bannerList = InitConfig.getInstance().displayBoard.mBannerList;
            }else{
                String jsonStr = CacheUtil.getInstance().getPmdMd5Data();
                if(!TextUtils.isEmpty(jsonStr)){
                    Gson gson = new Gson();
                    BannerResponse bannerResponse = gson.fromJson(jsonStr,BannerResponse.class);
                    // Gson's parsed data field is returned as it is.
                    bannerList = bannerResponse.data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bannerList;
    }

    /**
     * 清除数据
     */
    public static void clearICAllData(final Context context){
        // Resets the badge to 0, clears email accounts, network observers, pending requests and
        // cookies, then runs clearCache. These steps run in this order even if the wipe below is
        // skipped.
        LogUtil.getInstance().infoLog("IC ICBaseDataUtil clearICAllData");
        ICViewUtil.setShortcutBadger(context,0);
        if(ICContext.getInstance().getmICEmailController()!=null){
            ICContext.getInstance().getmICEmailController().clearAllEmailAccount(context);
        }
        NetSubject.getInstance().clear();
        NetWorkObserver.getInstance().clearAllObserver();
        ICHttpClient.getInstance().cancelAllRequest();
        ICHttpClient.getInstance().clearCookie();
        clearCache(context);
        com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie();
        android.webkit.CookieManager.getInstance().removeAllCookie();
        // Internal and external caches, shared preferences and files are wiped unless
        // "ic_pin_is_un_clear" holds "1". The user name is read first and written back after, so
        // it survives the preference wipe.
        if(!TextUtils.equals(CacheUtil.getInstance().getAppDataUnClear("ic_pin_is_un_clear"),"1")){
            String userName = CacheUtil.getInstance().getUserName();
            CacheUtil.getInstance().cleanInternalCache(context);
            CacheUtil.getInstance().cleanExternalCache(context);
            CacheUtil.getInstance().cleanSharedPreference(context);
            CacheUtil.getInstance().cleanFiles(context);
            CacheUtil.getInstance().setUserName(userName);
        }
    }

    public static void clearEmmAllData(final Context context){
        LogUtil.getInstance().infoLog("IC ICBaseDataUtil clearEmmAllData");
        // The user name is captured and restored around clearICAllData, whichever branch that
        // method took.
        String userName = CacheUtil.getInstance().getUserName();
        clearICAllData(context);
        CacheUtil.getInstance().setUserName(userName);
    }
}
