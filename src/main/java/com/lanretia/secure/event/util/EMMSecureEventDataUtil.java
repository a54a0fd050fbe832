package com.lanretia.secure.event.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.container.SharedPreEditor;
import com.lanretia.sandbox.container.SharedPreFile;
import com.lanretia.secure.event.entity.MobileEventEntity;
import com.lanretia.secure.event.entity.MobileEventFlow;
import com.lanretia.secure.event.entity.MobileSecureEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 安全事件数据的本地存储（加密的 SharedPreferences "emm_secure_event"）
 */
public class EMMSecureEventDataUtil {

    private static final String FILE = "emm_secure_event";
    private static final String KEY_ALL_EVENT = "all_event_list";
    private static final String KEY_EVENT_STATE = "event_state_map";
    private static final String KEY_CELLULAR_FLOW = "cellular_flow";
    private static final String KEY_WIFI_FLOW = "wifi_flow";
    private static final String KEY_APP_FLOW = "app_flow_map";
    private static final String KEY_SIM = "sim";
    private static final String KEY_SDCARD_RECORD = "sdcard_record";

    private static SharedPreFile getFile(Context context) {
        return EMMInternalUtil.getShareFileContainer(context.getApplicationContext(), FILE);
    }

    private static <T> T read(Context context, String key, Type type) {
        SharedPreFile file = getFile(context);
        String json = file == null ? "" : file.getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    private static void write(Context context, String key, String value) {
        SharedPreFile file = getFile(context);
        if (file != null) {
            SharedPreEditor editor = file.edit();
            editor.putString(key, value == null ? "" : value);
            editor.commit();
        }
    }

    public static List<MobileEventEntity> getAllEventList(Context context) {
        return read(context, KEY_ALL_EVENT, new TypeToken<ArrayList<MobileEventEntity>>() {}.getType());
    }

    public static void saveAllEventList(Context context, List<MobileEventEntity> list) {
        write(context, KEY_ALL_EVENT, list == null ? "" : new Gson().toJson(list));
    }

    /**
     * 已告警未恢复的事件：事件类型 → 告警记录
     */
    public static Map<String, MobileSecureEvent> getEventStateMap(Context context) {
        Map<String, MobileSecureEvent> map = read(context, KEY_EVENT_STATE,
                new TypeToken<HashMap<String, MobileSecureEvent>>() {}.getType());
        return map == null ? new HashMap<String, MobileSecureEvent>() : map;
    }

    public static void saveEventStateMap(Context context, Map<String, MobileSecureEvent> map) {
        write(context, KEY_EVENT_STATE, map == null ? "" : new Gson().toJson(map));
    }

    public static MobileEventFlow getCellularFlow(Context context) {
        return read(context, KEY_CELLULAR_FLOW, MobileEventFlow.class);
    }

    public static void saveCellularFlow(Context context, MobileEventFlow flow) {
        write(context, KEY_CELLULAR_FLOW, flow == null ? "" : new Gson().toJson(flow));
    }

    public static MobileEventFlow getWifiFlow(Context context) {
        return read(context, KEY_WIFI_FLOW, MobileEventFlow.class);
    }

    public static void saveWifiFlow(Context context, MobileEventFlow flow) {
        write(context, KEY_WIFI_FLOW, flow == null ? "" : new Gson().toJson(flow));
    }

    /**
     * 单应用流量基准：包名 → 基准
     */
    public static Map<String, MobileEventFlow> getAppFlowMap(Context context) {
        return read(context, KEY_APP_FLOW, new TypeToken<HashMap<String, MobileEventFlow>>() {}.getType());
    }

    public static void saveAppFlowMap(Context context, Map<String, MobileEventFlow> map) {
        write(context, KEY_APP_FLOW, map == null ? "" : new Gson().toJson(map));
    }

    public static String getSim(Context context) {
        SharedPreFile file = getFile(context);
        return file == null ? "" : file.getString(KEY_SIM, "");
    }

    public static void setSim(Context context, String sim) {
        write(context, KEY_SIM, sim);
    }

    /**
     * 是否已写入存储卡标记文件
     */
    public static boolean isSdCardRecord(Context context) {
        SharedPreFile file = getFile(context);
        return file != null && file.getBoolean(KEY_SDCARD_RECORD, false);
    }

    public static void setSdCardRecord(Context context, boolean record) {
        SharedPreFile file = getFile(context);
        if (file != null) {
            SharedPreEditor editor = file.edit();
            editor.putBoolean(KEY_SDCARD_RECORD, record);
            editor.commit();
        }
    }
}
