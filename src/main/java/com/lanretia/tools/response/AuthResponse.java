package com.lanretia.tools.response;

import com.lanretia.https.entity.EMMBaseResponse;

/**
 * 账号认证类请求的返回
 */
public class AuthResponse extends EMMBaseResponse {
}
