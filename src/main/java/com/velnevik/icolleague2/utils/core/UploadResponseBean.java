package com.velnevik.icolleague2.utils.core;

/**
 * 文件上传接口的返回（Gson 解析）：data 为附件 id
 */
public class UploadResponseBean {
    public boolean success;
    public String code;
    public String message;
    public String data;
}
