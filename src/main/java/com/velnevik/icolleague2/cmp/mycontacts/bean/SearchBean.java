/*
 * Serializable holder for one contact search result. It has only public mutable fields (identity,
 * pinyin, department, contact details and int status codes) and no behavior.
 */
package com.velnevik.icolleague2.cmp.mycontacts.bean;

import java.io.Serializable;

public class SearchBean implements Serializable {
    /**
     * Boxed Boolean, so unlike the int flags below it can be null when unset.
     */
    public Boolean isfrist;
	public String sortKey;
	public String userId;
	public String userCode;
	public String userName;
	public String pinYin;
	public String chatId;
	public String deptName;
	public String deptId;
	public String position;
	public String cellphone;
	public int userStatus;
	public int friendStatus;
	public String email;
	public String fixNo;
	public int activeStatus;
	public int searchType;
	public long lastAction; // 最近活动时间
}
