/*
 * Builds the login form POST and sends it to the login URL, tagged with the class name. Besides
 * the credentials it carries device details: platform name, manufacturer, app version, OS version,
 * device type and ID. The platform name is chosen from the manufacturer through isAmazonDevice and
 * getPlatform.
 */
package com.velnevik.icolleague2.iclogin.request;

import android.os.Build;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 用户登录请求
 */

public class LoginRequest implements NetWorkRequest {
    private final String ANDROID_PLATFORM = "Android";
    private final String AMAZON_PLATFORM = "amazon-fireos";
    private final String AMAZON_DEVICE = "Amazon";
    private Request.Builder rqtBuilder;
    private Object webCallBack;

    public LoginRequest(String userCode, String password) {
        FormBody.Builder param = new FormBody.Builder();
        param.add("userCode", userCode);
        param.add("password", password);
        param.add("deviceName", getPlatform());
        param.add("brandName", Build.MANUFACTURER);
        param.add("appVersion", PackageUtils.getVersionName(ICContext.getInstance().getAndroidContext()));
        param.add("osVersion", Build.VERSION.RELEASE);
        param.add("os", CacheUtil.getInstance().getDeviceType());
        // The same device ID is sent as both deviceId and deviceToken.
        param.add("deviceId", CacheUtil.getInstance().getDeviceID());
        param.add("deviceToken", CacheUtil.getInstance().getDeviceID());
        this.rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getLoginUrl()).post(param.build()).tag(getClass().getSimpleName());
    }

    /**
     * 判断是否为Amazon设备
     */
    public boolean isAmazonDevice() {
        // Exact, case-sensitive match: "Amazon" matches, "amazon" does not.
        if (Build.MANUFACTURER.equals(AMAZON_DEVICE)) {
            return true;
        }
        return false;
    }

    /**
     * 根据设备厂商返回平台名称
     */
    public String getPlatform() {
        // For example, MANUFACTURER "Amazon" gives "amazon-fireos"; any other value, including
        // lowercase "amazon", gives "Android".
        return isAmazonDevice() ? AMAZON_PLATFORM : ANDROID_PLATFORM;
    }

    @Override
    public Request getRequest() {
        // Headers added before this call are included, and the builder can be built again for
        // later calls.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String val) {
        this.rqtBuilder.addHeader(key, val);
    }

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
