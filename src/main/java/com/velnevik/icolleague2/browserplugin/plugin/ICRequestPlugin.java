/*
 * Bridges JavaScript calls to HTTP requests: it makes plain requests, uploads files and downloads
 * attachments. execute reads a JSON array parameter: element 0 holds the url and an optional
 * progress flag, element 1 holds business fields, and element 2 holds upload file paths. It splits
 * the url into host and method name, builds an XmasRequest with a session header, and branches on
 * the api name. Plain requests and uploads are enqueued on the shared OkHttp client, decrypted in
 * paraseOkHttpResponse and sent back to the page through callBackResult on the UI thread.
 * Downloads run a blocking call on a worker thread and hand the stream to the download helper.
 * When a 404 body carries code "4003", getSSO runs once and then replays the call through the
 * execute overload, which marks hasGetSSO so that a second "4003" is reported as a failure.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.base.tools.JqXmasDownloadHelper;
import com.velnevik.base.xmasnet.BaseRequest;
import com.velnevik.base.xmasnet.XmasRequest;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.LogoutType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.SsoCallback;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求插件,提供给js调用，提供http请求功能
 *
 */
public class ICRequestPlugin extends EMMJSPlugin {
	/**
     * 普通请求
     */
    public static final String REQUEST_ACTION = "request";
    /**
     * 文件上传
     */
    public static final String UPLOAD_ACTION = "upload";
    /**
     * 文件下载
     */
    public static final String DOWNLOAD_ACTION = "download";

    /**
     * 普通请求
     */
    private static final int XMAS_HTTP_REQUEST = 1010;
    /**
     * 上传
     */
    private static final int UPLOAD_IMAGE_REQUEST_CODE = 1011;
    /**
     * 下载
     */
    private static final int DOWNLOAD_REQUEST_CODE = 1012;

    /**
     * Shared by every error callback on this instance: each failure does put("message", ...) on
     * this same object, so it holds only the latest error text.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Every assignment made from this class sets it to true, at the download 4003 path and through
     * the execute overload after SSO. After one SSO retry, later "4003" responses on this instance
     * are reported as failures instead of starting another SSO.
     */
    private boolean hasGetSSO;

    /**
     * Static, so the one "file already exists" dialog is tracked across plugin instances.
     * showWarnDownload dismisses any previous one, and the dismiss listener clears the field.
     */
    public static CustomDialog fileDialog;

