/*
 * Thin wrappers that forward to HStrTransUtil.enc and dec with the same key rules.
 */
package com.seldarex.JBlowSnow;

public class RC4Util {
	public static String enRC4Str(String data_in, String key_str){
		return HStrTransUtil.enc(data_in, key_str);
	}
	public static String deRC4Str(String data_out, String key_str){
		return HStrTransUtil.dec(data_out, key_str);
	}
}
