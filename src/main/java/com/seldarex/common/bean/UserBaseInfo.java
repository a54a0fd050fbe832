package com.seldarex.common.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 登录过的用户信息（随 ClientBaseInfo 一起存入 clientshare.xml）
 */
public class UserBaseInfo {

    @SerializedName("a")
    private String strusername; //用户名
    @SerializedName("b")
    private String strpassword; //密码
    @SerializedName("c")
    private String strpwdcert; //用于校验用户秘钥
    @SerializedName("d")
    private String strfilepwd; //加密后的文件夹密码
    @SerializedName("e")
    private String stridentity; //身份标识

    public String getStrusername() {
	return strusername;
    }

    public void setStrusername(String strusername) {
	this.strusername = strusername;
    }

    public String getStrpassword() {
	return strpassword;
    }

    public void setStrpassword(String strpassword) {
	this.strpassword = strpassword;
    }

    public String getStrpwdcert() {
	return strpwdcert;
    }

    public void setStrpwdcert(String strpwdcert) {
	this.strpwdcert = strpwdcert;
    }

    public String getStrfilepwd() {
	return strfilepwd;
    }

    public void setStrfilepwd(String strfilepwd) {
	this.strfilepwd = strfilepwd;
    }

    public String getStridentity() {
	return stridentity;
    }
}
