/*
 * Holds the users of an activity result in three lists named join, notjoin and notsurejoin.
 */
package com.velnevik.icolleague2.wcservice.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WCMsgActiveResultBean implements Serializable{
    /**
     * userId : 100343
     */

    public ArrayList<UserBean> join;
    public ArrayList<UserBean> notjoin;
    public ArrayList<UserBean> notsurejoin;

}
