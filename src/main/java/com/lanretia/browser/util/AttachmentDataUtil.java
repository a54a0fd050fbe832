package com.lanretia.browser.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretia.browser.entity.Attachment;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.container.DataContainer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 浏览器附件记录的存储（当前用户的数据容器，json）：按应用保存的附件列表与下载中的附件表
 */
public class AttachmentDataUtil {

    private static final String CONTAINER = "attachment_container";
    private static final String KEY_LIST_PREFIX = "attachment_list_";
    private static final String KEY_MAP = "attachment_map";

    private static DataContainer getContainer(Context context) {
        return EMMSandboxUtil.getDataContainer(context.getApplicationContext(), CONTAINER);
    }

    private static synchronized <T> T read(Context context, String key, Type type) {
        DataContainer container = getContainer(context);
        String json = container == null ? "" : container.getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    private static synchronized boolean write(Context context, String key, Object value) {
        DataContainer container = getContainer(context);
        return container != null && container.put(key, new Gson().toJson(value));
    }

    /**
     * 应用的附件列表，没有时为空列表
     */
    public static List<Attachment> getAttachmentList(Context context, String appCode) {
        List<Attachment> list = read(context, KEY_LIST_PREFIX + appCode, new TypeToken<ArrayList<Attachment>>() {}.getType());
        return list == null ? new ArrayList<Attachment>() : list;
    }

    public static boolean saveAttachmentList(Context context, List<Attachment> list, String appCode) {
        return write(context, KEY_LIST_PREFIX + appCode, list == null ? new ArrayList<Attachment>() : list);
    }

    /**
     * 下载中的附件：uuid → 附件，没有时为空表
     */
    public static Map<String, Attachment> getAttachmentMap(Context context) {
        Map<String, Attachment> map = read(context, KEY_MAP, new TypeToken<HashMap<String, Attachment>>() {}.getType());
        return map == null ? new HashMap<String, Attachment>() : map;
    }

    public static boolean saveAttachmentMap(Context context, Map<String, Attachment> map) {
        return write(context, KEY_MAP, map == null ? new HashMap<String, Attachment>() : map);
    }

    /**
     * 清除全部附件记录
     */
    public static void clear(Context context) {
        DataContainer container = getContainer(context);
        if (container != null) {
            container.clear();
        }
    }
}
