package com.lanretia.https.callback;

import com.lanretia.https.entity.BaseResponse;

/**
 * 返回完整 BaseResponse（含返回头与字节内容）的请求回调。
 */
public interface ResponseByteCallback extends BaseCallback {
    void onSuccess(BaseResponse response);
}
