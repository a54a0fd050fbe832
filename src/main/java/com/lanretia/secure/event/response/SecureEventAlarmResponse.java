package com.lanretia.secure.event.response;

import com.lanretia.https.entity.EMMBaseResponse;

/**
 * 告警上传结果：{status:2000, ialarmeventid}
 */
public class SecureEventAlarmResponse extends EMMBaseResponse {
    private String ialarmeventid;

    public String getIalarmeventid() {
        return ialarmeventid;
    }
}
