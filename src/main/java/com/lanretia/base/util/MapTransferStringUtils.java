package com.lanretia.base.util;

import org.json.JSONObject;

import java.util.Map;

/**
 * Map 与字符串（JSON 对象）的转换。
 */
public class MapTransferStringUtils {

    public static String transMapToString(Map<String, String> map) {
        if (map == null) {
            return "";
        }
        return new JSONObject(map).toString();
    }
}
