package com.velnevik.icolleague2.utils.cmp.appstore;

import java.io.Serializable;

/**
 * 应用信息
 */
public class AppInfoVo implements Serializable {
	private String appCode;
	private String appName;
	private AppType type;
	private String appTypeName;
	private String installUrl;
	private String iconUrl;
	private String versionName;
	private int versionCode;
	private String remark;
	private String keywords;
	private String moduleId;
	private String moduleCode;
	private String moduleName;
	private String moduleIco;
	private long size;
	private String publishTime;
	private boolean isPushEnable;
	private boolean hasRedDot;
	private String latestMsgID;
	private boolean isConcerned;
	private int isCont;
	private int isStick;

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public AppType getType() {
		return type;
	}

	public void setType(AppType type) {
		this.type = type;
	}

	public void setAppTypeName(String appTypeName) {
		this.appTypeName = appTypeName;
	}

	public String getInstallUrl() {
		return installUrl;
	}

	public void setInstallUrl(String installUrl) {
		this.installUrl = installUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public void setModuleIco(String moduleIco) {
		this.moduleIco = moduleIco;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public void setIsPushEnable(boolean isPushEnable) {
		this.isPushEnable = isPushEnable;
	}

	public void setHasRedDot(boolean hasRedDot) {
		this.hasRedDot = hasRedDot;
	}

	public String getLatestMsgID() {
		return latestMsgID;
	}

	public void setLatestMsgID(String latestMsgID) {
		this.latestMsgID = latestMsgID;
	}

	public void setIsConcerned(boolean isConcerned) {
		this.isConcerned = isConcerned;
	}

	public void setIsCont(int isCont) {
		this.isCont = isCont;
	}

	public void setIsStick(int isStick) {
		this.isStick = isStick;
	}

	/**
	 * 应用类型：1 原生应用，2 在线应用，3 离线应用，4 第三方（轻应用），5 内部应用
	 */
	public enum AppType {
		APP_APK(1), APP_ON_LINE(2), APP_OFF_LINE(3), APP_THIRT(4), APP_INNER(5);

		private int value;

		AppType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
