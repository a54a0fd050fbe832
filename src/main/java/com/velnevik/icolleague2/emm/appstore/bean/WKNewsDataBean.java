/*
 * One news item of WKMainResponse.newsList, kept as public Serializable string fields.
 */
package com.velnevik.icolleague2.emm.appstore.bean;

import java.io.Serializable;

public class WKNewsDataBean implements Serializable{
    public String title;
    public String detailId;
    public String nodeName;
    public String author;
    public String time;
    public String url;
    public String appcode;
}
