package com.lanretia.mdm.device;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lanretia.config.constant.Constants;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.secure.policy.EMMPolicyUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 设备管理：设备标识与设备信息、设备状态、DevicePolicyManager 的密码规则、相机/静音/wifi/蓝牙控制。
 * 不带 Context 的方法使用最近一次传入的 Context（由 MDMUtils/DeviceManager 的其他方法记录）。
 */
public class DeviceManager {

    private static final String PREFS = "emm_device";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_DEVICE_STATE = "device_state";
    private static final String KEY_FIRST_UPLOAD = "first_upload_device_info";
    private static final String KEY_LAST_DEVICE_INFO = "last_device_info_";

    private static Context sContext;

    static void remember(Context context) {
        if (context != null && sContext == null) {
            sContext = context.getApplicationContext();
        }
    }

    private static SharedPreferences prefs(Context context) {
        remember(context);
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static ComponentName getAdminComponent(Context context) {
        return new ComponentName(context.getApplicationContext(), DeviceAdminPermission.class);
    }

    private static DevicePolicyManager getPolicyManager() {
        if (sContext == null) {
            return null;
        }
        return (DevicePolicyManager) sContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * 已激活设备管理器时返回 DevicePolicyManager，否则 null
     */
    private static DevicePolicyManager getActivePolicyManager() {
        DevicePolicyManager dpm = getPolicyManager();
        if (dpm == null || !dpm.isAdminActive(getAdminComponent(sContext))) {
            return null;
        }
        return dpm;
    }

    // ---------------------------------------------------------------- 设备标识与信息

    /**
     * 设备标识：首次生成（ANDROID_ID，取不到时随机 UUID）后保存
     */
    public static synchronized String getDeviceID(Context context) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * 注册设备时上传的完整设备信息
     */
    public static Map<String, String> getDeviceInfoMap(Context context) {
        remember(context);
        Map<String, String> map = new HashMap<String, String>();
        map.put("loginname", EMMInternalUtil.getUsername(context));
        map.put("tokenid", EMMInternalUtil.getToken(context));
        map.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
        map.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
        map.putAll(getHardwareInfo(context));
        return map;
    }

    /**
     * 更新设备信息：身份字段加上与上次上传不同的硬件信息
     */
    public static Map<String, String> getUpdateDeviceInfoMap(Context context) {
        SharedPreferences sp = prefs(context);
        Map<String, String> map = new HashMap<String, String>();
        map.put("loginname", EMMInternalUtil.getUsername(context));
        map.put("tokenid", EMMInternalUtil.getToken(context));
        map.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
        map.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
        for (Map.Entry<String, String> entry : getHardwareInfo(context).entrySet()) {
            if (!TextUtils.equals(entry.getValue(), sp.getString(KEY_LAST_DEVICE_INFO + entry.getKey(), null))) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    /**
     * 记录本次上传的设备信息
     */
    public static void saveDeviceInformation(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, String> entry : getHardwareInfo(context).entrySet()) {
            editor.putString(KEY_LAST_DEVICE_INFO + entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * 清除上次上传的设备信息，下次按首次上传处理
     */
    public static void clearDeviceInformation(Context context) {
        SharedPreferences sp = prefs(context);
        SharedPreferences.Editor editor = sp.edit();
        for (String key : sp.getAll().keySet()) {
            if (key.startsWith(KEY_LAST_DEVICE_INFO)) {
                editor.remove(key);
            }
        }
        editor.putBoolean(KEY_FIRST_UPLOAD, true);
        editor.apply();
    }

    private static Map<String, String> getHardwareInfo(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("strdevname", getDeviceName());
        map.put("strbrand", Build.BRAND);
        map.put("strdevmodel", Build.MODEL);
        map.put("strosname", "Android");
        map.put("strosversion", Build.VERSION.RELEASE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        map.put("strresolution", metrics.widthPixels + "*" + metrics.heightPixels);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(memoryInfo);
        }
        map.put("itotalmemory", String.valueOf(memoryInfo.totalMem));
        map.put("iroot", EMMPolicyUtil.isRoot() ? "1" : "0");
        return map;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static boolean isFirstUploadDeviceInformation(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_UPLOAD, true);
    }

    public static void setFirstUploadDeviceInformation(Context context, boolean first) {
        prefs(context).edit().putBoolean(KEY_FIRST_UPLOAD, first).apply();
    }

    /**
     * 保存设备状态（DeviceState 的值）
     */
    public static void saveDeviceState(Context context, String state) {
        prefs(context).edit().putString(KEY_DEVICE_STATE, state).apply();
    }

    public static String getDeviceStateValue(Context context) {
        return prefs(context).getString(KEY_DEVICE_STATE, "");
    }

    // ---------------------------------------------------------------- 锁屏密码规则（需已激活设备管理器）

    /**
     * @param quality DevicePolicyManager.PASSWORD_QUALITY_*（0 不限制）
     */
    public static void setPasswordQuality(int quality) {
        DevicePolicyManager dpm = getActivePolicyManager();
        if (dpm != null) {
            try {
                dpm.setPasswordQuality(getAdminComponent(sContext), quality);
            } catch (Exception e) {
                DebugLogger.log(3, "DeviceManager", "setPasswordQuality", e);
            }
        }
    }

    public static void setPasswordMinimumLength(int length) {
        DevicePolicyManager dpm = getActivePolicyManager();
        if (dpm != null) {
            try {
                dpm.setPasswordMinimumLength(getAdminComponent(sContext), length);
            } catch (Exception e) {
                DebugLogger.log(3, "DeviceManager", "setPasswordMinimumLength", e);
            }
        }
    }

    /**
     * @param timeout 密码有效期（毫秒，0 不过期）
     */
    public static void setPasswordExpirationTimeout(long timeout) {
        DevicePolicyManager dpm = getActivePolicyManager();
        if (dpm != null) {
            try {
                dpm.setPasswordExpirationTimeout(getAdminComponent(sContext), timeout);
            } catch (Exception e) {
                DebugLogger.log(3, "DeviceManager", "setPasswordExpirationTimeout", e);
            }
        }
    }

    /**
     * @param num 输错多少次后清除数据（-1 或 0 不限制）
     */
    public static void setMaximumFailedPasswordsForWipe(int num) {
        DevicePolicyManager dpm = getActivePolicyManager();
        if (dpm != null) {
            try {
                dpm.setMaximumFailedPasswordsForWipe(getAdminComponent(sContext), num < 0 ? 0 : num);
            } catch (Exception e) {
                DebugLogger.log(3, "DeviceManager", "setMaximumFailedPasswordsForWipe", e);
            }
        }
    }

    /**
     * @param time 无操作自动锁屏时间（毫秒）
     */
    public static void setMaximumTimeToLock(long time) {
        DevicePolicyManager dpm = getActivePolicyManager();
        if (dpm != null) {
            try {
                dpm.setMaximumTimeToLock(getAdminComponent(sContext), time);
            } catch (Exception e) {
                DebugLogger.log(3, "DeviceManager", "setMaximumTimeToLock", e);
            }
        }
    }

    /**
     * 新旧密码是否允许相同（允许时不保留历史密码）
     */
    public static void allowOldAndNewPasswordToBeSame(boolean allow) {
        DevicePolicyManager dpm = getActivePolicyManager();
        if (dpm != null) {
            try {
                dpm.setPasswordHistoryLength(getAdminComponent(sContext), allow ? 0 : 1);
            } catch (Exception e) {
                DebugLogger.log(3, "DeviceManager", "setPasswordHistoryLength", e);
            }
        }
    }

    /**
     * 当前锁屏密码是否满足规则；未激活设备管理器时无法判断，视为不满足
     */
    public static boolean isActivePasswordSufficient() {
        DevicePolicyManager dpm = getActivePolicyManager();
        if (dpm == null) {
            return false;
        }
        try {
            return dpm.isActivePasswordSufficient();
        } catch (Exception e) {
            DebugLogger.log(3, "DeviceManager", "isActivePasswordSufficient", e);
            return false;
        }
    }

    // ---------------------------------------------------------------- 硬件控制

    /**
     * 禁用/启用相机（需已激活设备管理器）
     */
    public static boolean setCameraDisabled(Context context, boolean disabled) {
        remember(context);
        DevicePolicyManager dpm = getActivePolicyManager();
        if (dpm == null) {
            return false;
        }
        try {
            dpm.setCameraDisabled(getAdminComponent(sContext), disabled);
            return true;
        } catch (Exception e) {
            DebugLogger.log(3, "DeviceManager", "setCameraDisabled", e);
            return false;
        }
    }

    public static boolean getCameraDisabled() {
        DevicePolicyManager dpm = getActivePolicyManager();
        return dpm != null && dpm.getCameraDisabled(getAdminComponent(sContext));
    }

    /**
     * 静音(true)或恢复铃声(false)
     */
    public static void isMuteEnable(Context context, boolean mute) {
        remember(context);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            try {
                audio.setRingerMode(mute ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
            } catch (Exception e) {
                DebugLogger.log(3, "DeviceManager", "isMuteEnable", e);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void closeWIFI(Context context) {
        remember(context);
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(false);
        }
    }

    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static void closeBluetooth(Context context) {
        remember(context);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            try {
                adapter.disable();
            } catch (Exception e) {
                DebugLogger.log(3, "DeviceManager", "closeBluetooth", e);
            }
        }
    }
}
