package com.lanretia.contacts.entity;

import java.io.Serializable;

/**
 * One entry in the admin user list returned by getUserList.
 */
public class EMMContactUser implements Serializable {
    public String id;   //为 user 时，是用户 id.为 dept 时，是部门 id
    public String name; //为 user 时，是用户姓名。为 dept 时，是部门名称
    public String mobiles; //手机号，多个时用英文逗号分隔
    public String deptname; //所属部门
}
