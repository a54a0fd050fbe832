package com.lanretia.sdktools.util;

import android.content.Context;

import com.lanretia.sandbox.EMMInternalUtil;

/**
 * 登录后的 EMM 令牌
 */
public class EMMTokenUtil {

    /**
     * 当前用户的令牌（登录或解锁时由服务端下发），未登录时为空
     */
    public static String getEMMTokenInfo(Context context) {
        String token = EMMInternalUtil.getToken(context);
        return token == null ? "" : token;
    }
}
