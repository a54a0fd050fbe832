/*
 * Computes MD5 digests as raw bytes or hex strings for byte arrays, strings and file contents, and
 * compares two files by their digests. The file helpers stream the file in 1024-byte chunks and
 * return null when the path is not a readable regular file. isSameMd5 builds on those helpers.
 * Depending on the method, String inputs are encoded as ISO-8859-1 or with the platform default
 * charset, so the same text can hash differently across methods.
 */
package com.velnevik.icolleague2.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	public static final String CHARSET_ISO88591 = "ISO-8859-1";

	public static final String KEY_MD5 = "MD5";

    public static final int NEGATIVE_ONE = -1;


	/**
	 * file文件MD5 校验
	 *
	 * @param pre 上面的文件结构
	 * @return 响应结果
	 */
    public static String getFileMD5(File pre) {
        if (!pre.exists() || !pre.isFile()) {
            return null;
        }
        MessageDigest digest;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(pre);
            // read returns -1 at end of stream. The last chunk may be shorter than 1024, so only
            // len bytes are hashed each time.
            while ((len = in.read(buffer, 0, 1024)) != NEGATIVE_ONE) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Signum 1 keeps the digest positive, and %032x pads with leading zeros. For example, a
        // digest starting with byte 0x00 still yields 32 hex chars.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }

	/**
	 * file文件MD5 校验
	 *
	 * @param pre 上面的文件结构
	 * @return 响应结果
	 */
	public static String getFileMD5(String pre) {
		File file = new File(pre);
		return getFileMD5(file);
	}

	public static byte[] encryptMD5(byte[] data) throws Exception {

		MessageDigest md5 = MessageDigest.getInstance(KEY_MD5);
		md5.update(data);

		return md5.digest();

	}

	public static String encryptMD5Str(String data)  {

		byte[] bytes = new byte[0];
        try {
            // ISO-8859-1 maps each char up to U+00FF to one byte and replaces other chars with
            // '?', so distinct strings can give the same hash.
            bytes = data.getBytes(CHARSET_ISO88591);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MessageDigest digest = null;
        try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        digest.update(bytes);
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);

	}


	public static byte[] encryptMD5(String data) throws Exception {

		return encryptMD5(data.getBytes(CHARSET_ISO88591));

	}

	/**
	 * file文件MD5 校验
	 *
	 * @param preFile1 预置的文件结构
	 * @param preFile2 预置的文件结构
	 * @return 对比结果
	 */
	public static boolean isSameMd5(File preFile1, File preFile2) {
		String md51 = getFileMD5(preFile1);
		String md52 = getFileMD5(preFile2);
		// getFileMD5 returns null for a missing or unreadable file. The first file must hash
		// successfully before equals can be called, while a null second hash just compares
		// unequal.
		if (md51.equals(md52)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * file文件MD5 校验
	 *
	 * @param preFile1 预置的文件结构
	 * @param preFile2 预置的文件结构
	 * @return 对比结果
	 */
	public static boolean isSameMd5(String preFile1, String preFile2) {
		File file1 = new File(preFile1);
		File file2 = new File(preFile2);
		return isSameMd5(file1, file2);
	}


	/**
	 * 常规MD5转换
	 * @param s 源字符串
	 * @return 大写十六进制的MD5字符串
	 */
	public static final String MD5(String s) {
		// Null or empty input returns an empty string instead of a hash.
		if(!TextUtils.isEmpty(s)){

			char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
					'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
			try {
				byte[] btInput = s.getBytes();
				// 获得MD5摘要算法的 MessageDigest 对象
				MessageDigest mdInst = MessageDigest.getInstance("MD5");
				// 使用指定的字节更新摘要
				mdInst.update(btInput);
				// 获得密文
				byte[] md = mdInst.digest();
				// 把密文转换成十六进制的字符串形式
				int j = md.length;
				char str[] = new char[j * 2];
				int k = 0;
				for (int i = 0; i < j; i++) {
					byte byte0 = md[i];
					// The byte is sign-extended to int before the unsigned shift, so masking with
					// 0xf keeps only its high nibble. Byte 0xAB gives 'A' here and 'B' on the next
					// line, producing uppercase hex.
					str[k++] = hexDigits[byte0 >>> 4 & 0xf];
					str[k++] = hexDigits[byte0 & 0xf];
				}
				return new String(str);
			} catch (Exception e) {
			    e.printStackTrace();
			    // Any failure, including missing MD5 support, returns null.
			    return null;
			}

		}else{
			return "";
		}
	}


}
