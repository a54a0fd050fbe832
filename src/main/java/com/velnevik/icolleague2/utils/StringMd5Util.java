package com.velnevik.icolleague2.utils;

/**
 * 字符串的 MD5（同 MD5Util.MD5）
 */
public class StringMd5Util {

    public static String md5(String str) {
        return MD5Util.MD5(str);
    }
}
