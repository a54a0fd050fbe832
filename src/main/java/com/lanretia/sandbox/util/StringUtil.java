package com.lanretia.sandbox.util;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * 沙箱使用的字符串/字节工具。
 */
public class StringUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * 以 separator 连接各元素，null 元素按空串处理。
     */
    public static String join(Object[] array, String separator) {
        if (array == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            if (array[i] != null) {
                sb.append(array[i]);
            }
        }
        return sb.toString();
    }

    /**
     * 字符串（UTF-8）的 MD5，32 位小写十六进制。
     */
    public static String getMD5Str(String str) {
        try {
            return getMD5Hex(str.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 数据 MD5 的 32 位小写十六进制字符的字节。
     */
    public static byte[] getMD5Bytes(byte[] data) {
        try {
            return getMD5Hex(data).getBytes("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static String getMD5Hex(byte[] data) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data);
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[digest[i] & 0x0f];
        }
        return new String(out);
    }

    public static byte[] copyOfRange(byte[] original, int from, int to) {
        return Arrays.copyOfRange(original, from, to);
    }

    /**
     * 把 src 拷入 dest 的 offset 处（超出 dest 的部分丢弃）。
     */
    public static void formartBytes(byte[] src, byte[] dest, int offset) {
        if (src == null || dest == null) {
            return;
        }
        int len = Math.min(src.length, dest.length - offset);
        if (len > 0) {
            System.arraycopy(src, 0, dest, offset, len);
        }
    }

    public static String createUID() {
        return new UID().toString();
    }
}
