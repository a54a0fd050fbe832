package com.lanretia.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanretia.base.entity.EMMEntity;
import com.lanretia.base.listener.RequestCodeCallBack;
import com.lanretia.config.constant.Constants;
import com.lanretia.config.constant.ErrorCode;
import com.lanretia.config.constant.ResponseStatus;
import com.lanretia.config.util.URLBuilder;
import com.lanretia.https.EMMHttpsUtil;
import com.lanretia.https.callback.EMMResponseCallback;
import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.https.callback.UploadCallback;
import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.https.util.RequestUtil;
import com.lanretia.log.util.EMMLogContants;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.tools.callback.EMMCallback;
import com.lanretia.tools.entity.AppMessageInfoList;
import com.lanretia.tools.response.FeedbackMailResponse;
import com.lanretia.tools.response.PersonAddressResponse;
import com.lanretia.tools.response.QRCodeWhiteListResponse;
import com.lanretia.tools.response.WifiInfoResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EMM 服务端的通用请求：意见反馈、日志上传、wifi 配置、扫码白名单、来电通讯录、外发审计、消息开关、防重放码、注销
 */
public class EMMRequest {

    static final String REJECT_DOUBLE_CODE = "/emm-api/security/getRejectDoubleCode.json"; //防重放码
    static final String FEEDBACK = "/emm-api/feedback/addFeedback.json"; //意见反馈
    static final String FEEDBACK_MAIL = "/emm-api/feedback/getFeedbackMail.json"; //反馈邮箱
    static final String UPLOAD_LOG = "/emm-api/log/uploadLog.json"; //日志上传
    static final String WIFI_CONFIG = "/emm-api/wifi/getWifiConfigInfo.json"; //wifi配置
    static final String QRCODE_ACCESS_URL = "/emm-api/qrcode/getQRCodeAccessUrl.json"; //扫码白名单
    static final String PERSON_ADDRESS = "/emm-api/app/addressBook/getPersonAddressList.json"; //来电提醒通讯录
    static final String SHARE_AUDIT = "/emm-api/audit/uploadAppFileShareAudit.json"; //外发分享审计
    static final String INSTALLED_APPS = "/emm-api/message/getInstalledAppsMsgSetting.json"; //应用消息设置
    static final String SWITCH_MESSAGE = "/emm-api/message/switchMessage.json"; //应用消息开关
    static final String USER_LOGOUT = "/emm-api/user/logout.json"; //用户注销

