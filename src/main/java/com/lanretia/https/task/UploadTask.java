/*
 * Sends one multipart/form-data POST to the URL given as the first execute argument, carrying text
 * fields and then files. onPreExecute reports an offline device and cancels the task. Otherwise
 * doInBackground builds the body, sends it and stores the status code, response text or exception
 * in fields. onPostExecute hands those to the callback or to ExceptionHandlerUtil. Files under the
 * sandbox container's base path are read through the container; other files are streamed from
 * disk. A requestCode token from EMMSessionManager is taken before sending, and the server's new
 * one is stored on a 200.
 */
package com.lanretia.https.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.https.callback.UploadCallback;
import com.lanretia.https.util.EMMSessionManager;
import com.lanretia.https.util.ExceptionHandlerUtil;
import com.lanretia.https.util.NetWorkUtil;
import com.lanretia.https.util.RequestUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.container.FileContainer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 上传任务
 * 通过http的POST请求上传文件和数据
 */
public class UploadTask extends AsyncTask<String, Long, Boolean> {
    private Context context;
    private Map<String, String> headers;
    private Map<String, String> datas;
    private Map<String, File> files;

    private UploadCallback callback;
    /**
     * Stays 0 when the request fails before any status arrives, and is passed as-is to
     * ExceptionHandlerUtil.
     */
    private int httpCode = 0;
    /**
     * Filled only on a 200 and passed to onSuccess.
     */
    private String result = "";
    private String url;
    /**
     * Null when the server answered with a non-200 status; set when sending, reading or closing
     * threw.
     */
    private Exception exception = null;
    /**
     * Resolved once per task; when null, every file is read straight from disk.
     */
    private FileContainer mFileContainer;

    public UploadTask(Context context, Map<String, String> datas, Map<String, File> files, UploadCallback callback) {
        this.context = context;
        this.callback = callback;
        this.datas = datas;
        this.files = files;
        mFileContainer = EMMSandboxUtil.getFileContainer(context);
    }

    /**
     * Same as the other constructor, but also takes extra request headers; the other constructor
     * leaves headers null, so only the default headers are sent.
     */
    public UploadTask(Context context, Map<String, String> headers, Map<String, String> datas, Map<String, File> files, UploadCallback callback) {
        this.context = context;
        this.callback = callback;
        this.headers = headers;
        this.datas = datas;
        this.files = files;
        mFileContainer = EMMSandboxUtil.getFileContainer(context);
    }

