package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * icolleague-web/file/upload 的返回，data 为附件ID
 */
public class UploadResponseBean {
    public boolean success;
    public String code;
    public String message;
    public String data;
}
