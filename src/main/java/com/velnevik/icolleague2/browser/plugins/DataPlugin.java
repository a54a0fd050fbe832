/*
 * Bridges a Cordova web page to native features: cached user and session data, encryption,
 * key/value storage, action logging, file saving, picture viewing, audio recording and playback,
 * and browser chrome settings. execute() dispatches on the action name, parses args as a JSON
 * array, and answers through the CallbackContext. Most actions reply synchronously, but file
 * saving runs on a worker thread and replies later on the UI thread. startVoice and stopVoice
 * share the startTime and recordFileName fields, so a stop must follow the matching start. The
 * microphone check and its warning dialog share the customBuilder field.
 */
package com.velnevik.icolleague2.browser.plugins;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague.portal.VoiceManager;
import com.velnevik.icolleague2.actionlog.bean.ICActionBean;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.LookPicActivity;
import com.velnevik.icolleague2.browser.R;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.view.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于 h5 与 native 进行交互
 */
@SuppressWarnings({"ThrowableResultOfMethodCallIgnored", "EmptyCatchBlock"})
public class DataPlugin extends CordovaPlugin {

    private long startTime = 0;//录音开始时间
    private String recordFileName;//录音后保存的文件名

    // Returns false only when startVoice is refused the microphone; unknown actions, early
    // successes and every caught exception return true. Any exception inside a case is swallowed
    // by the outer catch, so that case may never call the callback.
    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        Intent intent = new Intent();
        try {
            String name = "";
            String username = "";
            String password = "";
            switch (action) {
                // No callback is sent here, whether logging succeeds or fails.
                case "jqAddActionLog":  //调用ICActionLogUtil类中的addActionLog方法添加活动日志信息。
                    try {
                        JSONArray jsonArray = new JSONArray(args);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String currentTime = System.currentTimeMillis() + "";

                        // Each missing field gets a default, so [{"appCode":"a"}] logs funCode "",
                        // fromFunCode "" and the current epoch milliseconds as useTime.
                        String useTime = jsonObject.has("useTime") ? jsonObject.getString("useTime") : currentTime;
                        String appCode = jsonObject.has("appCode") ? jsonObject.getString("appCode") : "";
                        String funCode = jsonObject.has("funCode") ? jsonObject.getString("funCode") : "";
                        String fromFunCode = jsonObject.has("fromFunCode") ? jsonObject.getString("fromFunCode") : "";
                        ICActionBean icActionBean = new ICActionBean(funCode, fromFunCode, appCode, useTime);

                        ICActionLogUtil.getInstance().addActionLog(icActionBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Returns at once; the reply comes later from the worker thread started by
                // saveFile.
                case "jqWriteContentToFile":    //写文件
                    saveFile(args, callbackContext);
                    break;
                case "jqWriteLog":  //H5写日志
                    // Writes the raw args text unparsed and sends no callback.
                    LogUtil.getInstance().infoLog("\n\nh5 content = " + args + "\n\n");
                    break;
                case "jqGetActionCode"://获取活动日志的activeCode
                    callbackContext.success(CacheUtil.getInstance().getICH5FromActionCode());
                    break;
                case "viewPicture":
                case "jqViewPicture":
                    //查看大图
                    JSONArray jsonArray = new JSONArray(args);
                    // Expects
                    // [{"position":n,"pictures":[{"url":..,"thumUrl":..,"isNetResource":..}]}]. A
                    // missing url or thumUrl throws, the outer catch swallows it, and no viewer
                    // opens.
                    JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                    int position = jsonObject.getInt("position");
                    JSONArray pictures = jsonObject.getJSONArray("pictures");
                    int length = pictures.length();
                    ArrayList<BasePhotoBean> landList = new ArrayList<BasePhotoBean>();
                    BasePhotoBean basePhotoBean;
                    for (int i = 0; i < length; i++) {
                        basePhotoBean = new BasePhotoBean();
                        basePhotoBean.url = ((JSONObject) pictures.get(i)).getString("url");
                        basePhotoBean.thumUrl = ((JSONObject) pictures.get(i)).getString("thumUrl");
                        if (((JSONObject) pictures.get(i)).has("isNetResource")) {
                            basePhotoBean.isNetResource = ((JSONObject) pictures.get(i)).getBoolean("isNetResource");
                        } else {
                            // Without the flag, a url is treated as a network resource only if it
                            // starts with "http", which also covers "https"; a local path such as
                            // "/sdcard/a.png" gives false.
                            basePhotoBean.isNetResource = basePhotoBean.url.startsWith("http");
                        }
                        landList.add(basePhotoBean);
                    }
                    // position is passed through unchecked against the list size.
                    LookPicActivity.luanch(cordova.getActivity(), landList, position, true);
                    break;
                case "getUserInfo": //获取用户信息
                    name = CacheUtil.getInstance().getUserId();
                    username = CacheUtil.getInstance().getUserName();
                    password = CacheUtil.getInstance().getPwd();
                    // The reply is a JSON string built by concatenation with keys passWord, userId
                    // and userName; name holds the user id here but the user name in the other
                    // cases.
                    callbackContext.success("{\n" +
                            "    \"passWord\": \"" + password + "\",\n" +
                            "    \"userId\": \"" + name + "\",\n" +
                            "    \"userName\": \"" + username + "\"\n" +
                            "}");
                    break;
                // Joins user name and password with "^^^^" before encrypting; the "username" case
                // returns the same join unencrypted.
                case "jqGetEncryptUserInfo": //获取加密用户名用户密码
                    name = CacheUtil.getInstance().getUserName();
                    password = CacheUtil.getInstance().getPwd();
                    callbackContext.success(JQEncrypt.encrypt(name + "^^^^" + password));
                    break;
                // Replies {"xmas-session": session, "data": cached detail object}.
                case "jqGetUserDetailInfo": //获取用户信息
                    JSONObject jb = new JSONObject();
                    String session = CacheUtil.getInstance().getSession();
                    jb.put("xmas-session", session);
                    String userDetailInfo = CacheUtil.getInstance().getAppData("ic_user_detail_info");
                    // If the cached detail text is not valid JSON this throws, the outer catch
                    // swallows it, and no reply is sent.
                    JSONObject dataJsonObject = new JSONObject(userDetailInfo);
                    jb.put("data", dataJsonObject);
                    callbackContext.success(jb.toString());
                    break;
                case "username":
                    name = CacheUtil.getInstance().getUserName();
                    password = CacheUtil.getInstance().getPwd();
                    callbackContext.success(name + "^^^^" + password);
                    break;
                case "terminal":
                    String cloudInfo = CacheUtil.getInstance().getValueByKey("mine_air_station");
                    // Stored values use "####" as a separator and are returned with "^^^^", so
                    // "a####b" becomes "a^^^^b"; the pattern has no regex metacharacters, so
                    // replaceAll acts literally here.
                    callbackContext.success(cloudInfo.replaceAll("####", "^^^^"));
                    break;
                case "getdata":
                    // Expects ["key"]; empty args sends no reply, and a non-string first element
                    // fails the cast and is swallowed.
                    if (!TextUtils.isEmpty(args)) {
                        JSONArray jsonArr = new JSONArray(args);
                        String key = (String) jsonArr.get(0);
                        String saveData = CacheUtil.getInstance().getAppData(key);
                        callbackContext.success(saveData);
                    }
                    break;
                case "jqGetICToken":
                    String token = CacheUtil.getInstance().getToken();
                    callbackContext.success(token);
                    break;
                case "savadata":
                    // Expects ["key","value"] and replies with the localized success text, not the
                    // stored value.
                    if (!TextUtils.isEmpty(args)) {
                        JSONArray jsonArr = new JSONArray(args);
                        String key = (String) jsonArr.get(0);
                        String info = (String) jsonArr.get(1);
                        CacheUtil.getInstance().saveAppData(key, info);
                        callbackContext.success(cordova.getActivity().getString(R.string.base_toast_success));
                    }
                    break;

                // Expects [{"string":..,"type":..}]. Every path that does not reach a success
                // reply falls through to the error reply below with msg set.
                case "decrypt":
                case "encrypt":
                    JSONArray jsonArray1 = new JSONArray(args);
                    String msg = cordova.getActivity().getString(R.string.base_toast_unknow_error);
                    if (jsonArray1.length() > 0) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
                        String string = "";
                        if (jsonObject1 != null) {
                            try {
                                // org.json get() throws on a missing key instead of returning
                                // null, so a missing "string" is caught and leaves "".
                                string = jsonObject1.get("string") != null ? jsonObject1.getString("string") : "";
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String type = "XMAS";
                            try {
                                // A missing "type" likewise throws and keeps the default, so
                                // [{"string":"abc"}] is treated as XMAS.
                                type = jsonObject1.get("type") != null ? jsonObject1.getString("type") : "XMAS";
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only the XMAS type is handled; any other type skips both branches
                            // and gets the unknown-error message.
                            if (TextUtils.equals(type, "XMAS")) {
                                if (TextUtils.equals("decrypt", action)) {
                                    try {
                                        String result = JQEncrypt.decrypt(string);
                                        callbackContext.success(result);
                                        // The early return skips the error reply after the
                                        // if-blocks.
                                        return true;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        msg = cordova.getActivity().getString(R.string.base_toast_decrypt_fail);
                                    }
                                } else if (TextUtils.equals("encrypt", action)) {
                                    try {
                                        String result = JQEncrypt.encrypt(string);
                                        callbackContext.success(result);
                                        return true;
                                    } catch (RuntimeException e) {
                                        e.printStackTrace();
                                        msg = cordova.getActivity().getString(R.string.base_toast_encrypt_fail);
                                    }
                                }
                            }
                        }
                    }
                    // The error payload is {"msg": "<localized text>"}.
                    callbackContext.error("{\"msg\":\"" + msg + "\"}");
                    break;
                case "getSSO":
                    String xmasSession = CacheUtil.getInstance().getSession();
                    callbackContext.success("{\"xmas_session\":\"" + xmasSession + "\"}");
                    break;
                case "startVoice":
                    // When the op is not allowed, a warning dialog is shown and false is returned
                    // with no callback.
                    if (!checkAppOps(cordova.getActivity(), android.app.AppOpsManager.OPSTR_RECORD_AUDIO, cordova.getActivity().getString(R.string.base_dialog_no_record_permission))) {
                        return false;
                    }
                    // Both fields are read by stopVoice, so a stop before any start sees startTime
                    // 0 and a null file name.
                    startTime = System.currentTimeMillis();
                    callbackContext.success("{\"msg\":\"success\"}");
                    recordFileName = FileUtil.getRandomFileName();
                    VoiceManager.getInstance().start(recordFileName);//录音
                    break;
                case "stopVoice":
                    long endTime = System.currentTimeMillis();
                    // Integer division truncates to whole seconds: a start at 1000 ms and a stop
                    // at 4500 ms gives 3.
                    long second = (endTime - startTime) / 1000;
                    VoiceManager.getInstance().stop();
                    callbackContext.success("{\"filepath\":\"" + FilePathUtil.getInstance().getAudioPath() + recordFileName + "\",\"msg\": " + "\"success\"" + ",\"time\": " + second + "}");
                    break;
                case "playVoice":
                    // Expects [{"filepath":..}], the path shape returned by stopVoice.
                    if (!TextUtils.isEmpty(args)) {
                        JSONArray jsonArray2 = new JSONArray(args);
                        JSONObject jsonObject2 = (JSONObject) jsonArray2.get(0);
                        String filePath = (String) jsonObject2.get("filepath");
                        VoiceManager.getInstance().startPlay(filePath);
                    }
                    break;
                case "stopPlayVoice":
                    VoiceManager.getInstance().stopPlay();
                    break;
                case "jqSetBrowserForbidZoomControls"://禁止或开启缩放
                    // Inside a WebActivity the raw action and args are handed over; otherwise a
                    // local broadcast reaches the web fragment.
                    if (cordova instanceof WebActivity) {
                        ((WebActivity) cordova).resetTopStype(action, args);
                    } else {
                        JSONArray jsonArray3 = new JSONArray(args);
                        Intent intent1 = new Intent();
                        intent1.setAction(Constants.getZoomWebFragmentAction(cordova.getActivity()));
                        // Only the exact string "1" forbids zooming; any other value re-enables
                        // it.
                        boolean result = TextUtils.equals((String) jsonArray3.get(0), "1");
                        intent1.putExtra("forbidZoomControls", result);
                        LocalBroadcastManager.getInstance(cordova.getActivity()).sendBroadcast(intent1);
                    }
                    break;
                case "jqSetBrowserTopBarShow"://显示或隐藏状态栏
                    if (cordova instanceof WebActivity) {
                        ((WebActivity) cordova).resetTopStype(action, args);
                    } else {
                        JSONArray jsonArray3 = new JSONArray(args);
                        Intent intent2 = new Intent();
                        intent2.setAction(Constants.getAppstoreWebFragmentAction(cordova.getActivity()));
                        intent2.putExtra("show", TextUtils.equals((String) jsonArray3.get(0), "1"));
                        // Top-bar and close-button requests share one broadcast action and are
                        // told apart by "type": 0 for the status bar, 1 for the close button.
                        intent2.putExtra("type", 0);//显示或隐藏状态栏
                        LocalBroadcastManager.getInstance(cordova.getActivity()).sendBroadcast(intent2);
                    }
                    break;
                case "jqSetBrowserTopBarCloseShow"://显示或隐藏关闭按钮
                    if (cordova instanceof WebActivity) {
                        ((WebActivity) cordova).resetTopStype(action, args);
                    } else {
                        JSONArray jsonArray4 = new JSONArray(args);
                        Intent intent3 = new Intent();
                        intent3.setAction(Constants.getAppstoreWebFragmentAction(cordova.getActivity()));
                        intent3.putExtra("type", 1);//显示或隐藏关闭按钮
                        intent3.putExtra("show", TextUtils.equals((String) jsonArray4.get(0), "1"));
                        LocalBroadcastManager.getInstance(cordova.getActivity()).sendBroadcast(intent3);
                    }
                    break;
                case "jqSetNavBar":
                case "jqSetNavBarMenus":
                case "jqSetNavBarTitle":
                case "jqSetNavSearchContent":
                    // These actions have effect only inside a WebActivity; elsewhere they are
                    // ignored but still return true.
                    if (cordova instanceof WebActivity) {
                        ((WebActivity) cordova).resetTopStype(action, args);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    // Parses [{"isImage":..,"fileName":..,"content":..}] on a new thread, picks the camera folder
    // for images and the file folder otherwise, and writes only if the target stays inside that
    // folder. Images are written by base64-decoding content; anything else is written as text. The
    // outcome always reaches saveResult.
    private void saveFile(String args, final CallbackContext callbackContext) {
        final String content = args;
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean isSuc = false;
                String path = "";
                try {
                    JSONArray jsonArray = new JSONArray(content);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    // With both defaults, path equals the folder itself; its canonical form lacks
                    // the trailing separator that isInsideFolder demands, so nothing is written
                    // and the call fails.
                    boolean isImage = jsonObject.has("isImage") ? jsonObject.getBoolean("isImage") : false;
                    String fileName = jsonObject.has("fileName") ? jsonObject.getString("fileName") : "";
                    try {
                        if (isImage) {
                            String folder = FilePathUtil.getInstance().getCameraPath();
                            path = folder + fileName;
                            // A fileName such as "../x" resolves outside the folder, so no write
                            // happens and isSuc stays false.
                            if (isInsideFolder(folder, path)) {
                                isSuc = FileUtil.decoderBase64File(jsonObject.getString("content"), path);
                                // 发广播通知相册刷新
                                if (isSuc) {
                                    // Asks the media scanner to index the new image so it appears
                                    // in the gallery; the URI is rebuilt from the same folder and
                                    // name as path.
                                    cordova.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.parse("file://" + FilePathUtil.getInstance().getCameraPath() + fileName)));
                                }
                            }
                        } else {
                            String folder = FilePathUtil.getInstance().getFilePath();
                            path = folder + fileName;
                            if (isInsideFolder(folder, path)) {
                                isSuc = FileUtil.saveStrToFile(jsonObject.getString("content"), path);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both catch blocks, so the page always gets exactly one reply from
                // this thread, even when parsing fails.
                saveResult(isSuc, path, callbackContext);
            }
        }.start();
    }

    // Canonical paths resolve "..", "." and symbolic links before comparing, and any IOException
    // counts as outside.
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator stops a sibling from matching as a prefix: base "/data/files"
            // rejects "/data/files2/a" but accepts "/data/files/a".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // Cordova callbacks are posted to the UI thread here; success returns the saved path, failure
    // returns the localized save-failed text.
    private void saveResult(final boolean isSuc, final String path, final CallbackContext callbackContext) {
        try {
            //在主线程中运行
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isSuc) {
                        //保存成功
                        callbackContext.success(path);
                    } else {
                        //保存失败
                        callbackContext.error(cordova.getActivity().getString(R.string.base_toast_save_fail));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Non-null while the permission dialog is showing, which keeps repeated checks from stacking
    // dialogs; the OK button clears it.
    private CustomDialog.Builder customBuilder;

    // Starts from MODE_ALLOWED, so on releases before KITKAT, or if the AppOps query throws, the
    // op counts as allowed. Any other mode (ignored, errored, default) shows the dialog and
    // returns false.
    public boolean checkAppOps(Context context, String op, String notifyText) {
        int isAllowed = AppOpsManager.MODE_ALLOWED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(context.APP_OPS_SERVICE);
                // checkOpNoThrow returns a mode code instead of throwing when the op is denied;
                // outside a binder call, getCallingUid returns this process's own uid.
                isAllowed = appOpsManager.checkOpNoThrow(op, android.os.Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {
            }
        }
        if (isAllowed != AppOpsManager.MODE_ALLOWED) {
            showMissingPermissionDialog(notifyText);
        }
        return isAllowed == AppOpsManager.MODE_ALLOWED;
    }

    // The dialog can't be dismissed by touching outside or by cancelling, so only the positive
    // button closes it.
    protected void showMissingPermissionDialog(String notifyText) {
        if (customBuilder == null) {
            customBuilder = new CustomDialog.Builder(cordova.getActivity());
            customBuilder.setTitle(R.string.base_dialog_warnning);
            customBuilder.setCanceledOnTounchOutside(false);
            customBuilder.setCanceled(false);
            customBuilder.setLayoutId(R.layout.custom_wrap_content_dialog);
            if (TextUtils.isEmpty(notifyText)) {
                customBuilder.setMessage(R.string.base_dialog_notifyMsg);
            } else {
                // A non-empty notifyText is prefixed to a second standard message; an empty one
                // uses the plain standard message.
                customBuilder.setMessage(notifyText + cordova.getActivity().getString(R.string.base_dialog_notifyMsg2));
            }
            customBuilder.setPositiveButton(R.string.base_label_sure,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Clearing the builder lets the next failed check show a fresh dialog.
                            customBuilder = null;
                        }
                    }).create().show();
        }
    }


}
