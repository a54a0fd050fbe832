package com.lanretia.sdktools.util;

import android.os.Process;

import com.lanretia.base.util.EMMActivityManagerUtil;
import com.lanretia.mdm.net.impl.MDMSocketManager;

/**
 * 应用退出
 */
public class EMMApplicationHelper {

    private static EMMApplicationHelper instance;

    private EMMApplicationHelper() {
    }

    public static synchronized EMMApplicationHelper getInstance() {
        if (instance == null) {
            instance = new EMMApplicationHelper();
        }
        return instance;
    }

    /**
     * 关闭全部页面并断开 MDM 连接
     *
     * @param killProcess 是否同时结束进程
     */
    public void quit(boolean killProcess) {
        EMMActivityManagerUtil.getInstance().finishAllActivity();
        MDMSocketManager.sharedMDMSocketService().close();
        if (killProcess) {
            Process.killProcess(Process.myPid());
        }
    }
}
