/*
 * Downloads a file or reads a JSON reply over HttpURLConnection in an AsyncTask, and reports the
 * outcome to a DownloadCertCallback. onPreExecute checks connectivity and creates the folder.
 * doInBackground posts form-encoded params with the session cookie and a queued requestCode
 * header, then writes any non-JSON body to folderPath/fileName while publishing byte progress. The
 * fields response, isFile, httpCode and exception are set on the worker thread and read in
 * onPostExecute to choose a callback. EMMSessionManager's requestCode queue is shared: each
 * request takes the head entry, and each 200/206 reply may append one.
 */
package com.lanretia.https.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.https.callback.DownloadCertCallback;
import com.lanretia.https.entity.BaseResponse;
import com.lanretia.https.util.EMMSessionManager;
import com.lanretia.https.util.ExceptionHandlerUtil;
import com.lanretia.https.util.NetWorkUtil;
import com.lanretia.https.util.RequestUtil;
import com.lanretia.log.DebugLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DownloadCertTask extends AsyncTask<String, Long, Boolean> {

    /**
     * Stays 0 if the request fails before a status is read; onPostExecute passes it to
     * ExceptionHandlerUtil on failure.
     */
    private int httpCode = 0;

    private Context context;

    private DownloadCertCallback callback;

    private BaseResponse response;

    /**
     * Holds the exception from the request or from closing streams; a close failure overwrites an
     * earlier one.
     */
    private Exception exception = null;

    private String downloadUrl;

    private String folderPath = null;

    private String fileName = null;

    private String method;

    /**
     * Running total of bytes written to the file, reported as the first progress value.
     */
    private long currentSize = 0;

    private Map<String, String> params;

    /**
     * Taken from Content-Length, so it is -1 when the server sends no length; it is reported as
     * the progress total.
     */
    private long currentStreamSize = 0;

    /**
     * Set true only once a non-JSON body is being saved; onPostExecute uses it to pick onSuccess
     * or onFailure.
     */
    private boolean isFile;

    public DownloadCertTask(Context context, String method, Map<String, String> params, String flodPath, String fileName, DownloadCertCallback downloadCertCallback) {
        this.context = context;
        this.callback = downloadCertCallback;
        this.params = params;
        this.fileName = fileName;
        this.folderPath = flodPath;
        // A null or empty method falls back to POST.
        if (!TextUtils.isEmpty(method)) {
            this.method = method;
        } else {
            this.method = "POST";
        }
    }

    @Override
    protected void onPreExecute() {
        // With no network the callback gets onError(-1), and cancel(false) marks the task
        // cancelled, so AsyncTask ends with onCancelled instead of onPostExecute.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            if (null != callback) {
                callback.onError(-1);
            }
            cancel(false);
        } else {
            if (null != callback) {
                callback.onStart();
            }
            // folderPath must be non-null; mkdirs creates missing parents so that the file can
            // later be created inside it.
            File file = new File(folderPath);
            if (!file.exists()) {
                file.mkdirs();
            }

        }
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Only the first execute argument is used, as the URL.
        downloadUrl = strings[0];
        HttpURLConnection conn = null;
        RandomAccessFile threadfile = null; // 随机访问文件
        OutputStream outputStream = null;
        InputStream is = null;
        try {
            conn = RequestUtil.init(context, downloadUrl, method, 0);

            String data = null;

            // Only a non-empty params map produces a body; Content-Length is the byte length of
            // the encoded form string.
            if (null != params && !params.isEmpty()) {
                data = RequestUtil.getRequestData(params, "UTF-8").toString();
                byte[] entity = data.getBytes();
                conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
            }

            conn.setRequestProperty("Cookie", EMMSessionManager.getInstance().getSessionId());
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The head of the shared queue is sent once and then removed; for example, a queue [a,
            // b] sends a and leaves [b].
            List<String> codeList = EMMSessionManager.getInstance().getCodeList();
            if (codeList != null && codeList.size() > 0) {
                conn.setRequestProperty("requestCode", codeList.get(0));
                EMMSessionManager.getInstance().removeCodeFromList(0);
            }
            conn.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
            if (!TextUtils.isEmpty(EMMSessionManager.getInstance().getSessionId())) {
                conn.setRequestProperty("Cookie", EMMSessionManager.getInstance().getSessionId());
            }

            byte[] entity = null;
            // The body is written only when params were encoded, and it must go out before
            // getResponseCode, which completes the request.
            if (null != data) {
                entity = data.getBytes();
                outputStream = conn.getOutputStream();
                outputStream.write(entity);
            }
            httpCode = conn.getResponseCode();

            currentStreamSize = conn.getContentLength();
            String disposition = conn.getHeaderField("Content-Disposition");

            DebugLogger.log(Log.DEBUG, "DownloadCertTask", "disposition：" + (TextUtils.isEmpty(disposition) ? "" : disposition));
            String contentType = conn.getContentType();
            response = new BaseResponse();
            response.setContentType(contentType);
            response.setDisposition(disposition);
            response.setResponseCode(httpCode);
            //获取输入流
            if (httpCode == HttpURLConnection.HTTP_OK || httpCode == HttpURLConnection.HTTP_PARTIAL) {
                isFile = false;
                is = conn.getInputStream();
                // A requestCode returned by the server is queued for the next request to send.
                String requestCode = conn.getHeaderField("requestCode");
                if (!TextUtils.isEmpty(requestCode)) {
                    EMMSessionManager.getInstance().addCodeToList(requestCode);
                }
                // Any content type without "json" is saved as a file, and JSON is read as text;
                // contentType must be non-null here.
                if (!contentType.contains("json")) {
                    isFile = true;
                    File file = new File(folderPath, fileName);
                    if (!file.exists())
                        file.createNewFile();
                    // 创建用来写文件的随机流
                    threadfile = new RandomAccessFile(file, "rwd");
                    // Truncating first keeps bytes from an older, longer file from trailing the
                    // new content; "rwd" writes content synchronously to storage.
                    threadfile.setLength(0);
                    threadfile.seek(0);
                    // 将要下载的文件写到保存在保存路径下的文件中
                    byte[] buffer = new byte[2048];
                    int count = 0;
                    // Stops when read returns -1 at end of stream or once the task is cancelled,
                    // keeping whatever was written.
                    while ((count = is.read(buffer, 0, buffer.length)) > 0 && !isCancelled()) {
                        threadfile.write(buffer, 0, count);
                        Log.i("download", "count:" + count);
                        currentSize = currentSize + count;
                        // With full 2048-byte reads of a 5000-byte body, progress goes 2048, 4096,
                        // 5000, each paired with 5000 as the total.
                        publishProgress(currentSize, currentStreamSize);
                    }
                    // On success the result carries the saved file's path instead of body text.
                    response.setResult(file.getPath());
                } else {
                    String result = RequestUtil.dealResponseResult(is); // 处理返回的流
                    response.setResult(result);
                }
                return true;
            }
        } catch (Exception e) {
            exception = e;
        } finally {
            // A close failure is stored in exception; disconnect still runs because it sits
            // outside this try.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (is != null) {
                    is.close();
                }
                if (null != threadfile) {
                    threadfile.close();
                }
            } catch (Exception e) {
                exception = e;
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached for any status other than 200/206 or after any exception.
        return false;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (null != callback) {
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
        // A true result sends a saved file's path to onSuccess and a JSON body's text to
        // onFailure.
        if (aBoolean) {
            if (null != callback) {
                if (isFile) {
                    callback.onSuccess(response.getResult());
                } else {
                    callback.onFailure(response.getResult());
                }
            }
        } else {
            if (null != callback) {
                // The handler receives the status code and the stored exception, which may be
                // null.
                ExceptionHandlerUtil.handle(context, httpCode, exception, callback);
            }
        }
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * A new name takes effect only if set before doInBackground creates the file.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * SDCard文件复制
     *
     * @param sourcePath 源文件路径
     * @param targetPath 目标文件路径
     * @return 0.成功 -1.失败
     */
    public int CopySdcardFile(String sourcePath, String targetPath) {
        // Copies in 1024-byte chunks, replacing any existing target; any exception, such as a
        // missing source, returns -1.
        try {
            InputStream in = new FileInputStream(sourcePath);
            OutputStream out = new FileOutputStream(targetPath);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

}
