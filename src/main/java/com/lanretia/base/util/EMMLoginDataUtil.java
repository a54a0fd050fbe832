package com.lanretia.base.util;

import android.content.Context;

import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.container.SharedPreFile;

/**
 * 登录后的客户端状态缓存（登录状态、升级信息、流量提示、默认桌面等），
 * 保存在加密的 SharedPreFile 中。
 */
public class EMMLoginDataUtil {

    private final static String CONTAINER = "emm_login_data";

    private final static String LOGIN_STATE = "login_state";
    private final static String APP_GO_BACK_LIST = "app_go_back_list";
    private final static String BJ_PHOTO_PATH = "bj_photo_path";
    private final static String CALL_CONTROL = "call_control";
    private final static String DEFAULT_LAUNCHER_CLASS = "default_launcher_class";
    private final static String DEFAULT_LAUNCHER_PACKAGE = "default_launcher_package";
    private final static String EMM_UPDATE_INFO = "emm_update_info";
    private final static String EMM_UPDATE_VERSION_MSG = "emm_update_version_msg";
    private final static String UPDATE_EMM = "update_emm";
    private final static String CLOSE_VA_ALL_APP_FLAG = "close_va_all_app_flag";
    private final static String CLOSE_VA_ALL_APP_TIME = "close_va_all_app_time";
    private final static String FEEDBACK_MAIL = "feedback_mail";
    private final static String FLOW_TIP_TIME = "flow_tip_time";
    private final static String NEED_FLOW_TIP = "need_flow_tip";
    private final static String LICENSE_CONTROL = "license_control";
    private final static String FIRST_COPY_APK = "first_copy_apk";
    private final static String RESET_PIN_PASSWORD = "reset_pin_password";
    private final static String USE_BLUETOOTH = "use_bluetooth";
    private final static String USE_USB = "use_usb";
    private final static String USE_WIFI = "use_wifi";
    private final static String APPLICATION_GROUP = "application_group";
    private final static String DISABLE_BACK = "disable_back";
    private final static String EMM_LOG_UPLOAD_TIME = "emm_log_upload_time";
    private final static String PLUGIN_APP_BAN_SCREEN_LIST = "plugin_app_ban_screen_list";
    private final static String SYSTEM_MSG_CACHE = "system_msg_cache";

    private volatile static EMMLoginDataUtil mInstance;
    private volatile static SharedPreFile mSharePreFile;

    private EMMLoginDataUtil(Context context) {
        mSharePreFile = EMMInternalUtil.getShareFileContainer(context.getApplicationContext(), CONTAINER);
    }

