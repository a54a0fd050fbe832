package com.lanretia.appstore.response;

import com.lanretia.https.entity.EMMBaseResponse;

/**
 * 应用评价列表（调用方只读取 status、msg 与原始文本 rawData）
 */
public class EMMQueryEvaluationResponse extends EMMBaseResponse {
}
