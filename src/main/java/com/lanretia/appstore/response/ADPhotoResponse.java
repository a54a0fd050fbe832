package com.lanretia.appstore.response;

import com.lanretia.https.entity.EMMBaseResponse;

/**
 * 广告图片（调用方只读取 status、msg 与原始文本 rawData）
 */
public class ADPhotoResponse extends EMMBaseResponse {
}
