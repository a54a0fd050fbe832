package com.seldarex.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldarex.common.bean.ClientBaseInfo;
import com.seldarex.common.bean.UserBaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户端共享信息，持久化在 shared_prefs/clientshare.xml
 */
public class ClientShareXMLUtils {

    private static final String PREFS_NAME = "clientshare";
    private static final String KEY_CLIENT_INFO = "clientinfo";
    private static final String KEY_DEVICE_ID = "uidmobiledevid";

    /** 当前用户信息 */
    public static UserBaseInfo userinfo = new UserBaseInfo();
    /** 当前用户名 */
    public static String strusername;
    /** 设备标识 */
    public static String uidmobiledevid;

    private static SharedPreferences getPrefs(Context context) {
	return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static ClientBaseInfo loadClientBaseInfo(Context context) {
	ClientBaseInfo info = ClientBaseInfo.getObjfromGson(getPrefs(context).getString(KEY_CLIENT_INFO, null));
	if (info == null) {
	    info = new ClientBaseInfo();
	}
	if (info.getLoginusers() == null) {
	    info.setLoginusers(new HashMap<String, UserBaseInfo>());
	}
	return info;
    }

    /**
     * 把当前用户写入登录过的用户集合并保存
     */
    public static void saveClientInfo(Context context) {
	ClientBaseInfo info = loadClientBaseInfo(context);
	if (strusername != null) {
	    info.getLoginusers().put(strusername, userinfo);
	}
	info.setLoginusernum(info.getLoginusers().size());
	SharedPreferences.Editor editor = getPrefs(context).edit();
	editor.putString(KEY_CLIENT_INFO, info.getGsonStr());
	if (uidmobiledevid != null) {
	    editor.putString(KEY_DEVICE_ID, uidmobiledevid);
	}
	editor.commit();
    }

    /**
     * 从文件重新读取当前用户的信息
     */
    public static void reloadClientInfo(Context context) {
	uidmobiledevid = getPrefs(context).getString(KEY_DEVICE_ID, uidmobiledevid);
	if (strusername != null) {
	    UserBaseInfo saved = loadClientBaseInfo(context).getLoginusers().get(strusername);
	    if (saved != null) {
		userinfo = saved;
	    }
	}
    }

    /**
     * 登录过的用户集合
     */
    public static Map<String, UserBaseInfo> getLoginUsers(Context context) {
	return loadClientBaseInfo(context).getLoginusers();
    }

    /**
     * 退出当前用户：清除内存中的用户信息
     */
    public static void logoutUser(Context context) {
	userinfo = new UserBaseInfo();
	strusername = null;
    }
}
