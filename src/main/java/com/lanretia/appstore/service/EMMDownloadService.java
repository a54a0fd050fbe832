package com.lanretia.appstore.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.appstore.utils.AppStoreNotifyManage;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.AppDownloadStatus;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.https.EMMHttpsUtil;
import com.lanretia.https.callback.DownloadCallback;
import com.lanretia.https.task.DownloadTask;
import com.lanretia.sandbox.EMMInternalUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用商店下载服务：startService 时以 extra "app" 传入要下载的应用，支持暂停、继续（断点续传）与取消。
 * 下载状态：1 完成，2 等待，3 下载中，4 暂停，5 取消，6 文件不存在
 */
public class EMMDownloadService extends Service {

    public static final int STATUS_FINISH = 1;
    public static final int STATUS_WAIT = 2;
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_STOP = 4;
    public static final int STATUS_CANCEL = 5;

    private static Map<String, AppDownloadStatus> appDownloadStatusMap = new ConcurrentHashMap<String, AppDownloadStatus>();

    private static Map<String, DownloadTask> appDownloadTaskMap = new ConcurrentHashMap<String, DownloadTask>();

    private static boolean loaded;

    private final Map<String, ProgressViews> progressViews = new HashMap<String, ProgressViews>();

    private final DownloadBinder binder = new DownloadBinder();

    public class DownloadBinder extends Binder {
        public EMMDownloadService getService() {
            return EMMDownloadService.this;
        }
    }

    private static class ProgressViews {
        WeakReference<ProgressBar> bar;
        WeakReference<TextView> finishSize;
        WeakReference<TextView> speed;
    }

    public static Map<String, AppDownloadStatus> getAppDownloadStatusMap() {
        return appDownloadStatusMap;
    }

