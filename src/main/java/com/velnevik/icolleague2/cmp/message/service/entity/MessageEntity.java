package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * 消息（messagetbl 一行，附件字段来自 attachtbl）
 */
public class MessageEntity {
    private String messageId;
    private String chatId;
    private ChatEntityType chatType;
    private MessageEntityType messageType;
    private CommandEntityType commandType;
    private MimeEntityType mimeType;
    private String content;
    private long sendTime;
    private String senderId;
    private String senderName;
    private SendEntityStatus sendStatus;
    private MessageStatus messageStatus;
    private RingShakeEntityStatus ringShakeStatus;
    private int noticeCount;
    private int totalCount;
    private boolean read;
    private String attachId;
    private String fileName;
    private String filePath;
    private long fileSize;
    private String md5;
    private String voiceTime;
    private DownloadEntityStatus downloadStatus;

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

    public ChatEntityType getChatType() {
        return chatType;
    }

    public void setChatType(ChatEntityType chatType) {
        this.chatType = chatType;
    }

    public MessageEntityType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageEntityType messageType) {
        this.messageType = messageType;
    }

    public CommandEntityType getCommandType() {
        return commandType;
    }

    public void setCommandType(CommandEntityType commandType) {
        this.commandType = commandType;
    }

    public MimeEntityType getMimeType() {
        return mimeType;
    }

    public void setMimeType(MimeEntityType mimeType) {
        this.mimeType = mimeType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public SendEntityStatus getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(SendEntityStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    public MessageStatus getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    public RingShakeEntityStatus getRingShakeStatus() {
        return ringShakeStatus;
    }

    public void setRingShakeStatus(RingShakeEntityStatus ringShakeStatus) {
        this.ringShakeStatus = ringShakeStatus;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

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

    public DownloadEntityStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadEntityStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
