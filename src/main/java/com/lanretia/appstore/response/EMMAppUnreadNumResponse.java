package com.lanretia.appstore.response;

import com.lanretia.https.entity.EMMBaseResponse;

/**
 * 未读消息数：{status:2000, total:"n"}
 */
public class EMMAppUnreadNumResponse extends EMMBaseResponse {
    public String total;
}
