/*
 * Applies the launcher policy: each public toggle stores a flag through EMMPolicyDataUtil, then
 * either calls PackageUtil.onStartLauncher or sends a close broadcast carrying the requested
 * value. onOpenOrCloseLauncher first runs deviceControl. deviceControl pushes the same boolean to
 * the float ball module, to the IEMMDeviceControl held by EMMModuleControlManager, and, when the
 * init settings enable the MDM assist, to the assist broadcast and AIDL channels. Each toggle
 * reads its stored flag before overwriting it, so it can tell a first request from a repeated one.
 */
package com.lanretia.secure.policy.launcher;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanretia.base.entity.EMMProductType;
import com.lanretia.base.interfaces.IEMMDeviceControl;
import com.lanretia.base.interfaces.IFloatBall;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMMdmAidlUtil;
import com.lanretia.base.util.EMMMdmAssistUtil;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;

public class EMMLauncherUtil {
    /**
     * Action and extra key for the broadcast sent by onOpenOrCloseLauncher; the extra holds the
     * isClose value passed in, so receivers read it under close_launcher.
     */
    public static final String EMM_CLOSE_LAUNCHER = "com.velnevik.seldarex.emm.EMM_CLOSE_LAUNCHER";
    public static final String EMM_CLOSE_LAUNCHER_KEY = "close_launcher";
    /**
     * Same pairing for onOpenOrCloseDeviceLockLauncher, which sends this action only when isClose
     * is false.
     */
    public static final String EMM_CLOSE_DEVICE_LOCK_LAUNCHER = "com.velnevik.seldarex.emm.EMM_CLOSE_DEVICE_LOCK_LAUNCHER";
    public static final String EMM_CLOSE_DEVICE_LOCK_LAUNCHER_KEY = "close_device_lock_launcher";


