package com.lanretia.appstore.utils;

import com.lanretia.appstore.listener.IAppStoreDownloadNotifyListener;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.AppDownloadStatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载通知分发：界面按 key 注册监听，下载服务通过这里通知开始、进度与状态变化
 */
public class AppStoreNotifyManage {

    private static AppStoreNotifyManage instance;

    private final Map<String, IAppStoreDownloadNotifyListener> listeners = new LinkedHashMap<String, IAppStoreDownloadNotifyListener>();

    private AppStoreNotifyManage() {
    }

    public static synchronized AppStoreNotifyManage getInstance() {
        if (instance == null) {
            instance = new AppStoreNotifyManage();
        }
        return instance;
    }

    public synchronized void addAppStoreNotifyCallback(String key, IAppStoreDownloadNotifyListener listener) {
        listeners.put(key, listener);
    }

    public synchronized void removeAppStoreNotifyCallback(String key) {
        listeners.remove(key);
    }

    private synchronized List<IAppStoreDownloadNotifyListener> snapshot() {
        return new ArrayList<IAppStoreDownloadNotifyListener>(listeners.values());
    }

    public void downloadStart(App app) {
        for (IAppStoreDownloadNotifyListener listener : snapshot()) {
            listener.downloadStart(app);
        }
    }

    public void loading(App app, long speed) {
        for (IAppStoreDownloadNotifyListener listener : snapshot()) {
            listener.loading(app, speed);
        }
    }

    public void downloadedRefresh(AppDownloadStatus status) {
        for (IAppStoreDownloadNotifyListener listener : snapshot()) {
            listener.statusRefresh(status);
        }
    }
}
