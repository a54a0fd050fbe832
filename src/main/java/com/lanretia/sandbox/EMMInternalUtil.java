/*
 * Static entry point for the sandbox: it picks the username behind each container, reads and
 * writes user profile fields in the "emm_user_info" shared-preference container, and wipes stored
 * data. Most getters branch on the caller's package: when it equals emmPackageName the value comes
 * from that shared container, otherwise from the in-memory CryptContext. Data and file containers
 * are created through ContainerFactory only after a non-blank username is found. The profile
 * setters do nothing when the shared container cannot be created.
 */
package com.lanretia.sandbox;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.container.DataContainer;
import com.lanretia.sandbox.container.FileContainer;
import com.lanretia.sandbox.container.SharedPreEditor;
import com.lanretia.sandbox.container.SharedPreFile;
import com.lanretia.sandbox.crypto.CryptContext;
import com.lanretia.sandbox.crypto.CryptFacade;
import com.lanretia.sandbox.util.FileControl;
import com.lanretia.sandbox.util.StringUtil;

import java.io.File;

public class EMMInternalUtil {
	/**
	 * Compared with context.getPackageName() by the branching getters; replaceable through
	 * setEMMPackageName, which EMMSandboxUtil exposes publicly.
	 */
	private static String emmPackageName = "com.lanretia.appiron.main";

	public static String getEMMPackageName() {
		return emmPackageName;
	}

	protected static void setEMMPackageName(String packageName) {
		emmPackageName = packageName;
	}

	public static boolean initSandbox(Context context) {
		// Returns the result of CryptFacade.loadCryptContext unchanged.
		return CryptFacade.loadCryptContext(context);
	}

	/**
	 * 保存用户数据
	 * 
	 * @param context
	 * @param username
	 * @param deviceID
	 * @param secretKey
	 */
	public static void saveUD(Context context, String username, String deviceID,
			String secretKey) {
		CryptFacade.saveUserInfo(context, username, deviceID, secretKey);
	}

	/**
	 * A failed username lookup is logged and then reaches the blank check, so both an exception
	 * and an empty name return null; containers made here always have ifEncrypt set to true.
	 */
	public static DataContainer getDataContainer(Context context, String type) {
		String userId = null;
		try {
			userId = getUsername(context);
		} catch (Exception e) {
			DebugLogger.log(Log.DEBUG, "EMMInternalUtil", "获取数据型容器失败!", e);
		}
		if (StringUtil.isBlank(userId)) {
			DebugLogger.log(Log.DEBUG, "EMMInternalUtil", "获取数据型容器失败!");
			return null;
		}
		return ContainerFactory.createDataContainer(context, userId, type, true);
	}

	/**
	 * 获取文件型容器
	 */
	public static FileContainer getFileContainer(Context context) {
		// Same username gate as getDataContainer, then one file container per user.
		String userId = null;
		try {
			userId = getUsername(context);
		} catch (Exception e) {
			DebugLogger.log(Log.DEBUG, "EMMInternalUtil", "获取文件型容器!", e);
		}
		if (StringUtil.isBlank(userId)) {
			DebugLogger.log(Log.DEBUG, EMMInternalUtil.class.getSimpleName(),
					"获取文件型容器!");
			return null;
		}
		return ContainerFactory.createFileContainer(context, userId);
	}

	public static SharedPreFile getShareFileContainer(Context context,
			String type) {
		// Not cached: each call creates a new SharedPreFile for the given name.
		return ContainerFactory.createShareFileContainer(context, type);
	}

