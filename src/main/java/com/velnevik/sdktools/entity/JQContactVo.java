/*
 * Serializable holder for one contact's profile: ids, name, department, company, phones, email,
 * address, rank, star state, sort key, score and activity flags. It has no behavior, and unset
 * fields stay null, 0 or false.
 */
package com.velnevik.sdktools.entity;

import java.io.Serializable;

/**
 * All fields are public and set directly; isStar holds the text "0" or "1", so compare it as a
 * String, not an int.
 */
public class JQContactVo implements Serializable {

	/**
	 * 联系人ID
	 */
	public String	contactId;
	
	public String fdId;
	
	/**
	 * 联系人code
	 */
	public String	contactCode;
	
	/**
	 * 联系人名称
	 */
	public String	contactName;
	/**
	 * 联系人部门id
	 */
	public String departmentId;
	
	/**
	 * 联系人签名
	 */
	public String signature;
	
	/**
	 * 联系人手机
	 */
	public String cellphone;
	
	/**
	 * 联系人邮箱
	 */
	public String email;
	/**
	 * 联系人办公地址
	 */
	public String officeAddress;
	
	public String telphone;
	
	public String innerphone;
	/**
	 * 联系人部门
	 */
	public String department;
	
	/**
	 * 联系人公司
	 */
	public String	companyName;
	
	/**
	 * 联系人头衔
	 */
	public String	rank;
	
	/**
	 * 职位标识
	 */
	public int        isJob;
	
	/**
	 * 联系人活动时间
	 * */
	public long		lastAction;
	
	/**
	 * 部门动态时间
	 * */
	public long		deptInfoAction;
	
	/**
	 * 联系人是否是星标联系人,0:不是，1：是
	 *
	 * */
	public String  isStar;
	
	/**
	 * 排序字段
	 * */
	public String  sortKey;
	
	/**
	 * 修改星标时间
	 * */
	public long starTime;
	
	/**
	 * 联系人积分
	 * */
	public String score;

	// 岗位
	public String position;

	/*
		活跃度标识（true表示蓝色有高亮，false：表示灰色没有高亮）；
	 */
	public boolean isActive;

	// 接收人标签
	public String receiveLabel;
	// 接收人邮箱
	public String receiveName;
}