    /**
     * 首次调用时从缓存恢复下载状态
     */
    public static synchronized Map<String, AppDownloadStatus> getAppDownloadStatusMap(Context context) {
        if (!loaded && context != null) {
            Map<String, AppDownloadStatus> saved = AppStoreDataUtil.getDownloadStatusMap(context);
            if (saved != null) {
                for (Map.Entry<String, AppDownloadStatus> entry : saved.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null
                            && !appDownloadStatusMap.containsKey(entry.getKey())) {
                        AppDownloadStatus status = entry.getValue();
                        // 进程重启后未完成的下载都视为暂停
                        if (status.getStatus() == STATUS_WAIT || status.getStatus() == STATUS_DOWNLOADING) {
                            status.setStatus(STATUS_STOP);
                        }
                        appDownloadStatusMap.put(entry.getKey(), status);
                    }
                }
            }
            loaded = true;
        }
        return appDownloadStatusMap;
    }

    public static Map<String, DownloadTask> getAppDownloadTaskMap() {
        return appDownloadTaskMap;
    }

    public static void saveAppDownloadStatusMap(Context context) {
        AppStoreDataUtil.saveDownloadStatusMap(context.getApplicationContext(), new HashMap<String, AppDownloadStatus>(appDownloadStatusMap));
    }

    public static void removeAppDownloadStatusMap(Context context, String appCode) {
        if (appCode == null) {
            return;
        }
        appDownloadStatusMap.remove(appCode);
        saveAppDownloadStatusMap(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getAppDownloadStatusMap(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Object extra = intent.getSerializableExtra("app");
            if (extra instanceof App) {
                startDownload((App) extra);
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * 注册详情页的进度控件，下载中刷新
     */
    public void addAppStoreUpdateProgress(String appCode, ProgressBar bar, TextView finishSizeTv, TextView speedTv) {
        ProgressViews views = new ProgressViews();
        views.bar = new WeakReference<ProgressBar>(bar);
        views.finishSize = new WeakReference<TextView>(finishSizeTv);
        views.speed = new WeakReference<TextView>(speedTv);
        progressViews.put(appCode, views);
    }

    private void startDownload(App app) {
        String appCode = app.getAppcode();
        if (TextUtils.isEmpty(appCode) || TextUtils.isEmpty(app.getDownloadurl())) {
            return;
        }
        if (appDownloadTaskMap.containsKey(appCode)) {
            return;
        }
        AppDownloadStatus status = appDownloadStatusMap.get(appCode);
        long startPos = 0;
        long fileSize = 0;
        if (status != null && TextUtils.equals(status.getVersion(), app.getVersion())
                && !TextUtils.isEmpty(status.getPath()) && new File(status.getPath()).exists()
                && status.getDownloadedSize() > 0 && status.getStatus() != STATUS_FINISH) {
            startPos = status.getDownloadedSize();
            fileSize = status.getSize();
        } else {
            status = new AppDownloadStatus();
            status.setAppcode(appCode);
            status.setVersion(app.getVersion());
            status.setDownloadedSize(0);
            status.setSize(0);
            status.setPath(new File(new File(Environment.getExternalStorageDirectory().getPath() + "/emm",
                    DownloadTask.FOLDER_APK), appCode + ".apk").getPath());
        }
        status.setStatus(STATUS_WAIT);
        appDownloadStatusMap.put(appCode, status);
        app.setDownloadStatus(status);
        saveAppDownloadStatusMap(this);

        AppDownloadCallback callback = new AppDownloadCallback(app, status);
        DownloadTask task = EMMHttpsUtil.downloadFile(this, app, EMMInternalUtil.getUsername(this),
                EMMInternalUtil.getToken(this), startPos > 0, startPos, fileSize, callback);
        appDownloadTaskMap.put(appCode, task);
    }

    /**
     * 暂停下载
     */
    public void stopDownloadTask(String appCode) {
        if (appCode == null) {
            return;
        }
        DownloadTask task = appDownloadTaskMap.remove(appCode);
        if (task != null) {
            task.cancel(true);
        }
        AppDownloadStatus status = appDownloadStatusMap.get(appCode);
        if (status != null && status.getStatus() != STATUS_FINISH) {
            status.setStatus(STATUS_STOP);
            saveAppDownloadStatusMap(this);
            AppStoreNotifyManage.getInstance().downloadedRefresh(status);
        }
    }

    /**
     * 取消下载并删除已下载的文件
     */
    public void cancelDownloadTask(App app) {
        String appCode = app.getAppcode();
        if (appCode == null) {
            return;
        }
        DownloadTask task = appDownloadTaskMap.remove(appCode);
        if (task != null) {
            task.cancel(true);
        }
        AppDownloadStatus status = appDownloadStatusMap.remove(appCode);
        saveAppDownloadStatusMap(this);
        app.setDownloadStatus(null);
        if (status != null) {
            if (!TextUtils.isEmpty(status.getPath())) {
                new File(status.getPath()).delete();
            }
            status.setStatus(STATUS_CANCEL);
            AppStoreNotifyManage.getInstance().downloadedRefresh(status);
        }
    }

    private class AppDownloadCallback implements DownloadCallback {
        private final App app;
        private final AppDownloadStatus status;
        private long lastTime;
        private long lastSize;

        AppDownloadCallback(App app, AppDownloadStatus status) {
            this.app = app;
            this.status = status;
        }

        @Override
        public void onStart() {
            status.setStatus(STATUS_DOWNLOADING);
            lastTime = SystemClock.elapsedRealtime();
            lastSize = status.getDownloadedSize();
            AppStoreNotifyManage.getInstance().downloadStart(app);
            AppStoreNotifyManage.getInstance().downloadedRefresh(status);
        }

        @Override
        public void onLoading(long current, long total) {
            status.setStatus(STATUS_DOWNLOADING);
            status.setDownloadedSize(current);
            if (total > 0) {
                status.setSize(total);
            }
            long now = SystemClock.elapsedRealtime();
            if (now - lastTime < 500 && current < total) {
                return;
            }
            long speed = now > lastTime ? (current - lastSize) * 1000 / (now - lastTime) : 0;
            lastTime = now;
            lastSize = current;
            app.setDownloadStatus(status);
            ProgressViews views = progressViews.get(app.getAppcode());
            if (views != null) {
                ProgressBar bar = views.bar.get();
                TextView finishSizeTv = views.finishSize.get();
                TextView speedTv = views.speed.get();
                if (bar != null && status.getSize() > 0) {
                    bar.setProgress((int) (status.getDownloadedSize() * 100 / status.getSize()));
                }
                if (finishSizeTv != null) {
                    finishSizeTv.setText(PackageUtil.convertFileSize(status.getDownloadedSize()));
                }
                if (speedTv != null) {
                    speedTv.setText(PackageUtil.convertFileSize(speed) + "/S");
                }
            }
            AppStoreNotifyManage.getInstance().loading(app, speed);
        }

        @Override
        public void onError(int errorNo) {
            appDownloadTaskMap.remove(app.getAppcode());
            status.setStatus(STATUS_STOP);
            saveAppDownloadStatusMap(EMMDownloadService.this);
            AppStoreNotifyManage.getInstance().downloadedRefresh(status);
        }

        @Override
        public void onSuccess(String path) {
            appDownloadTaskMap.remove(app.getAppcode());
            status.setPath(path);
            status.setDownloadedSize(new File(path).length());
            status.setSize(new File(path).length());
            status.setStatus(STATUS_FINISH);
            app.setDownloadStatus(status);
            saveAppDownloadStatusMap(EMMDownloadService.this);
            AppStoreNotifyManage.getInstance().downloadedRefresh(status);
        }
    }
}
