package com.lanretia.appstore.response;

import com.lanretia.https.entity.EMMBaseResponse;

/**
 * 应用下载地址：{status:2000, resData:"url"}
 */
public class EMMAppDownloadResponse extends EMMBaseResponse {
    private String resData;

    public String getResData() {
        return resData;
    }
}
