/*
 * Holds a template message body: title, link, send time and its item rows.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

import java.util.List;

public class TemplateTextContentBean {

    public String title;

    public String url;

    public String sendTime;

    public List<TemplateTextItemBean> data;

}
