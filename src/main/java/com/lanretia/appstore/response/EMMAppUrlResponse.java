package com.lanretia.appstore.response;

import com.lanretia.https.entity.EMMBaseResponse;

/**
 * 应用更新地址：{status:2000, resData:{appDownloadUrl}}
 */
public class EMMAppUrlResponse extends EMMBaseResponse {
    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public static class ResData {
        private String appDownloadUrl;

        public String getAppDownloadUrl() {
            return appDownloadUrl;
        }
    }
}
