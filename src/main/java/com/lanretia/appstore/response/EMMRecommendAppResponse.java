package com.lanretia.appstore.response;

import com.lanretia.https.entity.EMMBaseResponse;

/**
 * 推荐应用（调用方只读取 status、msg 与原始文本 rawData）
 */
public class EMMRecommendAppResponse extends EMMBaseResponse {
}
