package com.velnevik.icolleague2.cmp.message.service.vo;

import com.velnevik.icolleague2.cmp.message.service.bean.MessageType;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;

/**
 * 界面显示用的会话
 */
public class ChatRoomUiVo {
    private String chatId;
    private ChatType chatType;
    private String createrId;
    private String title;
    private String introduction;
    private String headPicPath;
    private boolean enabled;
    private boolean visible;
    private boolean outerVisible;
    private boolean feedback;
    private boolean unDisturb;
    private int top;
    private int noticeCount;
    private int orderNumber;
    private long lastAction;
    private long createTime;
    private String menu;
    private String draftContent;
    private String redDotType;
    private String chatAtMessageId;
    private String messageId;
    private String content;
    private long sendTime;
    private String senderId;
    private String senderName;
    private MessageType messageType;
    private MimeType mimeType;
    private SendStatus sendStatus;
    private String appcode;
    private String openType;
    private String openUrl;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getHeadPicPath() {
        return headPicPath;
    }

    public void setHeadPicPath(String headPicPath) {
        this.headPicPath = headPicPath;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isOuterVisible() {
        return outerVisible;
    }

    public void setOuterVisible(boolean outerVisible) {
        this.outerVisible = outerVisible;
    }

    public boolean isFeedback() {
        return feedback;
    }

    public void setIsFeedback(boolean feedback) {
        this.feedback = feedback;
    }

    public boolean isUnDisturb() {
        return unDisturb;
    }

    public void setIsUnDisturb(boolean unDisturb) {
        this.unDisturb = unDisturb;
    }

    public int isTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setLastAction(long lastAction) {
        this.lastAction = lastAction;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public String getDraftContent() {
        return draftContent;
    }

    public void setDraftContent(String draftContent) {
        this.draftContent = draftContent;
    }

    public String getRedDotType() {
        return redDotType;
    }

    public void setRedDotType(String redDotType) {
        this.redDotType = redDotType;
    }

    public String getChatAtMessageId() {
        return chatAtMessageId;
    }

    public void setChatAtMessageId(String chatAtMessageId) {
        this.chatAtMessageId = chatAtMessageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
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

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public MimeType getMimeType() {
        return mimeType;
    }

    public void setMimeType(MimeType mimeType) {
        this.mimeType = mimeType;
    }

    public SendStatus getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(SendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getAppcode() {
        return appcode;
    }

    public String getOpenType() {
        return openType;
    }

    public String getOpenUrl() {
        return openUrl;
    }
}
