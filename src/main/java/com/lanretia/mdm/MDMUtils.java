package com.lanretia.mdm;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanretia.base.entity.EMMInstalledAppInfo;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.base.util.VirtualAppPackageUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.mdm.device.DeviceAdminPermission;
import com.lanretia.mdm.device.DeviceManager;
import com.lanretia.mdm.entity.InstallApp;
import com.lanretia.mdm.net.impl.MDMSocketManager;
import com.lanretia.mdm.service.MDMConnectionService;

import android.content.ComponentName;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MDM 对外接口：设备管理器激活、设备标识与状态、相机控制、已安装应用、MDM 连接
 */
public class MDMUtils {

    private static ComponentName getAdminComponent(Context context) {
        return new ComponentName(context.getApplicationContext(), DeviceAdminPermission.class);
    }

    /**
     * 设备管理器是否已激活
     */
    public static boolean isDeviceManagerActivated(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isAdminActive(getAdminComponent(context));
    }

    /**
     * 打开激活设备管理器的系统页面
     */
    public static void activateDeviceManager(Context context) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getAdminComponent(context));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 取消激活设备管理器
     */
    public static void inactivateDeviceManager(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null && dpm.isAdminActive(getAdminComponent(context))) {
            dpm.removeActiveAdmin(getAdminComponent(context));
        }
    }

    public static String getDeviceID(Context context) {
        return DeviceManager.getDeviceID(context);
    }

    public static String getDeviceName() {
        return DeviceManager.getDeviceName();
    }

    /**
     * 设备在服务端的状态（最近一次保存的）
     */
    public static DeviceState getDeviceState(Context context) {
        return DeviceState.getDeviceState(DeviceManager.getDeviceStateValue(context));
    }

    public static void disableCamera(Context context) {
        DeviceManager.setCameraDisabled(context, true);
    }

    public static void enableCamera(Context context) {
        DeviceManager.setCameraDisabled(context, false);
    }

    public static boolean getCameraDisabled() {
        return DeviceManager.getCameraDisabled();
    }

    /**
     * 设备上安装的非系统应用，以及虚拟空间中的应用（包名后加 "(vp)"）
     */
    public static List<InstallApp> getInstallAppLists(Context context) {
        List<InstallApp> apps = new ArrayList<InstallApp>();
        PackageManager pm = context.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(new InstallApp(info.applicationInfo.loadLabel(pm).toString(), info.packageName));
            }
        }
        try {
            Map<String, EMMInstalledAppInfo> virtualApps = EMMModuleControlManager.getInstance().getAppVirtualControl()
                    .getInstalledApps(0);
            if (virtualApps != null) {
                for (String pkg : virtualApps.keySet()) {
                    apps.add(new InstallApp(pkg, pkg + "(vp)"));
                }
            }
        } catch (Exception e) {
            DebugLogger.log(3, "MDMUtils", "getInstallAppLists", e);
        }
        return apps;
    }

    /**
     * 设备上已安装应用的包名（json 数组）
     */
    public static JSONArray getInstalledAppList(Context context) {
        JSONArray array = new JSONArray();
        for (InstallApp app : getInstallAppLists(context)) {
            array.put(app.getPackagename());
        }
        return array;
    }

    /**
     * 应用是否安装在虚拟空间中
     */
    public static boolean isInstallInVp(Context context, String packageName) {
        return VirtualAppPackageUtil.isInstalled(context, packageName);
    }

    /**
     * 是否已连接 MDM 服务器
     */
    public static boolean isMDMConnecting() {
        return MDMConnectStateUtil.state == MDMConnectState.SUCCESS;
    }

    /**
     * 断开 MDM 服务器并停止连接服务
     */
    public static void stopMDMService(Context context) {
        MDMSocketManager.sharedMDMSocketService().close();
        context.stopService(new Intent(context, MDMConnectionService.class));
    }

    /**
     * 清除上次上传的设备信息
     */
    public static void clearDeviceInformation(Context context) {
        DeviceManager.clearDeviceInformation(context);
    }

    /**
     * 上传设备信息（首次为注册，之后为更新）
     */
    public static void updateDeviceInfo(Context context) {
        MDMConnectionService.uploadDevice(context);
    }
}
