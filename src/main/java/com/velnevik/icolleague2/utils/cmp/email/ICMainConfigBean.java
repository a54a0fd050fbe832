package com.velnevik.icolleague2.utils.cmp.email;

/**
 * init-android.xml 中的邮件配置
 */
public class ICMainConfigBean {
    public int attachmentNumCount;
    public int attachmentSize;
    public String specialCharacter;
}
