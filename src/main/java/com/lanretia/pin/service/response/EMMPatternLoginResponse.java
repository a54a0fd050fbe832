package com.lanretia.pin.service.response;

import com.lanretia.https.entity.EMMBaseResponse;

/**
 * 应用锁密码验证的返回。
 */
public class EMMPatternLoginResponse extends EMMBaseResponse {
}
