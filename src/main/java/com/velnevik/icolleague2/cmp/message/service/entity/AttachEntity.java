package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * 附件（attachtbl 一行）
 */
public class AttachEntity {
    private String attachId;
    private String fileName;
    private String filePath;
    private long fileSize;
    private String md5;
    private String voiceTime;
    private MimeEntityType mimeType;
    private long addTime;
    private DownloadEntityStatus downloadStatus;

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(String voiceTime) {
        this.voiceTime = voiceTime;
    }

    public MimeEntityType getMimeType() {
        return mimeType;
    }

    public void setMimeType(MimeEntityType mimeType) {
        this.mimeType = mimeType;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public DownloadEntityStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadEntityStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
