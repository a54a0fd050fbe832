/*
 * Static entry point that wires the host Application into the hook, watermark, logging and tunnel
 * components. It turns on the sandbox once a 32-character key is set. setSandboxKey succeeds at
 * most once per process, and after that getSandboxRootPath returns the path the hook reports.
 */
package com.lanretia.sdktools;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.lanretia.base.entity.EMMVAEncryptType;
import com.lanretia.log.DebugLogger;
import com.lanretia.log.EMMLogSetting;
import com.lanretia.log.util.EMMLogContants;
import com.lanretia.watermark.EMMWatermarkUtil;
import com.velnevik.apptunnel.AppTunnelUtil;
import com.velnevik.hook.AppIronHook;
import com.tencent.smtt.sdk.QbSdk;

public class EMMSDK {
    private  static  final String TAG="EMMSDK";
    private static Application mApplication;

    private static String SANDBOX_PATH;

    private static boolean IS_INIT;

    public static void init(Application context) {
        mApplication = context;
        AppIronHook.getInstance().init(mApplication,EMMVAEncryptType.CONTENT_ENCRYPTION.getValue());
        EMMWatermarkUtil.getInstance().getSettings().setShowAllPage(true);
        EMMLogContants.init(context);
        EMMLogSetting.setLogLevel(3);
        EMMLogContants.checkLogFileCount(20);
        AppTunnelUtil.initHandler();
        // The tunnel is pointed at the same native log path that the logging settings report.
        AppTunnelUtil.setLogPath(EMMLogSetting.getNativeLogPath());
    }

    public static void initX5(Context context){
        QbSdk.initX5Environment(context,null);
        QbSdk.setDownloadWithoutWifi(true);
    }

    /**
     * Null until setSandboxKey has succeeded.
     */
    public static String getSandboxRootPath(){
        return SANDBOX_PATH;
    }

    public static boolean setSandboxKey(String key) {
        if(IS_INIT){
            DebugLogger.log(3,TAG,"setSandboxKey is_init=true");
            return false;
        }
        if(TextUtils.isEmpty(key)){
            DebugLogger.log(3,TAG,"setSandboxKey error key isEmpty");
            return false;
        }
        // Longer keys are cut to their first 32 characters, so a 40-character key is accepted
        // while a 31-character key fails the check below.
        if(key.length()>32)
            key = key.substring(0,32);
        if(key.length()!=32){
            DebugLogger.log(3,TAG,"setSandboxKey error key length!=32  cur_len:"+key.length());
            return false;
        }
        // IS_INIT is set only after the hook is keyed and enabled, so a rejected key leaves the
        // method callable again.
        AppIronHook.getInstance().setKey(key);
        AppIronHook.getInstance().enableHook();
        SANDBOX_PATH = AppIronHook.getInstance().getSandboxRootPath();
        IS_INIT = true;
        DebugLogger.log(3,TAG,"setSandboxKey init");
        return true;
    }
}
