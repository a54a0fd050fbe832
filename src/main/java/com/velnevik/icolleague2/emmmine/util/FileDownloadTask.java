/*
 * Downloads one URL into a fixed local file on a background thread. doInBackground sends a POST
 * with OkHttp and streams the body into filePath in 2048-byte chunks while publishing progress.
 * The callback gets onStart before the request, onLoading with bytes so far and content length,
 * then onSuccess with filePath or an error routed through ExceptionHandlerUtil. setFileName and
 * setHeader must be called before execution because doInBackground reads them; cancelling stops
 * the copy at the next chunk.
 */
package com.velnevik.icolleague2.emmmine.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.lanretia.https.callback.DownloadCallback;
import com.lanretia.https.util.ExceptionHandlerUtil;
import com.lanretia.https.util.RequestUtil;
import com.lanretia.log.DebugLogger;
import com.velnevik.icolleague2.utils.ICHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileDownloadTask extends AsyncTask<String, Long, Boolean> {

    private Context context;
    private String downloadUrl;
    private long fileSize;
    private String fileName;
    private String filePath;
    private String data;
    private boolean isDisableSandbox;
    private Map<String, String> header;
    private DownloadCallback callback;
    /**
     * Set from the response before any success check, so a 404 reaches ExceptionHandlerUtil even
     * though no exception is thrown.
     */
    private int httpCode = 0;
    private String result = "";
    private Exception exception = null;
    private long currentSize = 0; //当前进度
    private long currentStreamSize = 0;
    /**
     * Counts chunks written; progress is published on every tenth.
     */
    private long sendTimes = 0; //0~10刷新一次


    public FileDownloadTask(Context context, String filePath, String data, boolean isDisableSandbox, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
        this.filePath = filePath;
        this.data = data;
        this.isDisableSandbox = isDisableSandbox;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onStart();
        }
    }



    @Override
    protected Boolean doInBackground(String... params) {
        downloadUrl = params[0];
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // Name fallback chain: preset name, then the URL, then Content-Disposition. The file
            // is still written at filePath; the name is only exposed through getFileName.
            if (TextUtils.isEmpty(fileName)) {
                fileName = RequestUtil.getFileName(downloadUrl);
            }

            // Always a POST; the form has the xmas-json field only when data is non-empty,
            // otherwise it is empty.
            FormBody.Builder FormBodyBuilder = new FormBody.Builder();
            if (!TextUtils.isEmpty(data)) {
                FormBodyBuilder.add("xmas-json", data);
            }

            Request.Builder builder = new Request.Builder()
                    .url(downloadUrl)
                    .tag(getClass().getSimpleName())
                    .post(FormBodyBuilder.build());


            if (header != null) {
                Set<String> keySet = header.keySet();
                for (String key : keySet) {
                    builder.addHeader(key, header.get(key));
                }
            }

            // The WebView cookie for this URL is added as a further Cookie header alongside any
            // Cookie from the header map.
            String downloadCookie = CookieManager.getInstance().getCookie(downloadUrl);
            if (!TextUtils.isEmpty(downloadCookie)) {
                builder.addHeader("Cookie", downloadCookie);
            }
            // Asks for an uncompressed body so contentLength equals the bytes written and the
            // currentSize == fileSize check can match.
            builder = builder.addHeader("Accept-Encoding", "identity");

            Request request = builder.build();
            OkHttpClient client = ICHttpClient.getInstance().getClient();
            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();
            httpCode = response.code();

            if (body == null) {
                return false;
            }
            // Any non-2xx code returns false; for 404 the error body is read, logged and closed
            // first.
            if (!response.isSuccessful()) {
                if (httpCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    String errorMessage = response.body().string();
                    response.body().close();
                    DebugLogger.log(Log.DEBUG, FileDownloadTask.class.getSimpleName(), errorMessage);
                }
                return false;
            }
            // -1 when the server sends no length; then only the every-tenth-chunk rule triggers
            // progress.
            fileSize = body.contentLength();
            inputStream = body.byteStream();
            if (TextUtils.isEmpty(fileName)) {
                fileName = getHeaderFileName(response);
            }

            Log.i("download", "inputLength:" + inputStream.available());
            File file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so a restart rewrites from byte 0.
            outputStream = new FileOutputStream(file);

            int length;
            byte[] buffer = new byte[2048];
            while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) {
                // 判断是否已经取消
                if (isCancelled()) {
                    break;
                }
                // 写文件流
                outputStream.write(buffer, 0, length);
                sendTimes++;
                currentSize += length;
                //0~10 次publishProgress刷新一次ui
                if(sendTimes % 10 == 0 || currentSize == fileSize){
                    publishProgress(currentSize, fileSize);
                }
            }
            //下载完成
            if (!isCancelled()) {
                result = filePath;
                return true;
            }
        } catch (Exception e) {
            // Kept for ExceptionHandlerUtil; a failure while closing streams replaces any earlier
            // exception.
            exception = e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e2) {
                exception = e2;
            }
        }
        return false;
    }

    private String getHeaderFileName(Response response) {
        String fileName = "";
        String contetDisposition = response.header("Content-Disposition");
        if (!TextUtils.isEmpty(contetDisposition)) {
            contetDisposition.replace("attachment;filename=", "");
            contetDisposition.replace("filename*=utf-8", "");
            // Takes the part after the first "; " separator, e.g. attachment; filename="a.pdf"
            // gives a.pdf once filename= and quotes are stripped; with no separator the name stays
            // empty.
            String[] strings = contetDisposition.split("; ");
            if (strings.length > 1) {
                fileName = strings[1].replace("filename=", "");
                fileName = fileName.replace("\"", "");
            }
        }
        return fileName;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (callback != null) {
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
        // Success passes filePath; failure hands httpCode and any stored exception to
        // ExceptionHandlerUtil, which reports to the callback.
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

    public long getSize() {
        // A fileSize of 0 falls back to currentStreamSize.
        return fileSize == 0 ? currentStreamSize : fileSize;
    }

    public long getCurrentSize(){
        return currentSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }
}
