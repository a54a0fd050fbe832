/*
 * Holds a map from string keys to UserBaseInfo plus a user count, and converts itself to and from
 * JSON with Gson.
 */
package com.seldarex.common.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ClientBaseInfo {

    /**
     * The JSON keys are "a" and "b". Renaming the Java fields keeps the stored format, but
     * changing these annotations stops older strings from being read.
     */
    @SerializedName("b")
    private int loginUserNum; //用户个数 同loginUsers size
    @SerializedName("a")
    private Map<String, UserBaseInfo> loginUsers = new HashMap<>(); //登录过的用户集合

    /**
     * Returns null for blank input or when Gson throws on malformed JSON.
     */
    public static ClientBaseInfo getObjfromGson(String gsonStr) {
	if (StringUtils.isBlank(gsonStr)) {
	    return null;
	}
	ClientBaseInfo clientBaseInfo = null;
	try {
	    final Gson gson = new Gson();
	    clientBaseInfo = gson.fromJson(gsonStr, ClientBaseInfo.class);
	} catch (Exception e) {
	    e.getMessage();
	}
	return clientBaseInfo;
    }

    public String getGsonStr() {
	final Gson gson = new Gson();
	return gson.toJson(this);
    }

    public int getLoginusernum() {
	return loginUserNum;
    }

    public Map<String, UserBaseInfo> getLoginusers() {
	return loginUsers;
    }

    public void setLoginusernum(int loginUserNum) {
	this.loginUserNum = loginUserNum;
    }

    public void setLoginusers(Map<String, UserBaseInfo> loginUsers) {
	this.loginUsers = loginUsers;
    }
}
