/*
 * Serializable option with an id, name, count and selected state; the four-argument constructor
 * fills all of them at once.
 */
package com.velnevik.icolleague2.wcservice.bean;

import java.io.Serializable;

public class WCMsgActiveItemBean implements Serializable{
    public WCMsgActiveItemBean(){

    }
    public WCMsgActiveItemBean(int itemId, String itemName, int count, boolean selected) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.count = count;
        this.selected = selected;
    }

    /**
     * itemId : 1
     * itemName : 是
     * count : 0
     * selected : 0
     */

    public int itemId;
    public String itemName;
    public int count;
    /**
     * Held as a boolean here, while the sample above writes 0 for it.
     */
    public boolean selected;

}
