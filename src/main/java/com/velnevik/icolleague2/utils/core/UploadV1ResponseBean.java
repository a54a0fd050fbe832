package com.velnevik.icolleague2.utils.core;

/**
 * 文件上传接口 upload-v1 的返回（Gson 解析）
 */
public class UploadV1ResponseBean {
    public String code;
    public String message;
    public Data data;

    public static class Data {
        public String attachId;
        public int width;
        public int height;
    }
}
