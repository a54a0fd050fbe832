/*
 * Bridges JavaScript calls from a Cordova page to native Android actions: leaving the page,
 * opening the dialer, choosing files, picking one gallery image or taking a photo. execute stores
 * the caller's CallbackContext in mCallbackContext, and every later reply, whether from
 * onActivityResult or from the ICameraCallBack methods, goes to that stored context, so a newer
 * execute call takes over any pending reply. Inside a WebActivity the plugin registers itself as
 * that activity's camera callback and launches through it; elsewhere it launches through Cordova,
 * so results come back to onActivityResult here.
 */
package com.velnevik.icolleague2.browser.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.browser.util.ICameraCallBack;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import net.iharder.Base64;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackPlugin extends CordovaPlugin implements ICameraCallBack {
    public static final String TAG = "BackPlugin";
    /**
     * Holds the context of the most recent execute call; it is overwritten on every call,
     * including calls that never reply.
     */
    private CallbackContext mCallbackContext;
    /**
     * Chunk size for inputStreamTOByte, so each read asks for at most 8 KB.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;
        // Stays true unless the host is a WebActivity; it decides both which activity launches
        // intents and whether the page may be closed.
        boolean isFramework = true;
        Activity activity = cordova.getActivity();
        if (activity instanceof WebActivity) {
            isFramework = false;
            ((WebActivity) activity).setCameraCallBack(BackPlugin.this);
        }
        Intent intent = new Intent();
        switch (action) {
            case "back":
                // The reply is sent before the activity finishes, so the page gets its callback
                // even though it is being closed.
                callbackContext.success();// 通过回调返回数据给调用者

                if (!isFramework) {
                    WebActivity webActivity = (WebActivity) activity;
                    Intent backIntent = new Intent();
                    // Passes the WebActivity's refresh script name back to whichever activity
                    // started it, as the extra backRefreshJsName with RESULT_OK.
                    backIntent.putExtra("backRefreshJsName", webActivity.getBackRereshJsName());
                    activity.setResult(Activity.RESULT_OK, backIntent);
                    activity.finish();// 主动关闭当前activity
                }
                break;
            case "call":
                JSONArray callArgs = new JSONArray(args);
                String phoneNum = (String) callArgs.get(0);
                // ACTION_DIAL only fills the dialer with the number, and no success or error reply
                // is sent for this action.
                Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cordova.getActivity().startActivity(intentCall);
                break;
            case "jqChoiceFile":// 自定义选择文件
                intent.setAction(cordova.getActivity().getPackageName() + ".action.CHOICE_FILE_ACTION");
                // Defaults to one file; for args such as [{"maxNum":3}] it becomes 3, and missing
                // or malformed args leave it at 1 because the exception is only printed.
                int maxNum = 1;
                try {
                    JSONArray jsonArr = new JSONArray(args);
                    JSONObject jsonObj = (JSONObject) jsonArr.get(0);
                    maxNum = jsonObj.getInt("maxNum");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.putExtra("max_select_count", maxNum);
                if (isFramework) {
                    cordova.startActivityForResult(this, intent, 1011);
                } else {
                    cordova.getActivity().startActivityForResult(intent, 1011);
                }
                break;
            case "pickImage":// 选择图片或者拍照
                JSONArray jsonArray = new JSONArray(args);
                // Any value other than exactly "camera", including null, opens the single-image
                // gallery picker.
                String type = (String) jsonArray.get(0);// "camera":拍照 其他:本地相册
                String fileName = "";
                if (jsonArray.length() > 1) {
                    fileName = (String) jsonArray.get(1);// 用户自定义名称
                }

                if (TextUtils.equals(type, "camera")) {
                    gotoCamera(fileName, isFramework);
                } else {
                    gotoPicImg(isFramework, false);
                }
            // pickImage runs on into default, which only breaks.
            default:
                break;
        }
        // Returns true for every action, so an unknown action is reported as handled but gets no
        // reply.
        return true;
    }


    /**
     * @param isFramework 判断是插件启动还是框架里启动的
     * @param isContinue  是否是多选
     */
    private void gotoPicImg(boolean isFramework, boolean isContinue) {
        // Called here only with isContinue false, so one image is chosen; with true the limit
        // would be 9 and the mode 1.
        Intent intent = new Intent(cordova.getActivity(), MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", false);
        // 最大可选择图片数量
        if (isContinue) {
            intent.putExtra("max_select_count", 9);
            // 选择模式
            intent.putExtra("select_count_mode", 1);
        } else {
            intent.putExtra("max_select_count", 1);
            // 选择模式
            intent.putExtra("select_count_mode", 0);
        }
        // 启动
        if (isFramework) {
            cordova.startActivityForResult(this, intent, 1010);
        } else {
            cordova.getActivity().startActivityForResult(intent, 1010);
        }
    }

    /**
     * 打开系统相机
     */
    private void gotoCamera(String fileName, boolean isFramework) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//action is capture
        if (!TextUtils.isEmpty(fileName)) {
            // Wrapping in File and taking getName drops any directory part, so "a/b/photo" becomes
            // "photo.jpg" and the photo stays in the temp image folder.
            fileName = new File(fileName + ".jpg").getName();
        } else {
            // With no name given, the current time in milliseconds is used, for example
            // 1234567890123.jpg.
            fileName = System.currentTimeMillis() + ".jpg";
        }
        File f = new File(FileUtil.getImageTempPath() + fileName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        // The path is cached because the camera writes to EXTRA_OUTPUT, and onActivityResult reads
        // it back from CacheUtil for request code 6.
        CacheUtil.getInstance().setCameraPhotoPath(f.getAbsolutePath());
        if (isFramework) {
            cordova.startActivityForResult(this, intent, 6);
        } else {
            cordova.getActivity().startActivityForResult(intent, 6);
        }
        ConfigUtil.getInst().isUncheckPin = true;
    }


    /**
     * Copies the stream into memory until read returns -1; a 20 KB stream is read in chunks such
     * as 8, 8 and 4 KB, and the stream is left open for the caller.
     */
    private byte[] inputStreamTOByte(InputStream in) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count;
        while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
            outStream.write(data, 0, count);
        return outStream.toByteArray();
    }

    @Override
    public void onCameraCallBack(String result) {
        try {
            if (null != mCallbackContext) {
                // Replies only when BitmapUtil.getSmallBitmap returns bytes; a null result or any
                // exception means no reply.
                byte[] bytes = BitmapUtil.getSmallBitmap(result);//压缩图片
                if (null != bytes) {
                    String base64Img = Base64.encodeBytes(bytes);
                    JSONArray array = new JSONArray();
                    // The reply is a two-element array: the file path, then the Base64 text of the
                    // returned bytes.
                    array.put(result);
                    array.put(base64Img);
                    mCallbackContext.success(array);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFileCallBack(String fileJson) {
        try {
            if (null != mCallbackContext) {
                // The JSON text is passed on unchanged as a string reply.
                mCallbackContext.success(fileJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked in any branch; here a cancelled capture is caught only because
        // the cached file does not exist.
        if (requestCode == 6) {//返回拍照图片结果
            String path = CacheUtil.getInstance().getCameraPhotoPath();
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                onCameraCallBack(path);
            }
        } else if (requestCode == 1010) {//返回本地图片结果
            if (data != null) {
                // 获取返回的图片列表
                ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                if (mCallbackContext != null && paths != null && paths.size() > 0) {
                    JSONArray array = new JSONArray();
                    // max is fixed at 1, so only the first selected path is encoded, giving [path,
                    // base64], or an empty array if getSmallBitmap returns null.
                    for (int i = 0, max = 1; i < max; i++) {
                        try {
                            byte[] bytes = BitmapUtil.getSmallBitmap(paths.get(i));// 压缩图片
                            if (null != bytes) {
                                String base64Img = Base64.encodeBytes(bytes);
                                array.put(paths.get(i));
                                array.put(base64Img);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbackContext.success(array);
                }
            }
        } else if (requestCode == 1011) {// 返回自定义选择文件
            String files = "";
            ArrayList<String> paths = data != null ? data.getStringArrayListExtra("SELECT_FILE") : null;
            if (paths != null && !paths.isEmpty()) {
                // ArrayList.toString gives text such as "[/x/a.pdf, /x/b.doc]", not JSON, and no
                // reply is sent when nothing was selected.
                files = paths.toString();
            }
            if (!TextUtils.isEmpty(files)) {
                if (mCallbackContext != null) {
                    mCallbackContext.success(files);
                }
            }
        }
    }
}
