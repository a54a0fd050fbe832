package com.lanretia.tunnel;

import android.content.Context;

import com.lanretia.config.EMMConfig;
import com.lanretia.config.constant.Constants;
import com.lanretia.sandbox.EMMInternalUtil;
import com.velnevik.apptunnel.AppTunnelUtil;
import com.velnevik.apptunnel.auth.AuthTunnelCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全隧道认证：经隧道（配置 tunnel_server_ip/tunnel_server_port）以当前用户的登录信息认证，
 * 返回的域名与网关配置由隧道模块保存。
 */
public class EMMTunnelUtil {

    private static final String AUTH_TUNNEL = "/emm-api/tunnel/authTunnel.json";

    public static void authTunnel(Context context, AuthTunnelCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginname", EMMInternalUtil.getUsername(context));
        params.put("tokenid", EMMInternalUtil.getToken(context));
        params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
        params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
        AppTunnelUtil.authTunnel(context.getApplicationContext(), EMMConfig.getConfig(context, "tunnel_server_ip"),
                Integer.parseInt(EMMConfig.getConfig(context, "tunnel_server_port")), AUTH_TUNNEL, params, callback);
    }
}
