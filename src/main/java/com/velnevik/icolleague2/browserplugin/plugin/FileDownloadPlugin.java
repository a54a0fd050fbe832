/*
 * Serves the web-page calls fileDownload, voiceDownload and jqOpenFile. execute parses the JSON
 * parameter into a URL, headers, form parameters, a raw request-parameter string and a cache file
 * name. It then reuses a local file, asks the user through showWarnDownload, or calls
 * downloadFile. downloadFile sends either a plain HTTP download carrying the WebView cookies or an
 * XmasRequest, and on success writes the body stream into the app file folder through
 * resolveInFolder, which keeps the saved file inside that folder. The current EMMJSMethod is kept
 * in a field so the asynchronous callbacks can answer it and then clear it.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.base.tools.JqXmasDownloadHelper;
import com.velnevik.base.xmasnet.XmasRequest;
import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague.portal.VoiceManager;
import com.velnevik.icolleague2.base.LookPicActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.OkhttDownloadRequest;
import com.velnevik.icolleague2.view.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONObject;

public class FileDownloadPlugin extends EMMJSPlugin {
    /**
     * Static, so it is shared across instances; it is set while the "file exists" prompt is
     * showing and cleared by its dismiss listener, so showWarnDownload can close an earlier prompt
     * before opening a new one.
     */
    public static CustomDialog fileDialog;
    /**
     * The call being served; the download callbacks read it to send the result and then set it to
     * null, so a later execute overwrites it and callbacks report to whichever call was stored
     * last.
     */
    EMMJSMethod method;

    @Override
    public boolean execute(EMMJSMethod method) {
        this.method = method;
        // 要打开的文件路径
        String filePath = "";
        // 下载的文件名称
        String fileName = "";

        // Raw parameter string sent as-is in the XMAS request; when bizNeedEncrypt is true it
        // becomes xmas-json= followed by the URL-encoded JSON with its biz field encrypted.
        String requestParamString = "";

        // 下载地址
        String url = null;

        // 是否优先使用通过第三方Http方式请求 使用第三方方式请求不使用XMAS协议进行请求
        boolean thirdDownload = false;

        Map<String, String> requestHeaders = new HashMap<>();
        Map<String, String> requestParams = new HashMap<>();
        // Any JSON error leaves the remaining values at their defaults, and execution still goes
        // on to the API dispatch below.
        try {
            JSONObject param = new JSONObject(method.getParam());
            if (param.has("filePath")) {
                filePath = param.getString("filePath");
            }

            String xmasSessionString = "";
            if (param.has("url")) {
                url = param.getString("url");
            }
            if (param.has("xmas-session")) {
                xmasSessionString = param.getString("xmas-session");
            }
            if (param.has("thirdDownload")) {
                thirdDownload = param.getBoolean("thirdDownload");
            }

            try {
                if (param.has("requestParam")) {
                    String requestParam = param.getString("requestParam");
                    requestParamString = requestParam;
                    try {
                        // If requestParam is not JSON or lacks biz, the exception is swallowed and
                        // requestParamString keeps the raw string.
                        if (param.has("bizNeedEncrypt") && param.getBoolean("bizNeedEncrypt")) {
                            JSONObject bizJson = new JSONObject(requestParam);
                            bizJson.put("biz", JQEncrypt.encrypt(bizJson.getString("biz")));
                            requestParamString = "xmas-json=" + URLEncoder.encode(bizJson.toString(), "utf-8");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The session is sent as a header; a requestHeaders entry with the same key,
                // copied afterwards, replaces it.
                if (!TextUtils.isEmpty(xmasSessionString)) {
                    requestHeaders.put("xmas-session", xmasSessionString);
                }
                if (param.has("requestHeaders")) {
                    JSONObject requestHeadersJson = param.getJSONObject("requestHeaders");
                    if (requestHeadersJson != null) {
                        Iterator<?> keys = requestHeadersJson.keys();

                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            String requestHeader = requestHeadersJson.getString(key);
                            requestHeaders.put(key, requestHeader);
                        }
                    }
                }
                // 仅用于生成文件名的参数串
                String fileKeyParam = requestParamString;
                // The parameter JSON feeds the cache key only when no raw parameter string was
                // given, so the key follows whatever the request will actually send.
                if (param.has("requestParams")) {
                    JSONObject requestParamJson = param.getJSONObject("requestParams");
                    if (requestParamJson != null) {
                        if (TextUtils.isEmpty(requestParamString)) {
                            fileKeyParam = requestParamJson.toString();
                        }
                        Iterator<?> keys = requestParamJson.keys();

                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            String requestParam = requestParamJson.getString(key);
                            requestParams.put(key, requestParam);
                        }
                    }
                }

                // The cache name is the stem before the last dot, plus the MD5 of the parameter
                // key (or of the URL if there is none), plus the extension; for example,
                // report.pdf with no parameters becomes report + MD5(url) + the extension, so the
                // same file requested with different parameters gets distinct names.
                if (param.has("fileName")) {
                    fileName = param.getString("fileName");
                    String fileNameTemp = "";
                    // A name without a dot leaves the stem empty, so the result is just the hash
                    // plus whatever extension getExtentionName returns.
                    if (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf(".") > -1) {
                        fileNameTemp = fileName.substring(0, fileName.lastIndexOf("."));
                    }
                    try {
                        String tPram = fileKeyParam;
                        if (TextUtils.isEmpty(tPram)) {
                            tPram = url;
                        }
                        // If hashing throws, fileNameTemp keeps only the stem, or stays empty, and
                        // that value still replaces fileName.
                        fileNameTemp = fileNameTemp + MD5Util.MD5(tPram) + FileUtil.getExtentionName(fileName);
                    } catch (Exception e) {

                    }
                    fileName = fileNameTemp;
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {

        }

        if (TextUtils.equals(method.getApiname(), "fileDownload")) {
            // 下载文件 先判断文件是否存在
            String tPath = FileUtil.getFilePath(mContext);
            // A non-empty name is canonicalised and rejected as null if it leaves the file folder,
            // for example through ../. An empty name simply points at the folder itself.
            File tempFile = TextUtils.isEmpty(fileName) ? new File(tPath, fileName) : resolveInFolder(tPath, fileName);
            if (tempFile == null) {
                loadError(method, mContext.getString(R.string.base_label_download_fail));
                return true;
            }
            // An existing cached file prompts the user unless the app data flag unCheckAttachment
            // is 1; in that case the file is deleted and downloaded again.
            if (!TextUtils.isEmpty(fileName) && tempFile.exists() && !TextUtils.equals(CacheUtil.getInstance().getAppData("unCheckAttachment"), "1")) {
                showWarnDownload(url, requestHeaders, requestParams, fileName, requestParamString, tempFile, thirdDownload);
            } else {
                // The delete is skipped for an empty name, because tempFile is then the folder
                // itself.
                if (!TextUtils.isEmpty(fileName)) {
                    tempFile.delete();
                }
                downloadFile(url, requestHeaders, requestParams, fileName, requestParamString, thirdDownload);
            }
        } else if (TextUtils.equals(method.getApiname(), "voiceDownload")) {
            // 下载语音文件 先判断文件是否存在
            String exteName = FileUtil.getExtentionName(fileName);
            // A cached .spx file in the audio folder is reported as 1 and played at once; any
            // other extension, or a missing file, is fetched again.
            File tempFile = new File(FilePathUtil.getInstance().getAudioPath(), fileName);
            if (TextUtils.equals(exteName, ".spx") && tempFile.exists()) {
                loadSuccess(method, "1");
                VoiceManager.getInstance().startPlay(tempFile.getPath());
            } else {
                downloadFile(url, requestHeaders, requestParams, fileName, requestParamString, thirdDownload);
            }
        } else if (TextUtils.equals(method.getApiname(), "jqOpenFile")) {
            // 打开文件
            if (BaseUtil.isImage(filePath)) {
                ArrayList<BasePhotoBean> photosUrlList = new ArrayList<>();
                BasePhotoBean photo = new BasePhotoBean();
                photo.url = filePath;
                // Image paths open in the picture viewer, with a path starting with http marked as
                // a network resource; any other file goes to JQFileOpenHelper.
                photo.isNetResource = photo.url.startsWith("http");
                photosUrlList.add(photo);
                // 图片 查看大图轮播
                LookPicActivity.luanch(mContext, photosUrlList, 0, true);
            } else {
                JQFileOpenHelper.open(mContext, new File(filePath));
            }
        }

        return true;
    }

    /**
     * 在指定目录下解析文件名，结果不在该目录内时返回 null
     */
    private static File resolveInFolder(String baseDir, String name) {
        try {
            // The canonical folder path with a trailing separator is needed so that a sibling such
            // as files2 fails the prefix test for files. Likewise, base /data/files/ with name
            // ../x resolves to /data/x, fails the test, and returns null.
            String basePath = new File(baseDir, ".").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            File target = new File(baseDir, name).getCanonicalFile();
            if (target.getPath().startsWith(basePath)) {
                return target;
            }
        } catch (IOException e) {
            // An I/O failure during canonicalisation also yields null, which callers treat as a
            // failed download.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * <Pre>
     * 询问用户是否下载
     */
    private void showWarnDownload(final String url, final Map<String, String> requestHeaders, final Map<String, String> requestParams,
                                  final String fileName, final String requestParam, final File file, final boolean thriDown) {
        // 先关闭之前的对话框
        try {
            if (fileDialog != null) {
                fileDialog.dismiss();
                fileDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(R.string.base_dialog_notifyTitle);
        builder.setMessage(R.string.base_dialog_file_exist);
        // Opening reuses the copy in the file folder by name, without downloading anything.
        builder.setNegativeButton(R.string.base_label_open_direct, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 直接打开文件
                JQFileOpenHelper.open(mContext, new File(FileUtil.getFilePath(mContext), fileName));
                dialog.dismiss();
            }
        });
        // Redownloading deletes the cached copy first, so a fresh file is written in its place.
        builder.setPositiveButton(R.string.base_label_redownload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (file != null) {
                    file.delete();
                }
                downloadFile(url, requestHeaders, requestParams, fileName, requestParam, thriDown);
                dialog.dismiss();
            }
        });
        fileDialog = builder.create();
        // Clearing the static reference on every dismiss, whether from a button or a cancel, keeps
        // fileDialog null whenever no prompt is visible.
        fileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fileDialog = null;
            }
        });
        fileDialog.show();
    }

    /**
     * <Pre>
     * 下载文件
     */
    private void downloadFile(String url, Map<String, String> requestHeaders, Map<String, String> requestParams, final String fileName, final String requestParam, final boolean thriDown) {
        // A progress dialog is shown here and is cancelled on the UI thread by each callback.
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            DialogUtil.getInstance().showProgressDialog(mContext);
            if (thriDown) {
                if (requestHeaders == null) {
                    requestHeaders = new HashMap<>();
                }
                // Cookies the WebView stored for this URL are added to the caller's header map in
                // place, so the request carries the page's session cookies.
                String httpCookie = CookieManager.getInstance().getCookie(url);
                if (!TextUtils.isEmpty(httpCookie)) {
                    requestHeaders.put("Cookie", httpCookie);
                }
                // The callbacks post to the Activity's UI thread because they touch the dialog,
                // toasts and page callbacks; mContext must therefore be an Activity.
                NetWork.getInstance().sendDownloadRequest(true, new OkhttDownloadRequest(url, requestHeaders, requestParams), new NetWorkCallback() {
                    @Override
                    public void success(final String responseString, Response response, final Object... objects) {
                        try {
                            ((Activity) mContext).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    // The casts read objects as follows: [0] HTTP status, [1] body
                                    // stream, [2] its length, and [4] a name to fall back on when
                                    // fileName is empty.
                                    if ((int) objects[0] == HttpURLConnection.HTTP_OK) {
                                        String tPath = FileUtil.getFilePath(mContext);
                                        String saveFileName = fileName;
                                        if (TextUtils.isEmpty(saveFileName)) {
                                            saveFileName = (String) objects[4];
                                        }
                                        // If neither source gives a name, nothing is saved and the
                                        // page gets 0. A name that escapes the folder reports an
                                        // error. Otherwise the stream is written and the page gets
                                        // 1.
                                        if (TextUtils.isEmpty(saveFileName)) {
                                            loadSuccess(method, "0");
                                        } else {
                                            File saveFile = resolveInFolder(tPath, saveFileName);
                                            if (saveFile == null) {
                                                loadError(method, mContext.getString(R.string.base_label_download_fail));
                                            } else {
                                                JqXmasDownloadHelper.download(mContext, (InputStream) objects[1], (long) objects[2], saveFile);
                                                loadSuccess(method, "1");
                                            }
                                        }
                                    } else {
                                        // For a non-200 status the server text, or a generic
                                        // message, is shown as a toast, and the page receives no
                                        // callback.
                                        Toast.makeText(mContext, TextUtils.isEmpty(responseString) ? mContext.getString(R.string.base_label_download_fail) : responseString, Toast.LENGTH_SHORT).show();
                                    }
                                    method = null;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(int i, String s, Object... objects) {
                        try {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    // On failure the page gets an error callback and the user sees
                                    // a toast.
                                    loadError(method, mContext.getString(R.string.base_label_download_fail));
                                    Toast.makeText(mContext, mContext.getString(R.string.base_label_download_fail), Toast.LENGTH_SHORT).show();
                                    method = null;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, true);
            } else {
                // The XMAS path skips any header whose key or value is empty.
                XmasRequest xmasRequest = new XmasRequest(url, null);

                Set<String> keys = requestHeaders.keySet();
                for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    String value = requestHeaders.get(key).toString();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        xmasRequest.addCustomsHeader(key, value);
                    }
                }
                // A raw parameter string takes priority; the map entries are sent as form fields
                // only when no raw string was given.
                if (TextUtils.isEmpty(requestParam)) {
                    // 参数处理
                    keys = requestParams.keySet();
                    for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        String value = requestParams.get(key).toString();
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            xmasRequest.addCustomsEntity(key, value);
                        }
                    }
                } else {
                    xmasRequest.setRequestParam(requestParam);
                }
                // Results are handled exactly as in the HTTP branch above, with the same use of
                // the objects indices.
                NetWork.getInstance().sendXmasDownloadRequest(xmasRequest, new NetWorkCallback() {
                    @Override
                    public void success(final String responseString, Response response, final Object... objects) {
                        try {
                            ((Activity) mContext).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    if ((int) objects[0] == HttpURLConnection.HTTP_OK) {
                                        String tPath = FileUtil.getFilePath(mContext);
                                        String saveFileName = fileName;
                                        if (TextUtils.isEmpty(saveFileName)) {
                                            saveFileName = (String) objects[4];
                                        }
                                        if (TextUtils.isEmpty(saveFileName)) {
                                            loadSuccess(method, "0");
                                        } else {
                                            File saveFile = resolveInFolder(tPath, saveFileName);
                                            if (saveFile == null) {
                                                loadError(method, mContext.getString(R.string.base_label_download_fail));
                                            } else {
                                                JqXmasDownloadHelper.download(mContext, (InputStream) objects[1], (long) objects[2], saveFile);
                                                loadSuccess(method, "1");
                                            }
                                        }
                                    } else {
                                        Toast.makeText(mContext, TextUtils.isEmpty(responseString) ? mContext.getString(R.string.base_label_download_fail) : responseString, Toast.LENGTH_SHORT).show();
                                    }
                                    method = null;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(int i, String s, Object... objects) {
                        try {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    loadError(method, mContext.getString(R.string.base_label_download_fail));
                                    Toast.makeText(mContext, mContext.getString(R.string.base_label_download_fail), Toast.LENGTH_SHORT).show();
                                    method = null;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without a network only a toast appears; no progress dialog is shown and the
                    // page gets no callback.
                    Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

}
