package com.lanretia.base.util;

import java.util.List;

/**
 * 字符串工具。
 */
public class StringUtils {

    public static String join(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                sb.append(list.get(i));
            }
        }
        return sb.toString();
    }
}
