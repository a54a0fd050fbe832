package com.velnevik.icolleague2.actionlog.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;

/**
 * 本地缓存管理类
 */
public class SharedPreferencesUtils {

	/**
	 * Reassigned by init() on every call, so the latest Context passed is the one used; the callers hold the
	 * class lock, so another thread's init() cannot swap the editor between a put and its commit.
	 */
	private static SharedPreferences mSharedPreferences;

	private static SharedPreferences.Editor mEditor;

	/**
	 * 初始化缓存
	 * 
	 * @param context
	 *            上下文
	 */
	private  static void init (Context context) {
		// One private file for all users; users are kept apart only by their hashed key names.
		mSharedPreferences = context.getSharedPreferences("JQACTIONLOG_CACHE.jq", Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
	}

	/**
	 * 获取功能点集合 
     * @param context 上下文
     * @return
     */
	public static synchronized String getActionLogList(Context context,String userId) {
		init(context);
		try {
			// The key is the MD5 hex of "user_log_" plus userId; a missing key reads as "".
			return mSharedPreferences.getString(MD5("user_log_"+userId),"");
		}catch (Exception e){
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * 获取未上传功能点集合 
     * @param context 上下文
     * @return
     */
	public static synchronized String getTempActionLogList(Context context,String userId) {
		init(context);
		try {
			// Same hashing with the "user_log_temp_" prefix, so saved and pending lists never
			// share a key.
			return mSharedPreferences.getString(MD5("user_log_temp_"+userId),"");
		}catch (Exception e){
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * 保存功能点集合
     * 
     * @param context 上下文
     * @param data 数据串
     * @return boolean (true 成功 false 失败)
     */
	public static synchronized boolean saveActionLogList(Context context, String userId, String data) {
		init(context);
		try {
			mEditor.putString(MD5("user_log_"+userId), data);
			// commit() writes synchronously and returns whether the write succeeded;
			// ICActionLogUtil ignores the result.
			return mEditor.commit();
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 保存未上传功能点集合
	 *
	 * @param context 上下文
	 * @param data 数据串
	 * @return boolean (true 成功 false 失败)
	 */
	public static synchronized boolean saveTempActionLogList(Context context, String userId, String data) {
		init(context);
		try {
			mEditor.putString(MD5("user_log_temp_"+userId), data);
			return mEditor.commit();
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns 32 uppercase hex characters, two per digest byte, or null if hashing throws.
	 */
	public final static String MD5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
				'E', 'F' };
		try {

			// Uses the platform default charset, which is UTF-8 on Android.
			byte[] btInput = s.getBytes();

			// 获得MD5摘要算法的 MessageDigest 对象

			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要

			mdInst.update(btInput);
			// 获得摘要

			byte[] md = mdInst.digest();

			// 把摘要转换成十六进制的字符串形式

			int j = md.length;

			char str[] = new char[j * 2];

			int k = 0;

			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is promoted to a sign-extended int before the shift, so & 0xf keeps the
				// index in 0..15: byte -85 (0xAB) gives 'A' then 'B'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