	/**
	 * 清除应用所有数据
	 * 
	 * @param context
	 */
	public static void clearAll(Context context, int isContainSafeSDK) {
		// Clears stored user info, the in-memory crypto context and bank data, then deletes
		// application files plus the external "emm" and "velnevik" directories.
		clearUserInfo(context);
		clearMemoryCache();
		clearBankData(context);

		// isContainSafeSDK is passed through unchanged; the two extra paths are built from the
		// external storage root, e.g. a root of /sdcard gives /sdcard/emm and /sdcard/velnevik.
		FileControl.cleanApplicationData(context, isContainSafeSDK,
				Environment.getExternalStorageDirectory()
						+ File.separator + "emm",
				Environment.getExternalStorageDirectory()
						+ File.separator + "velnevik");
	}

	public static String getDeviceID(Context context) {
		// For the EMM package the stored "emm_deviceid" is hashed with StringUtil.getMD5Str, using
		// an empty string when the key is absent or the container cannot be made; other packages
		// get CryptContext.getDeviceId() as is.
		String packageName = context.getPackageName();
		if (packageName.equals(emmPackageName)) {
			SharedPreFile file = EMMInternalUtil.getShareFileContainer(context,
					"emm_user_info");
			String deviceId = "";
			if (file != null) {
				deviceId = file.getString("emm_deviceid", "");
			}
			return StringUtil.getMD5Str(deviceId);

		} else {
			return CryptContext.getDeviceId();
		}
	}

	public static String getRealDeviceID(Context context) {
		// Unlike getDeviceID, the stored value is never hashed, and null rather than an empty
		// string is returned when the container cannot be made.
		String packageName = context.getPackageName();
		if (packageName.equals(emmPackageName)) {
			SharedPreFile file = EMMInternalUtil.getShareFileContainer(context,
					"emm_user_info");
			String deviceId = null;
			if (file != null) {
				deviceId = file.getString("emm_deviceid", "");
			}
			return deviceId;
		} else {
			return CryptContext.getDeviceId();
		}
	}
	
	/**
	 * Each of these setters writes one key of "emm_user_info" through a fresh editor and is
	 * skipped if the container is null.
	 */
	public static void setRealName(Context context, String userfullname){
		SharedPreFile fileContainer = EMMInternalUtil.getShareFileContainer(context,
				"emm_user_info");
		if (fileContainer != null) {
			fileContainer.edit().putString("realname", userfullname);
		}
	}
	public static void setUserMobile(Context context, String mobile){
		SharedPreFile fileContainer = EMMInternalUtil.getShareFileContainer(context,
				"emm_user_info");
		if (fileContainer != null) {
			fileContainer.edit().putString("mobile", mobile);
		}
	}
	public static void setOwnerleader(Context context, String strownerleader){
		SharedPreFile fileContainer = EMMInternalUtil.getShareFileContainer(context,
				"emm_user_info");
		if (fileContainer != null) {
			fileContainer.edit().putString("strownerleader", strownerleader);
		}
	}
	public static void setCompanyName(Context context, String strcompanyname){
		SharedPreFile fileContainer = EMMInternalUtil.getShareFileContainer(context,
				"emm_user_info");
		if (fileContainer != null) {
			fileContainer.edit().putString("strcompanyname", strcompanyname);
		}
	}
	public static void setCompanyLeader(Context context, String strcompanyleader){
		SharedPreFile fileContainer = EMMInternalUtil.getShareFileContainer(context,
				"emm_user_info");
		if (fileContainer != null) {
			fileContainer.edit().putString("strcompanyleader", strcompanyleader);
		}
	}
	public static void setWorkTime(Context context, String dtworktime){
		SharedPreFile fileContainer = EMMInternalUtil.getShareFileContainer(context,
				"emm_user_info");
		if (fileContainer != null) {
			fileContainer.edit().putString("dtworktime", dtworktime);
		}
	}
	public static String getUserMobile(Context context) {
		// In the EMM package this reads "mobile"; other packages receive
		// CryptContext.getSessionTicket() instead, so the source depends on the caller.
		String packageName = context.getPackageName();
		if (packageName.equals(emmPackageName)) {
			SharedPreFile file = EMMInternalUtil.getShareFileContainer(context,
					"emm_user_info");
			String mobile = null;
			if (file != null) {
				mobile = file.getString("mobile", "");
			}
			return mobile;
		} else {
			return CryptContext.getSessionTicket();
		}
	}

