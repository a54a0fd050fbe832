/*
 * Caches the installed-app map as JSON under a single key in a shared-preference container named
 * virtual_container. The lazily created singleton holds no per-instance state; the container
 * reference is static, set by the constructor and fetched again by getInstance while it is still
 * null. The three data methods return false or an empty map when no container is available.
 */
package com.lanretia.emmvirtual;

import android.content.Context;

import com.lanretia.base.entity.EMMInstalledAppInfo;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.container.SharedPreFile;
import com.lanretia.watermark.EMMWatermarkUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 私密空间数据缓存
 */
public class EMMVirtualDataUtil {

	private EMMVirtualDataUtil(Context context) {
		mSharePreFile = EMMInternalUtil.getShareFileContainer(context.getApplicationContext(),
				CONTAINER);
	}

	private volatile static EMMVirtualDataUtil mInstance = null;
	private volatile static SharedPreFile mSharePreFile = null;
	private final static String CONTAINER = "virtual_container";
	private final static String INSTALL_APPLIST = "install_applist";

	/**
	 * Double-checked locking: only the first caller's context builds the instance, and only its
	 * application context is passed on.
	 */
	public static EMMVirtualDataUtil getInstance(Context context) {
		if(mInstance == null){
			synchronized (EMMWatermarkUtil.class){
				if(mInstance == null){
					mInstance = new EMMVirtualDataUtil(context);
				}
			}
		}else if(mSharePreFile == null){
			mSharePreFile = EMMInternalUtil.getShareFileContainer(context.getApplicationContext(),
					CONTAINER);
		}
		return mInstance;
	}

	public boolean setInstallAppMap(Map<String,EMMInstalledAppInfo> appMap){
		if(mSharePreFile != null){
			if (appMap != null && !appMap.isEmpty()){
				String json = new Gson().toJson(appMap);
				return mSharePreFile.edit().putString(INSTALL_APPLIST,json);
			}else {
				return mSharePreFile.edit().putString(INSTALL_APPLIST,"");
			}
		}
		return false;
	}

	public Map<String,EMMInstalledAppInfo> getInstallAppMap(){
		Map<String,EMMInstalledAppInfo> installAppMap = null;
		if(mSharePreFile != null){
			String json = mSharePreFile.getString(INSTALL_APPLIST,"");
			Type type = new TypeToken<HashMap<String,EMMInstalledAppInfo>>() {}.getType();
			// Gson yields null for the empty string stored after a null or empty map; the check
			// below turns that into an empty HashMap, so callers never get null.
			installAppMap = new Gson().fromJson(json,type);
		}
		if(installAppMap == null){
			installAppMap = new HashMap<>();
		}
		return installAppMap;
	}

	public boolean clear(){
		if(mSharePreFile != null){
			return mSharePreFile.edit().clear();
		}
		return false;
	}

}
