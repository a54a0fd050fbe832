package com.lanretia.mdm.callback;

/**
 * MDM 连接、设备信息上传、用户认证的结果回调
 */
public interface IMDMStateCallback {
    void onConnectionCompleted(boolean isSuccess, boolean isTimeOut, int failureCode);

    void onUploadDeviceInfoCompleted(boolean isSuccess, boolean isTimeOut, int failureCode);

    void onAuthenticateUserCompleted(boolean isSuccess, boolean isTimeOut, int failureCode);
}