	public static String getRealName(Context context) {
		// Other packages receive CryptContext.getOwnerId() instead of the stored "realname".
		String packageName = context.getPackageName();
		if (packageName.equals(emmPackageName)) {
			SharedPreFile file = EMMInternalUtil.getShareFileContainer(context,
					"emm_user_info");
			String realName = null;
			if (file != null) {
				realName = file.getString("realname", "");
			}
			return realName;
		} else {
			return CryptContext.getOwnerId();
		}
	}

	public static String getUsername(Context context) {
		// The EMM branch and the catch return "" rather than null, e.g. a null context throws on
		// getPackageName and ends as ""; the other branch returns CryptContext.getUsername() as
		// is.
		String packageName = "";
		try {
			packageName = context.getPackageName();

			if (packageName.equals(emmPackageName)) {
				SharedPreFile fileContainer = EMMInternalUtil
						.getShareFileContainer(context, "emm_user_info");
				String username = "";
				if (fileContainer != null) {
					username = fileContainer.getString("username", "");
				}

				return username;
			}

			else {
				return CryptContext.getUsername();
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugLogger.log(Log.DEBUG, "getUsername:"+"  EMMInternalUtil", "246 获取用户名异常 "+e.toString());
		}
		return "";
	}

	public static void setAppFillInUsername(Context context, String appId,
			String fillName) {
		// Fill-in keys are per app, e.g. appId "42" is stored under "fill_user_42".
		SharedPreFile fileContainer = EMMInternalUtil.getShareFileContainer(
				context, "emm_user_info");
		if (fileContainer != null) {
			fileContainer.edit().putString("fill_user_" + appId, fillName);
		}
	}

	public static String getAppFillInUsername(Context context, String appId) {
		// Returns null when the container cannot be made but "" when the key is absent, so callers
		// must handle both.
		SharedPreFile fileContainer = EMMInternalUtil.getShareFileContainer(
				context, "emm_user_info");
		if (fileContainer != null) {
			return fileContainer.getString("fill_user_" + appId, "");
		}
		return null;
	}

	public static void setAppFillInPassword(Context context, String appId,
			String fillPassword) {
		SharedPreFile fileContainer = EMMInternalUtil.getShareFileContainer(
				context, "emm_user_info");
		if (fileContainer != null) {
			fileContainer.edit().putString("fill_pwd_" + appId, fillPassword);
		}
	}

	public static String getAppFillInPassword(Context context, String appId) {
		// Same null versus "" split as getAppFillInUsername, keyed "fill_pwd_" plus appId.
		SharedPreFile fileContainer = EMMInternalUtil.getShareFileContainer(
				context, "emm_user_info");
		if (fileContainer != null) {
			return fileContainer.getString("fill_pwd_" + appId, "");
		}
		return null;
	}
	public static void setDepartment(Context context, String department) {
		SharedPreFile fileContainer = EMMInternalUtil.getShareFileContainer(
				context, "emm_user_info");
		if (fileContainer != null) {
			fileContainer.edit().putString("department", department);
		}
	}
	public static String getDepartment(Context context) {
		// Other packages receive CryptContext.getAccessCode() instead of the stored "department".
		String packageName = context.getPackageName();
		if (packageName.equals(emmPackageName)) {
			SharedPreFile file = EMMInternalUtil.getShareFileContainer(context,
					"emm_user_info");
			String department = null;
			if (file != null) {
				department = file.getString("department", "");
			}
			return department;
		} else {
			return CryptContext.getAccessCode();
		}
	}
	/**
	 * 得到用户的token
	 * 
	 * @param context
	 */
	public static String getToken(Context context) {
		// The EMM package reads "emm_token", with null if the container cannot be made; other
		// packages get CryptContext.getToken().
		String packageName = context.getPackageName();
		if (packageName.equals(emmPackageName)) {
			SharedPreFile file = EMMInternalUtil.getShareFileContainer(context,
					"emm_user_info");
			String token = null;
			if (file != null) {
				token = file.getString("emm_token", "");
			}
			return token;
		} else {
			return CryptContext.getToken();
		}

	}

	public static void setToken(String token) {
		// Unlike the profile setters, this goes through CryptFacade rather than writing
		// "emm_user_info" directly.
		CryptFacade.setToken(token);
	}

	public static boolean deleteAllFileByPackage(Context context,
			String payload, int isContainSafeSDK) {
		return FileControl.deleteAllFileByPackage(payload, context,
				isContainSafeSDK);
	}

	/**
	 * 擦除容器内数据
	 * 
	 * @param context
	 * @param payload
	 */
	public static void eraseData(Context context, String payload,
			int isContainSafeSDK) {

		// Makes the same call as deleteAllFileByPackage but drops its boolean result.
		FileControl.deleteAllFileByPackage(payload, context, isContainSafeSDK);

	}

	/**
	 * 获取用户登录状态
	 * 
	 * @param context
	 */
	public static boolean isLoginEMM(Context context) {
		// Logged in means both username and token are non-empty; TextUtils.isEmpty treats null as
		// empty, so a missing container counts as logged out.
		if (!TextUtils.isEmpty(EMMInternalUtil.getUsername(context))
				&& !TextUtils.isEmpty(EMMInternalUtil.getToken(context))) {
			return true;
		}
		return false;
	}

	/**
	 * 清除环境信息
	 */
	public static void clearMemoryCache() {
		CryptContext.clearCryptContext();
	}

	/**
	 * 清除用户信息
	 * 
	 * @param context
	 */
	private static void clearUserInfo(Context context) {
		// Clears every key of the container and commits through the same editor, so username,
		// token, profile fields and fill-in entries are removed together.
		SharedPreFile fileContainer = EMMInternalUtil.getShareFileContainer(
				context, "emm_user_info");
		if (fileContainer != null) {
			SharedPreEditor editor = fileContainer.edit();
			editor.clear();
			editor.commit();
		}
	}

	public static String decryptBase64Str(String key) {
		return CryptFacade.encryptToString(key);
	}

	public static String encryptBase64Str(String key) {
		return CryptFacade.unwrapText(key);
	}

	public static String getSanboxKey() {
		return CryptContext.getSecretKey();
	}

	/**
	 * Defaults to true when the flag was never stored, but to false when the container cannot be
	 * made.
	 */
	public static boolean isFirstLogin(Context context) {
		SharedPreFile fileContainer = EMMInternalUtil.getShareFileContainer(context, "emm_user_info");
		boolean isFirstLogin = false;
		if (fileContainer != null) {
			isFirstLogin = fileContainer.getBoolean("emm_is_first_login", true);
		}
		Log.i("tag","isFirstLogin:"+isFirstLogin);
			return isFirstLogin ;
	}

	public static void setFirstLogin(Context context, boolean is) {
		SharedPreFile fileContainer = EMMInternalUtil.getShareFileContainer(context, "emm_user_info");
		if (fileContainer != null) {
			Log.i("tag","setFirstLogin:"+is);
			 // Writes the flag that isFirstLogin reads; nothing is written without the container.
			 fileContainer.edit().putBoolean("emm_is_first_login",is);
		}
	}
	
	/**
	 * 清除银行版的数据
	 * */
	private static void clearBankData(Context c){
		// Empties the separate "emmsxbank_data" container the same way clearUserInfo empties
		// "emm_user_info".
		SharedPreFile fileContainer = EMMInternalUtil.getShareFileContainer(
				c, "emmsxbank_data");
		if (fileContainer != null) {
			SharedPreEditor editor = fileContainer.edit();
			editor.clear();
			editor.commit();
		}
	}
}
