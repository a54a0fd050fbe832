package com.lanretia.appstore.response;

import com.lanretia.https.entity.EMMBaseResponse;

/**
 * 应用基本信息（调用方只读取 status、msg 与原始文本 rawData）
 */
public class AppBaseInfoResponse extends EMMBaseResponse {
}
