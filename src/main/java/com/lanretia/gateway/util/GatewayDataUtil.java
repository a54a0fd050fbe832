package com.lanretia.gateway.util;

import android.content.Context;

import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.container.SharedPreFile;

/**
 * 各应用 Web 网关的访问令牌（按应用编码保存于加密 SharedPreFile）。
 */
public class GatewayDataUtil {

    private static final String CONTAINER = "emm_gateway_data";
    private static final String HTTP_TOKEN = "http_token_";

    public static String getHttpToken(Context context, String appcode) {
        SharedPreFile file = EMMInternalUtil.getShareFileContainer(context, CONTAINER);
        return file == null ? "" : file.getString(HTTP_TOKEN + appcode, "");
    }

    public static void setHttpToken(Context context, String appcode, String token) {
        SharedPreFile file = EMMInternalUtil.getShareFileContainer(context, CONTAINER);
        if (file != null) {
            file.edit().putString(HTTP_TOKEN + appcode, token == null ? "" : token);
        }
    }
}
