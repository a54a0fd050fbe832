package com.velnevik.icolleague2.cmp.message.service.vo;

/**
 * 附件内容 JSON：{fileName, fileSize, md5, time}
 */
public class AttachContentVo {
    private String fileName;
    private long fileSize;
    private String md5;
    private String time;

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public String getTime() {
        return time;
    }
}
