package com.velnevik.icolleague2.emm.appstore.bean;

import java.util.List;

/**
 * Not Serializable, unlike the beans in its three lists. Each list field stays null unless it is
 * set.
 */
public class WKMainResponse {
    public String message;
    public String moremailCode;
    public String moretodoCode;
    public String result;
    public String email_count;
    public String moremailUrl;
    public String morenewsCode;
    public String count;
    public String morenewsUrl;
    public String moretodoTitle;
    public String morenewsTitle;
    public String moretodoUrl;
    public String moremailTitle;
    public List<WKTodoDataBean> dataList;
    public List<WKNewsDataBean> newsList;
    public List<WKEmailDataBean> mailList;

}
