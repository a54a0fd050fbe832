package com.lanretia.tunnel;

import android.content.Context;
import android.os.AsyncTask;

import com.lanretia.config.constant.Constants;
import com.lanretia.config.util.URLBuilder;
import com.lanretia.sandbox.EMMInternalUtil;
import com.velnevik.apptunnel.auth.AuthTunnelAsyncTask;
import com.velnevik.apptunnel.auth.AuthTunnelCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全隧道认证：以当前用户的登录信息向 EMM 服务器认证，返回的域名与网关配置由隧道模块保存。
 */
public class EMMTunnelUtil {

    private static final String AUTH_TUNNEL = "/emm-api/tunnel/authTunnel.json";

    public static void authTunnel(Context context, AuthTunnelCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginname", EMMInternalUtil.getUsername(context));
        params.put("tokenid", EMMInternalUtil.getToken(context));
        params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
        params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
        new AuthTunnelAsyncTask(context.getApplicationContext(), URLBuilder.buildURL(context) + AUTH_TUNNEL,
                params, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
