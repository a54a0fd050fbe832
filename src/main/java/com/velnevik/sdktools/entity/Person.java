/*
 * Contact or recipient entry keyed by email: equals compares emails, hashCode hashes the email and
 * toString returns it, so entries with the same address merge in hash sets and show as that
 * address.
 */
package com.velnevik.sdktools.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class Person implements Serializable {
	public String name;     // 姓名
	public String email;   // 邮件地址
	public String phone;   // 电话号码
	public String address; //地址
	public String company; //公司
	public String userId; //用户id
	public String from; // 从何而来？
	public List<String> datas; // 原始通讯录数据
	public String receiveLabel;// 兼容移动邮件部分end不能使用，给予中台第一接受角色
	//移动邮件群组信息
	public long clumnId;

	public Person() {
		
	}
	
	public Person(String name, String email) {
		this.name = name;
		this.email = email;
	}
	
	public Person(String name, String email, String userId) {
		this.name = name;
		this.email = email;
		this.userId = userId;
	}
	
	/**
	 * Stores the caller's list itself, so later changes to that list show in datas.
	 */
	public Person(String name, String email, String userId, List<String> datas) {
		this.name = name;
		this.email = email;
		this.userId = userId;
		this.datas = datas;
	}
	public Person(String name, String email, String userId, String from) {
		this.name = name;
		this.email = email;
		this.userId = userId;
		this.from = from;
	}

	public Person(String name, String email, String userId, List<String> datas, String from) {
		this.name = name;
		this.email = email;
		this.userId = userId;
		this.datas = datas;
		this.from = from;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return Returns the email.
	 */
	public String getEmail() {
		return email;
	}
	/**
	 * @return Returns the userId
	 */
	public String getUserId(){
	    return userId;
    }

	public String getReceiveLabel() {
		return receiveLabel;
	}

	public void setReceiveLabel(String receiveLabel) {
		this.receiveLabel = receiveLabel;
	}

	@Override
    public String toString(){
        // Returns null when no email is set.
        return email;
    }

	/**
	 * TextUtils.equals counts two null emails as equal, so two entries without an email match;
	 * otherwise it falls back to identity.
	 */
	@Override
	public boolean equals(Object o) {
		try {
			if (o instanceof Person) {
				Person person = (Person) o;
				if (TextUtils.equals(email, person.email)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Stays consistent with equals: the same email gives the same hash, and a null email gives
		// 0.
		return email == null ? 0 : email.hashCode();
	}
}
