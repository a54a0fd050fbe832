package com.velnevik.sdktools.util;

import com.lanretia.log.DebugLogger;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.StringTokenizer;

/**
 * String相关的一些工具类
 * 主要方法有{@code 生成UID},{@code 将byte数组copy到指定位置}
 */
public class JQStringUtil {

    /**
     * 生产一个唯一标识符
     *
     * @return
     */
    public static String createUID() {
        com.lanretia.sandbox.util.UID uID = new com.lanretia.sandbox.util.UID();
        StringTokenizer st = new StringTokenizer(uID.toString(), ":");
        String s = "";
        while (st.hasMoreElements()) {
            s = s + st.nextToken();
        }
        char[] charArray = s.toCharArray();
        char[] reverseArray = new char[charArray.length];
        int c = reverseArray.length - 1;
        for (int i = 0; i < charArray.length; i++) {
            reverseArray[c] = charArray[i];
            c--;
        }
        return String.valueOf(reverseArray);
    }

    /**
     * Returns a new byte array containing the elements between the <code>start</code> and the <code>end</code>
     * indices of the original array. Note that the <code>start</code> index is inclusive (thus, the first
     * element of the returned array is the element at index <code>start</code> of the original array),
     * whereas the <code>end</code> index is exclusive (thus, the last element of the returned array is the
     * one before the element at index <code>end</code> of the original array;
     * <code>original[end]</code> of the original array is not included in the returned array).
     * <br/><br/>
     * Because of this particular semantics, the returned array will have its length equal to
     * <code>end - start</code>.
     * <br/><br/>
     *
     * @param original the original array
     * @param start    the first element to be copied.
     * @param end      the index one past the last position to be copied from the original array.
     * @return
     */
    public static byte[] copyOfRange(byte[] original, int start, int end) {
        if (start > end) throw new IllegalArgumentException();
        int originalLength = original.length;
        if (start < 0 || start > originalLength) throw new ArrayIndexOutOfBoundsException();
        int resultLength = end - start;
        int copyLength = Math.min(resultLength, originalLength - start);
        byte[] result = new byte[resultLength];
        System.arraycopy(original, start, result, 0, copyLength);
        return result;
    }

    /**
     * 字节数组中加入一个字节数组
     *
     * @param src
     * @param des
     * @param desPos
     */
    public static void formartBytes(byte[] src, byte[] des, int desPos) {
        for (int i = 0; i < src.length; i++) {
            des[i + desPos] = src[i];
        }
    }

    /**
     * 获取byte[]的Md5byte
     *
     * @param _bytes
     * @return
     */
    public static byte[] getMD5Bytes(byte[] _bytes) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
                'c', 'd', 'e', 'f'};
        MessageDigest md = null;
        String getFileMD5String = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(_bytes);
            byte[] bytes = md.digest();
            int j = bytes.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = bytes[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            getFileMD5String = new String(str);
        } catch (Exception e) {
            DebugLogger.log(3, "MD5FileUtil", "getFileMD5String has error", e);
        }
        return getFileMD5String.getBytes();
    }

    /**
     * 获取字符串的MD5码
     *
     * @param str --- 字符串
     * @return String md5
     */
    public static String getMD5Str(String str) {
        String value = "";
        if (isNotBlank(str)) {
            value = new String(getMD5Bytes(str.getBytes()));
        }
        return value;
    }

    /**
     * 计算文件的 MD5 值
     * @param file --- 文件
     * @return MD5Value
     */
    public static String getFileMD5(File file) {
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }

    /**
     * 计算文件的 MD5 值
     * @param path --- 文件路径
     * @return MD5Value
     */
    public static String getFileMD5(String path) {
        return getFileMD5(new File(path));
    }

    /**
     * 判断字符串是null或者全是空格
     *
     * @param str
     * @return
     */
    public static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断字符串既不是null也不全是空格
     * @param str
     * @return
     */
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static String join(Object[] array, String separator) {
        if (array == null) {
            return null;
        }
        return join(array, separator, 0, array.length);
    }

    /**
     * 将数组元素以指定的分隔符连接
     * @param array
     * @param separator
     * @param startIndex
     * @param endIndex
     * @return String
     */
    public static String join(Object[] array, String separator, int startIndex, int endIndex) {
        if (array == null) {
            return null;
        }
        if (separator == null) {
            separator = "";
        }
        int noOfItems = endIndex - startIndex;
        if (noOfItems <= 0) {
            return "";
        }
        StringBuffer buf = new StringBuffer(
                noOfItems * ((array[startIndex] == null ? 16 : array[startIndex].toString().length()) + separator.length()));
        for (int i = startIndex; i < endIndex; i++) {
            if (i > startIndex) {
                buf.append(separator);
            }
            if (array[i] != null) {
                buf.append(array[i]);
            }
        }
        return buf.toString();
    }
}
