/*
 * Encrypts and decrypts strings block by block with a fixed 16-byte key by calling SM4.sms4, and
 * converts the results to and from uppercase hex. Encryption pads the text with spaces up to a
 * whole 16-byte block. Decryption parses the hex, runs each block back through sms4 and trims the
 * spaces off again.
 */
package com.velnevik.icolleague2.utils.encrypt;

import java.io.UnsupportedEncodingException;

 /**
 * SMS4 密码算法
 *
 */
public class SM4Utils {
	private static final byte[] KEYS = new byte[]{'K','E','Y','_','P','L','A','C','E','H','O','L','D','E','R','!'};

	/**
	 * 加密
	 * @param strSource
	 * @return
	 */
	public static byte[] encodeSMS4(String strSource) {
		// Null or empty input returns null, and encodeSMS4toString passes that null on.
		if(null == strSource || "".equals(strSource))
			return null;

		//补位
		int bytelength = strSource.getBytes().length;
		// Always appends between 1 and 16 spaces. "123" has 3 bytes and gets 13 spaces, making 16
		// bytes; text that is already a multiple of 16 gets a full block of 16 spaces.
		int padding = bytelength % 16;
		for(int i=padding;i<16;i++) {
			strSource += " "; 
		}

		return encodeSMS4(strSource.getBytes(),KEYS);
	}
	/**
	 * 加密
	 * @param strSource
	 * @return
	 */
	public static String encodeSMS4toString(String strSource) {
		byte[] encodeSMS4 = encodeSMS4(strSource);
		if (encodeSMS4 == null)
			return null;
		return SM4Utils.byte2hex(encodeSMS4);
	}
	
    public static byte[] encodeSMS4(byte[]srcData,byte[] key) {  
    	byte[] bytes = new byte[srcData.length]; 
    	int srclen = srcData.length; 
    	int i=0; 
    	byte[] data1 = new byte[16]; 
    	// Each 16-byte block is processed on its own, with no chaining between blocks. Any
    	// trailing bytes short of a full block are not processed and stay zero in the result.
    	while(i+16<=srclen) { 
    		for(int j=0;j<16;j++) { 
    			data1[j] = srcData[i+j]; 
    		} 
    		//对加密 
    		byte[] out = encode16(data1,key); 
    		for(int j=0;j<out.length;j++) { 
    			bytes[i+j] = out[j]; 
    		} 
    		i=i+16; 
    	}
    	return bytes;  
    }
	
	/**
	 * 解密
	 * @param strSource
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public static byte[] decodeSMS4(String strSource) throws UnsupportedEncodingException {
		return decodeSMS4(strSource.getBytes("utf-8"),KEYS);
	}
    public static byte[] decodeSMS4(byte[]srcData,byte[] key) {  
    	byte[] bytes = new byte[srcData.length]; 
    	int srclen = srcData.length; 
    	int i=0; 
    	byte[] data1 = new byte[16]; 
    	while(i+16<=srclen) { 
    		for(int j=0;j<16;j++) { 
    			data1[j] = srcData[i+j]; 
    		} 
    		//对解密 
    		byte[] out = decode16(data1,key); 
    		for(int j=0;j<out.length;j++) { 
    			bytes[i+j] = out[j]; 
    		} 
    		i=i+16; 
    	}
    	return bytes;  
    }
    /**
     * The trim removes the spaces added when encrypting, and also any leading or trailing spaces
     * in the original text.
     */
    public static String decodeSMS4toString(byte[] srcData,byte[] key) {  
    	byte[] bytes = new byte[srcData.length]; 
    	byte[] decodeSMS4 = decodeSMS4(srcData, key);
    	return new String(decodeSMS4).trim();
    }
    public  static String decodeSMS4toString(String srcData) {
    	// Expects the hex text produced by encodeSMS4toString.
    	byte[] hex2byte = hex2byte(srcData.getBytes());
    	return decodeSMS4toString(hex2byte, KEYS).trim();
    }
    
    private static byte[] encode16(byte[] data,byte[] keys) {
    	byte[] bytes16 = new byte[16];
    	int lenth = 16;
    	// Mode 1 is passed for encryption here and mode 0 for decryption.
    	int mode = 1;
    	new SM4().sms4(data, lenth, keys, bytes16, mode);
    	return bytes16;
    }
    private static byte[] decode16(byte[] data,byte[] keys) {
    	byte[] bytes16 = new byte[16];
    	int lenth = 16;
    	int mode = 0;
    	new SM4().sms4(data, lenth, keys, bytes16, mode);
    	return bytes16;
    }
    
    

	public static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";

		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF turns negative bytes into values 0 to 255, and one-digit results
			// are padded with 0, so 0x0A becomes "0A".
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;
		}
		return hs.toUpperCase();
	}
	
	public static byte[] hex2byte(byte[] b) {
		// Each byte needs two hex digits, so odd-length input is rejected.
		if ((b.length % 2) != 0)
			throw new IllegalArgumentException("长度不是偶数");
		byte[] b2 = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2) {
			String item = new String(b, n, 2);
			// The cast keeps the low 8 bits, so "ff" becomes byte -1.
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b2;
	}

	public static void main(String[] args) throws UnsupportedEncodingException {
		String plainText = "123"; 
		
		String encodeSMS4toString = SM4Utils.encodeSMS4toString(plainText);
		System.out.println("\n加密后："+encodeSMS4toString.toLowerCase()+"\n");
		
		System.out.println(64);
		
		String aa = "6e0f9e14344c5406a0cf5a3b4dfb665f87f4a771a31f7edbb5c72874a32b2957"; 
		
		// Decrypts a fixed 64-digit hex string, which is 32 bytes or two blocks.
		String str = new String(SM4Utils.decodeSMS4toString(aa)).trim();
		System.out.println("\n解密密后："+str);
	}
	
}
