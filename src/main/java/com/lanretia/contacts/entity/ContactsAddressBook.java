package com.lanretia.contacts.entity;

import java.io.Serializable;

/**
 * One list row. type tells whether id and name belong to a user or a department.
 */
public class ContactsAddressBook implements Serializable{
    public String id; //为 user 时，是用户 id.为 dept 时，是部门 id
    public int color; // 随机颜色
    public String name;  //为 user 时，是用户姓名。为 dept 时，是部门名称
    public String type;  //user:员工;dept:部门
    public String mobile; //是否有手机 yes 有手机 no 无手机
    public String mobiles; //手机号，多个时用英文逗号分隔
    public String emails; //邮箱
}
