package com.velnevik.icolleague2.cmp.message.service.resource;

/**
 * 上传/下载进度及结果通知
 */
public class ResourceMessage {
    private String messageId;
    private String chatId;
    private String attachId;
    private String tempAttachId;
    private String content;
    private String sourceFilePath;
    private ResourceTaskMethod method;
    private float progress;
    private boolean finish;
    private boolean success;
    private boolean retry;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getTempAttachId() {
        return tempAttachId;
    }

    public void setTempAttachId(String tempAttachId) {
        this.tempAttachId = tempAttachId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSourceFilePath() {
        return sourceFilePath;
    }

    public void setSourceFilePath(String sourceFilePath) {
        this.sourceFilePath = sourceFilePath;
    }

    public ResourceTaskMethod getMethod() {
        return method;
    }

    public void setMethod(ResourceTaskMethod method) {
        this.method = method;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setIsFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setIsSuccess(boolean success) {
        this.success = success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setIsRetry(boolean retry) {
        this.retry = retry;
    }
}
