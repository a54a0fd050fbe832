package com.lanretia.appstore.callback;

import com.lanretia.base.entity.App;

/**
 * 应用在商店中的显示状态
 */
public interface IAppStoreDownloadStatusCallback {
    void onNormal(App app);

    void onDownloading(App app);

    void onStop(App app);

    void onError(App app);

    void onDownloadFinish(App app);

    void onAttention(App app);

    void onOpen(App app);

    void onUpdate(App app, String version);

    void onPatchMerging(App app);
}