    public static EMMLoginDataUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (EMMLoginDataUtil.class) {
                if (mInstance == null) {
                    mInstance = new EMMLoginDataUtil(context);
                }
            }
        } else if (mSharePreFile == null) {
            mSharePreFile = EMMInternalUtil.getShareFileContainer(context.getApplicationContext(), CONTAINER);
        }
        return mInstance;
    }

    private String getString(String key, String def) {
        return mSharePreFile == null ? def : mSharePreFile.getString(key, def);
    }

    private boolean getBoolean(String key, boolean def) {
        return mSharePreFile == null ? def : mSharePreFile.getBoolean(key, def);
    }

    private long getLong(String key, long def) {
        return mSharePreFile == null ? def : mSharePreFile.getLong(key, def);
    }

    private void putString(String key, String value) {
        if (mSharePreFile != null) {
            mSharePreFile.edit().putString(key, value == null ? "" : value);
        }
    }

    private void putBoolean(String key, boolean value) {
        if (mSharePreFile != null) {
            mSharePreFile.edit().putBoolean(key, value);
        }
    }

    private void putLong(String key, long value) {
        if (mSharePreFile != null) {
            mSharePreFile.edit().putLong(key, value);
        }
    }

    /**
     * 登录状态：登录成功后置 true，退出登录置 false。
     */
    public boolean isLogined() {
        return getBoolean(LOGIN_STATE, false);
    }

    public void setLoginState(boolean isLogin) {
        putBoolean(LOGIN_STATE, isLogin);
    }

    /**
     * 第三方应用回退列表（包名 → App 的 JSON）。
     */
    public String getAppGoBackList() {
        return getString(APP_GO_BACK_LIST, "");
    }

    public void setAppGoBackList(String appGoBackList) {
        putString(APP_GO_BACK_LIST, appGoBackList);
    }

    /**
     * 背夹拍照图片目录（相对外部存储）。
     */
    public String getBJPhotoPath() {
        return getString(BJ_PHOTO_PATH, "");
    }

    public void setBJPhotoPath(String path) {
        putString(BJ_PHOTO_PATH, path);
    }

    /**
     * 来电提醒开关。
     */
    public boolean getCallControl() {
        return getBoolean(CALL_CONTROL, false);
    }

    public void setCallControl(boolean callControl) {
        putBoolean(CALL_CONTROL, callControl);
    }

    public String getDefaultLauncherClass() {
        return getString(DEFAULT_LAUNCHER_CLASS, "");
    }

    public void setDefaultLauncherClass(String className) {
        putString(DEFAULT_LAUNCHER_CLASS, className);
    }

    public String getDefaultLauncherPackage() {
        return getString(DEFAULT_LAUNCHER_PACKAGE, "");
    }

    public void setDefaultLauncherPackage(String packageName) {
        putString(DEFAULT_LAUNCHER_PACKAGE, packageName);
    }

    /**
     * 客户端升级下载状态（EMMClientDownloadStatus 的 JSON）。
     */
    public String getEMMUpdateInfo() {
        return getString(EMM_UPDATE_INFO, "");
    }

    public void setEMMUpdateInfo(String info) {
        putString(EMM_UPDATE_INFO, info);
    }

    public String getEMMUpdateVersionMsg() {
        return getString(EMM_UPDATE_VERSION_MSG, "");
    }

    public void setEMMUpdateVersionMsg(String msg) {
        putString(EMM_UPDATE_VERSION_MSG, msg);
    }

    public boolean isUpdateEMM() {
        return getBoolean(UPDATE_EMM, false);
    }

    public void setUpdateEMM(boolean isUpdate) {
        putBoolean(UPDATE_EMM, isUpdate);
    }

    public boolean getEmmCloseVaAllAppFlag() {
        return getBoolean(CLOSE_VA_ALL_APP_FLAG, false);
    }

    public void setEmmCloseVaAllAppFlag(boolean flag) {
        putBoolean(CLOSE_VA_ALL_APP_FLAG, flag);
    }

    public String getEmmCloseVaAllAppTime() {
        return getString(CLOSE_VA_ALL_APP_TIME, "");
    }

    public void setEmmCloseVaAllAppTime(String time) {
        putString(CLOSE_VA_ALL_APP_TIME, time);
    }

    /**
     * 反馈邮箱（JSON 数组字符串）。
     */
    public String getFeedbackMail() {
        return getString(FEEDBACK_MAIL, "");
    }

    public void setFeedbackMail(String mail) {
        putString(FEEDBACK_MAIL, mail);
    }

    public long getFlowTipTime() {
        return getLong(FLOW_TIP_TIME, 0);
    }

    public void setFlowTipTime(long time) {
        putLong(FLOW_TIP_TIME, time);
    }

    /**
     * 移动网络下的流量提示，默认开启。
     */
    public boolean isNeedFlowTip() {
        return getBoolean(NEED_FLOW_TIP, true);
    }

    public void setNeedFlowTip(boolean isNeed) {
        putBoolean(NEED_FLOW_TIP, isNeed);
    }

    public boolean getLicenseControl() {
        return getBoolean(LICENSE_CONTROL, false);
    }

    public void setLicenseControl(boolean licenseControl) {
        putBoolean(LICENSE_CONTROL, licenseControl);
    }

    /**
     * 首次进入应用列表时需要把已安装的应用复制进私密空间，默认 true。
     */
    public boolean isFirstCopyAPK() {
        return getBoolean(FIRST_COPY_APK, true);
    }

    public void setFirstCopyAPK(boolean isFirst) {
        putBoolean(FIRST_COPY_APK, isFirst);
    }

    public boolean isReSetPinPassword() {
        return getBoolean(RESET_PIN_PASSWORD, false);
    }

    public void setReSetPinPassword(boolean reset) {
        putBoolean(RESET_PIN_PASSWORD, reset);
    }

    public boolean isUseBluetooth() {
        return getBoolean(USE_BLUETOOTH, false);
    }

    public void setUseBluetooth(boolean use) {
        putBoolean(USE_BLUETOOTH, use);
    }

    public boolean isUseUSB() {
        return getBoolean(USE_USB, false);
    }

    public void setUseUSB(boolean use) {
        putBoolean(USE_USB, use);
    }

    public boolean isUseWifi() {
        return getBoolean(USE_WIFI, false);
    }

    public void setUseWifi(boolean use) {
        putBoolean(USE_WIFI, use);
    }

    public void setApplicationGroup(boolean isNeedWaterMark) {
        putBoolean(APPLICATION_GROUP, isNeedWaterMark);
    }

    public boolean getApplicationGroup() {
        return getBoolean(APPLICATION_GROUP, false);
    }

    public void setDisableBack(boolean disableBack) {
        putBoolean(DISABLE_BACK, disableBack);
    }

    public boolean isDisableBack() {
        return getBoolean(DISABLE_BACK, false);
    }

    public void setEMMLogUploadTime(String time) {
        putString(EMM_LOG_UPLOAD_TIME, time);
    }

    public String getEMMLogUploadTime() {
        return getString(EMM_LOG_UPLOAD_TIME, "");
    }

    public void setPluginAppBanScreenList(String list) {
        putString(PLUGIN_APP_BAN_SCREEN_LIST, list);
    }

    public String getPluginAppBanScreenList() {
        return getString(PLUGIN_APP_BAN_SCREEN_LIST, "");
    }

    public void setSysteMsgCache(String cache) {
        putString(SYSTEM_MSG_CACHE, cache);
    }

    public String getSysteMsgCache() {
        return getString(SYSTEM_MSG_CACHE, "");
    }
}
