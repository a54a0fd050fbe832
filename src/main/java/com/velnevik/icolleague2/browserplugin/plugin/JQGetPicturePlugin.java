/*
 * Bridges JavaScript calls from a web page to native Android screens (gallery picker, camera,
 * video recorder, system video chooser, file chooser, contact chooser and file viewer) and answers
 * them with JSON strings through loadSuccess and loadError. execute dispatches on the API name,
 * stores the call in cameraJSMethod, sets the needBase64 and isOriginal flags and starts an
 * activity; onActivityResult later matches the request code and builds the reply. That reply is
 * built in one of three ways: inline, on a background thread that base64-encodes the images, or
 * through a multipart upload whose server response is extended with the local file entries.
 * Because cameraJSMethod and the flags are instance fields, execute must run before the matching
 * result arrives, and only one call can be pending at a time.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.base.LookPicActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.UploadFileProgressRequest;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each execute call overwrites cameraJSMethod and needBase64, so if a second call starts before
 * the first result returns, that first result is delivered to the second call.
 */
public class JQGetPicturePlugin extends EMMJSPlugin {

    /**
     * onActivityResult switches on these four codes and also on the literal codes 53 and 61 that
     * choicVideo uses.
     */
    public final static int REQUEST_PICS_CODE = 201;
    public final static int REQUEST_CAMERA_CODE = 203;
    public final static int REQUEST_FILE_CODE = 204;
    public final static int REQUEST_CONTACTS_CODE = 205;
    /**
     * Holds the JS call that the next activity result or upload reply will answer. It is read in
     * onActivityResult, dealVedio, getImageBase64Json and the upload callbacks. The camera, video,
     * gallery and upload paths set it to null after replying; the file and contact replies leave
     * it set.
     */
    private EMMJSMethod cameraJSMethod;
    /**
     * Non-null while the missing-permission dialog is on screen, so showMissingPermissionDialog
     * cannot stack a second dialog; the dialog's confirm button sets it back to null.
     */
    private CustomDialog.Builder customBuilder;
    /**
     * Reset to true on every execute and then overridden by a "needBase64" key in the video or
     * image options; when false, each result entry carries only "path".
     */
    public boolean needBase64 = true;
    /**
     * Only the exact string "yes" selects full-file base64; any other value, including the initial
     * empty string, selects the compressed image. execute does not reset it, so it keeps the value
     * from the last call whose options contained "isOriginal".
     */
    public String isOriginal = "";

