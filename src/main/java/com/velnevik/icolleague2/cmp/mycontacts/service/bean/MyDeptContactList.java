/*
 * Response envelope in which contacts can arrive in two places: the top-level userList, or the
 * userList inside data, which also carries a department name.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.bean;

import java.util.List;

public class MyDeptContactList {

    public String code;
    public int total;
    public boolean success;
    public DataEntity data;
    public List<ContactBean> userList;

    public static class DataEntity {
        public String deptName;
        public List<ContactBean> userList;
    }
}
