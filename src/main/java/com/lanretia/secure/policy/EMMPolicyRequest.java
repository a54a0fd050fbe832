package com.lanretia.secure.policy;

import android.content.Context;
import android.os.AsyncTask;

import com.lanretia.base.action.IEMMUIAction;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.config.constant.Constants;
import com.lanretia.config.constant.ResponseStatus;
import com.lanretia.config.util.URLBuilder;
import com.lanretia.https.EMMHttpsUtil;
import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.https.util.RequestUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.secure.policy.callback.FileRequestCallback;
import com.lanretia.secure.policy.callback.PolicyCheckCallback;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 策略请求
 */
public class EMMPolicyRequest {

    static final String SECPOLICY_CONTENT = "/emm-api/secpolicy/getSecpolicyContentByDevice.json"; //设备策略
    static final String FILE_UPLOAD_POLICY = "/emm-api/secpolicy/getAllFileUploadPolicy.json"; //下发文档

    private static Map<String, String> baseParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tokenid", EMMInternalUtil.getToken(context));
        params.put("loginname", EMMInternalUtil.getUsername(context));
        params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
        params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
        return params;
    }

    /**
     * 获取设备策略：保存后按策略执行检测，检测完成（或请求失败）时回调 checkSuccess
     */
    public static AsyncTask<String, Integer, Boolean> getSecpolicyContentByDevice(final Context context,
                                                                                 final PolicyCheckCallback callback) {
        return EMMHttpsUtil.post(context, URLBuilder.buildURL(context) + SECPOLICY_CONTENT, baseParams(context),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String content) {
                        SecpolicyBean bean = RequestUtil.parseData(SecpolicyBean.class, content);
                        if (bean != null && bean.status == ResponseStatus.SUCCESS) {
                            EMMPolicyDataUtil.savePolicy(context, content);
                            EMMPolicyTaskManager.getInstance(context).startCheck(bean, callback);
                            // 有准入检测策略时由界面动作执行准入检测
                            IEMMUIAction uiAction = EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction();
                            if (uiAction != null && EMMPolicyDataUtil.getPolicy(context, PolicyType.ACCESS_CHECK.getValue()) != null) {
                                uiAction.accessCheck(context);
                            }
                        } else {
                            DebugLogger.log(3, "EMMPolicyRequest", "getSecpolicyContentByDevice content:" + content);
                            if (callback != null) {
                                callback.checkSuccess();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorNo) {
                        DebugLogger.log(3, "EMMPolicyRequest", "getSecpolicyContentByDevice error:" + errorNo);
                        if (callback != null) {
                            callback.checkSuccess();
                        }
                    }
                });
    }

    /**
     * 获取下发文档，成功时 onSuccess 收到原始 json（PublishDocument）
     */
    public static AsyncTask<String, Integer, Boolean> getAllFileUploadPolicy(Context context, final FileRequestCallback callback) {
        return EMMHttpsUtil.post(context, URLBuilder.buildURL(context) + FILE_UPLOAD_POLICY, baseParams(context),
                new ResponseCallback() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(String content) {
                        EMMBaseResponse response = RequestUtil.parseData(EMMBaseResponse.class, content);
                        if (response != null && response.status == ResponseStatus.SUCCESS) {
                            callback.onSuccess(content);
                        } else {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onError(int errorNo) {
                        callback.onError();
                    }
                });
    }
}
