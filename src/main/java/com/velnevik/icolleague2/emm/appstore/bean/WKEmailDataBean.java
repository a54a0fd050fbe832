/*
 * One mail item of WKMainResponse.mailList, held in public string fields with no accessors or
 * checks; Serializable with a computed version id.
 */
package com.velnevik.icolleague2.emm.appstore.bean;

import java.io.Serializable;

public class WKEmailDataBean implements Serializable{
    public String subject;
    public String date;
    public String from;
    public String to;
    public String flag;
    public String detailId;
    public String mailUrl;
    public String size;
    public String appcode;
    public String title;
}
