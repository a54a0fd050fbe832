/*
 * Search response whose data list holds DataEntity items alongside success, total and hasNext
 * values. DataEntity carries a same-named subset of ContactBean's fields. Because it is a separate
 * type, it cannot be passed where a ContactBean is expected, such as to SortByContactBean.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.bean;

import java.util.ArrayList;

public class SearchContactBean {

    public boolean success;
    public int total;
    public boolean hasNext;
    public ArrayList<DataEntity> data;

    public static class DataEntity {
        public String sortKey;
        public String userName;
        public String fdId;
        public int userStatus;
        public String deptId;
        public String userId;
        public String deptName;
        public String cellphone;
        public String position;
        public String userCode;
        public int contactStatus;
        public int friendStatus;
        public int activeStatus;

        public String fixNo;

        public String email;

        public String pinYin;

        public long lastAction;
    }
}
