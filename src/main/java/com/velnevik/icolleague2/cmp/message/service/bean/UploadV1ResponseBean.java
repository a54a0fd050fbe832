package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * icolleague-web/file/upload-v1 的返回：{code, message, data:{attachId}}
 */
public class UploadV1ResponseBean {
    public String code;
    public String message;
    public Data data;

    public static class Data {
        public String attachId;
    }
}
