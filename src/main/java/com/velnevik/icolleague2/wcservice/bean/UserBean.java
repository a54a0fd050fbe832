/*
 * Serializable pair of users: userId with userName and auserId with auserName, plus a row number
 * and a like count.
 */
package com.velnevik.icolleague2.wcservice.bean;

import java.io.Serializable;

public class UserBean implements Serializable{
    public UserBean() {
    }

    /**
     * Parameters come in the order userId, userName, auserId, auserName, so callers must not swap
     * the two pairs.
     */
    public UserBean(int userId, String userName, int auserId, String auserName) {
        this.auserId = auserId;
        this.auserName = auserName;
        this.userId = userId;
        this.userName = userName;
    }

    public int rowno;
    public int auserId;
    public String auserName;
    public int userId;
    public String userName;
    public int beLikeCount;
}
