package com.velnevik.icolleague2.emm.appstore.bean;

import java.io.Serializable;

/**
 * Public-field holder. Time and url are kept as unchecked strings.
 */
public class WKTodoDataBean implements Serializable{

    public String flowType;
    public String title;
    public String detailId;
    public String nodeName;
    public String time;
    public String url;
    public String appcode;
}
