/*
 * Holds one user's profile, account and client-status values as public string fields, with no
 * behaviour of its own; callers read and write the fields directly.
 */
package com.velnevik.icolleague2.iclogin.bean;

public class LoginBean {
	public String clientDownloadUrl;
	public String activeStatus;
	public String chName;
	public String pinYin;
	public String cellphone;
	public String deptId;
	public String deptName;
	public String email;
	public String userCode;
	public String photoId;
	public String position;
	public String userName;
	public String userId;
	public String version;
	public String userStatus;
	public String fdOrder;
	public String imtoken;
	public String contactStatus;
	public String friendStatus;
	
}
