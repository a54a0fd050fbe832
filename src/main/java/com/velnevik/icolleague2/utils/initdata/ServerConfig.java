/*
 * Keeps server settings as strings in one lazily created, shared instance.
 * ConfigServerUtil.buildConfig fills the public fields from XML element text, so ports are stored
 * as text, not numbers. The password and save flag sit behind accessors, and that parser does not
 * touch them.
 */
package com.velnevik.icolleague2.utils.initdata;

//临时保存服务器地址数据
public class ServerConfig {
	private  static ServerConfig instance;
	public String netType;
	public String httpPort;
	/**
	 * Static, so it belongs to the class and is not part of the singleton's own state.
	 */
	public static String thirtSession;
	public String imagePort;
	public String imServer;
	public String imPort;
	public String emmServer;
	public String emmApiPort;
    public String emmMDMPort;
    public String emmTunnelHost;
	public String emmTunnelPort;

	public String xmasNetType;
	public String xmasHost;
	public String xmasPort;
	public String encryptdata;
	public String xmasKey;
	private String userPassword;
	private boolean savePwd;

	public static synchronized ServerConfig getInstance() {
		if (null == instance) {
			instance = new ServerConfig();
		}
		return instance;
	}
	public String getUserPassword() {
		return userPassword;
	}
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
	public boolean isSavePwd() {
		return savePwd;
	}
	public void setSavePwd(boolean savePwd) {
		this.savePwd = savePwd;
	}
	
}
