/*
 * Public facade for apps hosting the sandbox: initSandbox hands the caller's root path, key and
 * user identity to CryptFacade, and data and file containers are then created for the current
 * username through EMMInternalUtil and ContainerFactory. It also forwards byte encryption, file
 * hashing and key lookup. It holds one static third-party init callback that the register,
 * unregister and setter methods overwrite.
 */
package com.lanretia.sandbox;

import android.content.Context;
import android.util.Log;

import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.callback.EMMThirdpartyInitCallback;
import com.lanretia.sandbox.container.DataContainer;
import com.lanretia.sandbox.container.FileContainer;
import com.lanretia.sandbox.crypto.CryptContext;
import com.lanretia.sandbox.crypto.CryptFacade;
import com.lanretia.sandbox.util.MD5FileUtil;
import com.lanretia.sandbox.util.StringUtil;
import com.lanretia.sandbox.util.UID;

import java.io.File;

public class EMMSandboxUtil {
	private static final String logTag = EMMSandboxUtil.class.getSimpleName();
	/**
	 * Single static slot: registering replaces any earlier callback, and the Context arguments of
	 * register and unregister are not used.
	 */
	private static EMMThirdpartyInitCallback thirdpartyCallback;

	/**
	 * 初始化沙盒环境信息
	 * 
	 * @param context
	 * @param rootPath
	 *            安全存储资源根目录路径
	 * @param secretKey
	 *            安全存储密钥
	 * @param username
	 *            安全存储用户名
	 * @param deviceId
	 *            安全存储用户设备ID
	 * @param token
	 *            安全存储用户token码
	 * @param userId
	 *            安全存储用户ID号
	 * @param ticket
	 *            安全存储用户安全票
	 */
	public static boolean initSandbox(Context context, String rootPath,
			String secretKey, String username, String deviceId, String token,
			String userId, String ticket) {
		return CryptFacade.initThirdPartyContext(context, rootPath, secretKey,
				username, deviceId, token, userId, ticket);
	}

	/**
	 * 获取数据型加解密容器
	 * 
	 * @param context
	 * @param type
	 *            标识
	 * @return DataContainer
	 */

	public static DataContainer getDataContainer(Context context, String type) {
		// No try/catch is needed, since EMMInternalUtil.getUsername already returns "" on failure;
		// encryption is always requested here.
		String userId = EMMInternalUtil.getUsername(context);
		if (StringUtil.isBlank(userId)) {
			DebugLogger.log(Log.DEBUG, EMMSandboxUtil.class.getSimpleName(),
					"获取数据型容器失败!");
			return null;
		}
		return ContainerFactory.createDataContainer(context, userId, type, true);
	}

	/**
	 * 获取数据型加解密容器
	 * 
	 * @param context
	 * @param type
	 *            标识
	 * @param isEncrypt
	 *            是否加密
	 * @return DataContainer
	 */
	public static DataContainer getDataContainer(Context context, String type,
			boolean isEncrypt) {
		// Only this overload lets the caller pass false for ifEncrypt; the blank-username gate is
		// the same.
		String userId = EMMInternalUtil.getUsername(context);
		if (StringUtil.isBlank(userId)) {
			DebugLogger.log(Log.DEBUG, EMMSandboxUtil.class.getSimpleName(),
					"获取数据型容器失败!");
			return null;
		}
		return ContainerFactory.createDataContainer(context, userId, type,
				isEncrypt);
	}

	/**
	 * 获取文件型加解密容器
	 * 
	 * @param context
	 * @return FileContainer
	 */
	public static FileContainer getFileContainer(Context context) {
		String userId = EMMInternalUtil.getUsername(context);
		if (StringUtil.isBlank(userId)) {
			DebugLogger.log(Log.DEBUG, EMMSandboxUtil.class.getSimpleName(),
					"获取文件型容器!");
			return null;
		}
		return ContainerFactory.createFileContainer(context, userId);
	}

	public static String getUsername() {
		// Reads CryptContext directly and skips the package check in EMMInternalUtil.getUsername,
		// so inside the EMM package it can differ from the name the containers use.
		return CryptContext.getUsername();
	}

	public static void setEMMPackageName(String packageName) {
		EMMInternalUtil.setEMMPackageName(packageName);
	}

	/**
	 * 获取文件MD5
	 * 
	 * @param file
	 *            文件
	 * @return String 文件MD5码
	 */
	public static String getFileMD5String(File file) {
		return MD5FileUtil.getFileMD5String(file);
	}

	/**
	 * 保存第三方初始化回调
	 * 
	 * @param context
	 * @param callback
	 */
	public static void registerThirdpartyAppReceiver(Context context,
			EMMThirdpartyInitCallback callback) {
		// Overwrites any callback stored earlier.
		thirdpartyCallback = callback;
	}

	/**
	 * 注销回调
	 * 
	 * @param context
	 */
	public static void unregisterThirdpartyAppReceiver(Context context) {
		thirdpartyCallback = null;
	}

	public static void setThirdpartyCallback(EMMThirdpartyInitCallback cb) {

		thirdpartyCallback = cb;
	}

	public static EMMThirdpartyInitCallback getThirdpartyCallback() {

		return thirdpartyCallback;
	}

	public static String getSanboxKey() {
		return CryptContext.getSecretKey();
	}

	public static byte[] encryptBytes(byte[] rawData, String key) {
		return CryptFacade.encryptBytes(rawData, key);
	}

	public static byte[] decryptBytes(byte[] rawData, String key) {
		return CryptFacade.decryptBytes(rawData, key);
	}

	/**
	 * 获取一个随机的key
	 */
	public static String getRandomKey() {
		// Each call creates a new UID and returns its string form.
		UID uid = new UID();
		return uid.toString();
	}
}
