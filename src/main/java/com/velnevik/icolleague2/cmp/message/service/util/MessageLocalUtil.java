/*
 * Keeps the local chat store and the chat screen's view objects in step when messages are
 * recorded, mostly by handing calls on to the SQLite helpers. Each add…Message method has
 * MessageFactory build a MessageEntity and stores it through
 * MessageDBUtil.addMessageAndInitStatus, returning that call's long unchanged. Each add…Attach
 * method has AttachFactory build an AttachEntity and stores it through AttachDBUtil.addAttach.
 * Message rows and attachment rows are written by separate calls that share attachId and
 * messageId, and nothing here pairs or orders them, so callers must make both calls. The chat-room
 * methods pass through to ChatDBUtil, while the build…UiVo methods only fill in-memory MessageUiVo
 * objects and write nothing.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

import android.content.ContentValues;

import com.velnevik.icolleague2.cmp.message.service.bean.CommandType;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageType;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.AttachEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;

import java.io.File;
import java.util.List;

/**
 * Holds no state of its own apart from the shared instance; every method works through the DB
 * helpers, the factories or CacheUtil.
 */
public class MessageLocalUtil {
    
    /**
     * Set lazily by getmInstance. Because it is public it can also be read directly, and it stays
     * null until the first getmInstance call.
     */
    public static MessageLocalUtil mInstance = null;
    
    /**
     * Private, so the only instance is the one getmInstance creates.
     */
    private MessageLocalUtil() {
    }
    ;
    
    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists. The
     * inner test, made while holding the class lock, stops two threads that both saw null from
     * each creating an instance.
     */
    public static MessageLocalUtil getmInstance() {
        if (mInstance == null) {
            synchronized (MessageLocalUtil.class) {
                if (mInstance == null) {
                    mInstance = new MessageLocalUtil();
                }
            }
        }
        return mInstance;
    }
    
    /**
     * 更新会话
     * @param chatId
     * @param content
     * @param messageId
     * @param sendTime
     * @param sendStatus
     * @param mimeType
     * @return
     */
    public long updateChatRoom(String chatId, String content,
            String messageId, long sendTime, SendEntityStatus sendStatus,
            MimeEntityType mimeType) {
        // Only forwards the last message's details to ChatDBUtil; the meaning of the returned long
        // is whatever ChatDBUtil.updateChatRoom returns.
        return ChatDBUtil.getInstance().updateChatRoom(chatId, content,
                messageId, sendTime, sendStatus, mimeType);
    }
    
    /**
     * 添加普通文本类型消息记录
     * @param chatId
     * @param chatType
     * @param content
     * @param messageId
     * @param sendTime
     * @param sendStatus
     * @return
     */
    public long addTextMessage(String chatId, ChatEntityType chatType,
            String content, String messageId, long sendTime,
            SendEntityStatus sendStatus) {
        // The factory maps the arguments onto a text entity, and the insert also sets the record's
        // initial status inside MessageDBUtil.
        MessageEntity entity = MessageFactory.getInstance()
                .buildTextMessageEntity(chatId, chatType, content, messageId,
                        sendTime, sendStatus);
        return MessageDBUtil.getInstance().addMessageAndInitStatus(entity);
    }
    
    /**
     * 添加群聊@类型消息记录
     * @param chatId
     * @param chatType
     * @param content
     * @param messageId
     * @param sendTime
     * @param sendStatus
     * @return
     */
    public long addChatAtTextMessage(String chatId, ChatEntityType chatType,
            String content, String messageId, long sendTime,
            SendEntityStatus sendStatus) {
        // Differs from addTextMessage only in the factory method used, which builds the group
        // @-mention form of the text entity.
        MessageEntity entity = MessageFactory.getInstance()
                .buildChatAtTextMessageEntity(chatId, chatType, content,
                        messageId, sendTime, sendStatus);
        return MessageDBUtil.getInstance().addMessageAndInitStatus(entity);
    }
    
    /**
     * 添加图片类型消息记录
     * @param chatId
     * @param chatType
     * @param messageId
     * @param attachId
     * @param fileName
     * @param filePath
     * @param md5
     * @param sendTime
     * @param sendStatus
     * @return
     */
    public long addImageMessage(String chatId, ChatEntityType chatType,
            String messageId, String attachId, String fileName,
            String filePath, String md5, long sendTime,
            SendEntityStatus sendStatus) {
        // Stores only the message record; the matching attachment row comes from addImageAttach,
        // called with the same attachId and messageId.
        MessageEntity entity = MessageFactory.getInstance()
                .buildImageMessageEntity(chatId, chatType, messageId, attachId,
                        fileName, filePath, md5, sendTime, sendStatus);
        return MessageDBUtil.getInstance().addMessageAndInitStatus(entity);
    }
    
