package com.velnevik.icolleague2.cmp.mycontacts.service.bean;

import java.util.List;

/**
 * One level of the organisation drill-down (breadcrumb item): the department and what it lists.
 */
public class CompanyListBean {

    public String id;//部门id
    public String title;//部门名称
    public int total;//人数
    public List<ContactBean> datas;//下级部门和人员

}
