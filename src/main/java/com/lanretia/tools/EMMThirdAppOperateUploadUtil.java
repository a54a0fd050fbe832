package com.lanretia.tools;

import android.content.Context;
import android.os.Bundle;

import com.lanretia.base.entity.EMMEntity;
import com.lanretia.log.DebugLogger;
import com.lanretia.tools.callback.EMMCallback;

import java.util.Map;

/**
 * 行为审计上报：沙箱文件操作（查看、下载、外发、删除）与第三方应用行为
 */
public class EMMThirdAppOperateUploadUtil {

    static final String FILE_OPERATE = "/emm-api/audit/uploadFileOperateBehavior.json"; //文件操作审计
    static final String APP_OPERATE = "/emm-api/audit/uploadAppOperateBehavior.json"; //第三方应用行为审计

    /** 第三方应用广播中的审计内容(json) */
    public static final String KEY_OPERATE_JSON = "emm_third_app_operate_json";
    /** 第三方应用广播中的操作类型 */
    public static final String KEY_OPERATE_ITYPE = "emm_third_app_operate_itype";
    /** 第三方应用广播中的应用名称 */
    public static final String KEY_APP_NAME = "emm_third_app_name";
    /** 第三方应用广播中的应用包名 */
    public static final String KEY_APP_CODE = "emm_third_app_code";

    /**
     * 上报文件操作
     *
     * @param json    文件信息 json
     * @param itype   1 本地操作，2 下载
     * @param appName 应用名称
     * @param appCode 应用包名
     */
    public static void onUploadFileOperateBehavior(Context context, String json, String itype, String appName, String appCode) {
        Map<String, String> params = EMMRequest.baseParams(context);
        params.put("strfileinfo", json);
        params.put("itype", itype);
        params.put("strappname", appName);
        params.put("strpackagename", appCode);
        EMMRequest.postForEntity(context, FILE_OPERATE, params, null, new LogCallback("onUploadFileOperateBehavior"));
    }

    /**
     * 上报第三方应用通过广播发来的文件操作
     */
    public static void onUploadFileOperateBehavior(Context context, Bundle bundle) {
        onUploadFileOperateBehavior(context, bundle.getString(KEY_OPERATE_JSON, ""), bundle.getString(KEY_OPERATE_ITYPE, "1"),
                bundle.getString(KEY_APP_NAME, ""), bundle.getString(KEY_APP_CODE, ""));
    }

    /**
     * 上报第三方应用通过广播发来的应用行为
     */
    public static void onUploadThirdAppOperateBehavior(Context context, Bundle bundle) {
        Map<String, String> params = EMMRequest.baseParams(context);
        params.put("strbehaviorinfo", bundle.getString(KEY_OPERATE_JSON, ""));
        params.put("strappname", bundle.getString(KEY_APP_NAME, ""));
        params.put("strpackagename", bundle.getString(KEY_APP_CODE, ""));
        EMMRequest.postForEntity(context, APP_OPERATE, params, null, new LogCallback("onUploadThirdAppOperateBehavior"));
    }

    private static class LogCallback implements EMMCallback {
        private final String tag;

        LogCallback(String tag) {
            this.tag = tag;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(EMMEntity entity) {
            DebugLogger.log(3, tag, "审计上报成功");
        }

        @Override
        public void onFailure(int errorCode, String message) {
            DebugLogger.log(3, tag, "审计上报失败:" + errorCode + " " + message);
        }

        @Override
        public void onError(String error) {
            DebugLogger.log(3, tag, "审计上报异常:" + error);
        }
    }
}
