package com.lanretia.appstore.response;

import com.lanretia.https.entity.EMMBaseResponse;

/**
 * 可更新应用数（调用方只读取 status、msg 与原始文本 rawData）
 */
public class EMMUpdateAppNumResponse extends EMMBaseResponse {
}
