package com.lanretia.appstore.response;

import com.lanretia.https.entity.EMMBaseResponse;

/**
 * 已关注应用列表（调用方只读取 status、msg 与原始文本 rawData）
 */
public class AttentionAppListResponse extends EMMBaseResponse {
}
