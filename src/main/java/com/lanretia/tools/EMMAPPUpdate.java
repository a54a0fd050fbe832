package com.lanretia.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanretia.base.entity.EMMInfo;
import com.lanretia.base.listener.UpdateCallback;
import com.lanretia.config.constant.ErrorCode;
import com.lanretia.config.constant.ResponseStatus;
import com.lanretia.config.util.URLBuilder;
import com.lanretia.https.EMMHttpsUtil;
import com.lanretia.https.callback.DownloadCallback;
import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.https.task.DownloadTask;
import com.lanretia.https.util.RequestUtil;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.tools.callback.EMMDownloadCallback;

import java.util.Map;

/**
 * 客户端自身的版本检测与安装包下载
 */
public class EMMAPPUpdate {

    static final String CHECK_UPDATE = "/emm-api/client/checkUpdate.json"; //客户端版本

    /**
     * 检测新版本：服务端版本与本地版本不同即为有更新
     */
    public static AsyncTask<String, Integer, Boolean> checkUpdate(final Context context, final UpdateCallback callback) {
        Map<String, String> params = EMMRequest.baseParams(context);
        params.put("strpackagename", context.getPackageName());
        params.put("version", getLocalVersion(context));
        return EMMHttpsUtil.post(context, URLBuilder.buildURL(context) + CHECK_UPDATE, params, new ResponseCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(String content) {
                EMMBaseResponse response = RequestUtil.parseData(EMMBaseResponse.class, content);
                if (response == null) {
                    callback.onError(ErrorCode.getMsg(-1));
                    return;
                }
                if (response.status != ResponseStatus.SUCCESS) {
                    callback.onFailure(response.status,
                            TextUtils.isEmpty(response.msg) ? ResponseStatus.getMsg(response.status) : response.msg);
                    return;
                }
                EMMInfo info = RequestUtil.parseData(EMMInfo.class, content);
                boolean isUpdate = info != null && !TextUtils.isEmpty(info.getVersion())
                        && !info.getVersion().equals(getLocalVersion(context));
                callback.onSuccess(isUpdate, info);
            }

            @Override
            public void onError(int errorNo) {
                callback.onError(ErrorCode.getMsg(errorNo));
            }
        });
    }

    /**
     * 本地版本名
     */
    public static String getLocalVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 下载安装包（/sdcard/emm/apk），keepTransfer 时从 curLength 断点续传
     */
    public static DownloadTask downloadEMM(Context context, String url, boolean keepTransfer, long curLength, long fileLength,
                                           final EMMDownloadCallback callback) {
        DownloadCallback downloadCallback = new DownloadCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onLoading(long current, long total) {
                callback.onProcessing(current, total);
            }

            @Override
            public void onSuccess(String path) {
                callback.onFinish(path);
            }

            @Override
            public void onError(int errorNo) {
                callback.onError(ErrorCode.getMsg(errorNo));
            }
        };
        return EMMHttpsUtil.downloadFile(context, url, EMMInternalUtil.getUsername(context), EMMInternalUtil.getToken(context),
                keepTransfer && curLength > 0, curLength, fileLength, downloadCallback);
    }
}
