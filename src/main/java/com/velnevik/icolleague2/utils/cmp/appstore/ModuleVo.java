package com.velnevik.icolleague2.utils.cmp.appstore;

/**
 * 应用中心的应用（模块）
 */
public class ModuleVo {
	private String id;
	private String code;
	private String appCode;
	private String name;
	private String type;
	private String appTypeName;
	private String version;
	private String installUrl;
	private String iconUrl;
	private String remark;
	private String gatewayKeywords;
	private String status;
	private String isCont;
	private String isStick;
	private String isReceiveMsg;
	private String isDefaultAttion;
	private String unRead;
	private int visitCount;
	private boolean update;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAppTypeName() {
		return appTypeName;
	}

	public void setAppTypeName(String appTypeName) {
		this.appTypeName = appTypeName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getGatewayKeywords() {
		return gatewayKeywords;
	}

	public void setGatewayKeywords(String gatewayKeywords) {
		this.gatewayKeywords = gatewayKeywords;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsCont() {
		return isCont;
	}

	public void setIsCont(String isCont) {
		this.isCont = isCont;
	}

	public void setIsStick(String isStick) {
		this.isStick = isStick;
	}

	public String getIsReceiveMsg() {
		return isReceiveMsg;
	}

	public void setIsReceiveMsg(String isReceiveMsg) {
		this.isReceiveMsg = isReceiveMsg;
	}

	public String getIsDefaultAttion() {
		return isDefaultAttion;
	}

	public void setIsDefaultAttion(String isDefaultAttion) {
		this.isDefaultAttion = isDefaultAttion;
	}

	public String getUnRead() {
		return unRead;
	}

	public void setUnRead(String unRead) {
		this.unRead = unRead;
	}

	public int getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}
}
