/*
 * One page of users with a total count and an isMoreAvaliable flag.
 */
package com.velnevik.icolleague2.wcservice.bean;

import java.util.List;

public class WCHotWriterBean {
    public int totalCount;
    public boolean isMoreAvaliable;
    public List<UserBean> data;
}
