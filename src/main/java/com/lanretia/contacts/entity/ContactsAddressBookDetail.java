package com.lanretia.contacts.entity;

import java.io.Serializable;

/**
 * Single-user detail. topContact holds yes or no as text, not a boolean.
 */
public class ContactsAddressBookDetail implements Serializable{
    public String userid; //用户 id
    public String username; //姓名
    public String dept; //所属部门
    public String mobiles; //手机号，多个时用英文逗号分隔
    public String emails; //邮箱
    public String faxs; //传真，多个时用英文逗号分隔
    public String topContact; //是否设为常联系人 yes 是 no 否
}