    /**
     * 添加图片类型附件记录
     * @param attachId
     * @param messageId
     * @param fileName
     * @param filePath
     * @return
     */
    public long addImageAttach(String attachId, String messageId,
            String fileName, String filePath) {
        // Builds an image-specific attachment entity that links attachId to messageId, together
        // with the file's name and path.
        AttachEntity entity = AttachFactory.getInstance()
                .buildImageAttachEntity(attachId, messageId, fileName, filePath);
        return AttachDBUtil.getInstance().addAttach(entity);
    }
    
    /**
     * 添加语音类型消息记录
     * @param chatId
     * @param chatType
     * @param messageId
     * @param attachId
     * @param fileName
     * @param filePath
     * @param md5
     * @param voiceTime
     * @param sendTime
     * @param sendStatus
     * @return
     */
    public long addAudioMessage(String chatId, ChatEntityType chatType,
            String messageId, String attachId, String fileName,
            String filePath, String md5, String voiceTime, long sendTime,
            SendEntityStatus sendStatus) {
        // voiceTime is kept as a String here and passed unchanged to the factory; addAudioAttach
        // passes the same value on to the attachment record.
        MessageEntity messageEntity = MessageFactory.getInstance()
                .buildVoiceMessageEntity(chatId, chatType, messageId, attachId,
                        fileName, filePath, md5, voiceTime, sendTime,
                        sendStatus);
        return MessageDBUtil.getInstance().addMessageAndInitStatus(
                messageEntity);
    }
    
    /**
     * 添加语音类型附件记录
     * @param attachId
     * @param messageId
     * @param fileName
     * @param filePath
     * @param voiceTime
     * @return
     */
    public long addAudioAttach(String attachId, String messageId,
            String fileName, String filePath, String voiceTime) {
        // Unlike the image, video and file variants, this uses the general buildAttachEntity,
        // which is the only builder here that receives voiceTime.
        AttachEntity attachEntity = AttachFactory.getInstance()
                .buildAttachEntity(attachId, messageId, fileName, filePath,
                        voiceTime);
        return AttachDBUtil.getInstance().addAttach(attachEntity);
    }
    
    /**
     * 添加视频类型消息记录
     * @param chatId
     * @param chatType
     * @param messageId
     * @param attachId
     * @param fileName
     * @param filePath
     * @param sendTime
     * @param sendStatus
     * @return
     */
    public long addVideoMessage(String chatId, ChatEntityType chatType,
            String messageId, String attachId, String fileName,
            String filePath, String md5, long sendTime,
            SendEntityStatus sendStatus) {
        // Same shape as addImageMessage but uses the video builder; md5 is passed on even though
        // the javadoc above does not list it.
        MessageEntity messageEntity = MessageFactory.getInstance()
                .buildVideoMessageEntity(chatId, chatType, messageId, attachId,
                        fileName, filePath, md5, sendTime, sendStatus);
        return MessageDBUtil.getInstance().addMessageAndInitStatus(
                messageEntity);
    }
    
    /**
     * 添加视频类型附件记录
     * @param attachId
     * @param messageId
     * @param fileName
     * @param filePath
     */
    public long addVideoAttach(String attachId, String messageId,
            String fileName, String filePath) {
        // Video attachment row, linked to the message by messageId; it must be written separately
        // from addVideoMessage.
        AttachEntity attachEntity = AttachFactory.getInstance()
                .buildVideoAttachEntity(attachId, messageId, fileName, filePath);
        return AttachDBUtil.getInstance().addAttach(attachEntity);
    }
    
    /**
     * 添加文件类型消息记录
     * @param chatId
     * @param chatType
     * @param messageId
     * @param attachId
     * @param fileName
     * @param filePath
     * @param sendTime
     * @param sendStatus
     * @return
     */
    public long addFileMessage(String chatId, ChatEntityType chatType,
            String messageId, String attachId, String fileName,
            String filePath, String md5, long sendTime,
            SendEntityStatus sendStatus) {
        // The factory may leave the file size unset, so the entity is checked below before it is
        // stored.
        MessageEntity messageEntity = MessageFactory.getInstance()
                .buildFileMessageEntity(chatId, chatType, messageId, attachId,
                        fileName, filePath, md5, sendTime, sendStatus);
        // A size of zero from the factory is taken as unknown, and the size is then read from disk
        // at filePath. For example, a factory result of 0 and a 2048-byte file give a stored size
        // of 2048. A null filePath makes the File constructor throw NullPointerException.
        if (messageEntity.getFileSize() == 0) {
            messageEntity.setFileSize(FileUtil.getFileSize(new File(filePath)));
        }
        return MessageDBUtil.getInstance().addMessageAndInitStatus(
                messageEntity);
    }
    
