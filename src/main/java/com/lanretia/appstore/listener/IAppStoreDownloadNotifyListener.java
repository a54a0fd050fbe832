package com.lanretia.appstore.listener;

import com.lanretia.base.entity.App;
import com.lanretia.base.entity.AppDownloadStatus;

/**
 * 应用下载进度/状态通知
 */
public interface IAppStoreDownloadNotifyListener {
    void downloadStart(App app);

    /**
     * @param speed 每秒下载字节数
     */
    void loading(App app, long speed);

    void statusRefresh(AppDownloadStatus status);
}