    /**
     * Outcomes by previous flag (old) and isClose: old true with isClose true sends
     * EMM_CLOSE_LAUNCHER with extra true and starts nothing; old false with isClose true starts
     * the launcher; isClose false sends the broadcast with extra false whatever old was. Every
     * path runs deviceControl first and stores isClose as the new flag.
     */
    public static void onOpenOrCloseLauncher(Context context, boolean isClose) {
        //deviceControl设备的权限控制
        deviceControl(context, isClose);

        // Read before setOpenLauncher overwrites it; both branch checks below use this previous
        // value, not the new one.
        boolean openLauncher = EMMPolicyDataUtil.isOpenLauncher(context);
        DebugLogger.log(1, "EMMLauncherUtil", "是否已经开启双桌面:" + openLauncher + ",是否再次开启:" + isClose);

        if(openLauncher && isClose) {
            //关闭后台launcher Activity
            Intent intent = new Intent();
            intent.setAction(EMM_CLOSE_LAUNCHER);
            intent.putExtra(EMM_CLOSE_LAUNCHER_KEY, isClose);
            context.sendBroadcast(intent);
        }
        EMMPolicyDataUtil.setOpenLauncher(context, isClose);
        // 是否打开/关闭双桌面
        if (!openLauncher && isClose) {
            PackageUtil.onStartLauncher(context);
        } else if (!isClose) {//需要关闭
            Intent intent = new Intent();
            intent.setAction(EMM_CLOSE_LAUNCHER);
            intent.putExtra(EMM_CLOSE_LAUNCHER_KEY, isClose);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Unlike onOpenOrCloseLauncher this skips deviceControl and does nothing more when the lock
     * launcher is already on and isClose is true; with isClose false it clears the stored lock
     * password before broadcasting, so turning it off also drops the password.
     */
    public static void onOpenOrCloseDeviceLockLauncher(Context context, boolean isClose) {
        boolean openDeviceLockLauncher = EMMPolicyDataUtil.isOpenDeviceLockLauncher(context);
        EMMPolicyDataUtil.setDeviceLockLauncher(context, isClose);
        // 是否打开/关闭双桌面
        if (!openDeviceLockLauncher && isClose) {
            PackageUtil.onStartLauncher(context);
        } else if (!isClose) {//需要关闭
            //关闭密碼鎖
            EMMPolicyDataUtil.setDeviceLockPassword(context, null);
            Intent intent = new Intent();
            intent.setAction(EMM_CLOSE_DEVICE_LOCK_LAUNCHER);
            intent.putExtra(EMM_CLOSE_DEVICE_LOCK_LAUNCHER_KEY, isClose);
            context.sendBroadcast(intent);
        }
    }

    /**
     * The float ball step runs only for the KLB product type, the restriction step only when a
     * device controller is registered, and the MDM notifications only when isShowInstallMDMAssist
     * is set.
     */
    public static void deviceControl(Context context, boolean isClose) {
        Log.i("emmlog", "deviceControl:" + isClose);
        if (EMMInitSettingUtil.getInstance().getInitSettings().getEMMProductType()
                == EMMProductType.KLB.getValue()) {
            try {
                // Float ball lifecycle: none registered with isClose true creates, inits and
                // registers one; one registered with isClose false destroys it and clears the
                // slot; other combinations leave it as is, so repeated calls don't create a second
                // instance.
                IFloatBall fm = EMMModuleControlManager.getInstance().getFloatBall();
                if (fm == null) {
                    if (isClose) {
                        // Loaded by class name at run time; if the class is missing or can't be
                        // instantiated, the catch below only logs it and no float ball is
                        // registered.
                        IFloatBall fmControl = (IFloatBall) Class.forName(
                                "com.lanretia.floatball.impl.EMMFloatBallControl").newInstance();
                        fmControl.init(context.getApplicationContext());
                        EMMModuleControlManager.getInstance().setFloatBall(fmControl);
                    }
                } else {
                    if (!isClose) {
                        fm.destroy();
                        EMMModuleControlManager.getInstance().setFloatBall(null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLogger.log(3, "EMMLauncherUtil", "creatFloatBall :" + e.getMessage());
            }
        }

        // All five restrictions follow isClose together; an exception from any setter skips the
        // remaining ones, since they share one try.
        IEMMDeviceControl deviceControl = EMMModuleControlManager.getInstance().getDeviceControl();
        if (deviceControl != null) {
            try {
                deviceControl.setTaskButtonDisabled(isClose);
                deviceControl.setHomeButtonDisabled(isClose);
                deviceControl.setStatusBarExpandPanelDisabled(isClose);
                deviceControl.setUSBDataDisabled(isClose);
                deviceControl.setSystemUpdateDisabled(isClose);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each notification goes both through the assist broadcast and through the AIDL interface.
        // Device admin comes first, then init, then the five flags. mdmPackageName joins two names
        // with a comma, e.g. "com.example.app,com.lanretia.mdm.device.DeviceAdminPermission".
        if (EMMInitSettingUtil.getInstance().getInitSettings().isShowInstallMDMAssist()) {
            String mdmPackageName = context.getPackageName()
                    + "," + "com.lanretia.mdm.device.DeviceAdminPermission";
            EMMMdmAssistUtil.sendBroadcastReceiver(context.getApplicationContext(),
                    "notify_device_admin", null, mdmPackageName);
            EMMMdmAssistUtil.sendBroadcastReceiver(context, "notify_init", null, "");
            EMMMdmAssistUtil.sendBroadcastReceiver(context.getApplicationContext(),
                    "notify_task_button_disable", isClose, null);
            EMMMdmAssistUtil.sendBroadcastReceiver(context.getApplicationContext(),
                    "notify_home_button_disable", isClose, null);
            EMMMdmAssistUtil.sendBroadcastReceiver(context.getApplicationContext(),
                    "notify_status_bar_disable", isClose, null);
            EMMMdmAssistUtil.sendBroadcastReceiver(context.getApplicationContext(),
                    "notify_usb_data_disable", isClose, null);
            EMMMdmAssistUtil.sendBroadcastReceiver(context.getApplicationContext(),
                    "notify_system_update_disable", isClose, null);
            //EMMMdmAidlUtil.getAsInterface() sendBroadcastReceiver
            EMMMdmAidlUtil.getAsInterface().sendBroadcastReceiver(context.getApplicationContext(),
                    "notify_device_admin", null,
                    mdmPackageName);
            EMMMdmAidlUtil.getAsInterface().sendBroadcastReceiver(context,
                    "notify_init", null, "");
            EMMMdmAidlUtil.getAsInterface().sendBroadcastReceiver(context.getApplicationContext(),
                    "notify_task_button_disable", isClose, null);
            EMMMdmAidlUtil.getAsInterface().sendBroadcastReceiver(context.getApplicationContext(),
                    "notify_home_button_disable", isClose, null);
            EMMMdmAidlUtil.getAsInterface().sendBroadcastReceiver(context.getApplicationContext(),
                    "notify_status_bar_disable", isClose, null);
            EMMMdmAidlUtil.getAsInterface().sendBroadcastReceiver(context.getApplicationContext(),
                    "notify_usb_data_disable", isClose, null);
            EMMMdmAidlUtil.getAsInterface().sendBroadcastReceiver(context.getApplicationContext(),
                    "notify_system_update_disable", isClose, null);
        }
    }
}