    /**
     * 添加文件类型附件记录
     * @param attachId
     * @param messageId
     * @param fileName
     * @param filePath
     */
    public long addFileAttach(String attachId, String messageId,
            String fileName, String filePath) {
        // File attachment row keyed by attachId and messageId; unlike addFileMessage, no file size
        // is read here.
        AttachEntity attachEntity = AttachFactory.getInstance()
                .buildFileAttachEntity(attachId, messageId, fileName, filePath);
        return AttachDBUtil.getInstance().addAttach(attachEntity);
    }
    
    /**
     * 添加应用推图文消息记录
     * @param chatId
     * @param chatType
     * @param messageId
     * @param content
     * @param sendTime
     * @param sendStatus
     * @return
     */
    public long addExpandMessage(String chatId, ChatEntityType chatType,
            String messageId, String content, long sendTime,
            SendEntityStatus sendStatus, String extra) {
        // extra goes to the factory along with the content; this method does not inspect or parse
        // either one.
        MessageEntity messageEntity = MessageFactory.getInstance()
                .buildExpandMessageEntity(chatId, chatType, messageId, content,
                        sendTime, sendStatus, extra);
        return MessageDBUtil.getInstance().addMessageAndInitStatus(
                messageEntity);
    }
    
    /**
     * 添加应用推图文消息附件记录
     * @param attachId
     * @return
     */
    public long addExpandAttach(String attachId) {
        // Only attachId is passed to this builder, so this call supplies no messageId link to the
        // message record.
        AttachEntity expandEntity = AttachFactory.getInstance()
                .buildExpandAttachEntity(attachId);
        return AttachDBUtil.getInstance().addAttach(expandEntity);
    }
    
    /**
     * 添加位置类型消息记录
     * @param chatId
     * @param chatType
     * @param messageId
     * @param content
     * @param sendTime
     * @param sendStatus
     * @param locationUrl
     * @return
     */
    public long addLocationMessage(String chatId, ChatEntityType chatType,
            String messageId, String content, long sendTime,
            SendEntityStatus sendStatus, String locationUrl) {
        // locationUrl goes to the factory together with the text content; the stored form of the
        // location is decided there.
        MessageEntity messageEntity = MessageFactory.getInstance()
                .buildLocationMessageEntity(chatId, chatType, messageId,
                        content, sendTime, sendStatus, locationUrl);
        return MessageDBUtil.getInstance().addMessageAndInitStatus(
                messageEntity);
    }
    
    /**
     * 添加位置类型消息附件记录
     * @param attachId
     * @return
     */
    public long addLocationAttach(String attachId) {
        // As with addExpandAttach, the attachment is built from attachId alone.
        AttachEntity locationEntity = AttachFactory.getInstance()
                .buildLocationAttachEntity(attachId);
        return AttachDBUtil.getInstance().addAttach(locationEntity);
    }
    
    /**
     * 清除会话未读标记
     * @param chatId
     */
    public void clearChatRoomBadgeNum(String chatId) {
        // Always passes null as ChatDBUtil's second argument, so callers of this method can supply
        // only chatId.
        ChatDBUtil.getInstance().clearChatRoomBadgeNum(chatId, null);
    }
    
    /**
     * 清除系统消息未读标记
     * @return
     */
    public long clearSysMessageBadgeNum() {
        // Takes no chat id, so which system-message rows are reset is decided entirely inside
        // MessageDBUtil; its return value is passed through.
        return MessageDBUtil.getInstance().updateSysMessageBadgeNum();
    }
    
    /**
     * 查询会话消息的未读数量
     */
    public int getTotalBadgeNum() {
        // Total comes from ChatDBUtil.queryTotalChatNoticeCount over the chat table, not from the
        // message table.
        return ChatDBUtil.getInstance().queryTotalChatNoticeCount();
    }
    
    /**
     * 根据会话ID查询会话记录
     * @param chatId
     */
    public ChatRoomVo getChatRoomById(String chatId) {
        // Returns the ChatDBUtil result as it stands, including whatever it gives when chatId
        // matches no room.
        return ChatDBUtil.getInstance().queryChatRoomById(chatId);
    }
    
    /**
     * Generic update for columns that the typed updateChatRoom does not cover; cv is forwarded
     * unchanged and this method adds no keys.
     */
    public long updateChatRoomByContentValue(String chatId, ContentValues cv) {
        return ChatDBUtil.getInstance().updateChatRoom(chatId, cv);
    }
    