    /**
     * Always returns true, even when the params fail to parse, because every exception is caught
     * and logged; in that case the page gets no callback.
     */
    @Override
    public boolean execute(EMMJSMethod jsMethod) {
        // Stored first, so the result handlers that run much later know which call to answer.
        cameraJSMethod = jsMethod;
        String param = jsMethod.getParam();
        // Resetting here stops a needBase64=false from an earlier call from carrying over into
        // this one.
        needBase64 = true;
        try {
            switch (jsMethod.getApiname()) {
                // The whole param object holds the options: sourceType and maxNum are required,
                // and needBase64 and isOriginal are optional.
                case "getPicture": {
                    JSONObject json = new JSONObject(param);
                    choicImage(json);
                    break;
                }
                // Only needBase64 is read here; dealVedio reads the top-level "fileUpload" key
                // later, when the video comes back.
                case "jqVideoChoiceUpload": {
                    JSONObject json = new JSONObject(param);
                    if (json.has("needBase64")) {
                        needBase64 = json.getBoolean("needBase64");
                    }
                    choicVideo();
                    break;
                }
                // The picker options sit under "getPicture". Without that key nothing is launched
                // and the page never gets a reply. The top-level "fileUpload" key is checked later
                // in onActivityResult to decide whether to upload.
                case "jqImageChoiceUpload": {
                    JSONObject json = new JSONObject(param);
                    if (json.has("getPicture")) {
                        choicImage(json.getJSONObject("getPicture"));
                    }
                    break;
                }
                case "jqChoiceFile": {
                    Intent intent = new Intent();
                    intent.setAction(ctx.getActivity().getPackageName() + ".action.CHOICE_FILE_ACTION");
                    int maxNum = 1;
                    // The param is expected to be a JSON array whose first element holds maxNum.
                    // Any parse error keeps maxNum at 1, and the chooser still opens.
                    try {
                        JSONArray arg = new JSONArray(param);
                        JSONObject jsonObject = (JSONObject) arg.get(0);
                        maxNum = jsonObject.getInt("maxNum");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("max_select_count", maxNum);
                    intent.putExtra("sure_label_text", mContext.getString(R.string.base_label_sure));
                    ctx.startActivityForResult(this, intent, REQUEST_FILE_CODE);

                    break;
                }
                case "jqChoiceContacts":
                    Intent intent = new Intent();
                    // isDept is read with getBoolean, so it must be present. Any parse error stops
                    // the intent from being filled at that point, but the activity is still
                    // started with whatever extras were already set.
                    try {
                        JSONObject json = new JSONObject(param);
                        intent.putExtra("Mode", 35);
                        if (json.has("isSingleChoice")) {
                            intent.putExtra("isSingleChoice", json.getBoolean("isSingleChoice"));
                        }
                        if (json.has("choiceSelf")) {
                            intent.putExtra("choiceSelf", json.getBoolean("choiceSelf"));
                        }
                        if (json.getBoolean("isDept")) {
                            intent.setAction(ctx.getActivity().getPackageName() + ".action.CONTACT_CHOICE_DEPT_ACTION");
                        } else {
                            intent.setAction(ctx.getActivity().getPackageName() + ".action.CONTACT_CHOICE_MEMBER_ACTION");
                        }
                        // Each preselected entry copies only the keys it has into the matching
                        // ContactVo fields; an absent key leaves that field at its default.
                        // "unshow" is passed only when a "list" is given.
                        if (json.has("list")) {
                            ArrayList<ContactVo> array = new ArrayList<ContactVo>();
                            JSONArray jsonArray = json.getJSONArray("list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ContactVo vo = new ContactVo();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("fdId")) {
                                    vo.fdId = jsonObject.getString("fdId");
                                }
                                if (jsonObject.has("name")) {
                                    vo.contactName = jsonObject.getString("name");
                                }
                                if (jsonObject.has("id")) {
                                    vo.contactId = jsonObject.getString("id");
                                }
                                if (jsonObject.has("userCode")) {
                                    vo.contactCode = jsonObject.getString("userCode");
                                }
                                if (jsonObject.has("deptId")) {
                                    vo.departmentId = jsonObject.getString("deptId");
                                }
                                if (jsonObject.has("deptName")) {
                                    vo.department = jsonObject.getString("deptName");
                                }
                                array.add(vo);
                            }
                            intent.putExtra("list", array);
                            if (json.has("unshow")) {
                                intent.putExtra("unshow", json.getBoolean("unshow"));
                            }
                        }
                        if (json.has("title")) {
                            intent.putExtra("title", json.getString("title"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ctx.startActivityForResult(this, intent, REQUEST_CONTACTS_CODE);
                    break;
                case "jqOpenFile":
                    // A missing or unparsable filePath leaves the empty string, which is then
                    // checked with isImage and opened like any other path.
                    String filePath = "";
                    try {
                        JSONObject jsonObject = new JSONObject(jsMethod.getParam());
                        if (jsonObject.has("filePath")) {
                            filePath = jsonObject.getString("filePath");
                        }
                    } catch (JSONException e) {
                    }
                    if (TextUtils.equals(jsMethod.getApiname(), "jqOpenFile")) {
                        if (BaseUtil.isImage(filePath)) {
                            ArrayList<BasePhotoBean> photos = new ArrayList<BasePhotoBean>();
                            BasePhotoBean bean = new BasePhotoBean();
                            bean.url = filePath;
                            // A URL beginning with http or https is shown as a network image; a
                            // local path such as /storage/x.jpg is loaded from disk.
                            bean.isNetResource = bean.url.startsWith("http");
                            photos.add(bean);
                            LookPicActivity.luanch(mContext, photos, 0, true);
                        } else {
                            JQFileOpenHelper.open(mContext, new File(filePath));
                        }
                    }

                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Catches failures from every branch above, such as a malformed JSON param; the call
            // is then left without any reply.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Shows an action sheet with a recorder item and a media-library item. The recorder is
     * launched only if the recording permission is already held when the item is tapped.
     * onRequestPermissionsResult does not handle code 1007, so after granting, the user has to tap
     * the item again.
     */
    protected void choicVideo() {
        ActionSheet actionSheet = new ActionSheet(mContext);
        actionSheet.addMenuItem(R.string.base_label_camera, new View.OnClickListener() {
            public void onClick(View v) {
                if (!PermissionUtil.hasPermission(mContext, PermissionUtil.RECORD_VEDIO))
                    PermissionUtil.requestPermission((Activity) mContext, PermissionUtil.RECORD_VEDIO, 1007);
                else {
                    Intent intent = new Intent();
                    intent.setAction(ctx.getActivity().getPackageName() + ".action.IC_VIDEO_ACTION");
                    try {
                        // Code 53 leads to the branch of onActivityResult that builds the video
                        // path from CacheUtil's stored file name instead of reading it from the
                        // result intent.
                        ctx.startActivityForResult(JQGetPicturePlugin.this, intent, 53);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        actionSheet.addMenuItem(R.string.base_label_media_libary, new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // The result comes back under code 61 as a content Uri, which is turned into a
                // file path and checked for size before use.
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                ctx.startActivityForResult(JQGetPicturePlugin.this, intent, 61);
            }
        });
        actionSheet.show();
    }

    /**
     * sourceType 0 opens the gallery picker and 1 opens the camera; any other value does nothing
     * and sends no reply. sourceType and maxNum are required, so if either is missing a
     * JSONException is logged and no picker opens.
     */
    private void choicImage(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            int sourceType = json.getInt("sourceType");
            int maxNum = json.getInt("maxNum");
            if (json.has("needBase64")) {
                needBase64 = json.getBoolean("needBase64");
            }
            if (json.has("isOriginal")) {
                isOriginal = json.getString("isOriginal");
            }
            if (sourceType == 0) {
                Intent intent = ctx.getPictureIntent();
                intent.putExtra("show_camera", false);
                intent.putExtra("EXTRA_UNCOMPRESS_IMAGE", true);
                // For example, maxNum 9 gives a limit of 9 with mode 1. A maxNum of 1, 0 or a
                // negative value gives a limit of 1 with mode 0.
                if (maxNum > 1) {
                    intent.putExtra("max_select_count", maxNum);
                    intent.putExtra("select_count_mode", 1);
                } else {
                    intent.putExtra("max_select_count", 1);
                    intent.putExtra("select_count_mode", 0);
                }
                ctx.startActivityForResult(this, intent, REQUEST_PICS_CODE);
            } else if (sourceType == 1) {
                // The handler for request code 1001 only shows a dialog when the permission is
                // denied. A grant does not start the capture, so the page has to call again.
                if (!PermissionUtil.hasPermission(mContext, PermissionUtil.CAMERA))
                    PermissionUtil.requestPermission((Activity) mContext, PermissionUtil.CAMERA, 1001);
                else {
                    Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
                    File file = new File(FileUtil.getImageTempPath());
                    // The temp directory has to exist before the camera app can write into it.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String fileName = System.currentTimeMillis() + ".jpg";
                    // The file name is a millisecond count such as 1234567890123.jpg, appended
                    // straight to the temp path string with no separator added.
                    File imageFile = new File(FileUtil.getImageTempPath() + fileName);
                    Uri uri = Uri.fromFile(imageFile);
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // The path is saved before the camera starts, because the REQUEST_CAMERA_CODE
                    // branch reads it back from CacheUtil to find the photo.
                    CacheUtil.getInstance().setCameraPhotoPath(imageFile.getAbsolutePath());
                    ctx.startActivityForResult(this, intent1, REQUEST_CAMERA_CODE);
                    ConfigUtil.getInst().isUncheckPin = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the launched screen closes. It matches the request code and replies to
     * cameraJSMethod, either directly or by handing off to the upload or background-encoding
     * helpers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICS_CODE:
                // The gallery branch ignores resultCode and relies on data and "select_result"
                // being present. A cancelled picker that returns no data therefore produces no
                // reply.
                if (data != null) {
                    final ArrayList<String> pics = data.getStringArrayListExtra("select_result");
                    if (pics == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(cameraJSMethod.getParam());
                        // Only jqImageChoiceUpload with a top-level fileUpload uploads; a
                        // getPicture call always returns base64 entries, even if its params
                        // include fileUpload.
                        if (TextUtils.equals(cameraJSMethod.getApiname(), "jqImageChoiceUpload") && jsonObject.has("fileUpload")) {// 上传文件
                            List<File> files = new ArrayList<>();
                            for (int i = 0; i < pics.size(); i++) {
                                files.add(new File(pics.get(i)));
                            }
                            uploadFile(cameraJSMethod.getParam(), files);
                        } else {
                            // The progress dialog has to be shown on the UI thread.
                            // dealImageCompress then moves the encoding to a worker thread, and
                            // dealImageCallback closes the dialog once the reply is sent.
                            ctx.getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    DialogUtil.getInstance().showProgressDialog(mContext);
                                    dealImageCompress(pics);

                                }
                            });
                        }

                    } catch (Exception e) {
                    }
                }
                break;
            case REQUEST_CAMERA_CODE:
                // A cancelled capture sends nothing and leaves cameraJSMethod set.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        String tempPath = CacheUtil.getInstance().getCameraPhotoPath();
                        File tempFile = new File(CacheUtil.getInstance().getCameraPhotoPath());

                        JSONObject jsonObject = new JSONObject(cameraJSMethod.getParam());
                        if (TextUtils.equals(cameraJSMethod.getApiname(), "jqImageChoiceUpload") && jsonObject.has("fileUpload")) {// 上传文件
                            if (tempFile.exists()) {
                                List<File> files = new ArrayList<>();
                                files.add(tempFile);
                                uploadFile(cameraJSMethod.getParam(), files);
                            }
                        } else {
                            List<Map<String, Object>> pics = new ArrayList<>();
                            // If the camera produced no file, pics stays empty and the page
                            // receives "[]". Otherwise it receives one entry such as
                            // {"path":"…/1234567890123.jpg","base64":"…"}.
                            if (tempFile.exists()) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("path", tempFile.getPath());
                                if (needBase64) {
                                    if (TextUtils.equals(isOriginal, "yes")) {
                                        map.put("base64", FileUtil.getFileBase64(tempFile.getPath()));
                                    } else {
                                        map.put("base64", BitmapUtil.compressImage(tempPath));
                                    }
                                }
                                pics.add(map);
                            }
                            Gson gson = new Gson();
                            String json = gson.toJson(pics);
                            loadSuccess(cameraJSMethod, json);
                            cameraJSMethod = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_FILE_CODE:
                if (data != null) {
                    ArrayList<String> fileList = data.getStringArrayListExtra("SELECT_FILE");
                    if (fileList != null && !fileList.isEmpty()) {
                        // ArrayList.toString yields text such as [/sdcard/a.pdf, /sdcard/b.doc],
                        // with the paths unquoted and separated by a comma and a space, and that
                        // text is sent as is.
                        String jsonFile = fileList.toString();
                        if (!TextUtils.isEmpty(jsonFile)) {
                            loadSuccess(cameraJSMethod, jsonFile);
                        }
                    }
                }
                break;
            case REQUEST_CONTACTS_CODE:
                if (data != null) {
                    // The extra is cast without a type check. Every null field is written as "",
                    // so each entry always has all six keys. If a put throws partway through, the
                    // array is still sent with the entries built before the error.
                    ArrayList<ContactVo> list = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
                    if (list != null && list.size() > 0) {
                        JSONArray array = new JSONArray();
                        try {
                            for (int i = 0; i < list.size(); i++) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("fdId", list.get(i).getFdId() == null ? "" : list.get(i).getFdId());
                                jsonObject.put("id", list.get(i).getContactId() == null ? "" : list.get(i).getContactId());
                                jsonObject.put("userCode", list.get(i).getContactCode() == null ? "" : list.get(i).getContactCode());
                                jsonObject.put("name", list.get(i).getContactName() == null ? "" : list.get(i).getContactName());
                                jsonObject.put("deptName", list.get(i).department == null ? "" : list.get(i).department);
                                jsonObject.put("deptId", list.get(i).departmentId == null ? "" : list.get(i).departmentId);
                                array.put(jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadSuccess(cameraJSMethod, array.toString());
                    }
                }
                break;
            case 53:
                if (resultCode == Activity.RESULT_OK) {
                    String videoFileName = CacheUtil.getInstance().getVideoFileName();
                    // The path is the video directory plus the file name the recorder stored in
                    // CacheUtil; dealVedio checks that the file exists before using it.
                    String filePath = FilePathUtil.getInstance().getVideoPath() + videoFileName;
                    dealVedio(filePath);
                }
                break;
            case 61:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    String filePath = FileUtil.getFilePathByUri(mContext, uri);
                    // The limit is 50 × 1024 × 1024 = 52,428,800 bytes. A file of exactly that
                    // size passes, while a larger one shows a toast and the call gets no reply.
                    if (FileUtil.getFileSize(new File(filePath)) > 50 * 1024 * 1024) {
                        Toast.makeText(mContext, R.string.base_toast_file_too_largest, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    dealVedio(filePath);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Works like the camera-photo branch. It uploads only for jqVideoChoiceUpload with a top-level
     * fileUpload; otherwise it replies with one path entry, or "[]" if the file is missing. Here
     * the base64 comes from parseVideoPictureBase64 with argument 200, not from the file bytes. It
     * runs on the caller's thread and shows no progress dialog.
     */
    private void dealVedio(String filePath) {
        try {
            File videoFile = new File(filePath);
            JSONObject jsonObject = new JSONObject(cameraJSMethod.getParam());
            if (TextUtils.equals(cameraJSMethod.getApiname(), "jqVideoChoiceUpload") && jsonObject.has("fileUpload")) {// 上传文件
                if (videoFile.exists()) {
                    List<File> files = new ArrayList<>();
                    files.add(videoFile);
                    uploadFile(cameraJSMethod.getParam(), files);
                }
            } else {
                List<Map<String, Object>> pics = new ArrayList<>();
                if (videoFile.exists()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("path", videoFile.getPath());
                    if (needBase64) {
                        map.put("base64",
                                BitmapUtil.parseVideoPictureBase64(videoFile.getPath(), 200));
                    }

                    pics.add(map);
                }
                Gson gson = new Gson();
                String json = gson.toJson(pics);
                loadSuccess(cameraJSMethod, json);
                cameraJSMethod = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dealImageCompress(final ArrayList<String> pics) {
        // The files are read and encoded off the UI thread; only the reply is posted back to it,
        // through dealImageCallback.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String json = getImageBase64(pics);
                dealImageCallback(json);
            }
        }.start();
    }

    /**
     * loadSuccess, the null reset and the dialog dismissal all run together in a single UI-thread
     * task, in that order. That keeps cameraJSMethod valid until the reply has been sent.
     */
    private void dealImageCallback(final String json) {
        try {
            ctx.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    loadSuccess(cameraJSMethod, json);
                    cameraJSMethod = null;
                    DialogUtil.getInstance().cancelProgressDialog();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Returns "" rather than "[]" for a null or empty list. Paths whose files do not exist are
     * skipped without notice, so two input paths with one missing give a one-element array.
     */
    @SuppressWarnings("unchecked")
    private String getImageBase64(List<String> pics) {
        if (pics == null || pics.isEmpty()) {
            return "";
        }
        String ret = "";
        List<Map<String, Object>> list = new ArrayList<>();
        for (String p : pics) {
            File file = new File(p);
            if (file.exists()) {
                Map<String, Object> map = new HashMap<>();
                map.put("path", p);

                if (needBase64) {
                    if (TextUtils.equals(isOriginal, "yes")) {
                        map.put("base64", FileUtil.getFileBase64(file.getPath()));
                    } else {
                        map.put("base64", BitmapUtil.compressImage(p));
                    }
                }

                list.add(map);
            }
        }

        Gson gson = new Gson();
        ret = gson.toJson(list);

        return ret;
    }

    /**
     * Used after a successful upload. It adds the local entries under "pics" to the server's own
     * response object and replies with the whole object, for example
     * {"code":"1000",…,"pics":[{"path":"…"}]}. On an error it only closes the progress dialog and
     * sends no reply.
     */
    private void dealImageCompressByJson(final List<String> pics, final JSONObject jsonObject) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    JSONArray arr = getImageBase64Json(pics);
                    jsonObject.put("pics", arr);
                    dealImageCallback(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    ((Activity) mContext).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Works like getImageBase64 but builds a JSONArray, and for jqVideoChoiceUpload it uses a
     * video-derived preview instead of image encoding. It reads cameraJSMethod, which stays valid
     * because dealImageCallback clears it only after this returns. An exception keeps the entries
     * built before it.
     */
    @SuppressWarnings("unchecked")
    private JSONArray getImageBase64Json(List<String> pics) {
        JSONArray jsonArray = new JSONArray();
        if (pics == null || pics.isEmpty()) {
            return jsonArray;
        }
        try {
            for (String p : pics) {
                File file = new File(p);
                if (file.exists()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("path", p);
                    if (needBase64) {
                        if (TextUtils.equals(cameraJSMethod.getApiname(), "jqVideoChoiceUpload")) {
                            jsonObject.put("base64",
                                    BitmapUtil.parseVideoPictureBase64(p, 200));
                        } else if (TextUtils.equals(isOriginal, "yes")) {
                            jsonObject.put("base64", FileUtil.getFileBase64(file.getPath()));
                        } else {
                            jsonObject.put("base64", BitmapUtil.compressImage(p));
                        }
                    }
                    jsonArray.put(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Reads the upload options from the call's params. The "filename" entry holding the File list
     * goes in first, and LinkedHashMap keeps it ahead of the requestParam entries. A requestParam
     * key named "filename" would replace the file list. "url" is required; if it is missing the
     * exception is swallowed, and there is no request, dialog or reply.
     */
    private void uploadFile(String json, List<File> list) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("fileUpload")) {
                JSONObject fileUpload = jsonObject.getJSONObject("fileUpload");
                if (fileUpload != null) {
                    Map<String, String> headerMaps = new HashMap<>();
                    LinkedHashMap<String, Object> params = new LinkedHashMap<>();
                    String url = fileUpload.getString("url");
                    final List<String> pics = new ArrayList<>();
                    if (list != null && list.size() > 0) {
                        params.put("filename", list);
                        for (int i = 0; i < list.size(); i++) {
                            pics.add(list.get(i).getPath());
                        }
                    }
                    if (fileUpload.has("requestHeaders")) {
                        JSONObject requestHeaders = fileUpload.getJSONObject("requestHeaders");
                        Iterator<String> it = requestHeaders.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            // getString turns non-string JSON values into text, so a numeric
                            // header or param is sent as its decimal string.
                            String value = requestHeaders.getString(key);
                            headerMaps.put(key, value);
                        }
                    }
                    if (fileUpload.has("requestParam")) {
                        JSONObject requestParam = fileUpload.getJSONObject("requestParam");
                        Iterator<String> it = requestParam.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = requestParam.getString(key);
                            params.put(key, value);
                        }
                    }
                    uploadFile(url, headerMaps, params, pics);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks connectivity first. With no network it only shows a toast, the JS call gets no reply
     * and cameraJSMethod stays set. Otherwise a progress dialog stays open until one of the
     * callback paths below closes it.
     */
    private void uploadFile(String url, Map<String, String> headerMaps, LinkedHashMap<String, Object> params,
                            final List<String> pics) {
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            DialogUtil.getInstance().showProgressDialog(mContext);
            NetWork.getInstance().sendRequest(
                    new UploadFileProgressRequest(headerMaps, params,
                            url), new NetWorkCallback() {

                        @Override
                        public void success(String responseInfo, Response response,
                                            Object... objs) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo);
                                // getString turns a numeric code 1000 into "1000", so either form
                                // of the field counts as success. Any other code, or no code at
                                // all, is reported with loadError.
                                if (jsonObject.has("code") && TextUtils.equals(jsonObject.getString("code"), "1000")) {
                                    dealImageCompressByJson(pics, jsonObject);
                                } else {
                                    loadError(cameraJSMethod, mContext.getString(R.string.base_toast_server_exception));
                                    cameraJSMethod = null;
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtil.getInstance().cancelProgressDialog();
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                loadError(cameraJSMethod, mContext.getString(R.string.base_toast_server_exception));
                                cameraJSMethod = null;
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtil.getInstance().cancelProgressDialog();
                                    }
                                });
                            }
                        }

                        @Override
                        public void fail(int errCode, String errorMsg,
                                         Object... objs) {
                            // The dismissal, toast, error reply and reset all run together on the
                            // UI thread.
                            try {
                                ((Activity) mContext).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        DialogUtil.getInstance().cancelProgressDialog();
                                        Toast.makeText(mContext,
                                                R.string.base_toast_upload_fail,
                                                Toast.LENGTH_SHORT).show();
                                        loadError(cameraJSMethod, mContext.getString(R.string.base_toast_upload_fail));
                                        cameraJSMethod = null;
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } else {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.base_toast_check_network,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * result starts at 0, and AppOpsManager.MODE_ALLOWED is 0. Below KitKat, or when the lookup
     * throws, the op therefore counts as allowed. Outside an incoming binder call,
     * Binder.getCallingUid returns this process's own uid.
     */
    public boolean checkAppOps(Context context, String op, String text) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager aom = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
                result = aom.checkOpNoThrow(op, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {

            }
        }
        if (result != AppOpsManager.MODE_ALLOWED) {
            showMissingPermissionDialog(text);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the dialog only when none is pending, so repeated calls while it is showing do
     * nothing. An empty text gives the generic message; otherwise the text is placed before a
     * fixed suffix. The dialog cannot be closed by tapping outside or by cancelling, only with its
     * confirm button.
     */
    protected void showMissingPermissionDialog(String text) {
        if (customBuilder == null) {
            customBuilder = new CustomDialog.Builder(mContext);
            customBuilder.setTitle(R.string.base_dialog_warnning);
            customBuilder.setCanceledOnTounchOutside(false);
            customBuilder.setCanceled(false);
            customBuilder.setLayoutId(R.layout.custom_wrap_content_dialog);
            if (TextUtils.isEmpty(text)) {
                customBuilder.setMessage(R.string.base_dialog_notifyMsg);
            } else {
                customBuilder.setMessage(text + mContext.getString(R.string.base_dialog_notifyMsg2));
            }

            customBuilder.setPositiveButton(R.string.base_label_sure,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            customBuilder = null;
                        }
                    }).create().show();
        }

    }

    /**
     * Handles only code 1001, the camera request from choicImage. An empty grant array, which a
     * cancelled request can give, is treated as a denial. A grant does nothing here, and other
     * codes, including 1007 from choicVideo, are ignored.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1001:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtil.showMissingPermissionDialog((Activity) mContext, mContext.getString(R.string.base_dialog_permission_camera_text), true, false);
                }
                break;
            default:
                break;
        }
    }

}
