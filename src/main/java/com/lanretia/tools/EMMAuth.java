package com.lanretia.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanretia.config.constant.Constants;
import com.lanretia.config.constant.ErrorCode;
import com.lanretia.config.constant.ResponseStatus;
import com.lanretia.config.util.URLBuilder;
import com.lanretia.https.EMMHttpsUtil;
import com.lanretia.https.callback.ResponseByteCallback;
import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.https.entity.BaseResponse;
import com.lanretia.https.task.PostRequestByteTask;
import com.lanretia.https.util.RequestUtil;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.tools.callback.AuthCallback;
import com.lanretia.tools.callback.EMMGraphicCodeCallback;
import com.lanretia.tools.response.AuthResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号认证：图形验证码、修改密码、二级用户注销
 */
public class EMMAuth {

    static final String GRAPHIC_CODE = "/emm-api/security/getGraphicCode.json"; //图形验证码（图片，带 session cookie）
    static final String RESET_PASSWORD = "/emm-api/user/resetPassword.json"; //修改密码
    static final String SECOND_USER_LOGOUT = "/emm-api/user/logoutSecondUser.json"; //二级用户注销

    /**
     * 图形验证码，服务端返回图片时 onSuccess 收到其字节，返回 json 时按 status 处理
     */
    public static AsyncTask<String, Integer, Boolean> requestGraphicCode(Context context, final EMMGraphicCodeCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
        params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
        PostRequestByteTask task = new PostRequestByteTask(context, params, new ResponseByteCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getBytes() != null) {
                    callback.onSuccess(response.getBytes());
                    return;
                }
                AuthResponse data = RequestUtil.parseData(AuthResponse.class, response.getResult());
                if (data == null) {
                    callback.onError(-1, ErrorCode.getMsg(-1));
                } else {
                    callback.onFailure(data.status, TextUtils.isEmpty(data.msg) ? ResponseStatus.getMsg(data.status) : data.msg);
                }
            }

            @Override
            public void onError(int errorNo) {
                callback.onError(errorNo, ErrorCode.getMsg(errorNo));
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URLBuilder.buildURL(context) + GRAPHIC_CODE);
        return task;
    }

    /**
     * 修改密码
     */
    public static AsyncTask<String, Integer, Boolean> resetPassword(Context context, String username, String oldPassword,
                                                                   String newPassword, AuthCallback callback) {
        Map<String, String> params = EMMRequest.baseParams(context);
        params.put("loginname", username);
        params.put("oldpassword", oldPassword);
        params.put("newpassword", newPassword);
        return post(context, RESET_PASSWORD, params, callback);
    }

    /**
     * 二级用户注销
     */
    public static AsyncTask<String, Integer, Boolean> logoutSXBankSecondUser(Context context, String username,
                                                                            AuthCallback callback) {
        Map<String, String> params = EMMRequest.baseParams(context);
        params.put("secondloginname", username);
        return post(context, SECOND_USER_LOGOUT, params, callback);
    }

    private static AsyncTask<String, Integer, Boolean> post(Context context, String path, Map<String, String> params,
                                                           final AuthCallback callback) {
        return EMMHttpsUtil.post(context, URLBuilder.buildURL(context) + path, params, new ResponseCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(String content) {
                AuthResponse response = RequestUtil.parseData(AuthResponse.class, content);
                if (response == null) {
                    callback.onError(ErrorCode.getMsg(-1));
                    return;
                }
                response.rawData = content;
                if (response.status == ResponseStatus.SUCCESS) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(response.status,
                            TextUtils.isEmpty(response.msg) ? ResponseStatus.getMsg(response.status) : response.msg);
                }
            }

            @Override
            public void onError(int errorNo) {
                callback.onError(ErrorCode.getMsg(errorNo));
            }
        });
    }
}
