package com.lanretia.secure.policy.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.container.SharedPreEditor;
import com.lanretia.sandbox.container.SharedPreFile;
import com.lanretia.secure.policy.entity.PolicyLog;
import com.lanretia.secure.policy.entity.PublishDocument;
import com.lanretia.secure.policy.entity.SecpolicyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 策略数据的本地存储（加密的 SharedPreferences "emm_policy"）：
 * 下发的策略、由策略得出的各项禁用开关、围栏内的状态、桌面/设备锁、策略日志等
 */
public class EMMPolicyDataUtil {

    private static final String FILE = "emm_policy";

    private static final String KEY_POLICY = "policy_content";
    private static final String KEY_SIM = "sim_serial";
    private static final String KEY_OPEN_LAUNCHER = "open_launcher";
    private static final String KEY_DEVICE_LOCK_LAUNCHER = "device_lock_launcher";
    private static final String KEY_DEVICE_LOCK_PASSWORD = "device_lock_password";
    private static final String KEY_FENCE_CELL_DATA = "fence_disable_cell_data";
    private static final String KEY_FENCE_WIFI = "fence_disable_wifi";
    private static final String KEY_FENCE_BLUETOOTH = "fence_disable_bluetooth";
    private static final String KEY_AUTO_WIFI = "auto_wifi_content";
    private static final String KEY_POLICY_WIFI_LIST = "policy_wifi_list";
    private static final String KEY_BLUETOOTH_LIST = "bluetooth_list";
    private static final String KEY_BLUETOOTH_TYPE = "bluetooth_type";
    private static final String KEY_OFFLINE_TIME = "offline_time";
    private static final String KEY_OPEN_PLUGIN_APP = "open_plugin_app_code";
    private static final String KEY_REFRESH_CALLBACK = "refresh_callback";
    private static final String KEY_PUBLISH_FILE = "publish_file";
    private static final String KEY_ERR_LOG = "policy_err_log";

    /** 安全控制项名称，iitemvalue 为 "0" 表示禁止 */
    static final String ITEM_CAMERA = "adAllowCamera";
    static final String ITEM_WIFI = "adAllowWifi";
    static final String ITEM_BLUETOOTH = "adAllowBluetooth";
    static final String ITEM_HOTSPOT = "adAllowHotspot";
    static final String ITEM_USB = "adAllowUsb";
    static final String ITEM_SMS = "adAllowSMS";
    static final String ITEM_MMS = "adAllowMMS";
    static final String ITEM_SHARE = "adAllowShare";
    static final String ITEM_COPY_PASTE = "adAllowCopyPaste";
    static final String ITEM_SCREENSHOT = "adAllowEMMScreenshots";
    static final String ITEM_H5_DOWNLOAD = "adAllowH5Download";
    static final String ITEM_INSTALL = "adAllowInstall";
    static final String ITEM_UNINSTALL = "adAllowUninstall";
    static final String ITEM_UNINSTALL_EMM = "adAllowUninstallEMM";
    /** 安全控制项名称，iitemvalue 为 "1" 表示开启 */
    static final String ITEM_AUTO_INSTALL = "adAutoInstall";
    static final String ITEM_AUTO_UNINSTALL = "adAutoUninstall";

    /** 策略日志最多保留条数 */
    private static final int MAX_LOG = 200;

    private static SharedPreFile getFile(Context context) {
        return EMMInternalUtil.getShareFileContainer(context.getApplicationContext(), FILE);
    }

    private static String getString(Context context, String key) {
        SharedPreFile file = getFile(context);
        return file == null ? "" : file.getString(key, "");
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        SharedPreFile file = getFile(context);
        return file == null ? def : file.getBoolean(key, def);
    }

    private static void putString(Context context, String key, String value) {
        SharedPreFile file = getFile(context);
        if (file != null) {
            SharedPreEditor editor = file.edit();
            editor.putString(key, value == null ? "" : value);
            editor.commit();
        }
    }

