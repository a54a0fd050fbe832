/*
 * Collects the settings a host passes in at initialization: title, button and status bar colors, a
 * GPS upload flag, company name, sandbox key, context, SSL check type with per-URL certificate
 * names, the logged-in user name, the main activity class and several callback interfaces. Each
 * value has a plain getter and setter, except that the certificate map is created on first read
 * and the user name reads as empty when unset. JQDBHelper.getInstance reads the user name to pick
 * its database file.
 */
package com.velnevik.sdktools.entity;

import android.content.Context;

import com.velnevik.sdktools.listen.IJQActivityLifecycCallback;
import com.velnevik.sdktools.listen.IJQDominoEventLogAction;
import com.velnevik.sdktools.listen.IJQDominoThirtAction;
import com.velnevik.sdktools.listen.IJQUIAction;
import com.velnevik.sdktools.net.entity.JQSSLVerifyType;

import java.util.HashMap;
import java.util.Map;

public class JQInitSettings
{
	private String mSandboxKey;//sendbox key
	private boolean isStatusBarTextColorWhite = false;// the statusbar text color is white(visble) or not
	private boolean isNeedUploadGPS = true;//是否需要上传GPS
	private String titleTextColor;//标题栏文字颜色（十六进制表示）
	private String titleBackgroundColor;//标题栏背景颜色
	private String buttonTextColor;//按钮文字颜色
	private Context mContext;

	private String companyName;

	/**
	 * Creates an empty HashMap on first read and returns that same map afterwards, so callers can
	 * add entries to it directly.
	 */
	public Map<String, String> getSslNameMap() {
		if (sslNameMap == null) {
			sslNameMap = new HashMap<>();
		}
		return sslNameMap;
	}

	//针对网络单向认证情形，key:url  value:证书名称
	private Map<String, String> sslNameMap;

	public boolean isStatusBarTextColorWhite()
	{
		return isStatusBarTextColorWhite;
	}

	public void setStatusBarTextColorWhite(boolean isStatusBarTextColorWhite)
	{
		this.isStatusBarTextColorWhite = isStatusBarTextColorWhite;
	}

	public String getTitleTextColor() {
		return titleTextColor;
	}

	public void setTitleTextColor(String titleTextColor) {
		this.titleTextColor = titleTextColor;
	}

	public String getButtonTextColor() {
		return buttonTextColor;
	}

	public void setButtonTextColor(String buttonTextColor) {
		this.buttonTextColor = buttonTextColor;
	}

	public String getTitleBackgroundColor() {
		return titleBackgroundColor;
	}

	public void setTitleBackgroundColor(String titleBackgroundColor) {
		this.titleBackgroundColor = titleBackgroundColor;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

    public String getmSandboxKey() {
        return mSandboxKey;
    }

    public void setmSandboxKey(String mSandboxKey) {
        this.mSandboxKey = mSandboxKey;
    }

	public boolean isNeedUploadGPS() {
		return isNeedUploadGPS;
	}

	/**
	 * The default is true, so GPS upload stays on unless the host turns it off.
	 */
	public void setNeedUploadGPS(boolean needUploadGPS) {
		isNeedUploadGPS = needUploadGPS;
	}

	//用于存储登录用户名，作为缓存数据区分用户
	private String userName;

	//绑定的MainActivity对应的字节码
	private Class<?> mainActivityClass;

	private JQSSLVerifyType jqsslVerifyType;

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public JQSSLVerifyType getJqsslVerifyType() {
		return jqsslVerifyType;
	}

	public void setJqsslVerifyType(JQSSLVerifyType jqsslVerifyType) {
		this.jqsslVerifyType = jqsslVerifyType;
	}

	/**
	 * Returns "" for an unset name so it can be joined safely; JQDBHelper names its file
	 * "u1_jq.db" for "u1" and "_jq.db" when the name is unset.
	 */
	public String getmUserName() {
		return null == userName ? "" : userName;
	}

	/**
	 * The database helper is cached, so a new name reaches it only after JQDBHelper.reset and the
	 * next getInstance.
	 */
	public void setUserName(String mUserName) {
		this.userName =  mUserName;
	}

	public Class<?> getMainActivityClass() {
		return mainActivityClass;
	}

	public void setMainActivityClass(Class<?> mainActivityClass) {
		this.mainActivityClass = mainActivityClass;
	}

	public IJQActivityLifecycCallback getLifecycCallback() {
		return lifecycCallback;
	}

	public void setLifecycCallback(IJQActivityLifecycCallback lifecycCallback) {
		this.lifecycCallback = lifecycCallback;
	}

	private IJQActivityLifecycCallback lifecycCallback;


	/**
	 * 域名接口的UI实现，提供默认实现，宿主可以自己实现
	 */
	private IJQUIAction ijqUIAction;
	/*
		域名接口的一些实现
	 */
	private IJQDominoThirtAction dominoThirtAction;

	/**
	 * 域名第三方事件日志统计
	 * 来自IJQDominoThirtAction 域名接口
	 */
	private IJQDominoEventLogAction dominoEventLogAction;

	public IJQDominoEventLogAction getDominoEventLogAction() {
		return dominoEventLogAction;
	}

	public void setDominoEventLogAction(IJQDominoEventLogAction dominoEventLogAction) {
		this.dominoEventLogAction = dominoEventLogAction;
	}

	public IJQDominoThirtAction getDominoThirtAction() {
		return dominoThirtAction;
	}

	public void setDominoThirtAction(IJQDominoThirtAction dominoThirtAction) {
		this.dominoThirtAction = dominoThirtAction;
	}

	public IJQUIAction getIjqUIAction() {
		return ijqUIAction;
	}

	public void setIjqUIAction(IJQUIAction ijqUIAction) {
		this.ijqUIAction = ijqUIAction;
	}
}
