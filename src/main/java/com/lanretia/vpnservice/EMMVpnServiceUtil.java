package com.lanretia.vpnservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.lanretia.vpnservice.callback.EMMVpnCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * 应用 VPN：登记需要经 VPN 拦截的应用，启动前确认用户已授权本应用建立 VPN。
 * 未授权时在 Activity 中弹出系统授权页，并回调失败（授权后再次启动即可）。
 */
public class EMMVpnServiceUtil {

    private static EMMVpnServiceUtil mInstance;

    private final Set<String> mInterceptApps = new HashSet<>();

    public static synchronized EMMVpnServiceUtil getInstance() {
        if (mInstance == null) {
            mInstance = new EMMVpnServiceUtil();
        }
        return mInstance;
    }

    public synchronized void addInterceptApp(String packageName) {
        if (packageName != null) {
            mInterceptApps.add(packageName);
        }
    }

    public synchronized Set<String> getInterceptApps() {
        return new HashSet<>(mInterceptApps);
    }

    public void startVpn(Context context, EMMVpnCallback callback) {
        Intent consent = VpnService.prepare(context);
        if (consent == null) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivity(consent);
        }
        if (callback != null) {
            callback.onFail();
        }
    }
}
