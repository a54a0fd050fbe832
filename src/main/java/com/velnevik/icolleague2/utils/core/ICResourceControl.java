package com.velnevik.icolleague2.utils.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 资源任务的执行：在后台线程下载到任务的 sourceFilePath，进度和结果在主线程通知
 * 该任务 key 当前登记的 NetResourceObserver
 */
public class ICResourceControl {

    private static ICResourceControl instance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final List<Call> mCalls = new ArrayList<>();

    private NetResourceObserver mNetResourceObserver;

    public static synchronized ICResourceControl getInstance() {
        if (instance == null) {
            instance = new ICResourceControl();
        }
        return instance;
    }

    /**
     * 之后 download 的任务通知这个观察者
     */
    public void setNetResourceObserver(NetResourceObserver observer) {
        this.mNetResourceObserver = observer;
    }

    /**
     * 取消所有进行中的任务
     */
    public synchronized void stop() {
        for (Call call : mCalls) {
            call.cancel();
        }
        mCalls.clear();
    }

    public void download(final String key, final ResourceTask task) {
        if (mNetResourceObserver != null) {
            ResourceMessageSubject.getInstance().addObserver(key, mNetResourceObserver);
        }
        Request.Builder builder = new Request.Builder().url(task.getUrl()).get();
        String token = CacheUtil.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("access-token", token);
            builder.addHeader("access_token", token);
        }
        final Call call = ICHttpClient.getInstance().getClient().newCall(builder.build());
        synchronized (this) {
            mCalls.add(call);
        }
        new Thread() {
            @Override
            public void run() {
                boolean success = false;
                String info = null;
                Response response = null;
                try {
                    response = call.execute();
                    ResponseBody body = response.body();
                    if (response.isSuccessful() && body != null) {
                        writeFile(key, task, body);
                        success = true;
                    } else {
                        info = "HTTP " + response.code();
                    }
                } catch (IOException e) {
                    info = e.getMessage();
                } finally {
                    if (response != null) {
                        response.close();
                    }
                    synchronized (ICResourceControl.this) {
                        mCalls.remove(call);
                    }
                }
                if (!success && task.getSourceFilePath() != null) {
                    new File(task.getSourceFilePath()).delete();
                }
                task.getResult().setResult(success);
                task.getResult().setInfo(info);
                notifyFinished(key, task);
            }
        }.start();
    }

    private void writeFile(String key, ResourceTask task, ResponseBody body) throws IOException {
        File file = new File(task.getSourceFilePath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long total = body.contentLength();
        long done = 0;
        int lastPercent = -1;
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyProgress(key, task, percent);
                    }
                }
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
    }

    private void notifyProgress(final String key, final ResourceTask task, final float percent) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                NetResourceObserver observer = ResourceMessageSubject.getInstance().getObserver(key);
                if (observer != null) {
                    observer.notifyProgress(task, percent);
                }
            }
        });
    }

    private void notifyFinished(final String key, final ResourceTask task) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                NetResourceObserver observer = ResourceMessageSubject.getInstance().getObserver(key);
                if (observer != null) {
                    observer.notifyFinished(task);
                }
            }
        });
    }
}
