/*
 * Holds the sandbox's encryption session as static state shared by the whole process: the user,
 * device, token, third-party ticket fields and the secret key. Either loadCryptContext, which
 * reads stored user info and asks the key manager, or initThirdPartyContext, which takes caller
 * values, fills it. Both set the application context that deriveAesKey later needs for its salt,
 * and createAesKeySpec turns a password into an AES key through deriveAesKey.
 */
package com.lanretia.sandbox.crypto;

import android.content.Context;

import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.container.SharedPreFile;
import com.lanretia.sandbox.util.FileControl;
import com.lanretia.sandbox.util.SecureKeyManagerUtil;
import com.lanretia.sandbox.util.StringUtil;

import java.io.IOException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 功能说明:保存沙箱加密上下文信息
 */
public class CryptContext {

	public static String tagPrefix = "emm";
	/**
	 * Read by getSecretKey and isSecretKeyBlank; replaced by loadCryptContext or
	 * initThirdPartyContext and set to null by clearCryptContext.
	 */
	private static String secretKey = "";
	private static String username;
	private static String token;
	private static String sessionTicket;
	private static String ownerId;
	private static String accessCode;
	/**
	 * Holds the application context rather than the caller's context, so it can be kept
	 * statically; deriveAesKey reads it on Android P and later to build its salt.
	 */
	private static Context appContext;
	private static String deviceId;

	public static String getSecretKey() {
		return secretKey;
	}

	/**
	 * 清空密钥信息
	 */
	public static void clearCryptContext() {
		// Only the key, device id, username and token are reset; ownerId, sessionTicket,
		// accessCode and appContext keep their values.
		secretKey = null;
		deviceId = null;
		username = null;
		token = null;
	}

	/**
	 * 判断密钥是否为空
	 * 
	 * @return 密钥是否为空
	 */
	public static boolean isSecretKeyBlank() {
		return StringUtil.isBlank(secretKey);
	}

	/**
	 * Writes to the emm_user_info container, the same one loadCryptContext reads the username
	 * from, then mirrors the values into the static fields.
	 */
	protected static void saveUserInfo(Context appContext, String username, String deviceId, String token) {
		SharedPreFile sharedPre = EMMInternalUtil.getShareFileContainer(appContext, "emm_user_info");
		sharedPre.edit().putString("username", username);
		sharedPre.edit().putString("emm_deviceid", deviceId);
		sharedPre.edit().putString("emm_token", token);
		CryptContext.appContext = appContext.getApplicationContext();
		CryptContext.token = token;
		CryptContext.username = username;
		CryptContext.deviceId = deviceId;
		return;
	}

	public static void setToken(String token) {
		CryptContext.token = token;
	}

	/**
	 * 初始化上下文
	 * 
	 * @param context
	 *            上下文实体
	 * @return 初始化是否成功
	 */
	protected static synchronized boolean loadCryptContext(Context context) {

		CryptContext.appContext = context.getApplicationContext();
		String tempUname = "";
		SharedPreFile cfgPreferences = EMMInternalUtil.getShareFileContainer(context, "emm_user_info");
		// A blank stored username means no user was saved, so the method logs and returns false
		// without touching secretKey.
		tempUname = cfgPreferences.getString("username", "");
		if (StringUtil.isNotBlank(tempUname)) {
			try {
				// The user's file package must exist before the key is loaded; if creating it
				// fails, false is returned and the previous key stays.
				FileControl.createFilePackage(context, tempUname);
			} catch (IOException e) {
				DebugLogger.log(3, CryptContext.class.getSimpleName(), "initCryptContext IOException", e);
				return false;
			}

			// The key comes from the secure key manager under the EMM package name, not from the
			// preferences.
			secretKey = SecureKeyManagerUtil.getSecureKey(context, EMMInternalUtil.getEMMPackageName());
			DebugLogger.log(1, CryptContext.class.getSimpleName(), "initCryptContext rpstrkey loaded");
			return true;
		}
		DebugLogger.log(3, CryptContext.class.getSimpleName(), "initCryptContext 初始化失败");
		return false;
	}

	protected static boolean initThirdPartyContext(Context context, String username, String token, String deviceid,
			String secretKey, String ownerId, String sessionTicket, String accessCode) {
		// Set before validation, so appContext is updated even when this call returns false.
		CryptContext.appContext = context.getApplicationContext();
		if (StringUtil.isBlank(username) || StringUtil.isBlank(secretKey)) {
			// Names every blank field; for example, both blank gives usernamesecretKey.
			DebugLogger.log(3, CryptContext.class.getSimpleName(),
					"第三方初始化沙箱失败,字段为空：" + (StringUtil.isBlank(username) ? "username" : "")
							+ (StringUtil.isBlank(secretKey) ? "secretKey" : ""));
			return false;
		}
		try {
			FileControl.createFilePackage(context, username);
		} catch (Exception e) {
			DebugLogger.log(3, CryptContext.class.getSimpleName(), "initCryptContext Exception", e);
			return false;
		}

		// Fields are assigned only after the file package exists, so any failure above leaves the
		// previous context intact.
		CryptContext.secretKey = secretKey;
		CryptContext.username = username;
		CryptContext.deviceId = deviceid;
		CryptContext.token = token;
		CryptContext.ownerId = ownerId;
		CryptContext.sessionTicket = sessionTicket;
		CryptContext.accessCode = accessCode;
		return true;
	}

	/**
	 * 通过密码产生aes密钥
	 * 
	 * @param secretKey 密码
	 * @return 密钥字节
	 * @throws Exception 抛出的异常
	 */
	protected static byte[] deriveAesKey(byte[] secretKey) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr;
		// The branch depends on API level, so the same password yields different key bytes on P
		// and later than on older devices.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			// The salt is the MD5 string of the username plus the real device id, which binds the
			// key to this user and device; appContext must already be set.
			byte[] salt = StringUtil.getMD5Str(EMMInternalUtil.getUsername(appContext) + EMMInternalUtil.getRealDeviceID(appContext)).getBytes();
			// Runs 1000 iterations with 256-bit output, giving a 32-byte key.
			PBEKeySpec pbeKeySpec = new PBEKeySpec(new String(secretKey).toCharArray(), salt, 1000, 256);
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			return secretKeyFactory.generateSecret(pbeKeySpec).getEncoded();
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		} else {
			sr = SecureRandom.getInstance("SHA1PRNG");
		}
		// Below P, the password bytes are the only seed given to the generator that produces the
		// 256-bit key.
		sr.setSeed(secretKey);
		kgen.init(256, sr);
		return kgen.generateKey().getEncoded();
	}

	/**
	 * 生成密钥
	 * 
	 * @param secKey 密码
	 * @return Key
	 * @throws Exception
	 *             抛出的异常
	 */
	protected static Key createAesKeySpec(String secKey) throws Exception {
		// getBytes uses the platform default charset for the password bytes.
		byte[] enCodeFormat = deriveAesKey(secKey.getBytes());// 密钥
		// 转换AES专用密钥
		return new SecretKeySpec(enCodeFormat, "AES");
	}

	public static String getUsername() {
		return username;
	}

	public static String getToken() {
		return token;
	}
	
	public static String getDeviceId() {
		return deviceId;
	}

	public static String getSessionTicket() {
		return sessionTicket;
	}

	public static String getOwnerId() {
		return ownerId;
	}

	public static String getAccessCode() {
		return accessCode;
	}
}