    private static void putBoolean(Context context, String key, boolean value) {
        SharedPreFile file = getFile(context);
        if (file != null) {
            SharedPreEditor editor = file.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    // ---------------------------------------------------------------- 策略内容

    /**
     * 保存服务端下发的策略（原始 json）
     */
    public static void savePolicy(Context context, String json) {
        putString(context, KEY_POLICY, json);
    }

    /**
     * 已保存的策略，没有时为 null
     */
    public static SecpolicyBean getSecpolicy(Context context) {
        String json = getString(context, KEY_POLICY);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, SecpolicyBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 删除已保存的策略
     */
    public static void clearPolicy(Context context) {
        putString(context, KEY_POLICY, "");
    }

    /**
     * 是否尚未获取过策略
     */
    public static boolean isFirst(Context context) {
        return TextUtils.isEmpty(getString(context, KEY_POLICY));
    }

    /**
     * 某类型的全部策略
     *
     * @param type PolicyType 的值
     */
    public static List<SecpolicyBean.SecpolicylistEntity> getPolicyList(Context context, String type) {
        List<SecpolicyBean.SecpolicylistEntity> result = new ArrayList<SecpolicyBean.SecpolicylistEntity>();
        SecpolicyBean bean = getSecpolicy(context);
        if (bean == null || bean.secpolicylist == null || type == null) {
            return result;
        }
        for (SecpolicyBean.SecpolicylistEntity entity : bean.secpolicylist) {
            if (entity != null && entity.secpolicyinfo != null && !entity.secpolicyinfo.isEmpty()
                    && type.equals(entity.secpolicyinfo.get(0).isecpolicytype)) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * 某类型的第一条策略，没有时为 null
     */
    public static SecpolicyBean.SecpolicylistEntity getPolicy(Context context, String type) {
        List<SecpolicyBean.SecpolicylistEntity> list = getPolicyList(context, type);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 安全控制策略中某控制项的值，没有该项时为 null
     */
    static String getControlItemValue(Context context, String itemName) {
        SecpolicyBean.SecpolicylistEntity policy = getPolicy(context,
                com.lanretia.secure.policy.entity.PolicyType.SECURE_CONTROL.getValue());
        if (policy == null || policy.tblmobilesecuritycontrolitem == null) {
            return null;
        }
        for (SecpolicyBean.SecpolicylistEntity.MobileSecurityControlItemEntity item : policy.tblmobilesecuritycontrolitem) {
            if (item != null && itemName.equals(item.stritemname)) {
                return item.iitemvalue;
            }
        }
        return null;
    }

    private static boolean isForbidden(Context context, String itemName) {
        return "0".equals(getControlItemValue(context, itemName));
    }

    private static boolean isEnabled(Context context, String itemName) {
        return "1".equals(getControlItemValue(context, itemName));
    }

    // ---------------------------------------------------------------- 安全控制

    public static boolean isDisableCamera(Context context) {
        return isForbidden(context, ITEM_CAMERA);
    }

    public static boolean isDisableWifi(Context context) {
        return isForbidden(context, ITEM_WIFI);
    }

    public static boolean isDisableBluetooth(Context context) {
        return isForbidden(context, ITEM_BLUETOOTH);
    }

    public static boolean isDisableHotspot(Context context) {
        return isForbidden(context, ITEM_HOTSPOT);
    }

    public static boolean isDisableUsb(Context context) {
        return isForbidden(context, ITEM_USB);
    }

    public static boolean isDisableSMS(Context context) {
        return isForbidden(context, ITEM_SMS);
    }

    public static boolean isDisableMMS(Context context) {
        return isForbidden(context, ITEM_MMS);
    }

    public static boolean isDisableShare(Context context) {
        return isForbidden(context, ITEM_SHARE);
    }

    public static boolean isDisableCopyPaste(Context context) {
        return isForbidden(context, ITEM_COPY_PASTE);
    }

    public static boolean isDisableScreenShot(Context context) {
        return isForbidden(context, ITEM_SCREENSHOT) || EMMPolicyUIActionManager.getInstance().isBanScreenshots();
    }

    /**
     * 安全浏览器中禁止下载
     */
    public static boolean isDisableH5Download(Context context) {
        return isForbidden(context, ITEM_H5_DOWNLOAD);
    }

    public static boolean isAllowAutoInstall(Context context) {
        return isEnabled(context, ITEM_AUTO_INSTALL);
    }

    public static boolean isAllowAutoUnInstall(Context context) {
        return isEnabled(context, ITEM_AUTO_UNINSTALL);
    }

    public static boolean isBanInstall(Context context) {
        return isForbidden(context, ITEM_INSTALL);
    }

    public static boolean isBanUnInstall(Context context) {
        return isForbidden(context, ITEM_UNINSTALL);
    }

    public static boolean isBanUninstallEmm(Context context) {
        return isForbidden(context, ITEM_UNINSTALL_EMM);
    }

    // ---------------------------------------------------------------- 围栏内状态

    public static void setDisableCelDataInfence(Context context, boolean disable) {
        putBoolean(context, KEY_FENCE_CELL_DATA, disable);
    }

    public static void setDisableWiFiInFence(Context context, boolean disable) {
        putBoolean(context, KEY_FENCE_WIFI, disable);
    }

    public static boolean isDisableWiFiInFece(Context context) {
        return getBoolean(context, KEY_FENCE_WIFI, false);
    }

    public static void setDisableBluetoothInFence(Context context, boolean disable) {
        putBoolean(context, KEY_FENCE_BLUETOOTH, disable);
    }

    public static boolean isDisableBluetoothInfence(Context context) {
        return getBoolean(context, KEY_FENCE_BLUETOOTH, false);
    }

    /**
     * 围栏内自动连接的 wifi（EMMWiFi 的 json）
     */
    public static void setAutoWifiContent(Context context, String json) {
        putString(context, KEY_AUTO_WIFI, json);
    }

    public static void clearAutoWifiContent(Context context) {
        putString(context, KEY_AUTO_WIFI, "");
    }

    /**
     * 安全检测策略中的 wifi 黑白名单
     */
    public static void savePolicyWifiList(Context context, List<SecpolicyBean.SecpolicylistEntity.MobileWifiEntity> list) {
        putString(context, KEY_POLICY_WIFI_LIST, list == null ? "" : new Gson().toJson(list));
    }

    // ---------------------------------------------------------------- SIM 卡

    public static String getSim(Context context) {
        return getString(context, KEY_SIM);
    }

    public static void setSim(Context context, String sim) {
        putString(context, KEY_SIM, sim);
    }

    // ---------------------------------------------------------------- 桌面与设备锁

    public static boolean isOpenLauncher(Context context) {
        return getBoolean(context, KEY_OPEN_LAUNCHER, false);
    }

    public static void setOpenLauncher(Context context, boolean open) {
        putBoolean(context, KEY_OPEN_LAUNCHER, open);
    }

    public static boolean isOpenDeviceLockLauncher(Context context) {
        return getBoolean(context, KEY_DEVICE_LOCK_LAUNCHER, false);
    }

    public static void setDeviceLockLauncher(Context context, boolean open) {
        putBoolean(context, KEY_DEVICE_LOCK_LAUNCHER, open);
    }

    public static String getDeviceLockPassword(Context context) {
        return getString(context, KEY_DEVICE_LOCK_PASSWORD);
    }

    public static void setDeviceLockPassword(Context context, String password) {
        putString(context, KEY_DEVICE_LOCK_PASSWORD, password);
    }

    /**
     * 退到后台（离线）的时间
     */
    public static void setOfflineTime(Context context, long time) {
        putString(context, KEY_OFFLINE_TIME, String.valueOf(time));
    }

    // ---------------------------------------------------------------- 蓝牙白名单

    /**
     * 蓝牙名单（逗号分隔）
     */
    public static String getBlueToothList(Context context) {
        return getString(context, KEY_BLUETOOTH_LIST);
    }

    public static void setBlueToothList(Context context, String list) {
        putString(context, KEY_BLUETOOTH_LIST, list);
    }

    /**
     * true 白名单，false 黑名单
     */
    public static boolean getBlueToothType(Context context) {
        return getBoolean(context, KEY_BLUETOOTH_TYPE, true);
    }

    public static void setBlueToothType(Context context, boolean white) {
        putBoolean(context, KEY_BLUETOOTH_TYPE, white);
    }

    // ---------------------------------------------------------------- 其他

    /**
     * 最近打开的带水印的插件应用
     */
    public static void saveOpenPluginAppCode(Context context, String appCode) {
        putString(context, KEY_OPEN_PLUGIN_APP, appCode);
    }

    /**
     * 策略页手动刷新中（刷新期间策略检测结果只回调给页面）
     */
    public static void setRefreshCallBack(Context context, boolean refreshing) {
        putBoolean(context, KEY_REFRESH_CALLBACK, refreshing);
    }

    public static boolean isRefreshCallBack(Context context) {
        return getBoolean(context, KEY_REFRESH_CALLBACK, false);
    }

    /**
     * 已下载的下发文档
     */
    public static List<PublishDocument.Document.UploadFile> getPublishFile(Context context) {
        String json = getString(context, KEY_PUBLISH_FILE);
        List<PublishDocument.Document.UploadFile> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<ArrayList<PublishDocument.Document.UploadFile>>() {}.getType());
            } catch (Exception e) {
                list = null;
            }
        }
        return list == null ? new ArrayList<PublishDocument.Document.UploadFile>() : list;
    }

    public static void setPublishFile(Context context, List<PublishDocument.Document.UploadFile> list) {
        putString(context, KEY_PUBLISH_FILE, list == null ? "" : new Gson().toJson(list));
    }

    /**
     * 策略违规日志（时间先后）
     */
    public static List<PolicyLog> getPolicyErrLogList(Context context) {
        String json = getString(context, KEY_ERR_LOG);
        List<PolicyLog> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<ArrayList<PolicyLog>>() {}.getType());
            } catch (Exception e) {
                list = null;
            }
        }
        return list == null ? new ArrayList<PolicyLog>() : list;
    }

    public static synchronized void addPolicyErrLog(Context context, PolicyLog log) {
        List<PolicyLog> list = getPolicyErrLogList(context);
        list.add(log);
        while (list.size() > MAX_LOG) {
            list.remove(0);
        }
        putString(context, KEY_ERR_LOG, new Gson().toJson(list));
    }
}
