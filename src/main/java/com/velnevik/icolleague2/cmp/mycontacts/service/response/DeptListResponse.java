/*
 * Response body for a department request: a success flag, a list of department entries as
 * contacts, and a flag for more pages.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.response;

import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactBean;
import com.velnevik.icolleague2.utils.net.BaseResponse;

import java.util.List;

/**
 * 描述：部门的返回体
 */
public class DeptListResponse extends BaseResponse {
    public boolean success;

    /**
     * Each department is carried as a ContactBean, the same type used for people.
     */
    public List<ContactBean> data;

    public boolean hasNext;
}