    @Override
    public boolean execute(EMMJSMethod method) {
        String param = method.getParam();
        try {
            JSONArray jsonArray = new JSONArray(param);
            JSONObject headObject = jsonArray.getJSONObject(0);
            String host = getUrlHost(headObject.getString("url"));
            String urlMethod = getUrlMethod(headObject.getString("url"));
            // 是否在页面上显示 loading 模式
            boolean progress = true;
            try {
                // JSONObject.get throws when the key is absent, so a missing "progress" reaches
                // the catch and leaves loading on. A value that getBoolean cannot read also ends
                // up true.
                if (headObject.get("progress") != null) {
                    progress = headObject.getBoolean("progress");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progress = true;
            }
            // Element 1 is read for every action. If it is absent, the outer catch swallows the
            // exception and the page receives no callback.
            JSONObject dataObject = jsonArray.getJSONObject(1);

            String apiname = method.getApiname();
            switch (apiname) {
                case REQUEST_ACTION:
                    executeRequest(host, urlMethod, dataObject, progress, method);
                    break;
                case UPLOAD_ACTION:
                    // When the path array is empty, nothing is sent and no result is returned to
                    // the page.
                    JSONArray a = (JSONArray) jsonArray.get(2);
                    if (a != null && a.length() > 0) {
                        ArrayList<String> arrayList = new ArrayList<String>();
                        for (int i = 0, length = a.length(); i < length; i++) {
                            arrayList.add(a.getString(i));
                        }
                        //文件上传接口数据
                        JSONObject obj = (JSONObject) jsonArray.get(1);
                        uploadImgs(host, urlMethod, obj, arrayList, progress, method);
                    }
                    break;
                case DOWNLOAD_ACTION:
                    executeDownload(host, urlMethod, dataObject, progress, method);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true whether or not parsing succeeded; results reach the page only through
        // callBackResult.
        return true;
    }

    /**
     * 获取url中最后一个 / 之后的方法名
     */
    private String getUrlMethod(String oldUrl) {
        // A url without "/" gives "" for both host and method, so XmasRequest is built with empty
        // parts.
        if (TextUtils.isEmpty(oldUrl) || !oldUrl.contains("/")) {
            return "";
        }
        // A url that ends in "/" yields an empty method name.
        return oldUrl.substring(oldUrl.lastIndexOf("/") + 1, oldUrl.length());
    }

    /**
     * 获取url中到最后一个 / 为止的部分
     */
    private String getUrlHost(String oldUrl) {
        if (TextUtils.isEmpty(oldUrl) || !oldUrl.contains("/")) {
            return "";
        }
        return oldUrl.substring(0, oldUrl.lastIndexOf("/") + 1);
    }

    /**
     * 封装请求对象
     *
     * @param dataObject 请求的bizObject数据
     */
    private XmasRequest makeRequest(String host, String methodName, JSONObject dataObject) {
        XmasRequest xmasRequest = new XmasRequest(host, methodName);
        // Only top-level keys are copied. Each value is stored as its string form, and keys whose
        // value getString rejects are skipped.
        Iterator<String> iterator = dataObject.keys();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            try {
                xmasRequest.addBizParam(key, dataObject.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return xmasRequest;
    }

    /**
     * 执行普通请求
     */
    public void executeRequest(String host, String methodName, JSONObject dataObject, boolean progress, EMMJSMethod method) {
        XmasRequest xmasRequest = makeRequest(host, methodName, dataObject);
        String session = CacheUtil.getInstance().getSession();
        if (!TextUtils.isEmpty(session)) {
            // Every action attaches the cached session under "xmas-session" when one exists.
            xmasRequest.addCustomsHeader("xmas-session", session);
        }
        // The request code selects the branch that paraseOkHttpResponse uses to read the response.
        xmasRequest.setRequestCode(XMAS_HTTP_REQUEST);
        excuteOkhttpRequest(xmasRequest, progress, method);
    }

    /**
     * 上传文件
     */
    private void uploadImgs(String host, String methodName, JSONObject dataObject,
                            ArrayList<String> imgPathArrays, boolean progress, EMMJSMethod method) {
        XmasRequest request = makeRequest(host, methodName, dataObject);
        String session = CacheUtil.getInstance().getSession();
        if (!TextUtils.isEmpty(session)) {
            request.addCustomsHeader("xmas-session", session);
        }
        // The paths are wrapped in File objects as they are, without any check that the files
        // exist.
        File[] files = new File[imgPathArrays.size()];
        for (int i = 0; i < imgPathArrays.size(); i++) {
            files[i] = new File(imgPathArrays.get(i));
        }
        request.addCustomsEntity("upload-filenames", files);
        // URL encoding is switched off only for uploads; plain requests and downloads keep the
        // XmasRequest default.
        request.setNeedUrlEncode(false);
        request.setRequestCode(UPLOAD_IMAGE_REQUEST_CODE);
        excuteOkhttpRequest(request, progress, method);
    }

    /**
     * 执行下载操作
     */
    public void executeDownload(String host, String methodName, JSONObject dataObject, final boolean progress, final EMMJSMethod method) {
        final XmasRequest request = makeRequest(host, methodName, dataObject);
        request.setRequestCode(DOWNLOAD_REQUEST_CODE);
        String session = CacheUtil.getInstance().getSession();
        if (!TextUtils.isEmpty(session)) {
            request.addCustomsHeader("xmas-session", session);
        }
        // These values come back out of the biz params that makeRequest stored as strings.
        String fileUrl = (String) request.getBizParam("attUrl");
        String fileName = (String) request.getBizParam("attName");
        //没有文档名时，用url的MD5加上url中的后缀作为文件名
        if (TextUtils.isEmpty(fileName)) {
            try {
                // Example: for attUrl ".../doc/report.pdf" with no attName, fileName becomes the
                // MD5 name plus ".pdf". If the url has no dot, substring(-1) throws and the bare
                // MD5 name is kept.
                fileName = new Md5FileNameGenerator().generate(fileUrl);
                fileName = fileName + fileUrl.substring(fileUrl.lastIndexOf("."), fileUrl.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Strips the last extension, so "report.pdf" becomes "report"; a name without a dot is
        // kept whole.
        String fileNameMD5 = (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf(".") > -1) ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;

        //本地文件名：文件名 + url的MD5 + 扩展名
        fileNameMD5 = fileNameMD5 + MD5Util.MD5(fileUrl) + FileUtil.getExtentionName(fileName);
        final File file = new File(FileUtil.getFilePath(mContext), fileNameMD5);
        // If a local copy exists, the user chooses between opening it and downloading again. App
        // data "unCheckAttachment" equal to "1" skips that choice and always downloads again.
        if (file.exists() && !TextUtils.equals(CacheUtil.getInstance().getAppData("unCheckAttachment"), "1")) {
            showWarnDownload(request, progress, file, method);
        } else {
            // Deleting a file that does not exist just returns false, so this branch also covers
            // the first download.
            file.delete();
            downloadTask(request, progress, method);
        }
    }

    /**
     * Shows the open-or-redownload choice for an existing local file. Only one such dialog is kept
     * in the static field.
     */
    private void showWarnDownload(final XmasRequest request, final boolean progress, final File file, final EMMJSMethod method) {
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
        // Opening the existing copy uses no network and sends no result back to the page.
        builder.setNegativeButton(R.string.base_label_open_direct,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        JQFileOpenHelper.open(mContext, file);
                        dialog.dismiss();
                    }
                });
        // Redownloading deletes the stale copy first, so the helper writes a fresh file under the
        // same name.
        builder.setPositiveButton(R.string.base_label_redownload,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (file != null) {
                            file.delete();
                        }
                        downloadTask(request, progress, method);
                        dialog.dismiss();
                    }
                });
        fileDialog = builder.create();
        // Clearing the field on dismiss keeps the next showWarnDownload call from dismissing a
        // dialog that is already gone.
        fileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fileDialog = null;
            }
        });
        fileDialog.show();
    }

    /**
     * Checks connectivity, shows the optional loader, then runs a blocking OkHttp call on a new
     * thread. A successful stream is passed to the download helper on the UI thread; failures go
     * to callBackResult.
     */
    private void downloadTask(final XmasRequest xmasRequest, final boolean progress, final EMMJSMethod method) {
        // 当前没有网络链接
        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        if (progress) {
            // 显示 loading 模式
            DialogUtil.getInstance().showProgressDialog(mContext);
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Default failure text; a 404 body with a non-empty "message" replaces it.
                String result = mContext.getString(R.string.base_label_download_fail);
                final InputStream inputStream;
                Response response = null;
                try {
                    Request.Builder requestBuilder = xmasRequest.getOkHttpRequestBuilder();
                    //添加这个，不让http会对下载流进行gzip的压缩；
                    requestBuilder.addHeader("Accept-Encoding", "identity");
                    Call call = ICHttpClient.getInstance().getClient().newCall(requestBuilder.build());
                    // execute blocks, which is why this runs on its own thread rather than through
                    // enqueue.
                    response = call.execute();
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        if (response.isSuccessful()) {
                            final long lenght = responseBody.contentLength();
                            inputStream = responseBody.byteStream();
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    String fileUrl = (String) xmasRequest.getBizParam("attUrl");
                                    String fileName = (String) xmasRequest.getBizParam("attName");
                                    if (TextUtils.isEmpty(fileName)) {
                                        //没有文档名时，用url的MD5加上url中的后缀作为文件名
                                        try {
                                            fileName = new Md5FileNameGenerator().generate(fileUrl);
                                            fileName = fileName + fileUrl.substring(fileUrl.lastIndexOf("."), fileUrl.length());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    String baseName = (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf(".") > -1) ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
                                    fileName = baseName + MD5Util.MD5(fileUrl) + FileUtil.getExtentionName(fileName);

                                    JqXmasDownloadHelper.download(mContext, inputStream, lenght, new File(FileUtil.getFilePath(mContext), fileName));

                                }
                            });
                        } else {
                            // Failure bodies are encrypted JSON; only a 404 is decrypted and
                            // inspected.
                            if (response.code() == 404) {
                                try {
                                    result = response.body().string();
                                    response.body().close();
                                    result = JQEncrypt.decrypt(result);
                                    JSONObject jsonObject = new JSONObject(result);
                                    // Code "4003" marks hasGetSSO before calling getSSO and
                                    // returns without a callback, because the SSO path answers the
                                    // page itself.
                                    if (jsonObject.has("code") && TextUtils.equals(jsonObject.getString("code"), "4003")) {
                                        hasGetSSO = true;
                                        getSSO(progress, method);
                                        return;
                                    }
                                    if (jsonObject.has("message") && !TextUtils.isEmpty(jsonObject.getString("message"))) {
                                        result = jsonObject.getString("message");
                                    }
                                    callBackResult(method, result, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callBackResult(method, result, false);
                                }
                            } else {
                                // For other failing statuses the body is closed unread and the
                                // default text is reported.
                                responseBody.close();
                                callBackResult(method, result, false);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBackResult(method, result, false);
                }
            }
        }.start();
    }

    /**
     * okhttp请求
     */
    private void excuteOkhttpRequest(final XmasRequest xmasRequest, final boolean progress, EMMJSMethod method) {
        // 当前没有网络链接
        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // Captured by the callback below, so onFailure reports the same generic text.
        String error = mContext.getString(R.string.base_toast_request_fail);
        try {
            if (progress) {
                // 显示 loading 模式
                DialogUtil.getInstance().showProgressDialog(mContext);
            }
            Request.Builder requestBuilder = xmasRequest.getOkHttpRequestBuilder();

            Call call = ICHttpClient.getInstance().getClient().newCall(requestBuilder.build());
            // The call is registered under a key: the url, or MD5(url + bizObj) when biz params
            // exist. onFailure and paraseOkHttpResponse rebuild the same key to remove it.
            String requestUrl = xmasRequest.getRequestUrl();
            if (xmasRequest.bizObj != null) {
                requestUrl = MD5Util.MD5(xmasRequest.getRequestUrl() + xmasRequest.bizObj.toString());
            }
            ICHttpClient.getInstance().addOkHttpCall(requestUrl, call);
            // enqueue runs the callbacks on OkHttp threads, so every result goes through
            // callBackResult, which posts to the UI thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    try {
                        String requestUrl = xmasRequest.getRequestUrl();
                        if (xmasRequest.bizObj != null) {
                            requestUrl = MD5Util.MD5(xmasRequest.getRequestUrl() + xmasRequest.bizObj.toString());
                        }
                        ICHttpClient.getInstance().removeRequestByUrl(requestUrl);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    callBackResult(method, error, false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    paraseOkHttpResponse(xmasRequest, response, progress, method);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callBackResult(method, error, false);
        }
    }

    /**
     * Turns a response into the string and success flag for the page. Failed statuses either start
     * SSO or produce an error text, and each request code reads its body in its own way.
     */
    private void paraseOkHttpResponse(final BaseRequest baseRequest, Response response, boolean progress, EMMJSMethod method) {
        String result = "";
        boolean requestSuccess = false;
        InputStream inputStream = null;
        long lenght = 0;
        try {
            if (!response.isSuccessful()) {
                if (response.code() == 404) {
                    try {
                        result = response.body().string();
                        response.body().close();
                        result = JQEncrypt.decrypt(result);
                        JSONObject object = new JSONObject(result);
                        String errorCode = object.getString("code");
                        // The first "4003" triggers SSO and returns. Once hasGetSSO is true, it
                        // becomes a generic failure. Other 404 codes pass the decrypted body text
                        // to the page as the error.
                        if (TextUtils.equals(errorCode, "4003")) {
                            if (!hasGetSSO) {
                                getSSO(progress, method);
                                return;
                            } else {
                                result = mContext.getString(R.string.base_toast_request_fail);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = mContext.getString(R.string.base_toast_request_fail);
                    }
                } else {
                    // Any failing status other than 404 produces the server-exception text,
                    // without reading the body.
                    result = mContext.getString(R.string.base_toast_server_exception);
                }
                callBackResult(method, result, requestSuccess);
                return;
            }
            switch (baseRequest.getRequestCode()) {
                case XMAS_HTTP_REQUEST:
                    try {
                        result = response.body().string();
                        response.body().close();
                        // A body that cannot be read or decrypted gives the data-error text, and
                        // requestSuccess stays false.
                        result = JQEncrypt.decrypt(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = mContext.getString(R.string.base_toast_data_error_fail);
                        break;
                    }
                    requestSuccess = true;
                    try {
                        String requestUrl = baseRequest.getRequestUrl();
                        if (baseRequest.bizObj != null) {
                            requestUrl = MD5Util.MD5(baseRequest.getRequestUrl() + baseRequest.bizObj.toString());
                        }
                        // If the call is still registered, its entry is removed; otherwise the
                        // request's web callback is cleared.
                        if (ICHttpClient.getInstance().mOkHttpCallMap.containsKey(requestUrl))
                            ICHttpClient.getInstance().removeRequestByUrl(requestUrl);
                        else
                            baseRequest.setWebCallBack(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = mContext.getString(R.string.base_toast_data_error_fail);
                    }
                    break;
                case DOWNLOAD_REQUEST_CODE:
                    try {
                        // A LockCache flag is set before the file is written; if that throws, the
                        // page gets the data-error text.
                        LockCache.setIsSysApp(mContext, LockCache.getLockUserId(mContext), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = mContext.getString(R.string.base_toast_data_error_fail);
                        break;
                    }
                    try {
                        String fileUrl = (String) baseRequest.getBizParam("attUrl");
                        // Example: attUrl ".../x/report.pdf" gives ".pdf", which is appended to
                        // the last 10 characters of the MD5 file name. A url without a dot throws
                        // and falls through to break.
                        String fileNameMD5 = fileUrl.substring(fileUrl.lastIndexOf("."), fileUrl.length());
                        try {
                            String md5Name = new Md5FileNameGenerator().generate(fileUrl);
                            fileUrl = md5Name.substring(md5Name.length() - 10, md5Name.length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        fileNameMD5 = fileUrl + fileNameMD5;
                        ResponseBody responseBody = response.body();
                        lenght = responseBody.contentLength();
                        if (responseBody != null) {
                            inputStream = responseBody.byteStream();
                            // After the stream is handed to the helper, this returns without
                            // calling callBackResult.
                            JqXmasDownloadHelper.download(mContext, inputStream, lenght, new File(FileUtil.getFilePath(mContext), fileNameMD5));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPLOAD_IMAGE_REQUEST_CODE:
                    try {
                        result = response.body().string();
                        response.body().close();
                        result = JQEncrypt.decrypt(result);
                        // Upload success is reported only after the body has been read and
                        // decrypted.
                        requestSuccess = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = mContext.getString(R.string.base_toast_upload_fail);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = mContext.getString(R.string.base_toast_request_fail);
        }
        // Shared exit for every branch that did not return early; an empty result means no branch
        // produced text.
        callBackResult(method, result, requestSuccess);
    }

    /**
     * Does nothing if mContext is null. Otherwise it closes the loader on the UI thread and sends
     * the raw result on success, or {"message": result} on failure.
     */
    private void callBackResult(final EMMJSMethod method, final String result, final boolean requestSuccess) {
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                    try {
                        if (method != null) {
                            if (requestSuccess)
                                loadSuccess(method, result);
                            else
                                loadError(method, jsonObject.put("message", result).toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 发送SSO
     */
    private void getSSO(final boolean progress, final EMMJSMethod method) {
        // 当前没有网络链接
        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        if (progress) {
            // 显示 loading 模式
            DialogUtil.getInstance().showProgressDialog(mContext);
        }
        // Runs the SSO request. A "1000" code replays the original JS call; "7002", "1010" and
        // "1011" hand over to the message controller's session timeout.
        NetWork.getInstance().sendSSORequest(new GetSsoRequst(), new SsoCallback() {
            @Override
            public void success(final String result, Response response, final Object... objects) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        if (!TextUtils.isEmpty(result)) {
                            String code = "";
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // If parsing fails, code stays "" and neither branch below runs,
                                // so the page gets no reply.
                                code = (String) jsonObject.get("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //sso 获取成功
                            if (code.equals("1000")) {
                                boolean hasToken = true;
                                if (objects != null && objects.length > 0) {
                                    // The first extra object from the callback, when present, is
                                    // cast to boolean and passed as the third argument. The
                                    // overload ignores that argument, and the replay reads
                                    // progress again from the JS params.
                                    hasToken = (boolean) objects[0];
                                }
                                try {
                                    // The replay rebuilds the request from the original parameter
                                    // with hasGetSSO set to true.
                                    execute(method, true, hasToken);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (code.equals("7002") || TextUtils.equals(code, "1010") ||
                                    TextUtils.equals(code, "1011")) {
                                // "1010" is sent as PWD_CHANGE; "7002" and "1011" are sent as
                                // SESSION_TIMEOUNT.
                                if (ICContext.getInstance().getMessageController() != null) {
                                    LogoutType type = LogoutType.SESSION_TIMEOUNT;
                                    if (TextUtils.equals(code, "1010")) {
                                        type = LogoutType.PWD_CHANGE;
                                    }
                                    ICContext.getInstance().getMessageController().sessionTimeOut((Activity) mContext, type);
                                }
                            }
                        }
                    }
                });

            }

            @Override
            public void fail() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                    }
                });
                // An SSO failure reports the generic request failure to the page; callBackResult
                // also closes the loader.
                callBackResult(method, mContext.getString(R.string.base_toast_request_fail), false);
                Log.i("info", "request Plugin getSSO fail ");
            }
        });
    }


    /**
     * The second argument becomes hasGetSSO before the original call is run again; the third
     * argument is not read.
     */
    public boolean execute(EMMJSMethod method, boolean hasGetSSO, boolean progress) throws JSONException {
        this.hasGetSSO = hasGetSSO;
        execute(method);
        return true;
    }
}
