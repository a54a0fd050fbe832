package com.velnevik.icolleague2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.sdktools.util.JQDeviceInfoUtil;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用缓存：所有值保存在 SharedPreferences 中，应用重启后仍然有效。
 * <p>
 * 三个文件：
 * <ul>
 * <li>iColleague2_cache.jq：用户、会话、设备及其他状态（与 WCCacheUtil 同一文件、同一 key 规则）；</li>
 * <li>iColleague2_app_data.jq：appData，clearData() 时清空（登录页每次创建都会调用）；</li>
 * <li>iColleague2_app_data_unclear.jq：appDataUnClear，退出登录不清空。</li>
 * </ul>
 * key 统一为 MD5(JQEncrypt.encrypt(name))。
 */
public class CacheUtil {

    private static final String CACHE_FILE = "iColleague2_cache.jq";
    private static final String APP_DATA_FILE = "iColleague2_app_data.jq";
    private static final String APP_DATA_UNCLEAR_FILE = "iColleague2_app_data_unclear.jq";

    private static CacheUtil instance;

    private Context mContext;

    protected CacheUtil() {
    }

    public synchronized static CacheUtil getInstance() {
        if (null == instance) {
            instance = new CacheUtil();
        }
        return instance;
    }

    /**
     * 在 Application.onCreate 中最先调用
     */
    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private Context getContext() {
        if (mContext == null) {
            Context context = com.velnevik.icolleague2.utils.context.ICContext.getInstance().getAndroidContext();
            if (context != null) {
                init(context);
            }
        }
        return mContext;
    }

