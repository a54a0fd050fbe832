package com.lanretia.mdm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lanretia.mdm.net.impl.MDMSocketManager;
import com.lanretia.mdm.task.impl.NewUploadDeviceInfoTask;

/**
 * MDM 连接服务：启动时连接 MDM 服务器，停止时断开
 */
public class MDMConnectionService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MDMSocketManager.sharedMDMSocketService().connectToMDMServer(getApplicationContext(), null);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        MDMSocketManager.sharedMDMSocketService().close();
        super.onDestroy();
    }

    /**
     * 上传设备信息（首次为注册，之后为更新）
     */
    public static void uploadDevice(Context context) {
        new NewUploadDeviceInfoTask(context.getApplicationContext(), null).execute();
    }
}
