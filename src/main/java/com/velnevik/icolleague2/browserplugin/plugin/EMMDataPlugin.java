/*
 * Exposes native Android features to a web page through named bridge calls: execute switches on
 * the call's API name and either answers at once through loadSuccess or loadError, or starts work
 * whose answer comes later. Calls that open another screen (scanner, calendar, album, camera)
 * store the call in the shared mJSMethod field, and onActivityResult answers it when that screen
 * returns under a matching request code. The base64 file save runs on a worker thread and posts
 * its answer back to the UI thread through saveResult. Permission gaps trigger a request under a
 * numeric code and usually an immediate error answer. On a grant, onRequestPermissionsResult
 * reopens the dialog only for the fingerprint code and does not retry any other call, so the page
 * must call again. The fields isOriginal, startTime and recordFileName carry state from one call
 * to a later one.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velnevik.base.tools.JqXmasDownloadHelper;
import com.velnevik.icolleague.portal.VoiceManager;
import com.velnevik.icolleague2.actionlog.bean.ICActionBean;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseQRCodeZxingActivity;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.activity.ICBrowserActivity;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.choicedate.CalendarActivity;
import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.OkhttDownloadRequest;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.FingerprintDialog;
import com.velnevik.ui.pattern.LockCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存数据的插件
 */

public class EMMDataPlugin extends EMMJSPlugin implements FingerprintDialog.FingerprintListener {

    /**
     * Request code for the fingerprint permission. It is kept apart from 1000 (storage), 1001
     * (camera), 1005 (phone) and 1006 (audio) so that onRequestPermissionsResult can tell the five
     * requests apart.
     */
    private static final int PERMISSION_REQ_CODE_FP = 1;
    //指纹验证用的
    private FingerprintManager mFingerprintManager;
    // 选择图片或拍照时是否返回原图的 base64 编码
    private String isOriginal;
    // 缓存H5调应用存储信息的时候的方法，为了调相机采集结束的时候返回数据用
    private EMMJSMethod mJSMethod;
    /**
     * Non-null only while the missing-permission dialog built in showMissingPermissionDialog is
     * showing. It acts as a guard so that a second call cannot stack another dialog, and the
     * positive button sets it back to null.
     */
    private CustomDialog.Builder customBuilder;
    /**
     * Shared timer in milliseconds. jqWriteBase64ToCamera and startVoice both overwrite it, so a
     * save that starts during a recording changes the duration that stopVoice reports.
     */
    private long startTime = 0;
    /**
     * Request codes 2001 and 2002 stay clear of 5 (album) and 6 (camera), which are written as
     * literals, so the switch in onActivityResult can route each returning screen to its own case.
     */
    private final int SCANNCER_REQUEST_CODE = 2001;
    private final int CHOICE_CALENDAR_REQUEST_CODE = 2002;
    //内部录音文件的名字
    private String recordFileName;
    /**
     * Platform names reported in the "platform" field of getDeviceInfo; getPlatform chooses
     * between them by comparing Build.MANUFACTURER with AMAZON_DEVICE.
     */
    private final String ANDROID_PLATFORM = "Android";
    private final String AMAZON_PLATFORM = "amazon-fireos";
    private final String AMAZON_DEVICE = "Amazon";

