/*
 * Data model for one department: its id and name, its child departments and its member users, both
 * as contact entries.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.response;

import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactBean;

import java.util.List;

public class CompanyData {
    public String deptId;

    public String deptName;

    public List<ContactBean> deptList;

    public List<ContactBean> userList;
}
