/*
 * Response envelope that pairs a success flag, a total count and a message with a list of
 * ContactBean entries.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.bean;

import java.util.List;

public class ContactCommonResponse {

    public boolean success;
    public int total;
    public String message;
    public List<ContactBean> data;

}