    /**
     * 含有 base64 字符串的File,本地文件存储
     *
     * @param content
     */
    private void saveFile(final String content) {
        // Decoding and writing a large base64 payload can be slow, so the work runs on a new
        // thread and only the final answer goes back to the UI thread. Any exception, such as
        // unparsable JSON or a missing "content" key, is caught and reported as a failure.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Both stay at their defaults (false and an empty path) unless a write actually
                // succeeds, so every early exit below ends as a failure answer.
                boolean saveResult = false;
                String filePath = "";
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    boolean isImage = false;
                    // "isImage" is optional. When it is absent the payload goes to the general
                    // file directory rather than the camera directory.
                    if (jsonObject.has("isImage")) {
                        isImage = jsonObject.getBoolean("isImage");
                    }
                    // With no "fileName", filePath equals the directory itself. isInsideFolder
                    // then returns false, because for example the canonical "/x/dir" does not
                    // start with "/x/dir/", so nothing is written and the page gets the
                    // save-failed message.
                    String fileName = "";
                    if (jsonObject.has("fileName")) {
                        fileName = jsonObject.getString("fileName");
                    }
                    if (isImage) {
                        String cameraPath = FilePathUtil.getInstance().getCameraPath();
                        filePath = cameraPath + fileName;
                        // The name comes from the page, so the resolved path must stay inside the
                        // camera directory. For example, cameraPath "/sd/DCIM/" with fileName
                        // "../a.png" resolves to "/sd/a.png", which fails the prefix test and is
                        // not written.
                        if (isInsideFolder(cameraPath, filePath)) {
                            // getString throws when "content" is missing; the catch below turns
                            // that into a failure answer.
                            saveResult = FileUtil.decoderBase64File(jsonObject.getString("content"), filePath);
                            if (saveResult) {
                                // Tells the media scanner about the new image so gallery apps can
                                // list it. The URI is built from the same cameraPath and fileName
                                // as filePath.
                                ctx.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + cameraPath + fileName)));
                            }
                        }
                    } else {
                        // Non-image payloads go to the general file directory and are written with
                        // FileUtil.saveStrToFile, not with the base64 decoder used for images.
                        // They pass the same containment check.
                        String basePath = FilePathUtil.getInstance().getFilePath();
                        filePath = basePath + fileName;
                        if (isInsideFolder(basePath, filePath)) {
                            saveResult = FileUtil.saveStrToFile(jsonObject.getString("content"), filePath);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try/catch, so the page receives exactly one answer whether the
                // save worked or threw.
                saveResult(saveResult, filePath);
            }
        }.start();
    }

    /**
     * 判断文件路径是否位于指定目录之内
     */
    private static boolean isInsideFolder(String baseDir, String filePath) {
        // Both paths are made canonical, which resolves ".", ".." and symbolic links, before the
        // prefix comparison. A null baseDir becomes "", which canonicalises to the process working
        // directory.
        try {
            String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // The trailing separator keeps sibling folders with a shared prefix out. With base
            // "/data/files", the target "/data/files2/a" is rejected because it does not start
            // with "/data/files/".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 保存文件
     *
     * @param result
     * @param msg
     */
    private void saveResult(final boolean result, final String msg) {

        // Called from the worker thread in saveFile, so the answer is posted to the UI thread. The
        // Runnable reads the mJSMethod field when it runs, so the answer goes to whichever call is
        // stored there at that moment.
        try {
            ctx.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result) {
                        // On success, the message sent to the page is the full path that was
                        // written; on failure, it is the localized save-failed text.
                        loadSuccess(mJSMethod, msg);
                    } else {
                        loadError(mJSMethod, ctx.getActivity().getString(R.string.base_toast_save_fail));
                    }
                    // Logs the milliseconds since execute set startTime for this save.
                    Log.i("info", "save time = " + (System.currentTimeMillis() - startTime));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Dispatches one bridge call by API name. It returns false only when an exception escapes a
     * case. An unknown name matches no case and returns true without sending any answer, and a
     * null name throws inside the string switch and returns false.
     */
    @Override
    public boolean execute(EMMJSMethod mJSMethod) {
        try {
            switch (mJSMethod.getApiname()) {

                case "jqWriteBase64ToCamera": {//base64 转图片
                    // Without storage permission, the request is started under code 1000 and the
                    // page is failed at once. A later grant does not resume this save, so the page
                    // has to call again.
                    if (!PermissionUtil.hasPermission(mContext, PermissionUtil.STORAGE)) {
                        PermissionUtil.requestPermission((Activity) mContext, PermissionUtil.STORAGE, 1000);
                        loadError(mJSMethod, ctx.getActivity().getString(R.string.base_toast_save_fail));
                    } else {
                        // Both fields are set before the thread starts because saveResult reads
                        // them when the save finishes.
                        startTime = System.currentTimeMillis();
                        this.mJSMethod = mJSMethod;
                        saveFile(mJSMethod.getParam());
                    }

                }
                break;
                case "jqSaveLog": {//保存日志
                    // Same storage gate as the base64 save. The logging path below writes to
                    // LogUtil and sends no success answer back to the page.
                    if (!PermissionUtil.hasPermission(mContext, PermissionUtil.STORAGE)) {
                        PermissionUtil.requestPermission((Activity) mContext, PermissionUtil.STORAGE, 1000);
                        loadError(mJSMethod, ctx.getActivity().getString(R.string.base_toast_save_fail));
                    } else {
                        JSONObject jsonObject = new JSONObject(mJSMethod.getParam());
                        long currentTime = System.currentTimeMillis();
                        String content = "";
                        if (jsonObject.has("content")) {
                            content = jsonObject.getString("content");
                        }
                        String level = "";
                        if (jsonObject.has("level")) {
                            level = jsonObject.getString("level");
                        }
                        // "time" is optional and defaults to the current epoch milliseconds.
                        if (jsonObject.has("time")) {
                            currentTime = jsonObject.getLong("time");
                        }
                        // The date is formatted to the second, followed by the last three digits
                        // of the millisecond value. For 1476436523071 the suffix is " 071". A time
                        // under three digits, such as 5, makes substring throw, and execute then
                        // returns false.
                        String time = DateUtil.long2String(currentTime, "yyyy-MM-dd HH:mm:ss") + " " + (currentTime + "")
                                .substring((currentTime + "").length() - 3);
                        // Only "debug", "info" and "error" are written. A missing or unrecognised
                        // level, which defaults to "", logs nothing.
                        switch (level) {
                            case "debug":
                                LogUtil.getInstance()
                                        .debugLog("jqSaveLogObject h5 log time = " + time + "\n" + "content = " + content + "\n");
                                break;
                            case "info":
                                LogUtil.getInstance()
                                        .infoLog("jqSaveLogObject h5 log time = " + time + "\n" + "content = " + content + "\n");
                                break;
                            case "error":
                                LogUtil.getInstance()
                                        .errorLog("jqSaveLogObject h5 log time = " + time + "\n" + "content = " + content + "\n");
                                break;
                            default:
                                break;

                        }

                    }

                }
                break;
                case "jqGetScannerResult": {//扫一扫
                    // Unlike the storage cases, a missing camera permission sends no error here;
                    // the call simply gets no answer, and the request uses code 1001.
                    if (!PermissionUtil.hasPermission(mContext, PermissionUtil.CAMERA)) {
                        PermissionUtil.requestPermission((Activity) mContext, PermissionUtil.CAMERA, 1001);
                    } else {
                        this.mJSMethod = mJSMethod;
                        Intent intent = new Intent(mContext, BaseQRCodeZxingActivity.class);
                        //这个属性表示不需要这个拦截框处理结果，直接返回二维码的result字符串
                        intent.putExtra("unNeedDealResult", true);
                        // The scanner's text comes back in the "result" extra and is answered in
                        // onActivityResult under SCANNCER_REQUEST_CODE.
                        ctx.startActivityForResult(EMMDataPlugin.this, intent, SCANNCER_REQUEST_CODE);
                    }

                }
                break;
                // 日历里面选择日期
                case "jqChoiceDate": {
                    // No permission is needed. The chosen date comes back under
                    // CHOICE_CALENDAR_REQUEST_CODE as {"date":...}.
                    this.mJSMethod = mJSMethod;
                    Intent intent = new Intent(mContext, CalendarActivity.class);
                    ctx.startActivityForResult(EMMDataPlugin.this, intent, CHOICE_CALENDAR_REQUEST_CODE);
                }
                break;
                case "jqLaunchApp": {//打开app，未安装时可按参数下载安装
                    // There are three outcomes and none of them answers the page. An installed app
                    // with a "callToStr" is opened by URI; an installed app without one is
                    // launched by package. A missing app is downloaded only when "needAutoInstall"
                    // is true and "installUrlStr" is present.
                    String callToStr = "";
                    JSONObject jsonObject = new JSONObject(mJSMethod.getParam());
                    if (jsonObject.has("appCode")) {
                        if (PackageUtils.isInstalled(mContext, jsonObject.getString("appCode"))) {
                            //如果app已经安装了，走这个逻辑
                            if (jsonObject.has("callToStr")) {
                                callToStr = jsonObject.getString("callToStr");
                            }
                            if (!TextUtils.isEmpty(callToStr)) {
                                // This inner catch logs a failure to open the URI, for example
                                // when no activity handles it, so execute still returns true.
                                try {
                                    Uri systemAppuri = Uri.parse(callToStr);
                                    Intent launcherApp = new Intent(Intent.ACTION_VIEW, systemAppuri);
                                    mContext.startActivity(launcherApp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    JQIMLogUtil.getInstance()
                                            .errorLog(EMMDataPlugin.class.getSimpleName(), "jqLaunchApp  callto error exception = " + e.getMessage());
                                }

                            } else {
                                PackageUtils.launcherApp(mContext, jsonObject.getString("appCode"));
                            }

                        } else {
                            //如果app未安装，是否需要下载安装
                            if (jsonObject.has("needAutoInstall") && jsonObject.getBoolean("needAutoInstall") && jsonObject
                                    .has("installUrlStr")) {
                                // The APK name is the current epoch milliseconds, e.g.
                                // "1476436523071.apk". That name is always non-empty, so
                                // downloadFile never falls back to the server-supplied name for
                                // this call.
                                String fileName = System.currentTimeMillis() + ".apk";
                                String installApkUrl = jsonObject.getString("installUrlStr");
                                downloadFile(installApkUrl, fileName);
                            }

                        }
                    } else {
                        JQIMLogUtil.getInstance().errorLog(EMMDataPlugin.class.getSimpleName(), "jqLaunchApp  appCode == null ");

                    }


                }
                break;
                case "jqGetNetworkType": {// 当前的网络类型，区分 MOBILE，WIFI
                    // Wi-Fi is checked first, so when both checks report connected the answer is
                    // "WIFI". When neither does, the literal "UNKNOW" is returned, and pages must
                    // match that exact spelling.
                    String netWorkType = "UNKNOW";
                    if (NetWorkUtil.isWifiConnected(mContext)) {
                        netWorkType = "WIFI";
                    } else if (NetWorkUtil.isMobileConnected(mContext)) {
                        netWorkType = "MOBILE";
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", netWorkType);
                    loadSuccess(mJSMethod, jsonObject.toString());

                }

                break;
                case "jqInstalled": {// 下载、安装
                    //"{"apiName":"jqInstalled","parameter":"{\"url\":\"\"}"

                    JSONObject jsonObject = new JSONObject(mJSMethod.getParam());
                    // No answer is sent, and a parameter without "url" is ignored silently.
                    if (jsonObject.has("url")) {
                        PackageUtils.executeInstallApp(jsonObject.getString("url"), mContext);
                    }
                }

                break;
                case "jqIsInstalled": {// 当前程序在手机上是否安装
                    // The answer has the form {"install":true|false}. A missing "appCode" reports
                    // false instead of failing.
                    JSONObject jsonObject = new JSONObject(mJSMethod.getParam());
                    JSONObject jsonObjectResult = new JSONObject();
                    if (jsonObject.has("appCode")) {
                        jsonObjectResult
                                .put("install", PackageUtils.isInstalled(mContext, jsonObject.getString("appCode")));
                    } else {
                        jsonObjectResult.put("install", false);
                    }
                    loadSuccess(mJSMethod, jsonObjectResult.toString());
                }
                break;
                case "jqGetLocalAppInfo": {// 当前程序在手机上是否安装、版本号
                    // "version" and "needUpdate" are filled only when "appCode" is given.
                    // "needUpdate" also needs a caller "version", which is compared with the
                    // installed version name by PackageUtils.needUpdate.
                    JSONObject jsonObject = new JSONObject(mJSMethod.getParam());
                    JSONObject jsonObjectResult = new JSONObject();
                    if (jsonObject.has("appCode")) {
                        jsonObjectResult
                                .put("install", PackageUtils.isInstalled(mContext, jsonObject.getString("appCode")));
                        jsonObjectResult.put("version", PackageUtils.getVersionName(mContext, jsonObject.getString("appCode")));
                        if (jsonObject.has("version")) {
                            jsonObjectResult.put("needUpdate", PackageUtils
                                    .needUpdate(PackageUtils.getVersionName(mContext, jsonObject.getString("appCode")), jsonObject
                                            .getString("version")));
                        }
                    } else {
                        jsonObjectResult.put("install", false);
                    }
                    loadSuccess(mJSMethod, jsonObjectResult.toString());
                }

                break;
                case "jqGetWidth": {//将传入的 dp 宽度转换成为手机的像素尺寸
                    JSONObject jsonObject = new JSONObject(mJSMethod.getParam());
                    // "width" is required; getInt throws if it is absent, and execute returns
                    // false. The answer is the converted value as a bare number string, not JSON.
                    int width = jsonObject.getInt("width");
                    loadSuccess(mJSMethod, DisplayUtil.dip2px(mContext, width) + "");
                    break;
                }
                case "getDeviceInfo"://设备信息
                    //getDeviceInfo 方法是直接返回的 string
                    loadSuccess(mJSMethod, getDeviceInfo());
                    break;
                case "jqGetData":// 获取存储的数据,只可以作为缓存使用
                    // The parameter is a JSON array whose first element is the key. An empty
                    // parameter gets no answer, and a first element that is not a string throws
                    // ClassCastException, so execute returns false.
                    if (!TextUtils.isEmpty(mJSMethod.getParam())) {
                        String dataKey = (String) new JSONArray(mJSMethod.getParam()).get(0);
                        loadSuccess(mJSMethod, CacheUtil.getInstance().getAppData(dataKey));
                    }
                    break;
                case "getSSO":
                case "getXmasSession":// 获取 sessionid
                    // Both API names return the same cached session, wrapped by string
                    // concatenation into {"xmas_session":...}.
                    loadSuccess(mJSMethod, "{\"xmas_session\":\"" + CacheUtil.getInstance().getSession() + "\"}");
                    break;
                case "jqGetActionCode":// 获取当前点击的功能点
                    loadSuccess(mJSMethod, CacheUtil.getInstance().getICH5FromActionCode());
                    break;
                // 此处传递的参数是数组，第一个元素中包含功能点标识、父功能点标识、应用标识、传递的时间
                // 例子:{"apiName":"jqAddActionLog","parameter":"[{\"funCode\":\"11\",\"appCode\":\"fdc--1\",\"fromFunCode\":\"\",\"useTime\":1476436523071}]"}
                case "jqAddActionLog":
                    // This has its own try, so a malformed parameter is only printed and execute
                    // still returns true; no answer is sent either way.
                    try {
                        JSONArray jsonArray = new JSONArray(mJSMethod.getParam());
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String useTime = System.currentTimeMillis() + "";
                        String fromFunCode = "";
                        String funCode = "";
                        String appCode = "";
                        if (jsonObject.has("fromFunCode")) {
                            fromFunCode = jsonObject.getString("fromFunCode");
                        }
                        if (jsonObject.has("funCode")) {
                            funCode = jsonObject.getString("funCode");
                        }
                        if (jsonObject.has("appCode")) {
                            appCode = jsonObject.getString("appCode");
                        }
                        if (jsonObject.has("useTime")) {
                            // getString turns a numeric useTime into text, so the example's
                            // 1476436523071 is stored as "1476436523071". When the key is absent,
                            // the current time is used.
                            useTime = jsonObject.getString("useTime");
                        }

                        ICActionLogUtil.getInstance().addActionLog(new ICActionBean(funCode, fromFunCode, appCode, useTime));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case "jqSaveData":// 存储数据
                    // The array must hold [key, value] as strings. Fewer than two elements or a
                    // non-string element throws, so execute returns false and nothing is saved.
                    if (!TextUtils.isEmpty(mJSMethod.getParam())) {
                        JSONArray jsonArray = new JSONArray(mJSMethod.getParam());
                        String dataKey = (String) jsonArray.get(0);
                        String dataValue = (String) jsonArray.get(1);
                        CacheUtil.getInstance().saveAppData(dataKey, dataValue);
                        loadSuccess(mJSMethod, mContext.getString(R.string.base_toast_save_success));
                    }

                    break;
                case "encrypt":// 加密
                    // The parameter is an array whose first element is an object with "string".
                    // Any parse or encryption error answers with the localized encrypt-failed
                    // message instead of returning false.
                    try {
                        JSONArray jsonArray = new JSONArray(mJSMethod.getParam());
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        loadSuccess(mJSMethod, JQEncrypt.encrypt(jsonObject.getString("string")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadError(mJSMethod, mContext.getString(R.string.base_toast_encrypt_fail));
                    }
                    break;
                case "decrypt":// 解密
                    try {
                        JSONArray jsonArray = new JSONArray(mJSMethod.getParam());
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        loadSuccess(mJSMethod, JQEncrypt.decrypt(jsonObject.getString("string")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadError(mJSMethod, mContext.getString(R.string.base_toast_decrypt_fail));
                    }
                    break;
                case "jqDecrypt":// 解密，结果是 json 时按 json 返回，否则返回字符串
                    try {
                        // Unlike "decrypt", this expects a bare JSON object, not an array.
                        // Decrypted text that parses as a JSON object is returned as an object;
                        // any other text, such as "abc", throws JSONException and is returned as a
                        // plain string.
                        JSONObject jsonObject = new JSONObject(mJSMethod.getParam());
                        String result = JQEncrypt.decrypt(jsonObject.getString("string"));
                        try {
                            JSONObject jsonObjectResult = new JSONObject(result);
                            loadSuccessJsonObject(mJSMethod, jsonObjectResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadSuccess(mJSMethod, result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadError(mJSMethod, mContext.getString(R.string.base_toast_decrypt_fail));
                    }
                    break;
                // 打开语音采集
                case "startVoice":
                    //此处需要判断录音权限
                    if (!PermissionUtil.hasPermission(mContext, PermissionUtil.RECORD_AUDIO)) {
                        PermissionUtil.requestPermission((Activity) mContext, PermissionUtil.RECORD_AUDIO, 1006);
                        loadError(mJSMethod, mContext.getString(R.string.base_dialog_no_record_permission));
                    } else {
                        startTime = System.currentTimeMillis();
                        // Success is reported before recording starts. The random name is kept in
                        // recordFileName so that stopVoice can build the file path.
                        loadSuccess(mJSMethod, "{\"msg\":\"success\"}");
                        recordFileName = FileUtil.getRandomFileName();
                        VoiceManager.getInstance().start(recordFileName);
                    }
                    break;
                // 关闭语音采集
                case "stopVoice":
                    // Integer division truncates to whole seconds, so 2999 ms reports 2. The value
                    // depends on the last write to startTime, which a base64 save between start
                    // and stop also changes.
                    long time = (System.currentTimeMillis() - startTime) / 1000;
                    VoiceManager.getInstance().stop();
                    // Built as a JSON string from the audio directory plus recordFileName. If
                    // startVoice has not run in this plugin instance, the name is null and prints
                    // as "null".
                    loadSuccess(mJSMethod, "{\"filepath\":\"" + FilePathUtil.getInstance().getAudioPath() + recordFileName + "\"," +
                            "\"msg\": \"success\"," +
                            "\"time\": " + time + "}");
                    break;
                // 播放语音
                case "playVoice":
                    // Expects [{"filepath":...}]. A missing file only shows a toast; neither
                    // branch answers the page, and parse errors are printed and swallowed.
                    if (!TextUtils.isEmpty(mJSMethod.getParam())) {
                        JSONObject jsonObject = null;
                        try {
                            JSONArray jsonArray = new JSONArray(mJSMethod.getParam());
                            jsonObject = (JSONObject) jsonArray.get(0);
                            String playFileName = (String) jsonObject.get("filepath");
                            File file = new File(playFileName);
                            if (file.exists()) {
                                VoiceManager.getInstance().startPlay(playFileName);
                            } else {
                                Toast.makeText(mContext, R.string.base_toast_audio_not_find, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // 停止播放语音
                case "stopPlayVoice":
                    // Sends no answer to the page.
                    VoiceManager.getInstance().stopPlay();
                    break;
                // 设置显示title
                case "jqSetBrowserTopBarShow":
                    // A first element of "1" shows the bar and anything else hides it. Inside
                    // ICBrowserActivity the change is applied directly; any other host gets a
                    // local broadcast. Type 0 is the top bar, 1 the close button and 2 the back
                    // button, and both routes use the same numbers.
                    JSONArray jgSetTitleBarShowJsonArray = new JSONArray(mJSMethod.getParam());
                    if (ctx.getActivity() instanceof ICBrowserActivity) {
                        ((ICBrowserActivity) ctx.getActivity())
                                .setBrowserTopBarOrZoom("SET_APPBAR_SHOW", 0, TextUtils
                                        .equals((String) jgSetTitleBarShowJsonArray.get(0), "1"));
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Constants.getAppstoreWebFragmentAction(mContext));
                        intent.putExtra("show", TextUtils.equals((String) jgSetTitleBarShowJsonArray.get(0), "1"));
                        intent.putExtra("type", 0);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                    break;
                // 设置显示title 关闭按钮显示
                case "jqSetBrowserTopBarCloseShow":
                    // Same routing as the top-bar case, with type 1 for the close button.
                    JSONArray jqSetBrownserTitleCloseShowJsonArray = new JSONArray(mJSMethod.getParam());
                    if (ctx.getActivity() instanceof ICBrowserActivity) {
                        ((ICBrowserActivity) ctx.getActivity())
                                .setBrowserTopBarOrZoom("SET_APPBAR_SHOW", 1, TextUtils
                                        .equals((String) jqSetBrownserTitleCloseShowJsonArray.get(0), "1"));
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Constants.getAppstoreWebFragmentAction(mContext));
                        intent.putExtra("type", 1);
                        intent.putExtra("show", TextUtils
                                .equals((String) jqSetBrownserTitleCloseShowJsonArray.get(0), "1"));
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                    break;
                // 设置禁止缩放
                case "jqSetBrowserForbidZoomControls":
                    // Unlike the bar cases, the activity path passes the zoom activity action as
                    // the first argument, and the fragment path broadcasts a different action with
                    // a "forbidZoomControls" extra instead of "type".
                    JSONArray jqSetBrowserForbidZoomControlsJsonArray = new JSONArray(mJSMethod.getParam());
                    if (ctx.getActivity() instanceof ICBrowserActivity) {
                        ((ICBrowserActivity) ctx.getActivity())
                                .setBrowserTopBarOrZoom(Constants.getZoomWebActivityAction(mContext), 0, TextUtils
                                        .equals((String) jqSetBrowserForbidZoomControlsJsonArray.get(0), "1"));
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Constants.getZoomWebFragmentAction(mContext));
                        intent.putExtra("forbidZoomControls", TextUtils
                                .equals((String) jqSetBrowserForbidZoomControlsJsonArray.get(0), "1"));
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                    break;
                case "jqSetBrowserTopBarBackShow":
                    // Same routing as the top-bar case, with type 2 for the back button.
                    JSONArray jqSetBrowserTopBarBackShowJsonArray = new JSONArray(mJSMethod.getParam());
                    if (ctx.getActivity() instanceof ICBrowserActivity) {
                        ((ICBrowserActivity) ctx.getActivity())
                                .setBrowserTopBarOrZoom("SET_APPBAR_SHOW", 2, TextUtils
                                        .equals((String) jqSetBrowserTopBarBackShowJsonArray.get(0), "1"));
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Constants.getAppstoreWebFragmentAction(mContext));
                        intent.putExtra("type", 2);
                        intent.putExtra("show", TextUtils
                                .equals((String) jqSetBrowserTopBarBackShowJsonArray.get(0), "1"));
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                    break;

                // 获取token
                case "jqGetICToken": {
                    // The cached token is returned as the raw answer text, not wrapped in JSON.
                    loadSuccess(mJSMethod, CacheUtil.getInstance().getToken());
                }
                break;

                // 获取用户信息，包括sessionID、密码、用户名
                case "jqGetUserInfo": {
                    // Builds the answer by string concatenation, including the cached password and
                    // session.
                    String userId = CacheUtil.getInstance().getUserId();
                    String userName = CacheUtil.getInstance().getUserName();
                    loadSuccess(mJSMethod, "{\"passWord\": \"" + CacheUtil.getInstance()
                            .getPwd() + "\",\"userId\": \"" + userId + "\",\"userName\": \"" + userName
                            + "\",\"sessionID\":\"" + CacheUtil.getInstance().getSession() + "\"}");
                }
                break;

                // 获取加密用户信息，包括用户ID、密码、用户名
                case "jqGetEncryptUserInfo": {
                    String userId = CacheUtil.getInstance().getUserId();
                    String userName = CacheUtil.getInstance().getUserName();
                    // Same user fields as jqGetUserInfo, but the password goes through
                    // JQEncrypt.encrypt and no session is included.
                    loadSuccess(mJSMethod, "{\"passWord\": \"" + JQEncrypt.encrypt(CacheUtil.getInstance().getPwd())
                            + "\",\"userId\": \"" + userId + "\",\"userName\": \"" + userName + "\"}");
                }
                break;


                // 获取用户详细信息，包括sessionID、token、用户详情
                case "jqGetUserDetailInfo":
                    // The cached "ic_user_detail_info" must parse as a JSON object. Otherwise the
                    // JSONObject constructor throws, execute returns false and no answer is sent.
                    JSONObject userDetail = new JSONObject();
                    userDetail.put("xmas-session", CacheUtil.getInstance().getSession());
                    userDetail.put("ic-token", CacheUtil.getInstance().getToken());
                    userDetail.put("data", new JSONObject(CacheUtil.getInstance()
                            .getAppData("ic_user_detail_info")));
                    loadSuccess(mJSMethod, userDetail.toString());
                    break;

                // 获取用户信息接口，平台给第三方提供的 type=1
                case "getUserInfo":
                    // "loginName" and "userName" both come from getUserName, "imei" comes from the
                    // cached device ID, and "os" is always "android".
                    JSONObject userInfo = new JSONObject();
                    userInfo.put("userId", CacheUtil.getInstance().getUserId());
                    userInfo.put("loginName", CacheUtil.getInstance().getUserName());
                    userInfo.put("userName", CacheUtil.getInstance().getUserName());
                    userInfo.put("name", CacheUtil.getInstance().getChineseName());
                    userInfo.put("passWord", CacheUtil.getInstance().getPwd());
                    userInfo.put("imei", CacheUtil.getInstance().getDeviceID());
                    userInfo.put("os", "android");
                    loadSuccess(mJSMethod, userInfo.toString());
                    break;

                case "call":// 拨打电话（直接跳转至电话用户界面）

                    // Needs the phone permission, requested under code 1005. On denial, the page
                    // gets the save-failed text. ACTION_CALL dials the first array element
                    // directly, without a confirmation screen.
                    if (!PermissionUtil.hasPermission(mContext, PermissionUtil.PHONE)) {
                        PermissionUtil.requestPermission((Activity) mContext, PermissionUtil.PHONE, 1005);
                        loadError(mJSMethod, ctx.getActivity().getString(R.string.base_toast_save_fail));
                    } else {
                        String phoneStr = (String) new JSONArray(mJSMethod.getParam()).get(0);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phoneStr));
                        mContext.startActivity(intent);
                    }
                    break;

                //调用系统相片相册或相机
                case "pickImage":
                    // The call is stored for onActivityResult, and isOriginal is reset to "no" on
                    // every pickImage. As a result, the array form always returns compressed
                    // images, and only the object form can ask for "yes".
                    this.mJSMethod = mJSMethod;
                    String jsType = "";
                    String jsIsCamera = "";
                    isOriginal = "no";
                    // There are two parameter shapes. The array form is ["camera", "photoName"],
                    // where the second element becomes the photo's file name. The object form is
                    // {"type":..., "isOriginal":...}, which never sets a file name.
                    if (mJSMethod.getParam().startsWith("[")) {
                        JSONArray resultArray = new JSONArray(mJSMethod.getParam());
                        jsType = (String) resultArray.get(0);
                        if (resultArray.length() > 1) {
                            jsIsCamera = (String) resultArray.get(1);
                        }

                    } else {
                        JSONObject resultObject = new JSONObject(mJSMethod.getParam());
                        if (resultObject.has("type")) {
                            jsType = resultObject.getString("type");
                        }
                        if (resultObject.has("isOriginal")) {
                            isOriginal = resultObject.getString("isOriginal");
                        }
                    }

                    // Only "camera" opens the camera; any other type, including an empty one,
                    // opens the single-image album picker.
                    if (TextUtils.equals(jsType, "camera")) {
                        gotoCamera(jsIsCamera);
                    } else {
                        gotoChoiceImage(false);

                    }
                    break;
                //调用系统摄像头
                case "camera":
                    // isOriginal is not reset here, so a camera call inherits the setting from the
                    // last pickImage in this plugin instance.
                    this.mJSMethod = mJSMethod;
                    gotoCamera("");
                    break;
                case "jqOpenFingerprint": {//使用这个指纹功能的用户，必须使用图案锁
                    // Below Android M nothing happens and no answer is sent. On newer versions,
                    // the answer arrives through onConfirmed, which receives this call back as the
                    // dialog's extra.
                    this.mJSMethod = mJSMethod;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mFingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
                        //开始启动指纹认证
                        tryUseFingerprint();
                    }
                }
                break;
                case "jqHasFingerprint":
                    // The answer is the string "true" or "false", and it is always "false" below
                    // Android M.
                    boolean hasFingerprint = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mFingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
                        hasFingerprint = ICBaseDataUtil.hasFingerprint(mContext);
                    }
                    loadSuccess(mJSMethod, hasFingerprint + "");
                    break;
                case "jqOpenContactDetail": {
                    //此方法没有回调方法，直接跳转
                    JSONObject jsonObject = new JSONObject(mJSMethod.getParam());
                    Intent intent = new Intent();
                    intent.setAction(mContext.getPackageName() + ".action.CONTACTS_DETAIL_ACTION");
                    if (jsonObject.has("userId")) {
                        intent.putExtra("userid", jsonObject.getString("userId"));
                    }
                    if (jsonObject.has("userCode")) {
                        intent.putExtra("userCode", jsonObject.getString("userCode"));
                    }
                    mContext.startActivity(intent);
                }
                break;
                // Accepted and ignored: no answer is sent and execute returns true.
                case "jqOpenChat":
                    break;
                // 设置browser高度
                case "jqSetWebHeight": {
                    // The height from the page is multiplied by the WebView's current scale and
                    // rounded down, then 1 is added. For example, height 300 at scale 2.0 gives
                    // 601 pixels. A missing "height" throws and execute returns false.
                    JSONObject jsonObject = new JSONObject(mJSMethod.getParam());
                    int height = jsonObject.getInt("height");
                    ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
                    layoutParams.height = (int) (height * mWebView.getScale()) + 1;
                    mWebView.setLayoutParams(layoutParams);
                }
                break;
                // 申请原始 format JSON{title:"xxx",content:"xxx",canCleBtnText:"取消",sureBtnText:"确定"}(success ":"1"或"0")
                case "jqAlertView": {
                    // All four keys are required; a missing one throws before the dialog is built.
                    // The answer comes later, from whichever button the user taps.
                    JSONObject jsonObject = new JSONObject(mJSMethod.getParam());
                    showJqAlertViewDialog(mJSMethod, jsonObject.getString("title"), jsonObject.getString("content"), jsonObject
                            .getString("canCleBtnText"), jsonObject.getString("sureBtnText"));
                }
                break;
                case "jqSetNavBar": {
                    // The raw parameter is handed to the browser activity unparsed. In any other
                    // host the four nav-bar calls do nothing and send no answer.
                    if (ctx.getActivity() instanceof ICBrowserActivity) {
                        ((ICBrowserActivity) ctx.getActivity()).setNavBar(mJSMethod.getParam());
                    }
                }
                break;
                case "jqSetNavBarMenus": {
                    if (ctx.getActivity() instanceof ICBrowserActivity) {
                        ((ICBrowserActivity) ctx.getActivity()).setNavBarMenus(mJSMethod.getParam());
                    }
                }
                break;
                case "jqSetNavBarTitle": {
                    if (ctx.getActivity() instanceof ICBrowserActivity) {
                        ((ICBrowserActivity) ctx.getActivity()).setNavBarTitle(mJSMethod.getParam());
                    }
                }
                break;
                case "jqSetNavSearchContent": {
                    if (ctx.getActivity() instanceof ICBrowserActivity) {
                        ((ICBrowserActivity) ctx.getActivity()).setNavSearchContent(mJSMethod.getParam());
                    }
                }
                break;

                case "jqOpenPage": {
                    // Every key is optional and defaults to "" or false. Type "4" opens an online
                    // light app through EMMBrowserUtil; any other type builds a web view intent
                    // from the app store controller and opens nothing when that controller is
                    // null.
                    JSONObject jsonObject = new JSONObject(mJSMethod.getParam());
                    String desUrl = "";
                    if (jsonObject.has("url")) {
                        desUrl = jsonObject.getString("url");
                    }
                    String title = "";
                    if (jsonObject.has("title")) {
                        title = jsonObject.getString("title");
                    }
                    String appType = "";
                    if (jsonObject.has("type")) {
                        appType = jsonObject.getString("type");
                    }
                    //单页面通过 url 方式展示的时候 topnavbar 的显示方式
                    String topNavBarStyle = "";
                    if (jsonObject.has("topNavBarStyle")) {
                        topNavBarStyle = jsonObject.getString("topNavBarStyle");
                    }
                    String interfaceAppCode = "";
                    if (jsonObject.has("appCode")) {
                        interfaceAppCode = jsonObject.getString("appCode");
                    }
                    //强制显示 topnavbar
                    boolean forceShowTopNav = false;
                    if (jsonObject.has("forceShowTopNav")) {
                        forceShowTopNav = jsonObject.getBoolean("forceShowTopNav");
                    }
                    //表示是否仅仅改变 h5 的textZoom 来控制文字的大小
                    boolean isH5TextZoom = false;
                    if (jsonObject.has("h5TextZoom")) {
                        isH5TextZoom = jsonObject.getBoolean("h5TextZoom");
                    }
                    //在 jqOpenPage 接口中可以由外部传进来触发返回时候触发的 js 方法名，并且String类型赋值到backRefreshJsName变量
                    String backJsName = "";
                    if (jsonObject.has("backRefreshJsName")) {
                        backJsName = jsonObject.getString("backRefreshJsName");
                    }
                    if (TextUtils.equals(appType, "4")) {
                        if (TextUtils.isEmpty(backJsName)) {
                            // Without a "backRefreshJsName", the light app opens normally. With
                            // one, the overload that takes 5000 is used, and the whole original
                            // JSON is passed on in both cases.
                            EMMBrowserUtil.openOnlineLightApp(mContext, interfaceAppCode, title, desUrl, topNavBarStyle, isH5TextZoom, jsonObject.toString());
                        } else {
                            EMMBrowserUtil
                                    .openOnlineLightApp(mContext, interfaceAppCode, title, desUrl, topNavBarStyle, isH5TextZoom, jsonObject
                                            .toString(), 5000);
                        }
                    } else {
                        if (ICContext.getInstance().getAppStoreController() != null) {
                            // 由应用中心提供打开包含有 JqWebView 页面的 Intent
                            Intent intentWebView = ICContext.getInstance()
                                    .getAppStoreController()
                                    .getWebViewPluginIntent(mContext, desUrl, interfaceAppCode, title, "2", topNavBarStyle, "", isH5TextZoom);
                            // forceShowTopNav reaches only this non-light-app path; the light-app
                            // branch above ignores it.
                            intentWebView.putExtra("OA_FORCE_SHOW_TITLE", forceShowTopNav);
                            if (TextUtils.isEmpty(backJsName)) {
                                mContext.startActivity(intentWebView);
                            } else {
                                intentWebView.putExtra("backRefreshJsName", backJsName);
                                ((Activity) mContext).startActivityForResult(intentWebView, 5000);
                            }
                        }
                    }
                }
                break;
                //参数 1：desUrl（必须）
                //参数 2：title
                //参数 3：appCode
                //参数 4：type，为 4 时打开在线轻应用
                case "openpage": {
                    // The arguments are positional: [url, title, appCode, type]. Missing trailing
                    // elements default to "", and an empty URL does nothing. Type "4" opens an
                    // online light app; anything else uses the app store controller, when one
                    // exists.
                    JSONArray openPageJsonArray = new JSONArray(mJSMethod.getParam());
                    String desUrl = openPageJsonArray.get(0).toString();
                    String type = "";
                    if (!TextUtils.isEmpty(desUrl)) {
                        if (openPageJsonArray.length() > 3) {
                            type = openPageJsonArray.getString(3);
                        }
                        String title = "";
                        if (openPageJsonArray.length() > 1) {
                            title = openPageJsonArray.getString(1);
                        }
                        String appCode = "";
                        if (openPageJsonArray.length() > 2) {
                            appCode = openPageJsonArray.getString(2);
                        }
                        if (TextUtils.equals(type, "4")) {
                            EMMBrowserUtil.openOnlineLightApp(mContext, appCode, title, desUrl, "");
                        } else {
                            if (ICContext.getInstance().getAppStoreController() != null) {
                                Intent webViewPluginIntent = ICContext.getInstance()
                                        .getAppStoreController()
                                        .getWebViewPluginIntent(mContext, desUrl, appCode, title, "2", "", "");
                                mContext.startActivity(webViewPluginIntent);
                            }
                        }
                    }
                }
                break;
                case "jqGetCloudDiskToken": {
                    String userName = CacheUtil.getInstance().getUserName();
                    String session = CacheUtil.getInstance().getSession();
                    // The token is the MD5 of the user name, the configured cloud disk key and the
                    // session, joined by underscores. For example, user "u", key "k" and session
                    // "s" hash the text "u_k_s". The answer also returns the session and user
                    // name.
                    String token = MD5Util.MD5(userName + "_" + InitConfig.getInstance().appColudDiskKey + "_" + session);
                    loadSuccess(mJSMethod, "{\"token\":\"" + token + "\"," + "\"sessionID\":\"" + session + "\"" + ",\"userName\":\""
                            + userName + "\"}");
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 获得设备信息
     *
     * @return
     */
    private String getDeviceInfo() {
        // Returns "" if any step throws, so the page can get an empty success answer. "uuid" is
        // the system ANDROID_ID, while "deviceId" is the app's cached device ID.
        String jsonStr = "";
        try {
            JSONObject jsonObject = new JSONObject();
            String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            jsonObject.put("uuid", id);
            jsonObject.put("deviceId", CacheUtil.getInstance().getDeviceID());
            jsonObject.put("IP", NetWorkUtil.getLocatIpAddress(mContext));
            jsonObject.put("version", Build.VERSION.RELEASE);
            jsonObject.put("platform", getPlatform());
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("manufacturer", Build.MANUFACTURER);
            jsonStr = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonStr;
    }


    /**
     * This is an exact, case-sensitive comparison, so only a manufacturer string of exactly
     * "Amazon" counts.
     */
    public boolean isAmazonDevice() {
        if (Build.MANUFACTURER.equals(AMAZON_DEVICE)) {
            return true;
        }
        return false;
    }

    /**
     * Used only for the "platform" field of getDeviceInfo.
     */
    public String getPlatform() {
        if (isAmazonDevice()) {
            return AMAZON_PLATFORM;
        }
        return ANDROID_PLATFORM;
    }

    /**
     * 选择图片
     *
     * @param isFinish 是否多选
     */
    private void gotoChoiceImage(boolean isFinish) {
        // Opens the picker without its own camera tile under request code 5. isFinish true allows
        // up to 9 images in multi-select mode; false allows one image and returns on the first
        // tap, and pickImage always passes false.
        Intent intnet = new Intent(mContext, MultiImageSelectorActivity.class);
        intnet.putExtra("show_camera", false);
        //表示是否需要对图片进行压缩，默认是 true 进行压缩，false 不进行压缩
        intnet.putExtra("EXTRA_UNCOMPRESS_IMAGE", true);
        if (isFinish) {
            // 最多选择照片数量
            intnet.putExtra("max_select_count", 9);
            // 多选模式
            intnet.putExtra("select_count_mode", 1);
        } else {
            // 最多选择照片数量
            intnet.putExtra("max_select_count", 1);
            // 单选模式，点击后立即返回
            intnet.putExtra("select_count_mode", 0);
        }
        ctx.startActivityForResult(EMMDataPlugin.this, intnet, 5);

    }

    /**
     * 调用相机拍照
     *
     * @param jsIsCamera 照片文件名，为空时使用当前时间
     */
    private void gotoCamera(String jsIsCamera) {
        // A missing camera permission is requested under code 1001, and the page is failed at once
        // with the save-failed text.
        if (!PermissionUtil.hasPermission(mContext, PermissionUtil.CAMERA)) {
            PermissionUtil.requestPermission((Activity) mContext, PermissionUtil.CAMERA, 1001);
            loadError(mJSMethod, ctx.getActivity().getString(R.string.base_toast_save_fail));
        } else {
            // 指定调用相机拍照后照片的储存路径
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The default name is the epoch time in milliseconds plus ".jpg". A page-supplied name
            // replaces it only when it is non-empty and stays inside the temp directory. For
            // example, "photo1" becomes "photo1.jpg", but "../x" falls back to the timestamp.
            String fileName = System.currentTimeMillis() + ".jpg";
            String imageTempPath = FileUtil.getImageTempPath();
            if (!TextUtils.isEmpty(jsIsCamera) && isInsideFolder(imageTempPath, imageTempPath + jsIsCamera + ".jpg")) {
                fileName = jsIsCamera + ".jpg";
            }
            File file = new File(imageTempPath + fileName);
            Uri uri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The camera writes to EXTRA_OUTPUT and returns no path in its result, so the path is
            // cached here and read back in onActivityResult case 6.
            CacheUtil.getInstance().setCameraPhotoPath(file.getAbsolutePath());
            ctx.startActivityForResult(EMMDataPlugin.this, intent, 6);
            //  避免从相册/相机返回的时候校验是否锁定,如果是按下home键，依然会进图案锁
            ConfigUtil.getInst().isUncheckPin = true;
        }
    }


    /**
     * 处理相册相机、扫一扫、日历的返回结果。目前暂时是不进行裁剪
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not consulted. Each case decides from whether data is present or, for the
        // camera, from the cached photo path.
        switch (requestCode) {
            //  从相册获取到返回值
            case 5:
                // Album result: only the first selected path is used, because the loop runs once
                // for index 0. The answer is [imageData, path], and mJSMethod is cleared
                // afterwards so a repeated result cannot answer the same call twice.
                if (data != null) {
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    if (list != null && list.size() > 0) {
                        JSONArray jsonArray = new JSONArray();

                        for (int i = 0; i < 1; i++) {
                            try {
                                // "yes" sends the file's raw base64 and anything else sends
                                // BitmapUtil.compressImage's output. If either throws, nothing is
                                // added and the answer is an empty array.
                                if (TextUtils.equals(isOriginal, "yes")) {
                                    jsonArray.put(FileUtil.getFileBase64(list.get(i)));
                                } else {
                                    jsonArray.put(BitmapUtil.compressImage(list.get(i)));
                                }
                                // The path follows the image data, so index 0 is the data and
                                // index 1 is the path.
                                jsonArray.put(list.get(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        loadSuccess(mJSMethod, jsonArray.toString());
                        mJSMethod = null;
                    }
                }
                break;
            // 照相的时候的返回值
            case 6:
                try {
                    JSONArray jsonArray = new JSONArray();
                    // Reads back the path that gotoCamera cached. If the photo file is missing or
                    // unreadable, the exception is printed and the page gets no answer.
                    String fileName = CacheUtil.getInstance().getCameraPhotoPath();
                    if (TextUtils.equals(isOriginal, "yes")) {
                        jsonArray.put(FileUtil.getFileBase64(fileName));
                    } else {
                        jsonArray.put(BitmapUtil.compressImage(fileName));
                    }
                    jsonArray.put(fileName);
                    loadSuccess(mJSMethod, jsonArray.toString());
                    mJSMethod = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case SCANNCER_REQUEST_CODE: {
                // Both the intent and a stored call are needed, so a scanner closed without a
                // result sends nothing. mJSMethod is not cleared here, unlike in the album and
                // camera cases.
                if (data != null && mJSMethod != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("qrcodeInfo", data.getStringExtra("result"));
                        loadSuccess(mJSMethod, jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case CHOICE_CALENDAR_REQUEST_CODE: {
                if (data != null && mJSMethod != null) {
                    try {
                        String result = "";
                        // A result without "SELECT_DATE" still answers, with {"date":""}.
                        if (data != null && data.hasExtra("SELECT_DATE")) {
                            result = data.getStringExtra("SELECT_DATE");
                        }
                        String resultStr = "{\"date\":\"" + result + "\"}";
                        loadSuccess(mJSMethod, resultStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            default:
                break;
        }
    }


    /**
     * 确认弹窗，取消返回 msg 为 0，确定返回 msg 为 1
     */
    protected void showJqAlertViewDialog(final EMMJSMethod mJSMethod, String title, String content, String negativeText, String positiveText) {
        // The dialog cannot be cancelled by back press or an outside touch, so only the two
        // buttons close it and each one sends exactly one answer. The call comes from the final
        // parameter rather than the field, so a newer call cannot take over this answer.
        try {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setTitle(title);
            builder.setCanceledOnTounchOutside(false);
            builder.setCanceled(false);
            builder.setLayoutId(R.layout.custom_wrap_content_dialog);
            builder.setMessage(content);
            // 构造提示弹窗
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadSuccess(mJSMethod, "{\"msg\":\"0\"}");
                    dialog.dismiss();
                }

            });
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadSuccess(mJSMethod, "{\"msg\":\"1\"}");
                    dialog.dismiss();
                }
            }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only codes 1000, 1001, 1, 1005 and 1006 are handled. For four of them, a grant does nothing
     * and a denial shows a missing-permission dialog; only the fingerprint code acts on a grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1000:
                // Grant requires the first two results to be granted; anything else shows the
                // storage-permission dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    PermissionUtil
                            .showMissingPermissionDialog((Activity) mContext, mContext.getString(R.string.base_dialog_permission_write_text), true, false);
                }
                break;
            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    PermissionUtil
                            .showMissingPermissionDialog((Activity) mContext, mContext.getString(R.string.base_dialog_permission_camera_text), true, false);
                }
                break;
            // On a grant, the fingerprint dialog opens if fingerprint data is cached, and
            // otherwise a toast asks the user to enable it. A denial or an empty result does
            // nothing.
            case PERMISSION_REQ_CODE_FP:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        if (!TextUtils.isEmpty(CacheUtil.getInstance().getFingerprintData())) {
                            FingerprintDialog.build(false, mJSMethod, this).show(((FragmentActivity) mContext)
                                    .getSupportFragmentManager(), "dialog_fp");
                        } else {
                            Toast.makeText(mContext, R.string.base_toast_open_fingerprint, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case 1005: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    PermissionUtil
                            .showMissingPermissionDialog((Activity) mContext, mContext.getString(R.string.base_dialog_permission_phone_text), true, false);
                }

            }
            break;
            case 1006: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    PermissionUtil
                            .showMissingPermissionDialog((Activity) mContext, mContext.getString(R.string.base_dialog_permission_record_audio_text), true, false);
                }

            }
            break;
        }
    }

    // 尝试唤醒指纹
    private boolean tryUseFingerprint() {
        // The fingerprint dialog is offered only when LockCache reports lock type "3". Missing
        // hardware or no enrolled fingerprints ends silently with no answer to the page. The
        // result is true when the dialog is shown or the permission is requested, and execute
        // ignores it.
        boolean use = false;
        try {
            String resultString = LockCache.getLockPwdType(mContext);
            if ("3".equals(resultString)) {

                if (PermissionUtil.hasPermission(mContext, Manifest.permission.USE_FINGERPRINT)) {
                    if (!mFingerprintManager.isHardwareDetected()) {
                        // 指纹硬件不可用
                    } else if (!mFingerprintManager.hasEnrolledFingerprints()) {
                        // 尚未录入指纹
                    } else {
                        if (TextUtils.isEmpty(CacheUtil.getInstance().getFingerprintData())) {
                            Toast.makeText(mContext, R.string.base_toast_open_fingerprint, Toast.LENGTH_SHORT).show();
                        } else {
                            // The stored call is passed to the dialog as its extra, and
                            // onConfirmed casts it back to answer the page.
                            FingerprintDialog.build(false, mJSMethod, this).show(((FragmentActivity) mContext)
                                    .getSupportFragmentManager(), "dialog_fp");
                            use = true;
                        }
                    }
                } else {
                    //申请指纹权限
                    PermissionUtil.requestPermission((Activity) mContext, new String[]{Manifest.permission.USE_FINGERPRINT},
                            PERMISSION_REQ_CODE_FP);
                    // True here means only that the request was started; the dialog itself opens
                    // later, in the PERMISSION_REQ_CODE_FP case of onRequestPermissionsResult.
                    use = true;
                }
            } else {
                Toast.makeText(mContext, R.string.base_toast_open_fingerprint, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return use;
    }

    @Override
    public void onConfirmed(boolean withFingerprint, byte[] token, Object extra) {
        // Answers "true" to the call carried as the extra; with a null extra, nothing is sent. The
        // withFingerprint and token arguments are not used.
        if (extra != null) {
            loadSuccess((EMMJSMethod) extra, "true");
        }
    }

    /**
     * Cancelling the fingerprint dialog sends nothing, so the page's call stays unanswered.
     */
    @Override
    public void onCanceled(boolean withFingerprint, Object extra) {


    }

    /**
     * 检查调用方是否被允许执行指定的操作，不允许时弹出提示框。
     */
    public boolean checkAppOps(Context context, String permStr, String permNote) {
        // Despite its name, needShow is what the method returns, and it means the operation is
        // allowed. It starts true and becomes false only when the check gives a mode other than
        // MODE_ALLOWED, in which case the dialog is shown. Below KitKat, no check is made and the
        // result is true.
        boolean needShow = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode = AppOpsManager.MODE_ALLOWED;
            try {
                AppOpsManager appOpsMgr = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
                // The service comes from mContext, while the package name comes from the context
                // argument. Outside an incoming Binder call, getCallingUid returns this process's
                // own UID. If the check throws, mode stays MODE_ALLOWED and the result is true.
                mode = appOpsMgr.checkOpNoThrow(permStr, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception ignore) {
            }
            if (mode != AppOpsManager.MODE_ALLOWED) {
                needShow = false;
                showMissingPermissionDialog(permNote);
            }


        }
        return needShow;
    }


    protected void showMissingPermissionDialog(String missPermission) {
        // While a dialog from this method is showing, further calls are ignored, so only the first
        // message is displayed.
        if (customBuilder == null) {
            customBuilder = new CustomDialog.Builder(mContext);
            customBuilder.setTitle(R.string.base_dialog_warnning);
            customBuilder.setCanceledOnTounchOutside(false);
            customBuilder.setCanceled(false);
            customBuilder.setLayoutId(R.layout.custom_wrap_content_dialog);
            // An empty note shows the generic message; otherwise the localized suffix is appended
            // to the caller's text.
            if (TextUtils.isEmpty(missPermission)) {
                customBuilder.setMessage(R.string.base_dialog_notifyMsg);
            } else {
                missPermission += mContext.getString(R.string.base_dialog_notifyMsg2);
                customBuilder.setMessage(missPermission);
            }

            customBuilder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Clearing the builder here reopens the guard, so the next call can show a new
                    // dialog.
                    customBuilder = null;
                }
            }).create().show();
        }
    }

    /**
     * 下载文件
     *
     * @param url
     */
    private void downloadFile(String url, final String fileName) {
        // Without a connection, only a toast is shown. Otherwise the request is sent with a
        // progress dialog, which both callbacks cancel on the UI thread before reporting.
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            //添加等待动画
            NetWork.getInstance().sendDownloadRequest(true, new OkhttDownloadRequest(url, null, null), new NetWorkCallback() {

                // int code, InputStream inputStream, long contentLength, HttpConnector httpUrlConnection, String filename
                @Override
                public void success(String jsonDataStr, Response response, final Object... object) {

                    try {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                // The callback passes its values positionally, following the
                                // signature noted above: object[0] is the HTTP code, [1] the
                                // stream, [2] the content length and [4] the server file name.
                                int code = (int) object[0];
                                if (code == 200) {
                                    String fileDir = FileUtil.getFilePath(mContext);
                                    String loadFileName = fileName;
                                    if (TextUtils.isEmpty(loadFileName)) {
                                        // The server file name is used only when the caller gave
                                        // an empty name; jqLaunchApp, the only caller here, always
                                        // supplies one.
                                        loadFileName = (String) object[4];
                                    }
                                    // The stream is written into the app's file directory under
                                    // the chosen name by JqXmasDownloadHelper.
                                    JqXmasDownloadHelper.download(mContext, (InputStream) object[1], (long) object[2], new File(fileDir, loadFileName));
                                } else {
                                    // For a non-200 code, the response body is shown as a toast,
                                    // or the generic download-failed text if the body is empty.
                                    String filePath = jsonDataStr;
                                    if (TextUtils.isEmpty(jsonDataStr)) {
                                        filePath = mContext.getString(R.string.base_label_download_fail);
                                    }
                                    Toast.makeText(mContext, filePath, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(int errorCode, String msg, Object... param) {
                    // Both the error code and the message are dropped; the user sees only the
                    // generic download-failed toast.
                    try {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                Toast.makeText(mContext, mContext.getString(R.string.base_label_download_fail), Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, true);
        } else {

            // No request is sent and jqLaunchApp's caller gets no answer either way.
            Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }

    }


}