    /**
     * 获取会话列表的UI对象VO
     * @return
     */
    public synchronized List<ChatRoomUiVo> getFragmentChatRoomList() {
        // Synchronized on the singleton, so concurrent calls to this method run one at a time. The
        // other methods are not synchronized, so this does not hold back concurrent inserts.
        return ChatDBUtil.getInstance().queryFragmentChatRoomList();
    }
    
    /**
     * 构建聊天文本消息的UI对象VO
     * @param chatId
     * @param sendTime
     * @param sendStatus
     * @return
     */
    public MessageUiVo buildTextMessageUiVo(String chatId, String content,
            String messageId, long sendTime, SendStatus sendStatus) {
        // Builds the outgoing form of a text message: chat type COLLEAGUE, message type INFO, and
        // the sender taken from the cached current user id. Nothing is written to the database.
        MessageUiVo entity = new MessageUiVo();
        entity.setChatId(chatId);
        entity.setChatType(ChatType.COLLEAGUE);
        entity.setContent(content);
        entity.setMessageId(messageId);
        entity.setMessageType(MessageType.INFO);
        entity.setSenderId(CacheUtil.getInstance().getUserId());
        entity.setSendStatus(sendStatus);
        entity.setSendTime(sendTime);
        entity.setMimeType(MimeType.TEXT);
        return entity;
    }
    
    /**
     * 构建群聊@消息的UI对象VO
     * @param chatId
     * @param sendTime
     * @param sendStatus
     * @return
     */
    public MessageUiVo buildChatAtTextMessageUiVo(String chatId,
            String content, String messageId, long sendTime,
            SendStatus sendStatus) {
        MessageUiVo entity = new MessageUiVo();
        entity.setChatId(chatId);
        entity.setChatType(ChatType.COLLEAGUE);
        entity.setContent(content);
        entity.setMessageId(messageId);
        // The only difference from buildTextMessageUiVo is this command type, which marks the text
        // as a group @-mention.
        entity.setCommandType(CommandType.CHATING_AT);
        entity.setMessageType(MessageType.INFO);
        entity.setSenderId(CacheUtil.getInstance().getUserId());
        entity.setSendStatus(sendStatus);
        entity.setSendTime(sendTime);
        entity.setMimeType(MimeType.TEXT);
        return entity;
    }
    
    /**
     * 构建聊天图片消息的UI对象VO
     * @param chatId
     * @param messageId
     * @param sendTime
     * @param sendStatus
     * @param attachId
     * @param fileName
     * @param filePath
     * @param md5
     * @return
     */
    public MessageUiVo buildImageMessageUiVo(String chatId, String messageId,
            long sendTime, SendStatus sendStatus, String attachId,
            String fileName, String filePath, String md5) {
        // Image UI objects carry no content text; the picture is identified by the attachment
        // fields and md5 set below.
        MessageUiVo entity = new MessageUiVo();
        entity.setChatId(chatId);
        entity.setChatType(ChatType.COLLEAGUE);
        entity.setMessageId(messageId);
        entity.setMessageType(MessageType.INFO);
        entity.setSenderId(CacheUtil.getInstance().getUserId());
        entity.setSendStatus(sendStatus);
        entity.setSendTime(sendTime);
        entity.setMimeType(MimeType.IMAGE);
        entity.setAttachId(attachId);
        entity.setFileName(fileName);
        entity.setFilePath(filePath);
        entity.setMd5(md5);
        return entity;
    }
    
    /**
     * 构建聊天音频消息的UI对象VO
     * @param messageId
     * @param sendTime
     * @param sendStatus
     * @param attachId
     * @param fileName
     * @param filePath
     * @param md5
     * @param voiceTime
     * @return
     */
    public MessageUiVo buildAudioMessageUiVo(String chatId, String messageId,
            long sendTime, SendStatus sendStatus, String attachId,
            String fileName, String filePath, String md5, String voiceTime) {
        MessageUiVo entity = new MessageUiVo();
        entity.setChatId(chatId);
        entity.setChatType(ChatType.COLLEAGUE);
        entity.setMessageId(messageId);
        entity.setMessageType(MessageType.INFO);
        entity.setSenderId(CacheUtil.getInstance().getUserId());
        entity.setSendStatus(sendStatus);
        entity.setSendTime(sendTime);
        entity.setMimeType(MimeType.AUDIO);
        entity.setAttachId(attachId);
        entity.setFileName(fileName);
        entity.setFilePath(filePath);
        entity.setMd5(md5);
        // voiceTime is copied as given, the same String that addAudioMessage and addAudioAttach
        // store.
        entity.setVoiceTime(voiceTime);
        return entity;
    }
    
