/*
 * Response envelope holding a success flag, a total count and a ContactBean list, with no message
 * field.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.bean;

import java.util.List;

public class DeptContactsList {

    public boolean success;
    public int total;
    public List<ContactBean> data;

}
