package com.velnevik.bean;

import java.io.Serializable;

/**
 * 手机通讯录联系人
 */
public class LocalContactBean implements Serializable {

    public long contactId;//通讯录联系人id
    public long photoId;//头像id，大于0时有头像
    public String name;//姓名
    public String phoneNumber;//手机号码，多个时以";"分隔
    public String pinyin;//姓名拼音
    public String sortKey;//索引字母
    public boolean showIndex;//是否显示索引
}
