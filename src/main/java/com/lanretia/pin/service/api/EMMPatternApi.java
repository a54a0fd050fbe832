package com.lanretia.pin.service.api;

import android.content.Context;
import android.os.AsyncTask;

import com.lanretia.config.constant.Constants;
import com.lanretia.config.constant.ErrorCode;
import com.lanretia.config.util.URLBuilder;
import com.lanretia.https.EMMHttpsUtil;
import com.lanretia.https.callback.EMMResponseCallback;
import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.https.util.RequestUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.pin.service.callback.EMMPatternLoginCallback;
import com.lanretia.pin.service.response.EMMPatternLoginResponse;
import com.lanretia.pin.service.response.HelpInfoResponse;
import com.lanretia.sandbox.EMMInternalUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用锁相关接口：验证应用锁密码、获取帮助信息。
 */
public class EMMPatternApi {

    private static final String PATTERN_LOGIN = "/emm-api/app/appLock/verifyAppLock.json";

    private static final String HELP_INFO = "/emm-api/app/helpInfo/getHelpInfo.json";

    private static Map<String, String> getBaseParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginname", EMMInternalUtil.getUsername(context));
        params.put("tokenid", EMMInternalUtil.getToken(context));
        params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
        params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
        return params;
    }

    /**
     * 向服务器验证应用锁密码。
     *
     * @param pwd      应用锁密码
     * @param lockType 锁类型（EMMLockType 的值）
     */
    public static AsyncTask<String, Integer, Boolean> requestPatternLogin(Context context, String pwd, int lockType,
                                                                          final EMMPatternLoginCallback callback) {
        Map<String, String> params = getBaseParams(context);
        params.put("password", pwd);
        params.put("locktype", String.valueOf(lockType));
        callback.onStart();
        return EMMHttpsUtil.post(context, URLBuilder.buildURL(context) + PATTERN_LOGIN, params, new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                EMMPatternLoginResponse response = RequestUtil.parseData(EMMPatternLoginResponse.class, content);
                if (response == null) {
                    if (callback != null) {
                        callback.onError(-1, ErrorCode.getMsg(-1));
                    }
                    return;
                }
                response.rawData = content;
                if (callback == null) {
                    return;
                }
                if (response.getStatus() == 2000) {
                    callback.onSuccess(response);
                } else {
                    DebugLogger.log(3, EMMPatternApi.class.getSimpleName(), "requestPatternLogin failure:" + content);
                    callback.onFailure(response.getStatus(), response.getMsg());
                }
            }

            @Override
            public void onError(int errorNo) {
                if (callback != null) {
                    callback.onError(errorNo, ErrorCode.getMsg(errorNo));
                }
            }
        });
    }

    /**
     * 获取帮助信息（技术支持说明、常见问题）。
     */
    public static AsyncTask<String, Integer, Boolean> requestHelpInfo(Context context,
                                                                      final EMMResponseCallback<HelpInfoResponse> callback) {
        Map<String, String> params = getBaseParams(context);
        return EMMHttpsUtil.post(context, URLBuilder.buildURL(context) + HELP_INFO, params, new ResponseCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String content) {
                HelpInfoResponse response = RequestUtil.parseData(HelpInfoResponse.class, content);
                if (callback == null) {
                    return;
                }
                if (response == null) {
                    callback.onError(-1, ErrorCode.getMsg(-1));
                } else if (response.getStatus() == 2000) {
                    response.rawData = content;
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(response.getStatus(), response.getMsg());
                }
            }

            @Override
            public void onError(int errorNo) {
                if (callback != null) {
                    callback.onError(errorNo, ErrorCode.getMsg(errorNo));
                }
            }
        });
    }
}
