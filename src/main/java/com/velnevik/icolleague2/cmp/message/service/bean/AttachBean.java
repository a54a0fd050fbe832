package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * 附件内容 JSON：{fileName, fileSize, md5, time}
 */
public class AttachBean {
    private String fileName;
    private String fileSize;
    private String md5;
    private String time;

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public String getTime() {
        return time;
    }
}