    private SharedPreferences getSp(String file) {
        return getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** 已计算过的 key，避免每次读写都重新编码 */
    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();

    private static String toKey(String name) {
        String key = KEYS.get(name);
        if (key == null) {
            key = MD5Util.MD5(JQEncrypt.encrypt(name));
            KEYS.put(name, key);
        }
        return key;
    }

    private String getString(String file, String name, String defValue) {
        String value = getSp(file).getString(toKey(name), defValue);
        return value == null ? defValue : value;
    }

    private void putString(String file, String name, String value) {
        SharedPreferences.Editor editor = getSp(file).edit();
        if (value == null) {
            editor.remove(toKey(name));
        } else {
            editor.putString(toKey(name), value);
        }
        editor.commit();
    }

    private boolean getBoolean(String name, boolean defValue) {
        return getSp(CACHE_FILE).getBoolean(toKey(name), defValue);
    }

    private void putBoolean(String name, boolean value) {
        getSp(CACHE_FILE).edit().putBoolean(toKey(name), value).commit();
    }

    private String get(String name) {
        return getString(CACHE_FILE, name, "");
    }

    private void put(String name, String value) {
        putString(CACHE_FILE, name, value);
    }

    // ---------------------------------------------------------------- appData / appDataUnClear

    /**
     * 退出登录（clearData）时清除的数据
     */
    public String getAppData(String key) {
        return getString(APP_DATA_FILE, key, "");
    }

    public void saveAppData(String key, String value) {
        putString(APP_DATA_FILE, key, value);
    }

    /**
     * 退出登录不清除的数据
     */
    public String getAppDataUnClear(String key) {
        return getString(APP_DATA_UNCLEAR_FILE, key, "");
    }

    public void saveAppDataUnClear(String key, String value) {
        putString(APP_DATA_UNCLEAR_FILE, key, value);
    }

    /**
     * 清空 appData
     */
    public void clearData() {
        getSp(APP_DATA_FILE).edit().clear().commit();
    }

    public String getValueByKey(String key) {
        return get("value_" + key);
    }

    public void setValueByKey(String key, String value) {
        put("value_" + key, value);
    }

    // ---------------------------------------------------------------- 用户与会话

    public String getUserId() {
        return get("userId");
    }

    public void setUserId(String userId) {
        put("userId", userId);
    }

    /**
     * 登录账号（userCode）
     */
    public String getUserName() {
        return get("userName");
    }

    public void setUserName(String userName) {
        put("userName", userName);
    }

    /**
     * 中文名
     */
    public String getChineseName() {
        return get("chineseName");
    }

    public void setChineseName(String chineseName) {
        put("chineseName", chineseName);
    }

    public String getPwd() {
        return get("pwd");
    }

    public void setPwd(String pwd) {
        put("pwd", pwd);
    }

    public void setDeptId(String deptId) {
        put("deptId", deptId);
    }

    public String getToken() {
        return get("token");
    }

    public void setToken(String token) {
        put("token", token);
    }

    public void clearToken() {
        put("token", null);
    }

    /**
     * auth_token
     */
    public String getSession() {
        return get("session");
    }

    public void setSession(String session) {
        put("session", session);
    }

    /**
     * 第三方系统的会话，按系统名保存（例如 exchange_email）
     */
    public String getSessionThird(String name) {
        return get("session_third_" + name);
    }

    /**
     * 已登录：持有登录后下发的 token
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * 已登录且用户信息完整
     */
    public boolean isICLogin() {
        return isLogin() && !TextUtils.isEmpty(getUserId());
    }

    /**
     * 本地数据库密码：首次使用时由设备标识生成，退出登录后仍保持不变
     */
    public String getDataBaseUnClear() {
        String pwd = getAppDataUnClear("ic_database_pwd");
        if (TextUtils.isEmpty(pwd)) {
            pwd = MD5Util.MD5(getDeviceID() + "_" + getContext().getPackageName());
            saveAppDataUnClear("ic_database_pwd", pwd);
        }
        return pwd;
    }

    // ---------------------------------------------------------------- 设备

    public String getDeviceID() {
        String deviceId = get("deviceId");
        if (TextUtils.isEmpty(deviceId) && getContext() != null) {
            updataDeviceID(getContext());
            deviceId = get("deviceId");
        }
        return deviceId;
    }

    public void setDeviceID(String deviceId) {
        put("deviceId", deviceId);
    }

    /**
     * 重新计算设备标识：ANDROID_ID，取不到时使用一次性生成并保存的随机标识
     */
    public void updataDeviceID(Context context) {
        String deviceId = null;
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getAppDataUnClear("ic_random_device_id");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                saveAppDataUnClear("ic_random_device_id", deviceId);
            }
        }
        setDeviceID(deviceId);
    }

    /**
     * 设备类型：设置的值，其次 init-android.xml 中 app 的 deviceType，最后按屏幕判断 android_phone / android_pad
     */
    public String getDeviceType() {
        String type = get("deviceType");
        if (TextUtils.isEmpty(type)) {
            type = getAppDataUnClear("ic_app_deviceType");
        }
        if (TextUtils.isEmpty(type)) {
            type = JQDeviceInfoUtil.JQPhoneType.getType(getContext());
        }
        return type;
    }

    public void setDeviceType(String deviceType) {
        put("deviceType", deviceType);
    }

    /**
     * 推送 token（由推送模块保存在 JQIMCacheUtil 中），没有时为 ""
     */
    public String getPushToken() {
        String token = JQIMCacheUtil.getInstance().getDevicePushToken();
        return token == null ? "" : token;
    }

    public boolean isAndroidPad() {
        return JQDeviceInfoUtil.JQPhoneType.isPad(getContext());
    }

    // ---------------------------------------------------------------- 首次使用

    public boolean getIsFirstUse() {
        return getBoolean("IsFirstUse", true);
    }

    public void setIsFirstUse(boolean isFirstUse) {
        putBoolean("IsFirstUse", isFirstUse);
    }

    public boolean getIsFirstUseV3() {
        return getBoolean("IsFirstUseV3", true);
    }

    public void setIsFirstUseV3(boolean isFirstUse) {
        putBoolean("IsFirstUseV3", isFirstUse);
    }

    public boolean getIsFirstUseSandbox() {
        return getBoolean("IsFirstUseSandbox", true);
    }

    public void setIsFirstUseSandbox(boolean isFirstUse) {
        putBoolean("IsFirstUseSandbox", isFirstUse);
    }

    // ---------------------------------------------------------------- 其他状态

    /**
     * 打开 H5 页面前的来源页面埋点编码
     */
    public String getICH5FromActionCode() {
        return get("ic_h5_from_action_code");
    }

    public void setICH5FromActionCode(String actionCode) {
        put("ic_h5_from_action_code", actionCode);
    }

    public String getPicName() {
        return get("picName");
    }

    public void savePicName(String picName) {
        put("picName", picName);
    }

    public String getCameraPhotoPath() {
        return get("cameraPhotoPath");
    }

    public void setCameraPhotoPath(String path) {
        put("cameraPhotoPath", path);
    }

    public String getVideoFileName() {
        return get("videoFileName");
    }

    public void saveVideoFileName(String name) {
        put("videoFileName", name);
    }

    /**
     * 上次播放的语音文件
     */
    public String getLasgSpx() {
        return get("lastSpx");
    }

    public void saveLastSpx(String path) {
        put("lastSpx", path);
    }

    public long getLastChatRoomOperateTime(String chatId) {
        return getSp(CACHE_FILE).getLong(toKey("lastChatRoomOperateTime_" + chatId), 0);
    }

    public void setLastChatRoomOperateTime(String chatId, long time) {
        getSp(CACHE_FILE).edit().putLong(toKey("lastChatRoomOperateTime_" + chatId), time).commit();
    }

    public String getMessageUnReadCount() {
        String count = get("messageUnReadCount");
        return TextUtils.isEmpty(count) ? "0" : count;
    }

    public void setMessageUnReadCount(String count) {
        put("messageUnReadCount", count);
    }

    /**
     * 应用消息会话的红点
     */
    public void setAppMsgChatRoomRedDot(boolean show) {
        putBoolean("appMsgChatRoomRedDot", show);
    }

    /**
     * 应用排序
     */
    public String getAppList() {
        return get("appList");
    }

    public void setAppList(String appList) {
        put("appList", appList);
    }

    /**
     * 关注应用列表数据的 MD5
     */
    public String getAttentionAppList() {
        return get("attentionAppList");
    }

    public void setAttentionAppList(String md5) {
        put("attentionAppList", md5);
    }

    /**
     * 应用中心跑马灯数据
     */
    public String getPmdMd5Data() {
        return get("pmdMd5Data");
    }

    public void setPmdMd5Data(String data) {
        put("pmdMd5Data", data);
    }

    /**
     * 同事圈轮播图数据
     */
    public String getWCBannerMd5Data() {
        return get("wcBannerMd5Data");
    }

    public void setWCBannerMd5Data(String data) {
        put("wcBannerMd5Data", data);
    }

    public String getFingerprintData() {
        return get("fingerprintData");
    }

    public void setFingerprintData(String data) {
        put("fingerprintData", data);
    }

    public boolean getSpeakerPhoneOn() {
        return getBoolean("speakerPhoneOn", true);
    }

    public void setSpeakerPhoneOn(boolean on) {
        putBoolean("speakerPhoneOn", on);
    }

    public boolean isVoiceTooShort() {
        return getBoolean("voiceTooShort", false);
    }

    public void setVoiceTooShort(boolean tooShort) {
        putBoolean("voiceTooShort", tooShort);
    }

    public boolean isCountDown() {
        return getBoolean("countDown", false);
    }

    public void setCountDown(boolean countDown) {
        putBoolean("countDown", countDown);
    }

    /**
     * 新消息声音提醒：1 开启，0 关闭（设置页通过推送设置保存在 JQIMCacheUtil 中）
     */
    public Integer getSound() {
        return JQIMCacheUtil.getInstance().getSound(getContext()) ? 1 : 0;
    }

    /**
     * 新消息震动提醒：1 开启，0 关闭（设置页通过推送设置保存在 JQIMCacheUtil 中）
     */
    public Integer getVibration() {
        return JQIMCacheUtil.getInstance().getVibration(getContext()) ? 1 : 0;
    }

    // ---------------------------------------------------------------- 清除

    /**
     * 清除本应用内部缓存 /data/data/包名/cache
     */
    public void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    /**
     * 清除外部缓存 /mnt/sdcard/android/data/包名/cache
     */
    public void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    /**
     * 清除本应用所有 SharedPreference /data/data/包名/shared_prefs
     */
    public void cleanSharedPreference(Context context) {
        // 内存中的 SharedPreferences 也要清空，否则删除文件后仍会读到旧值
        getSp(CACHE_FILE).edit().clear().commit();
        getSp(APP_DATA_FILE).edit().clear().commit();
        getSp(APP_DATA_UNCLEAR_FILE).edit().clear().commit();
        deleteFilesByDirectory(new File(context.getApplicationInfo().dataDir, "shared_prefs"));
    }

    /**
     * 清除本应用所有数据库 /data/data/包名/databases
     */
    private static void cleanDatabases(Context context) {
        deleteFilesByDirectory(new File(context.getApplicationInfo().dataDir, "databases"));
    }

    /**
     * 清除 /data/data/包名/files
     */
    public void cleanFiles(Context context) {
        deleteFilesByDirectory(context.getFilesDir());
    }

    /**
     * 清除本应用所有的数据
     */
    public static void cleanApplicationData(Context context) {
        CacheUtil cacheUtil = getInstance();
        if (cacheUtil.mContext == null) {
            cacheUtil.init(context);
        }
        cacheUtil.cleanInternalCache(context);
        cacheUtil.cleanExternalCache(context);
        cleanDatabases(context);
        cacheUtil.cleanSharedPreference(context);
        cacheUtil.cleanFiles(context);
    }

    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files == null) {
                return;
            }
            for (File item : files) {
                if (item.isDirectory()) {
                    deleteFilesByDirectory(item);
                }
                item.delete();
            }
        }
    }
}
