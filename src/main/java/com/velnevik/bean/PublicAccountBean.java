/*
 * Serializable public account entry; isSubscribed and isReceiveMsg use 0 for no and 1 for yes, and
 * sortKey sets ordering.
 */
package com.velnevik.bean;

import java.io.Serializable;

public class PublicAccountBean implements Serializable {
    public String id;
    public String name;
    public String des;
    public String avatar;
    public String classId;
    public int subscribeType;
    public int isSubscribed;// 是否订阅，0表示未订阅，1表示已订阅
    public int isReceiveMsg;// 是否接受推送消息，0表示不接受推送消息，1表示接受推送消息
    public boolean showIndex;// 是否显示索引

    public String sortKey;// 排序
    public String isAllowInteract;
}
