package com.velnevik.icolleague2.wcservice.bean;

public class WCMsgVoteResultBean {
    /**
     * itemName : 选项1(μ a-s)
     * itemId : 1
     * count : 0
     * selected : 0
     */

    public String itemName;
    public int itemId;
    public int count;
    /**
     * selected is an int, 0 or 1 in the sample.
     */
    public int selected;
}
