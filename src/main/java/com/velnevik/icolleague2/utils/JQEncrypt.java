/*
 * Reversibly scrambles text and bytes: encrypt gzips the input, Base64-encodes it, then swaps
 * adjacent byte pairs and substitutes bytes through a fixed mirror table. decrypt runs that same
 * exchange step first and then undoes Base64 and gzip, because the exchange step is its own
 * inverse. The String, file and stream methods all build on the byte[] pair. toMD5 separately
 * returns a lowercase hex MD5 digest.
 */
package com.velnevik.icolleague2.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.iharder.Base64;

public class JQEncrypt {

	/**
	 *
	 *描述：以浇一壶水的方式对byte[]进行交换
	 *方法名：exchangeBytes
	 *输入：
	 *@param bytesflag 待变换的字节数组
	 *@return 变换后的字节数组
	 *
	 */
	private static byte[] exchangeBytes(byte[] bytesflag ) throws Exception {

		// Swapping pairs and substituting single bytes commute, and each one undoes itself, so
		// calling this twice returns the original bytes. shuffle works in place, so the array
		// passed in is changed and then returned.
		byte[] myFlag = shuffle(bytesflag );

		for ( int i = 0; i < myFlag.length ; i++ ) {
			myFlag[i] = exchangeByte(myFlag[i]);
		}
		return myFlag;
	}

	/**
	 *
	 *描述：以浇一壶水的方式对byte[]进行扰乱（相邻两个字节互换）。
	 *方法名：shuffle
	 *输入：
	 *@param bytesflag 待扰乱的字节数组
	 *@return 扰乱后的字节数组
	 *
	 */
	private static byte[] shuffle(byte[] bytesflag) throws Exception{
		int temp;
		int temp2;
		// Integer division leaves the last byte of an odd-length array where it is, e.g.
		// {a,b,c,d,e} becomes {b,a,d,c,e}.
		int len = bytesflag.length /2;

		for ( int i = 0; i < len ; i++ ) {
			temp = i*2+1;
			temp2 = i*2;
			byte  temp3 = bytesflag[temp];
			bytesflag[temp] = bytesflag[temp2];
			bytesflag[temp2] = temp3;
		}
		return bytesflag;
	}


	/**
	 *
	 *描述：按对照表对单个字节进行替换。
	 *方法名：exchangeByte
	 *输入：
	 *@param flagByte 待替换的字节
	 *@return 替换后的字节
	 *
	 */
	private static byte exchangeByte(byte flagByte ) {
		byte[] b={ 0x41, 0x4D, 0x57, 0x63, 0x33, 0x6E, 0x44, 0x35, 0x67, 0x53 };
		byte flag = flagByte;

        // A byte equal to entry i becomes entry length-i-1, so 0x41 and 0x53 trade places. The
        // entries are distinct, so at most one matches and applying the map twice restores the
        // byte. Bytes not in the table pass through unchanged.
        for ( int i = 0; i < b.length ; i++ ) {
        	if (flagByte ==b[i]) {
        		flag = b[b.length-i-1];
        	}
        }
		return flag;
	}


	public static byte[] encrypt(byte[] data)  throws Exception
    {
		byte[] bytesTemp = GzipUtil.compress(data);
		byte[] newDate = Base64.encodeBytesToBytes(bytesTemp);
		// This runs after Base64, and the table entries are ASCII too, so every output byte stays
		// ASCII and the String overloads round-trip through UTF-8 without loss.
		byte[] bytesTemp2 = exchangeBytes(newDate); //对新的byte[]进行变换。
	    return bytesTemp2;
    }

	public static byte[] decrypt(byte[] data)  throws Exception
    {
		// This must come before Base64 decoding because it reverses the last step of encrypt. It
		// rewrites the caller's array in place.
		byte[] bytesTemp = exchangeBytes(data); //对byte[]进行变换。
		byte[] table = Base64.decode(bytesTemp);
		byte[] bytes = GzipUtil.uncompress(table);
        return bytes;
    }



	public static String encrypt(String str) throws RuntimeException {
		// Null or empty input yields an empty string without encoding. Checked exceptions are
		// rethrown wrapped in RuntimeException.
		if(!TextUtils.isEmpty(str)) {
			try {
				return new String(encrypt(str.getBytes("UTF-8")), "UTF-8");
			} catch(Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			return "";
		}
	}


	public static String decrypt(String str) throws Exception {
		if(!TextUtils.isEmpty(str)) {
			// Unlike the encrypt overload, failures such as malformed Base64 or gzip data
			// propagate as checked exceptions.
			return new String(decrypt(str.getBytes("UTF-8")), "UTF-8");
		}
		return "";
	}

	public static void encriptFile(String inFilePath , String outFilePath) {
		// Every exception, from reading, encrypting or writing, is caught and the method returns
		// normally, so callers cannot see whether outFilePath was written.
		try {
			StringBuffer  sb = FileUtil.readFileContentStringBuffer(inFilePath);

			String sss = encrypt(sb.toString());
			OutputStream output = new FileOutputStream(new File(outFilePath));

			output.write(sss.toString().getBytes());
			output.close();

		} catch (Exception e) {

		}

	}

	public static void deccriptFile(String inFilePath , String outFilePath) {
		try {
			StringBuffer  sb = FileUtil.readFileContentStringBuffer(inFilePath);

			String sss = decrypt(sb.toString());
			OutputStream output = new FileOutputStream(new File(outFilePath));

			// The decrypted text is re-encoded here with the platform default charset, not the
			// UTF-8 that decrypt used.
			output.write(sss.toString().getBytes());
			output.close();

		} catch (Exception e) {

		}

	}



	public static InputStream deccriptFileToInputStream(String inFilePath) {
		try {
			StringBuffer sb = FileUtil.readFileContentStringBuffer(inFilePath);
			String sss = decrypt(sb.toString());

			return new ByteArrayInputStream(sss.getBytes());

		} catch (Exception e) {

		}
		// This is reached only when reading or decryption throws, so callers get null instead of
		// an exception.
		return null;
	}
	
	

	public static InputStream deccriptInputStream(InputStream inputStream) {

		// A null stream returns null before anything is read.
		if (inputStream == null) {
			return null;
		}
		try {

			String sb = FileUtil.getStringFromInputStream(inputStream);
			String sss = decrypt(sb);

			return new ByteArrayInputStream(sss.getBytes());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 功能:对源字符串进行MD5加密
	 * 
	 * @param s 源字符串
	 * @return 加密后的字符串
	 */
	public static String toMD5(String s) {
		try {
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			StringBuffer stringBuffer = new StringBuffer();
			if (md != null) {
				for (int i = 0; i < md.length; i++) {
					// Masking with 0xff turns a negative byte into 0..255. One-digit results get a
					// leading 0, e.g. 0x0A becomes "0a", so the 16-byte digest always gives 32 hex
					// chars.
					String s1 = Integer.toHexString(0xff & md[i]);
					if (s1.length()<2)
						stringBuffer.append(0).append(s1);
					else
						stringBuffer.append(s1);
				}
			}
			return stringBuffer.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.e("====Encrypt====", e.getMessage());
			// Returns null only if the platform has no MD5 implementation.
			return null;
		}
	}

}
