/*
 * Web page shared in a message, described by logo, title, content, link, creator and source
 * fields.
 */
package com.velnevik.icolleague2.wcservice.bean;

public class WCWebShareBean {

    public String shareLogoUrl;
    public String shareContent;
    public String shareTitle;
    public String shareUrl;
    public int createBy;
    public String originatorId;
    public String shareFrom;

    public String content;
}
