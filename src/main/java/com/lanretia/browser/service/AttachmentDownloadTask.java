/*
 * Downloads one URL on a background thread as an AsyncTask and writes the response body to a path
 * the service supplies, passing lifecycle events to a DownloadCallback. The caller sets the file
 * name and headers, then executes with the URL. onPreExecute fires onStart, and doInBackground
 * sends the request and streams the response into a plain file or the sandbox file container.
 * Progress goes through onProgressUpdate to onLoading. onPostExecute ends with onSuccess, or hands
 * the HTTP code and any exception to ExceptionHandlerUtil.
 */
package com.lanretia.browser.service;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanretia.base.entity.EMMVAEncryptType;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.https.callback.DownloadCallback;
import com.lanretia.https.util.ExceptionHandlerUtil;
import com.lanretia.https.util.RequestUtil;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.listener.ProgressListenner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public class AttachmentDownloadTask extends AsyncTask<String, Long, Boolean> {
    private String filePath;
    /**
     * Stays 0 when the request fails before a response code is read.
     */
    private int httpCode = 0;
    private String result = "";
    private Exception exception = null;
    /**
     * Running byte count, increased on the worker thread and published as the first progress
     * value.
     */
    private long currentSize = 0;
    /**
     * Content-Length of the response, which is -1 when the server does not send one.
     */
    private long fileSize;
    private DownloadCallback callback;
    private String fileName;
    private Context context;
    private Map<String, String> header;
    private long currentStreamSize = 0;
    private String data;
    private long sendTimes = 0;
    private String downloadUrl;
    private boolean isDisableSandbox;

    public AttachmentDownloadTask(Context context, String path, String data, boolean isDisableSandbox, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
        this.filePath = path;
        this.data = data;
        this.isDisableSandbox = isDisableSandbox;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Only the first parameter is used, as the URL.
        downloadUrl = params[0];
        HttpURLConnection urlConnection = null;
        OutputStream reqBody = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // A name given through setFileName wins; otherwise the name is derived from the URL.
            if (TextUtils.isEmpty(fileName)) {
                fileName = RequestUtil.getFileName(downloadUrl);
            }
            urlConnection = RequestUtil.initForWebView(context, downloadUrl, "GET");
            if (header != null) {
                for (String key : header.keySet()) {
                    urlConnection.setRequestProperty(key, header.get(key));
                }
            }
            byte[] dataBytes = null;
            // A non-null data string is sent as a request body, with its byte count in
            // Content-Length; the bytes use the platform default charset.
            if (data != null) {
                dataBytes = data.getBytes();
                urlConnection.setRequestProperty("Content-Length", String.valueOf(dataBytes.length));
            }
            if (dataBytes != null) {
                reqBody = urlConnection.getOutputStream();
                reqBody.write(dataBytes);
            }
            httpCode = urlConnection.getResponseCode();
            fileSize = urlConnection.getContentLength();
            // Only 200 and 206 are written to storage. Any other code falls through to return
            // false with no exception, so onPostExecute reports httpCode alone.
            if (httpCode == 200 || httpCode == 206) {
                inputStream = urlConnection.getInputStream();
                if (EMMInitSettingUtil.getInstance().getInitSettings().getVAEncryptionType() == EMMVAEncryptType.CONTENT_ENCRYPTION.getValue())
                {
                    // Creates missing parent folders and the file, then overwrites it from the
                    // start in 2048-byte chunks, publishing progress after every chunk.
                    File destFile = new File(filePath);
                    if (!destFile.getParentFile().exists()) {
                        destFile.getParentFile().mkdirs();
                    }
                    if (!destFile.exists()) {
                        destFile.createNewFile();
                    }
                    fileOutputStream = new FileOutputStream(destFile);
                    int bytesRead;
                    byte[] buffer = new byte[2048];
                    while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
                        // Checked before each chunk is written, so a cancel takes effect at the
                        // next read and leaves a partial file.
                        if (isCancelled()) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, bytesRead);
                        currentSize += bytesRead;
                        publishProgress(currentSize, fileSize);
                    }
                }else{
                    if (isDisableSandbox){

                        File destFile = new File(filePath);
                        if (!destFile.getParentFile().exists()) {
                            destFile.getParentFile().mkdirs();
                        }
                        if (!destFile.exists()) {
                            destFile.createNewFile();
                        }
                        fileOutputStream = new FileOutputStream(destFile);
                        int bytesRead;
                        byte[] buffer = new byte[2048];
                        while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
                            if (isCancelled()) {
                                break;
                            }
                            //是否需要文件侧录
                            if (EMMModuleControlManager.getInstance().getAppVirtualControl()!=null&&!EMMModuleControlManager.getInstance().getAppVirtualControl().IOListIsEmpty()){
                                // When a virtual-control object exists and its IO list is not
                                // empty, each chunk and its read length go to entryData before the
                                // buffer is written to the file.
                                EMMModuleControlManager.getInstance().getAppVirtualControl().entryData(buffer,bytesRead,true);
                            }
                            fileOutputStream.write(buffer, 0, bytesRead);
                            currentSize += bytesRead;
                            publishProgress(currentSize, fileSize);
                        }
                    }else {
                        // 写入沙箱文件容器，每10次回调或下载完成时更新进度
                        EMMSandboxUtil.getFileContainer(context).putFile(inputStream, filePath, new ProgressListenner() {
                            @Override
                            public void onProgress(long progress) {
                                // Each progress value is added to currentSize as an increment.
                                // Updates publish on every 10th callback or when the sum equals
                                // fileSize. For example, 25 callbacks publish at the 10th and the
                                // 20th, plus the last only if its sum matches the reported length;
                                // with fileSize -1 that match never happens.
                                sendTimes++;
                                currentSize += progress;
                                if (sendTimes % 10 == 0 || currentSize == fileSize) {
                                    publishProgress(currentSize, fileSize);
                                }
                            }
                        });

                    }
                }
                // A cancelled task returns false here. AsyncTask then calls onCancelled instead of
                // onPostExecute, so neither onSuccess nor the error handler runs.
                if (isCancelled()) {
                    return false;
                } else {
                    result = filePath;
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure, including one in the container write, is kept for onPostExecute, and
            // the method falls through to return false.
            exception = e;

        } finally {
            // A close error replaces the recorded exception. The connection is disconnected even
            // when closing fails.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (reqBody != null) {
                    reqBody.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                exception = e;
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return false;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        // Returns the reported length, falling back to currentStreamSize when the response
        // reported zero.
        return fileSize == 0 ? currentStreamSize : fileSize;
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        super.onCancelled(aBoolean);

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Runs on the main thread. true carries the destination path to onSuccess; false passes
        // the last HTTP code and any caught exception to ExceptionHandlerUtil with the callback.
        if (aBoolean) {
            if (callback != null) {
                callback.onSuccess(result);
            }
        } else {
            if (callback != null) {
                ExceptionHandlerUtil.handle(context, httpCode, exception, callback);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Fires on the thread that calls execute or executeOnExecutor, before any background work.
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (callback != null) {
            // values[0] is the bytes so far and values[1] is the reported length, which may be -1.
            callback.onLoading(values[0], values[1]);
        }
    }

    public void setCallback(DownloadCallback callback) {
        // Must be set before execution for the callback to receive onStart.
        this.callback = callback;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

}
