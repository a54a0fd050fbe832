package com.lanretia.https;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanretia.base.entity.App;
import com.lanretia.https.callback.DownloadCallback;
import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.https.callback.UploadCallback;
import com.lanretia.https.task.DownloadTask;
import com.lanretia.https.task.PostRequestTask;
import com.lanretia.https.task.UploadTask;

import java.io.File;
import java.util.Map;

/**
 * EMM 服务端请求入口：表单 POST、文件下载（支持断点续传）、文件上传。
 */
public class EMMHttpsUtil {

    /**
     * POST 表单请求
     */
    public static AsyncTask<String, Integer, Boolean> post(Context context, String url, Map<String, String> params,
                                                          ResponseCallback callback) {
        PostRequestTask task = new PostRequestTask(context, params, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        return task;
    }

    /**
     * POST 表单请求，connectTime 为连接与读取超时(毫秒)
     */
    public static AsyncTask<String, Integer, Boolean> post(Context context, String url, Map<String, String> params,
                                                          int connectTime, ResponseCallback callback) {
        PostRequestTask task = new PostRequestTask(context, params, connectTime, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        return task;
    }

    /**
     * 下载文件
     */
    public static DownloadTask downloadFile(Context context, String url, String username, String tokenid,
                                            DownloadCallback callback) {
        DownloadTask task = new DownloadTask(context, username, tokenid, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        return task;
    }

    /**
     * 断点续传下载文件
     */
    public static DownloadTask downloadFile(Context context, String url, String username, String tokenid,
                                            boolean keepTransfer, long curLength, long fileLength,
                                            DownloadCallback callback) {
        DownloadTask task = new DownloadTask(context, username, tokenid, keepTransfer, curLength, fileLength, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        return task;
    }

    /**
     * 下载应用安装包（以应用编码命名）或加密下发的文档
     */
    public static DownloadTask downloadFile(Context context, App app, String username, String tokenid,
                                            boolean keepTransfer, long curLength, long fileLength,
                                            DownloadCallback callback) {
        DownloadTask task = new DownloadTask(context, username, tokenid, keepTransfer, curLength, fileLength, callback);
        if (!TextUtils.isEmpty(app.getStrsecretkey())) {
            // 加密下发的文档：下载后用密钥解密并存入沙箱 /upload_file_manage/<应用编码>
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, app.getDownloadurl(), "1", app.getAppcode(),
                    app.getStrsecretkey());
            return task;
        }
        if (!TextUtils.isEmpty(app.getAppcode())) {
            task.setFileName(app.getAppcode() + ".apk");
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, app.getDownloadurl());
        return task;
    }

    /**
     * 上传文件（multipart），files 的 key 作为上传的文件名
     */
    public static UploadTask uploadFile(Context context, String url, Map<String, String> headers,
                                        Map<String, String> params, Map<String, File> files, UploadCallback callback) {
        UploadTask task = new UploadTask(context, headers, params, files, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        return task;
    }
}