    @Override
    protected void onPreExecute() {
        // Offline: the callback gets onError(-1) and the upload never starts.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            if (null != callback) {
                callback.onError(-1);
            }
            // After a cancel here, AsyncTask delivers onCancelled instead of onPostExecute, so the
            // callback does not get a second failure report.
            cancel(false);
        } else {
            if (null != callback) {
                callback.onStart();
            }
        }
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // A fresh random boundary per request makes it unlikely to occur inside field or file
        // content.
        String boundary = UUID.randomUUID().toString();
        DataOutputStream dos = null;
        InputStream responseStream = null;
        HttpURLConnection con = null;
        String endLine = "--";
        String lineEnd = "\r\n";
        String charset = "UTF-8";
        // Kept in a field so the non-200 log line can name the endpoint.
        url = params[0];
        try {
            con = RequestUtil.init(context, params[0], "POST", 0);

            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charsert", charset);
            //不使用缓存
            con.setUseCaches(false);
            con.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
            // Takes the oldest stored requestCode and removes it, so each stored code is sent with
            // at most one request.
            List<String> requestCodes = EMMSessionManager.getInstance().getCodeList();
            if (requestCodes != null && requestCodes.size() > 0) {
                con.setRequestProperty("requestCode", requestCodes.get(0));
                EMMSessionManager.getInstance().removeCodeFromList(0);
            }
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            con.setRequestProperty("Cookie", EMMSessionManager.getInstance().getSessionId());
            // Applied after the defaults; setRequestProperty replaces a key that is already set,
            // so a caller header such as Cookie overrides the default.
            if (null != headers) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    con.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            //上传文件之前,先把数据做准备
            StringBuilder sb1 = new StringBuilder();
            //添加数据,文本内容
            if (null != datas) {
                // Each text field becomes a part: "--boundary", a Content-Disposition line naming
                // the key, type and encoding lines, a blank line, then the value and CRLF. The
                // value is added with toString, so a null value is sent as the text "null".
                for (Map.Entry entry : datas.entrySet()) {
                    sb1.append("--");
                    sb1.append(boundary);
                    sb1.append(lineEnd);
                    sb1.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + lineEnd);
                    //指定文本的编码格式为UTF-8
                    sb1.append("Content-Type: text/plain; charset=" + charset + lineEnd);
                    sb1.append("Content-Transfer-Encoding: 8bit" + lineEnd);
                    //空行
                    sb1.append(lineEnd);
                    sb1.append(entry.getValue());
                    sb1.append(lineEnd);
                }
            }
            // Opening the output stream starts the request, so every header must already be set.
            dos = new DataOutputStream(con.getOutputStream());
            //先把文本内容写入
            dos.write(sb1.toString().getBytes());
            if (null != files) {
                for (Map.Entry entry : files.entrySet()) {
                    StringBuilder sb = new StringBuilder();
                    //需要把put进来的名称作为文件名称上传
                    sb.append("--");
                    sb.append(boundary);
                    sb.append(lineEnd);
                    // Every file goes under the one field name "upFile", and the map key becomes
                    // the filename the server sees.
                    sb.append("Content-Disposition: form-data; name=\"upFile\"; filename=\"" + entry.getKey() + "\"" + lineEnd);
                    sb.append("Content-Type: multipart/form-data; charset=" + charset + lineEnd);
                    sb.append(lineEnd);
                    // 将数据写入DataOutputStream中
                    dos.write(sb.toString().getBytes());

                    //检查文件是保存在容器
                    if (mFileContainer != null &&  ((File) entry.getValue()).getAbsolutePath().contains(
                            mFileContainer.getFileBasePath())) {
                        int index = ((File) entry.getValue()).getAbsolutePath().indexOf(
                                mFileContainer.getFileBasePath());
                        String tempPath = ((File) entry.getValue()).getAbsolutePath()
                                .substring(
                                        index + mFileContainer.getFileBasePath().length());

                        byte[] bytes = mFileContainer.getBytes(tempPath);
                        // A null result leaves the part with headers but an empty body.
                        if(bytes != null) {
                            dos.write(bytes, 0, bytes.length);
                        }
                    } else {
                        // Files outside the container are copied in 1024-byte chunks, so the whole
                        // file is never held in memory.
                        InputStream is = new FileInputStream((File) entry.getValue());
                        byte[] bytes = new byte[1024];
                        int len = 0;
                        while ((len = is.read(bytes)) != -1) {
                            dos.write(bytes, 0, len);
                        }
                        is.close();
                    }
                    // The CRLF ends this part's body before the next boundary or the closing
                    // delimiter.
                    dos.write(lineEnd.getBytes());
                }
            }
            // Gives "--" + boundary + "--" + CRLF, the closing delimiter that tells the server no
            // parts follow.
            byte[] end_data = (endLine + boundary + endLine + lineEnd).getBytes();
            dos.write(end_data);
            dos.flush();
            httpCode = con.getResponseCode();
            // Only 200 counts as success; any other status, including other 2xx codes, returns
            // false with no exception set.
            if (httpCode == 200) {
                //获取requestCode
                String sessionId = con.getHeaderField("requestCode");
                if (!TextUtils.isEmpty(sessionId)) {
                    EMMSessionManager.getInstance().addCodeToList(sessionId);
                }
                responseStream = con.getInputStream();
                result = RequestUtil.dealResponseResult(responseStream);
                return true;
            } else {
                DebugLogger.log(Log.DEBUG, UploadTask.class.getSimpleName(), "请求发生异常，httpcode:" + httpCode + " url:" + url);
                return false;
            }
        } catch (Exception e) {
            exception = e;
            return false;
        } finally {
            // Closing failures are recorded in exception, but they do not change the value already
            // returned.
            try {
                if (dos != null) {
                    dos.close();
                }
                if (responseStream != null) {
                    responseStream.close();
                }
            } catch (Exception e) {
                exception = e;
            }
            if (con != null) {
                con.disconnect();
            }
        }

    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (null != callback) {
            // Expects two values: values[0] and values[1] are passed to onLoading in that order.
            callback.onLoading(values[0], values[1]);
        }
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        super.onCancelled(aBoolean);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // On false the callback gets no direct call; ExceptionHandlerUtil decides how to report it
        // from httpCode and exception.
        if (aBoolean) {
            if (null != callback) {
                callback.onSuccess(result);
            }
        } else {
            if (null != callback) {
                ExceptionHandlerUtil.handle(context, httpCode, exception, callback);
            }
        }
    }


}
