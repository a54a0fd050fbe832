package com.lanretia.mdm.net;

import android.content.Context;

import com.lanretia.mdm.callback.IMDMStateCallback;

/**
 * MDM 长连接管理
 */
public interface IMDMSocketManager {
    void connectToMDMServer(Context context, IMDMStateCallback callback);

    void uploadDeviceInfo(Context context, IMDMStateCallback callback);

    void authenticateUser(Context context, IMDMStateCallback callback);

    void close();
}
