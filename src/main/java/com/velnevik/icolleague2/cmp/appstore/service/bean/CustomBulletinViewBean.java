/*
 * Plain string holder for a bulletin entry: app code, title, date, state, link and type.
 */
package com.velnevik.icolleague2.cmp.appstore.service.bean;

public class CustomBulletinViewBean {

    public String appCode;
    public String title;
    public String date;
    public String state;
    public String url;
    public String type;
}
