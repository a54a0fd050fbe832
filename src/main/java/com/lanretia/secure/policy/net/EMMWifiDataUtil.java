package com.lanretia.secure.policy.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.container.SharedPreEditor;
import com.lanretia.sandbox.container.SharedPreFile;
import com.lanretia.tools.entity.EMMWifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下发的 wifi 配置的本地存储（加密的 SharedPreferences "emm_wifi"）
 */
public class EMMWifiDataUtil {

    private static final String FILE = "emm_wifi";
    private static final String KEY_WIFI_LIST = "wifi_info_list";

    private static EMMWifiDataUtil instance;

    private final Context mContext;

    private EMMWifiDataUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized EMMWifiDataUtil getInstance(Context context) {
        if (instance == null) {
            instance = new EMMWifiDataUtil(context);
        }
        return instance;
    }

    public void saveWifiInfoList(List<EMMWifiInfo> list) {
        SharedPreFile file = EMMInternalUtil.getShareFileContainer(mContext, FILE);
        if (file != null) {
            SharedPreEditor editor = file.edit();
            editor.putString(KEY_WIFI_LIST, list == null ? "" : new Gson().toJson(list));
            editor.commit();
        }
    }

    /**
     * 没有配置时为空列表
     */
    public List<EMMWifiInfo> getWifiInfoList() {
        SharedPreFile file = EMMInternalUtil.getShareFileContainer(mContext, FILE);
        String json = file == null ? "" : file.getString(KEY_WIFI_LIST, "");
        List<EMMWifiInfo> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<ArrayList<EMMWifiInfo>>() {}.getType());
            } catch (Exception e) {
                list = null;
            }
        }
        return list == null ? new ArrayList<EMMWifiInfo>() : list;
    }
}
