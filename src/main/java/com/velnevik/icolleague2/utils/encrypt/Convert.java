package com.velnevik.icolleague2.utils.encrypt;

/**
 * SM3 使用的字节、整数与十六进制字符串转换。整数按 32 位无符号、大端处理
 */
public class Convert {

	private static final long MASK32 = 0xFFFFFFFFL;

	/**
	 * 十六进制字符串转字节数组，例如 "79cc4519"
	 */
	public static byte[] HexString2Bytes(String hex) {
		int len = hex.length() / 2;
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * 字节数组转小写十六进制字符串
	 */
	public static String Bytes2HexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 4 个字节（大端）转 32 位无符号整数
	 */
	public static long byteToInteger(byte[] bytes) {
		long value = 0;
		for (int i = 0; i < 4; i++) {
			value = (value << 8) | (bytes[i] & 0xff);
		}
		return value;
	}

	/**
	 * 32 位整数（取低 32 位）转 4 个字节（大端）
	 */
	public static byte[] integerToByte(long n) {
		return integerToByte(n, 32);
	}

	/**
	 * 整数转 bits/8 个字节（大端）
	 */
	public static byte[] integerToByte(long n, int bits) {
		int len = bits / 8;
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			bytes[len - 1 - i] = (byte) (n >>> (8 * i));
		}
		return bytes;
	}

	/**
	 * 32 位循环左移
	 */
	public static long rotateLeft(long x, int n) {
		x &= MASK32;
		n %= 32;
		return ((x << n) | (x >>> (32 - n))) & MASK32;
	}

	/**
	 * 4 个字节表示的 32 位整数循环左移
	 */
	public static byte[] rotateLeft(byte[] x, int n) {
		return integerToByte(rotateLeft(byteToInteger(x), n));
	}

	/**
	 * 字节数组的十六进制表示（调试输出用）
	 */
	public static String bytesToStr(byte[] bytes) {
		return Bytes2HexString(bytes);
	}
}
