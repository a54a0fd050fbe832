/*
 * Serializable entry used in the like and collect lists, holding a commentId and its creator's id
 * and name.
 */
package com.velnevik.icolleague2.wcservice.bean;

import java.io.Serializable;

public class WCMsgPriaseBean implements Serializable{

    /**
     * commentId : 127751
     * createBy : 100343
     */

    public int commentId;
    public int createBy;
    public String creator;
}