    /**
     * 构建聊天视频消息的UI对象VO
     * @param messageId
     * @param sendTime
     * @param sendStatus
     * @param attachId
     * @param fileName
     * @param filePath
     * @param md5
     * @return
     */
    public MessageUiVo buildVideoMessageUiVo(String chatId, String messageId,
            long sendTime, SendStatus sendStatus, String attachId,
            String fileName, String filePath, String md5) {
        MessageUiVo entity = new MessageUiVo();
        entity.setChatId(chatId);
        entity.setChatType(ChatType.COLLEAGUE);
        entity.setMessageId(messageId);
        entity.setMessageType(MessageType.INFO);
        entity.setSenderId(CacheUtil.getInstance().getUserId());
        entity.setSendStatus(sendStatus);
        entity.setSendTime(sendTime);
        // Apart from this MIME type, the fields set are the same as in buildImageMessageUiVo.
        entity.setMimeType(MimeType.VIDEO);
        entity.setAttachId(attachId);
        entity.setFileName(fileName);
        entity.setFilePath(filePath);
        entity.setMd5(md5);
        return entity;
    }
    
    /**
     * 构建聊天文件消息的UI对象VO
     * @param messageId
     * @param sendTime
     * @param sendStatus
     * @param attachId
     * @param fileName
     * @param filePath
     * @param md5
     * @return
     */
    public MessageUiVo buildFileMessageUiVo(String chatId, String messageId,
            long sendTime, SendStatus sendStatus, String attachId,
            String fileName, String filePath, String md5) {
        MessageUiVo entity = new MessageUiVo();
        entity.setChatId(chatId);
        entity.setChatType(ChatType.COLLEAGUE);
        entity.setMessageId(messageId);
        entity.setMessageType(MessageType.INFO);
        entity.setSenderId(CacheUtil.getInstance().getUserId());
        entity.setSendStatus(sendStatus);
        entity.setSendTime(sendTime);
        // Files use the APPLICATION MIME type, which has no file-specific constant of its own
        // here.
        entity.setMimeType(MimeType.APPLICATION);
        entity.setAttachId(attachId);
        entity.setFileName(fileName);
        entity.setFilePath(filePath);
        // The size is always read from disk when the object is built, whereas addFileMessage reads
        // it only when the factory left it at zero. A null filePath throws NullPointerException at
        // new File.
        entity.setFileSize(FileUtil.getFileSize(new File(filePath)));
        entity.setMd5(md5);
        return entity;
    }
    
    /**
     * 构建聊天位置消息的UI对象VO
     * @param chatId
     * @param content
     * @param messageId
     * @param sendTime
     * @param sendStatus
     * @return
     */
    public MessageUiVo buildLocationMessageUiVo(String chatId, String content,
            String messageId, long sendTime, SendStatus sendStatus) {
        MessageUiVo entity = new MessageUiVo();
        entity.setChatId(chatId);
        entity.setChatType(ChatType.COLLEAGUE);
        entity.setContent(content);
        entity.setMessageId(messageId);
        entity.setMessageType(MessageType.INFO);
        entity.setSenderId(CacheUtil.getInstance().getUserId());
        entity.setSendStatus(sendStatus);
        entity.setSendTime(sendTime);
        // Location UI objects carry their data in content only, and locationUrl is not set here
        // even though addLocationMessage stores one.
        entity.setMimeType(MimeType.LOCATION);
        return entity;
    }
    
    /**
     * 构建应用推送消息的UI对象VO
     * @param chatId
     * @param content
     * @param messageId
     * @param sendTime
     * @param sendStatus
     * @return
     */
    public MessageUiVo buildExpandMessageUiVo(String chatId, String content,
            String messageId, long sendTime, SendStatus sendStatus) {
        MessageUiVo entity = new MessageUiVo();
        entity.setChatId(chatId);
        entity.setChatType(ChatType.COLLEAGUE);
        entity.setContent(content);
        entity.setMessageId(messageId);
        entity.setMessageType(MessageType.INFO);
        entity.setSenderId(CacheUtil.getInstance().getUserId());
        entity.setSendStatus(sendStatus);
        entity.setSendTime(sendTime);
        // The pushed image-and-text message is shown as EXPANDTEXT with content as given. The
        // extra value stored by addExpandMessage is not set on the UI object.
        entity.setMimeType(MimeType.EXPANDTEXT);
        return entity;
    }
}
