package com.velnevik.icolleague2.utils.core;

import java.io.File;
import java.util.Date;

/**
 * 一个资源（附件）下载任务：从 url 下载到 sourceFilePath
 */
public class ResourceTask {

    private Date added;
    private String chatId;
    private String messageId;
    private String tempAttachId;
    private String sourceFilePath;
    private String url;
    private ResourceTaskMethod method;
    private AttachmmentType mimeType;
    private ResourceTaskResult result = new ResourceTaskResult();

    public Date getAdded() {
        return added;
    }

    public void setAdded(Date added) {
        this.added = added;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTempAttachId() {
        return tempAttachId;
    }

    public void setTempAttachId(String tempAttachId) {
        this.tempAttachId = tempAttachId;
    }

    public String getSourceFilePath() {
        return sourceFilePath;
    }

    public void setSourceFilePath(String sourceFilePath) {
        this.sourceFilePath = sourceFilePath;
    }

    /**
     * 本地文件名
     */
    public String getSourceFileName() {
        return sourceFilePath == null ? null : new File(sourceFilePath).getName();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ResourceTaskMethod getMethod() {
        return method;
    }

    public void setMethod(ResourceTaskMethod method) {
        this.method = method;
    }

    public AttachmmentType getMimeType() {
        return mimeType;
    }

    public void setMimeType(AttachmmentType mimeType) {
        this.mimeType = mimeType;
    }

    public ResourceTaskResult getResult() {
        return result;
    }
}
