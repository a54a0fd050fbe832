package com.lanretia.watermark;

import com.google.gson.Gson;
import com.lanretia.watermark.entity.Watermark;

import java.util.List;

/**
 * 水印列表的格式化（JSON），供私密空间中的应用读取。
 */
public class EMMWatermark {

    public static String formaterWatermarkList(List<Watermark> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        return new Gson().toJson(list);
    }
}
