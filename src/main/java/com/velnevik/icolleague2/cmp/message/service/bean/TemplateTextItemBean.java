/*
 * Holds one template item row: an integer alignment and four string fields.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

public class TemplateTextItemBean {

    public String fs;
    public String fc;
    public int align;
    public String fn;
    public String fv;
}
