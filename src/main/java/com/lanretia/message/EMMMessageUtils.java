package com.lanretia.message;

import android.content.Context;
import android.os.AsyncTask;

import com.lanretia.config.constant.Constants;
import com.lanretia.config.constant.ErrorCode;
import com.lanretia.config.util.URLBuilder;
import com.lanretia.https.EMMHttpsUtil;
import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.https.util.RequestUtil;
import com.lanretia.message.callback.MessageBaseCallback;
import com.lanretia.message.response.MessageListResponse;
import com.lanretia.sandbox.EMMInternalUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息中心接口：按时间/按应用的消息列表、某应用的消息、已读、删除。
 * operateType 0 表示按消息操作，1 表示按应用操作；operateId 为逗号分隔的 id。
 */
public class EMMMessageUtils {

    private static final String MSG_SORT_BY_TIME = "/emm-api/message/getMsgSortByTime.json";
    private static final String MSG_SORT_BY_APP = "/emm-api/message/getMsgSortByApp.json";
    private static final String MSG_LIST = "/emm-api/message/getMsgList.json";
    private static final String MSG_READED = "/emm-api/message/setMsgReaded.json";
    private static final String MSG_DELETE = "/emm-api/message/setMsgDelete.json";

    private static Map<String, String> getBaseParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginname", EMMInternalUtil.getUsername(context));
        params.put("tokenid", EMMInternalUtil.getToken(context));
        params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
        params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
        return params;
    }

    private static AsyncTask<String, Integer, Boolean> post(Context context, String path, Map<String, String> params,
                                                            final MessageBaseCallback<MessageListResponse> callback) {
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
                MessageListResponse response = RequestUtil.parseData(MessageListResponse.class, content);
                if (response == null) {
                    callback.onError(ErrorCode.getMsg(-1));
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
                    callback.onError(ErrorCode.getMsg(errorNo));
                }
            }
        });
    }

    public static AsyncTask<String, Integer, Boolean> setMsgSortByTime(Context context, String page, String rows,
                                                                       String keyWord,
                                                                       MessageBaseCallback<MessageListResponse> callback) {
        Map<String, String> params = getBaseParams(context);
        params.put("page", page);
        params.put("rows", rows);
        params.put("searchContent", keyWord == null ? "" : keyWord);
        return post(context, MSG_SORT_BY_TIME, params, callback);
    }

    public static AsyncTask<String, Integer, Boolean> setMsgSortByApp(Context context, String timestamp,
                                                                      MessageBaseCallback<MessageListResponse> callback) {
        Map<String, String> params = getBaseParams(context);
        params.put("timestamp", timestamp == null ? "" : timestamp);
        return post(context, MSG_SORT_BY_APP, params, callback);
    }

    public static AsyncTask<String, Integer, Boolean> getMsgList(Context context, String appcode, String page,
                                                                 String rows, String keyWord,
                                                                 MessageBaseCallback<MessageListResponse> callback) {
        Map<String, String> params = getBaseParams(context);
        params.put("appcode", appcode == null ? "" : appcode);
        params.put("page", page);
        params.put("rows", rows);
        params.put("searchContent", keyWord == null ? "" : keyWord);
        return post(context, MSG_LIST, params, callback);
    }

    public static AsyncTask<String, Integer, Boolean> setMsgReaded(Context context, int operateType, String operateId,
                                                                   MessageBaseCallback<MessageListResponse> callback) {
        Map<String, String> params = getBaseParams(context);
        params.put("operatetype", String.valueOf(operateType));
        params.put("operateid", operateId == null ? "" : operateId);
        return post(context, MSG_READED, params, callback);
    }

    public static AsyncTask<String, Integer, Boolean> setMsgDelete(Context context, int operateType, String operateId,
                                                                   String appcode,
                                                                   MessageBaseCallback<MessageListResponse> callback) {
        Map<String, String> params = getBaseParams(context);
        params.put("operatetype", String.valueOf(operateType));
        params.put("operateid", operateId == null ? "" : operateId);
        params.put("appcode", appcode == null ? "" : appcode);
        return post(context, MSG_DELETE, params, callback);
    }
}
