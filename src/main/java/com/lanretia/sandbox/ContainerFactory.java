/*
 * Builds the three kinds of storage container and returns null instead of throwing. The data and
 * file containers need a non-blank secret key in CryptContext and a non-null context, while the
 * shared-preference container needs only a context and a non-null SharedPreferences. Each
 * constructor exception is logged and turned into null, so callers must null-check the result.
 */
package com.lanretia.sandbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.container.DataContainer;
import com.lanretia.sandbox.container.FileContainer;
import com.lanretia.sandbox.container.InternalFileContainer;
import com.lanretia.sandbox.container.SharedPreFile;
import com.lanretia.sandbox.crypto.CryptContext;

public class ContainerFactory {
	protected static DataContainer createDataContainer(Context context,
			String username, String subdir, boolean ifEncrypt) {
		// The key check comes before the context check, so a blank key returns null even when the
		// context is valid.
		if (CryptContext.isSecretKeyBlank()) {
			DebugLogger.log(Log.DEBUG, "EmmStorageUtil",
					"getDataContainer has error, AESUtils.isRpsKeyEmpty()");
			return null;
		}
		if (context == null) {
			DebugLogger.log(Log.DEBUG, "EmmStorageUtil",
					"getDataContainer has error, context==null");
			return null;
		}

		DataContainer dataContainer = null;
		try {
			// The storage path is "/data/" joined with subdir, e.g. subdir "msg" gives
			// "/data/msg".
			dataContainer = new DataContainer(context, username, "/data/"
                    + subdir, ifEncrypt);
		} catch (Exception e) {
			DebugLogger
					.log(Log.DEBUG, "EmmStorageUtil", "getDataContainer has error",
							e);
			dataContainer = null;
		}
		return dataContainer;
	}

	/**
	 * 根据用户名称获取用户文件型容器
	 * @param context
	 * @param username
	 *            用户名称
	 */
	protected static FileContainer createFileContainer(Context context,
                                                       String username) {
		// Unlike the data case, a blank key returns null here without any log line.
		if (CryptContext.isSecretKeyBlank()) {
			return null;
		}

		if (context == null) {
			DebugLogger.log(Log.DEBUG, "EmmStorageUtil",
					"getFileContainer has error, context==null");
			return null;
		}

		FileContainer fileContainer = null;
		try {
			// The third argument is fixed as "file", so file containers differ only by username.
			fileContainer = new InternalFileContainer(context, username, "file");
		} catch (Exception e) {
			e.printStackTrace();
			DebugLogger.log(Log.DEBUG, "EmmStorageUtil",
					"getFileContainer has error", e);
			fileContainer = null;
		}
		return fileContainer;
	}

	protected static SharedPreFile createShareFileContainer(Context context,
			String sharedName) {
		if (context == null) {
			DebugLogger.log(Log.DEBUG, "EmmStorageUtil",
					"getShareFileContainer has error, context==null");
			return null;
		}
		SharedPreFile sharedPreFile = null;
		SharedPreferences sharedPreferences;
		try {
			sharedPreFile = new SharedPreFile(sharedName, context);
			sharedPreferences = sharedPreFile.getSharedfile();
			// A SharedPreFile whose getSharedfile yields null is discarded, so a non-null result
			// always has backing preferences at creation time.
			if (sharedPreferences == null) {
				sharedPreFile = null;
			}

		} catch (Exception e) {
			DebugLogger.log(Log.DEBUG, "EmmStorageUtil",
					"getShareFileContainer has error", e);
			sharedPreFile = null;
		}
		return sharedPreFile;
	}
}
