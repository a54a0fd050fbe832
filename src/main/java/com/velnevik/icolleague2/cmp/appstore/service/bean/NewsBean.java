/*
 * String fields of one news item: publish time, author, id, image link and subject.
 */
package com.velnevik.icolleague2.cmp.appstore.service.bean;

public class NewsBean {

    public String docPublishTime;
    public String author;
    public String fdId;
    public String imageUrl;
    public String docSubject;
}
