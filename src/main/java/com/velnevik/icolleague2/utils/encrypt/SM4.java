package com.velnevik.icolleague2.utils.encrypt;

/**
 * SM4 分组密码（GB/T 32907-2016），ECB 方式逐个 16 字节分组处理
 */
public class SM4 {

	public static final int ENCRYPT = 1;

	public static final int DECRYPT = 0;

	private static final int ROUND = 32;

	private static final int BLOCK = 16;

	private static final byte[] SBOX = toBytes(
			"d690e9fecce13db716b614c228fb2c05" + "2b679a762abe04c3aa44132649860699"
			+ "9c4250f491ef987a33540b43edcfac62" + "e4b31ca9c908e89580df94fa758f3fa6"
			+ "4707a7fcf37317ba83593c19e6854fa8" + "686b81b27164da8bf8eb0f4b70569d35"
			+ "1e240e5e6358d1a225227c3b01217887" + "d40046579fd327524c3602e7a0c4c89e"
			+ "eabf8ad240c738b5a3f7f2cef96115a1" + "e0ae5da49b341a55ad933230f58cb1e3"
			+ "1df6e22e8266ca60c02923ab0d534e6f" + "d5db3745defd8e2f03ff6a726d6c5b51"
			+ "8d1baf92bbddbc7f11d95c411f105ad8" + "0ac13188a5cd7bbd2d74d012b8e5b4b0"
			+ "8969974a0c96777e65b9f109c56ec684" + "18f07dec3adc4d2079ee5f3ed7cb3948");

	private static final int[] FK = {0xa3b1bac6, 0x56aa3350, 0x677d9197, 0xb27022dc};

	private static final int[] CK = new int[ROUND];

	static {
		for (int i = 0; i < ROUND; i++) {
			int value = 0;
			for (int j = 0; j < 4; j++) {
				value = (value << 8) | (((4 * i + j) * 7) & 0xff);
			}
			CK[i] = value;
		}
	}

	private static byte[] toBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	private static int rotl(int x, int n) {
		return (x << n) | (x >>> (32 - n));
	}

	private static int tau(int a) {
		return ((SBOX[(a >>> 24) & 0xff] & 0xff) << 24) | ((SBOX[(a >>> 16) & 0xff] & 0xff) << 16)
				| ((SBOX[(a >>> 8) & 0xff] & 0xff) << 8) | (SBOX[a & 0xff] & 0xff);
	}

	/** 轮函数中的合成置换 T */
	private static int t(int a) {
		int b = tau(a);
		return b ^ rotl(b, 2) ^ rotl(b, 10) ^ rotl(b, 18) ^ rotl(b, 24);
	}

	/** 密钥扩展中的合成置换 T' */
	private static int tKey(int a) {
		int b = tau(a);
		return b ^ rotl(b, 13) ^ rotl(b, 23);
	}

	private static int getInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static void putInt(int v, byte[] b, int off) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}

	private static int[] expandKey(byte[] key, int mode) {
		int[] k = new int[ROUND + 4];
		for (int i = 0; i < 4; i++) {
			k[i] = getInt(key, i * 4) ^ FK[i];
		}
		int[] rk = new int[ROUND];
		for (int i = 0; i < ROUND; i++) {
			k[i + 4] = k[i] ^ tKey(k[i + 1] ^ k[i + 2] ^ k[i + 3] ^ CK[i]);
			rk[i] = k[i + 4];
		}
		if (mode == DECRYPT) {
			for (int i = 0; i < ROUND / 2; i++) {
				int tmp = rk[i];
				rk[i] = rk[ROUND - 1 - i];
				rk[ROUND - 1 - i] = tmp;
			}
		}
		return rk;
	}

	private static void oneBlock(int[] rk, byte[] in, int inOff, byte[] out, int outOff) {
		int[] x = new int[ROUND + 4];
		for (int i = 0; i < 4; i++) {
			x[i] = getInt(in, inOff + i * 4);
		}
		for (int i = 0; i < ROUND; i++) {
			x[i + 4] = x[i] ^ t(x[i + 1] ^ x[i + 2] ^ x[i + 3] ^ rk[i]);
		}
		for (int i = 0; i < 4; i++) {
			putInt(x[ROUND + 3 - i], out, outOff + i * 4);
		}
	}

	/**
	 * 加密或解密 inLen 字节（按 16 字节分组，不足一组的尾部不处理）
	 *
	 * @param in        输入
	 * @param inLen     输入长度
	 * @param key       16 字节密钥
	 * @param out       输出，长度不小于 inLen
	 * @param cryptFlag ENCRYPT（1）加密，DECRYPT（0）解密
	 * @return 处理的字节数
	 */
	public int sms4(byte[] in, int inLen, byte[] key, byte[] out, int cryptFlag) {
		int[] rk = expandKey(key, cryptFlag);
		int point = 0;
		while (inLen - point >= BLOCK) {
			oneBlock(rk, in, point, out, point);
			point += BLOCK;
		}
		return point;
	}
}
