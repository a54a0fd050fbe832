/*
 * Text part of a message, carrying only its attachment list.
 */
package com.velnevik.icolleague2.wcservice.bean;

import java.util.List;

public class WCMsgTextBean {

    public List<AttachBean> attachList;

}
