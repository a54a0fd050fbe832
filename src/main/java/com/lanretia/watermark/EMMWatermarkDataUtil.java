package com.lanretia.watermark;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.container.SharedPreFile;
import com.lanretia.watermark.entity.Watermark;

import java.util.List;

/**
 * 安全策略下发的水印列表缓存（加密 SharedPreFile）。
 */
public class EMMWatermarkDataUtil {

    private final static String CONTAINER = "emm_watermark";
    private final static String WATERMARK_LIST = "watermark_list";

    private static volatile EMMWatermarkDataUtil mInstance;
    private Context mContext;

    private EMMWatermarkDataUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static EMMWatermarkDataUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (EMMWatermarkDataUtil.class) {
                if (mInstance == null) {
                    mInstance = new EMMWatermarkDataUtil(context);
                }
            }
        }
        return mInstance;
    }

    private SharedPreFile getFile() {
        return EMMInternalUtil.getShareFileContainer(mContext, CONTAINER);
    }

    public void setWatermarkList(List<Watermark> list) {
        SharedPreFile file = getFile();
        if (file != null) {
            file.edit().putString(WATERMARK_LIST, list == null || list.isEmpty() ? "" : new Gson().toJson(list));
        }
    }

    public List<Watermark> getWatermarkList() {
        SharedPreFile file = getFile();
        if (file == null) {
            return null;
        }
        String json = file.getString(WATERMARK_LIST, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<List<Watermark>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 当前生效的水印（列表第一条），没有时为 null。
     */
    public Watermark getWatermark() {
        List<Watermark> list = getWatermarkList();
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