    /**
     * 公共参数：loginname、tokenid、uidmobiledevid、devicetype
     */
    static Map<String, String> baseParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginname", EMMInternalUtil.getUsername(context));
        params.put("tokenid", EMMInternalUtil.getToken(context));
        params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
        params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
        return params;
    }

    /**
     * 表单请求，status 为 2000 时把返回解析为 entityClass 交给 onSuccess
     */
    static AsyncTask<String, Integer, Boolean> postForEntity(Context context, String path, Map<String, String> params,
                                                            final Class<? extends EMMEntity> entityClass,
                                                            final EMMCallback callback) {
        return EMMHttpsUtil.post(context, URLBuilder.buildURL(context) + path, params, new ResponseCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String content) {
                deliverEntity(content, entityClass, callback);
            }

            @Override
            public void onError(int errorNo) {
                if (callback != null) {
                    callback.onError(ErrorCode.getMsg(errorNo));
                }
            }
        });
    }

    static void deliverEntity(String content, Class<? extends EMMEntity> entityClass, EMMCallback callback) {
        if (callback == null) {
            return;
        }
        EMMBaseResponse response = RequestUtil.parseData(EMMBaseResponse.class, content);
        if (response == null) {
            callback.onError(ErrorCode.getMsg(-1));
            return;
        }
        if (response.status == ResponseStatus.SUCCESS) {
            EMMEntity entity = null;
            if (entityClass != null) {
                entity = RequestUtil.parseData(entityClass, content);
            }
            callback.onSuccess(entity != null ? entity : new EMMEntity());
        } else {
            String msg = TextUtils.isEmpty(response.msg) ? ResponseStatus.getMsg(response.status) : response.msg;
            callback.onFailure(response.status, msg);
        }
    }

    /**
     * 表单请求，status 为 2000 时把返回解析为 clazz 交给 EMMResponseCallback.onSuccess
     */
    static <T extends EMMBaseResponse> AsyncTask<String, Integer, Boolean> postForResponse(
            Context context, String path, Map<String, String> params, final Class<T> clazz,
            final EMMResponseCallback<T> callback) {
        return EMMHttpsUtil.post(context, URLBuilder.buildURL(context) + path, params, new ResponseCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String content) {
                if (callback == null) {
                    return;
                }
                T response = RequestUtil.parseData(clazz, content);
                if (response == null) {
                    callback.onError(-1, ErrorCode.getMsg(-1));
                    return;
                }
                response.rawData = content;
                if (response.status == ResponseStatus.SUCCESS) {
                    callback.onSuccess(response);
                } else {
                    String msg = TextUtils.isEmpty(response.msg) ? ResponseStatus.getMsg(response.status) : response.msg;
                    callback.onFailure(response.status, msg);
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
     * 获取防重放码列表（登录前），返回 {status:2000, codeList:["..."]}
     */
    public static AsyncTask<String, Integer, Boolean> getRejectDoubleCode(Context context, final RequestCodeCallBack callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
        params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
        return EMMHttpsUtil.post(context, URLBuilder.buildURL(context) + REJECT_DOUBLE_CODE, params, new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    if (json.optInt("status") == ResponseStatus.SUCCESS) {
                        List<String> codes = new ArrayList<String>();
                        JSONArray array = json.optJSONArray("codeList");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                codes.add(array.optString(i));
                            }
                        }
                        callback.onRequestSuccess(codes);
                    } else {
                        callback.onFail(json.optString("msg"));
                    }
                } catch (Exception e) {
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onError(int errorNo) {
                callback.onFail(ErrorCode.getMsg(errorNo));
            }
        });
    }

    /**
     * 意见反馈
     */
    public static AsyncTask<String, Integer, Boolean> requestFeedBack(Context context, String content, EMMCallback callback) {
        Map<String, String> params = baseParams(context);
        params.put("strcontent", content);
        return postForEntity(context, FEEDBACK, params, null, callback);
    }

    /**
     * 上传日志压缩包（EMMLogContants.PATH_LOG_DEBUG/iclog.zip）
     */
    public static AsyncTask<String, Long, Boolean> uploadLog(Context context, final EMMCallback callback) {
        Map<String, File> files = new HashMap<String, File>();
        File file = new File(EMMLogContants.PATH_LOG_DEBUG + "iclog.zip");
        files.put(file.getName(), file);
        return upload(context, UPLOAD_LOG, baseParams(context), files, callback);
    }

    private static AsyncTask<String, Long, Boolean> upload(Context context, String path, Map<String, String> params,
                                                          Map<String, File> files, final EMMCallback callback) {
        return EMMHttpsUtil.uploadFile(context, URLBuilder.buildURL(context) + path, null, params, files, new UploadCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onLoading(long total, long current) {
            }

            @Override
            public void onSuccess(String result) {
                deliverEntity(result, null, callback);
            }

            @Override
            public void onError(int errorNo) {
                if (callback != null) {
                    callback.onError(ErrorCode.getMsg(errorNo));
                }
            }
        });
    }

    /**
     * 上传外发分享的文件审计
     */
    public static AsyncTask<String, Long, Boolean> uploadAppFileShareAudit(Context context, String appcode, File file,
                                                                          String timestamp, EMMCallback callback) {
        Map<String, String> params = baseParams(context);
        params.put("appcode", appcode);
        params.put("timestamp", timestamp);
        Map<String, File> files = new HashMap<String, File>();
        files.put(file.getName(), file);
        return upload(context, SHARE_AUDIT, params, files, callback);
    }

    /**
     * 意见反馈邮箱
     */
    public static AsyncTask<String, Integer, Boolean> getFeedbackMail(Context context,
                                                                     EMMResponseCallback<FeedbackMailResponse> callback) {
        return postForResponse(context, FEEDBACK_MAIL, baseParams(context), FeedbackMailResponse.class, callback);
    }

    /**
     * wifi 配置
     */
    public static AsyncTask<String, Integer, Boolean> requestWifiConfig(Context context,
                                                                       EMMResponseCallback<WifiInfoResponse> callback) {
        return postForResponse(context, WIFI_CONFIG, baseParams(context), WifiInfoResponse.class, callback);
    }

    /**
     * 扫码允许访问的地址
     */
    public static AsyncTask<String, Integer, Boolean> QRCodeAccessUrl(Context context,
                                                                     EMMResponseCallback<QRCodeWhiteListResponse> callback) {
        return postForResponse(context, QRCODE_ACCESS_URL, baseParams(context), QRCodeWhiteListResponse.class, callback);
    }

    /**
     * 来电提醒通讯录
     */
    public static AsyncTask<String, Integer, Boolean> getPersonAddressList(Context context, String token, String loginname,
                                                                          String deviceID,
                                                                          EMMResponseCallback<PersonAddressResponse> callback) {
        Map<String, String> params = baseParams(context);
        params.put("tokenid", token);
        params.put("loginname", loginname);
        params.put("uidmobiledevid", deviceID);
        return postForResponse(context, PERSON_ADDRESS, params, PersonAddressResponse.class, callback);
    }

    /**
     * 已安装应用及其消息开关，onSuccess 收到 AppMessageInfoList
     */
    public static AsyncTask<String, Integer, Boolean> getInstalledApps(Context context, EMMCallback callback) {
        return postForEntity(context, INSTALLED_APPS, baseParams(context), AppMessageInfoList.class, callback);
    }

    /**
     * 应用消息开关
     *
     * @param isMessage 是否为消息类应用（轻应用等）
     * @param isOpen    是否接收
     */
    public static AsyncTask<String, Integer, Boolean> switchMessage(Context context, String appcode, boolean isMessage,
                                                                   boolean isOpen, EMMCallback callback) {
        Map<String, String> params = baseParams(context);
        params.put("appcode", appcode);
        params.put("ismessage", isMessage ? "1" : "0");
        params.put("receive", isOpen ? "t" : "f");
        return postForEntity(context, SWITCH_MESSAGE, params, null, callback);
    }

    /**
     * 用户注销
     */
    public static AsyncTask<String, Integer, Boolean> requestUserLogout(Context context, String deviceId, EMMCallback callback) {
        Map<String, String> params = baseParams(context);
        params.put("uidmobiledevid", deviceId);
        return postForEntity(context, USER_LOGOUT, params, null, callback);
    }
}
