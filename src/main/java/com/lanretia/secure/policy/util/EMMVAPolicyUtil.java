package com.lanretia.secure.policy.util;

/**
 * 提供给虚拟空间的策略数据。水印列表以格式化字符串保存，虚拟空间内的应用按需读取。
 */
public class EMMVAPolicyUtil {

    private static volatile String watermarkList = "";

    /**
     * 保存格式化后的水印列表，空字符串表示没有水印
     */
    public static void saveWatermarkList(String formattedList) {
        watermarkList = formattedList == null ? "" : formattedList;
    }

    public static String getWatermarkList() {
        return watermarkList;
    }
}
