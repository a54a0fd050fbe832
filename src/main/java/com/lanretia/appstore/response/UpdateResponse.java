package com.lanretia.appstore.response;

import com.lanretia.appstore.entity.AppUpdateInfo;
import com.lanretia.https.entity.EMMBaseResponse;

/**
 * 第三方应用版本检测：{status:2000, app:{version, forceupdate, remark}}
 */
public class UpdateResponse extends EMMBaseResponse {
    private AppUpdateInfo app;

    public AppUpdateInfo getApp() {
        return app;
    }
}
