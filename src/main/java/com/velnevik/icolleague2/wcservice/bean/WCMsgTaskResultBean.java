/*
 * Serializable state of one task item: id and name, leader, status and isModify codes, and planned
 * and real finisher and finish time, each time also in formatted form.
 */
package com.velnevik.icolleague2.wcservice.bean;

import java.io.Serializable;

public class WCMsgTaskResultBean implements Serializable{
    /**
     * num : 100343
     * leaderId : 100343
     * isModify : 1
     * finishAt : 2017-06-28 00:00:00
     * status : 1
     * finishAtStr : 2017.06.28 周三
     * itemId : 1
     */

    public String num;
    public int leaderId;
    public int isModify;
    public String itemName;
    public String finishor;
    public String finishAt;
    public String realFinishor;
    public String realFinishAt;
    public int status;
    public String finishAtStr;
    public String realFinishAtStr;
    public int itemId;
}
