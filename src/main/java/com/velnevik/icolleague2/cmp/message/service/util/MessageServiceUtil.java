/*
 * Static helpers for the chat client: tolerant JSON readers, a reconnect check, and a set of
 * request senders. Each sender builds an IcolleagueProtocol.Message with one of the request tools,
 * gets JQIMMessageService from JQIMClient, and returns whatever sendMessage reports. Depending on
 * the operation it uses QueueType.FIRST, QueueType.NORMAL or the overload without a queue. No
 * sender calls checkIMConnect itself, so a caller that needs a live connection calls it first. The
 * chat-setting toggles take the current state and send its inverse as 0 or 1.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

import com.alibaba.fastjson.JSONArray;
import com.velnevik.icolleague2.cmp.message.service.request.AddGroupRequstTool;
import com.velnevik.icolleague2.cmp.message.service.request.AddMemberRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.ChatRoomDetailRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.ChatSayRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.ChatingMessageRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.CreateDiscussChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.CreateGroupChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.CreatePrivateChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.DeleteMessageRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.DissolveChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.InterActiveRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.ManageChatMemberRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.QuitChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.RescindMessageRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.SearchChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.SetMessageReadIndicationTool;
import com.velnevik.icolleague2.cmp.message.service.request.SetReadIndicationTool;
import com.velnevik.icolleague2.cmp.message.service.request.TransferChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.response.MessageIndicationTool;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.imservice.JQIMMessageService;
import com.velnevik.icolleague2.imservice.core.QueueType;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.util.List;

import org.json.JSONObject;

/**
 * Holds no state; every member is static and each call stands alone.
 */
public class MessageServiceUtil {

    /**
     * Returns false both when the key is absent and when value cannot be parsed as a JSON object,
     * because any exception from org.json is swallowed.
     */
    public static boolean hasKeyFromJson(String value, String key) {
        boolean result = false;
        try {
            JSONObject object = new JSONObject(value);
            result = object.has(key);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Yields the empty string when value fails to parse or the key is missing, since org.json
     * getString throws then and the catch keeps the default. Callers cannot tell these cases from
     * a real empty value.
     */
    public static String getStringFromJson(String value, String key) {
        String result = "";
        try {
            JSONObject object = new JSONObject(value);
            result = object.getString(key);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Uses fastjson here, unlike the org.json readers above, and reads the key from the first
     * element only: [{"k":"a"},{"k":"b"}] with key k gives "a". A null or empty array, or a parse
     * error, leaves the empty string.
     */
    public static String getStringFromJsonArray(String value, String key) {
        String result = "";
        try {
           JSONArray array = JSONArray.parseArray(value);
            if(array != null && array.size() > 0) {
                result = array.getJSONObject(0).getString(key);
            }
        } catch (Exception e) {

        }
        return result;
    }


    /**
     * Calls connect only when isConnected is false, so it can be called before every send without
     * starting a new connect while connected.
     */
    public static void checkIMConnect() {
        if (!JQIMClient.isConnected()) {
            JQIMClient.connect();
        }
    }

    /**
     * 发送文本消息
     *
     * @param content
     * @param chatId
     * @return
     */
    public static boolean sendTextMessage(String currentId, String chatId, String content) {
        // The builder takes content first and currentId third, not in this method's parameter
        // order; the trailing argument is passed as null.
        IcolleagueProtocol.Message message = ChatSayRequestTool.buildRequestMessage(content, chatId, currentId, null);

        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message, QueueType.FIRST);
    }

    public static boolean sendChatAtTextMessage(String currentId, String chatId, String content) {
        // Differs from sendTextMessage only in the builder used; queue and return value are the
        // same.
        IcolleagueProtocol.Message message = ChatSayRequestTool.buildChatAtRequestMessage(content, chatId, currentId, null);

        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message, QueueType.FIRST);
    }


    /**
     * 发送图片消息
     *
     * @param chatId
     * @param path
     * @return
     */
    public static boolean sendImageMessage(String currentId, String chatId, String path) {
        // The image, voice, video and file senders all build the same attach message from the path
        // with an empty suffix, so the media kind never reaches the builder. They differ only in
        // that voice discards the result.
        IcolleagueProtocol.Message message = ChatSayRequestTool.buildAttachRequestMessage(currentId, chatId, path, "");
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message, QueueType.FIRST);
    }

    /**
     * 发送语音消息
     *
     * @param chatId
     * @param path
     */
    public static void sendVoiceMessage(String currentId, String chatId, String path) {
        IcolleagueProtocol.Message message = ChatSayRequestTool.buildAttachRequestMessage(currentId, chatId, path, "");
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        // The send result is dropped, so callers get no failure signal for voice messages.
        service.sendMessage(message, QueueType.FIRST);
    }

    /**
     * 发送视频消息
     *
     * @param chatId
     * @param path
     * @return
     */
    public static boolean sendVideoMessage(String currentId, String chatId, String path) {
        IcolleagueProtocol.Message message = ChatSayRequestTool.buildAttachRequestMessage(currentId, chatId, path, "");
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message, QueueType.FIRST);
    }

    /**
     * 发送文件消息
     *
     * @param chatId
     * @param path
     * @return
     */
    public static boolean sendFileMessage(String currentId, String chatId, String path) {
        IcolleagueProtocol.Message message = ChatSayRequestTool.buildAttachRequestMessage(currentId, chatId, path, "");
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message, QueueType.FIRST);
    }


    /**
     * 发送文件、图片、语音、视频消息
     *
     * @param chatId
     * @return
     */
    public static boolean sendAttachMessage(String currentId, String chatId, String path, String suffix) {

        // General form of the four senders above, forwarding the caller's suffix instead of an
        // empty one.
        IcolleagueProtocol.Message message = ChatSayRequestTool.buildAttachRequestMessage(currentId, chatId, path, suffix);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message, QueueType.FIRST);
    }

    /**
     * 删除消息
     *
     * @return
     */
    public static boolean deleteMessage(String chatid, List<String> messageIds) {
        // Several requests use the sendMessage overload without a QueueType: deletion, recall,
        // per-message read marks, member management, transfer and adding members.
        IcolleagueProtocol.Message message = DeleteMessageRequestTool.buildDeleteMessageRequestMessage(chatid, messageIds);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message);
    }

    /**
     * 撤回消息
     *
     * @return
     */
    public static boolean rescindMessage(String chatid, String messageId) {
        IcolleagueProtocol.Message message = RescindMessageRequestTool.buildRescindMessageRequestMessage(chatid, messageId);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message);
    }

    /**
     * 阅读状态
     *
     * @param chatid
     * @param chatType
     * @return
     */
    public static boolean requestSetReadIndication(String chatid, IcolleagueProtocol.MessageRecord.Type chatType) {
        // Built by buildCancelChatBadgeIndicationMessage from a chat id and record type, so it
        // covers the whole chat. setMessageRead below instead takes individual message ids.
        IcolleagueProtocol.Message message = SetReadIndicationTool.buildCancelChatBadgeIndicationMessage(chatid, chatType);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        boolean result = service.sendMessage(message, QueueType.FIRST);

        return result;
    }

    /**
     * 消息阅读状态
     *
     * @param messageIds
     * @return
     */
    public static boolean setMessageRead(List<String> messageIds) {
        // Marks specific messages by id, through the overload without a queue rather than FIRST as
        // in requestSetReadIndication.
        IcolleagueProtocol.Message message = SetMessageReadIndicationTool.buildMessageReadIndicationMessage(messageIds);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        boolean result = service.sendMessage(message);

        return result;
    }

    /**
     * 获得聊天室属性
     *
     * @param chatId
     * @return
     */
    public static boolean getChatInfo(String chatId) {
        // Sends nothing through JQIMMessageService. It hands the chat id and 0L to
        // MessageIndicationTool.procerssAddChat and returns true whenever that call returns, so
        // the result carries no information about success.
        MessageIndicationTool.procerssAddChat(chatId, 0L);
        return true;
    }

    /**
     * 拉取消息
     */
    public static boolean getChatMessages(String chatId, long startCursor, long endCursor, long start, int pageSize, int requestType) {
        // All paging values pass straight to the builder, which takes the chat id last; cursors,
        // pageSize and requestType are not checked here.
        IcolleagueProtocol.Message message = ChatingMessageRequestTool.buildChatingMessageRequest(startCursor, endCursor, start, pageSize, requestType, chatId);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message, QueueType.FIRST);
    }

    /**
     * 设置成员状态属性
     *
     * @param chatId
     * @param contactId
     * @param type
     * @return
     */
    public static boolean setMemberLevel(String chatId, String contactId, IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType type) {
        // The builder takes the type, then the contact id, then the chat id. deleteMembers reuses
        // this builder with KickMember.
        IcolleagueProtocol.Message message = ManageChatMemberRequestTool.buildRequestBuild(type, contactId, chatId);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        boolean result = service.sendMessage(message);

        return result;
    }

    /**
     * 转让聊天室
     *
     * @param chatId
     * @param contactId
     * @return
     */
    public static boolean tranChat(String chatId, String contactId) {
        IcolleagueProtocol.Message message = TransferChatRequestTool.buildTransferChatRequest(chatId, contactId);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        boolean result = service.sendMessage(message);

        return result;
    }

    /**
     * 加群
     *
     * @param chatId
     * @param reason
     * @return
     */
    public static boolean joinInGroup(String chatId, String reason) {
        IcolleagueProtocol.Message message = AddGroupRequstTool.addGroup(chatId, reason);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        // Joining a group, answering interactive requests and searching groups go on the NORMAL
        // queue; chat creation and message sending use FIRST.
        boolean result = service.sendMessage(message, QueueType.NORMAL);

        return result;
    }

    /**
     * 同意加群
     *
     * @param requestId
     * @return
     */
    public static boolean agreeInGroup(String requestId) {
        // Equivalent to interActiveRequest(requestId, Accept).
        IcolleagueProtocol.Message message = InterActiveRequestTool.buildRequestMessage(requestId, IcolleagueProtocol.MessageRecord.MessageStatus.Accept);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        boolean result = service.sendMessage(message, QueueType.NORMAL);

        return result;
    }

    /**
     * 处理交互请求
     *
     * @param requestId
     * @return
     */
    public static boolean interActiveRequest(String requestId, IcolleagueProtocol.MessageRecord.MessageStatus status) {
        IcolleagueProtocol.Message message = InterActiveRequestTool.buildRequestMessage(requestId, status);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        boolean result = service.sendMessage(message, QueueType.NORMAL);

        return result;
    }

    /**
     * 增加成员
     *
     * @param chatId
     * @return
     */
    public static boolean addMembers(String chatId, List<ContactVo> contactVoList) {
        IcolleagueProtocol.Message message = AddMemberRequestTool.buildRequestBuild(chatId, contactVoList);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        boolean result = service.sendMessage(message);

        return result;
    }

    /**
     * 踢出成员
     *
     * @param chatId
     * @param userId
     * @return
     */
    public static boolean deleteMembers(String chatId, String userId) {

        // Sends the same request as setMemberLevel(chatId, userId, KickMember).
        IcolleagueProtocol.Message message = ManageChatMemberRequestTool.buildRequestBuild(IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType.KickMember, userId, chatId);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        boolean result = service.sendMessage(message);

        return result;
    }

    /**
     * 查询群
     *
     * @return
     */
    public static boolean searhGroupsMessage(String keyword) {

        // The boolean is only the send result, not any search result.
        IcolleagueProtocol.Message message = SearchChatRequestTool.searGroupReuest(keyword);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message, QueueType.NORMAL);
    }

    /**
     * 创建私聊
     *
     * @return
     */
    public static boolean createPrivateChat(String currentId, String contactId) {
        IcolleagueProtocol.Message message = CreatePrivateChatRequestTool.buildCreatePrivateChatRequestMessage(currentId, contactId);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message, QueueType.FIRST);
    }

    /**
     * 创建群聊
     *
     * @return
     */
    public static boolean createGroupChat(String name, int allow, boolean controlled, String introduce, String head, List<ContactVo> contactVos) {
        IcolleagueProtocol.Message message = CreateGroupChatRequestTool.buildCreateGroupChatRequestMessage(name, allow, controlled, introduce, head, contactVos);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message, QueueType.FIRST);
    }

    public static boolean createDiscussChat(List<String> chatId) {
        // The list is handed unchanged to CreateDiscussChatRequestTool; an empty list is not
        // rejected here.
        IcolleagueProtocol.Message message = CreateDiscussChatRequestTool.buildCreateGroupChatRequestMessage(chatId);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message, QueueType.FIRST);
    }

    /**
     * 退出聊天室
     *
     * @param chatId
     * @return
     */
    public static boolean quitChat(String chatId) {
        IcolleagueProtocol.Message message = QuitChatRequestTool.buildQuitChatRequest(chatId);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message, QueueType.FIRST);
    }

    /**
     * 解散聊天室
     *
     * @param chatId
     * @return
     */
    public static boolean dismissChat(String chatId) {
        IcolleagueProtocol.Message message = DissolveChatRequestTool.buildDissolveChatRequestMessage(chatId);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message, QueueType.FIRST);
    }

    /**
     * 修改信息
     *
     * @param chatId
     * @param fieldName
     * @param value
     * @return
     */
    public static boolean modifyReqMessage(String chatId, String fieldName, String value) {
        IcolleagueProtocol.ModifyChat build = null;
        // Only "name" and "desc" are handled. Any other fieldName leaves build null, and the
        // method returns false without sending. A null fieldName throws NullPointerException from
        // the String switch.
        switch (fieldName) {
            case "name":
                build = ChatRoomDetailRequestTool.titleBuilder(value);
                break;
            case "desc":
                build = ChatRoomDetailRequestTool.descBuilder(value);
                break;
        }
        if (build != null) {
            IcolleagueProtocol.Message message = ChatRoomDetailRequestTool.buildModifyReqMessage(chatId, build);
            JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
            return service.sendMessage(message);
        }
        return false;
    }

    /**
     * Besides name and desc, this variant flips toggles by reading the current value from
     * chatRoomUiVo and sending its inverse. For the toggle cases value is ignored, and the chat id
     * comes from the view object.
     */
    public static boolean modifyReqMessage(ChatRoomUiVo chatRoomUiVo, String fieldName, String value) {
        IcolleagueProtocol.ModifyChat build = null;
        switch (fieldName) {
            case "name":
                build = ChatRoomDetailRequestTool.titleBuilder(value);
                break;
            case "desc":
                build = ChatRoomDetailRequestTool.descBuilder(value);
                break;
            case "top":
                int top = 1;
                // isTop is numeric: any positive value counts as pinned and sends 0, while 0 or a
                // negative value sends 1.
                if (chatRoomUiVo.isTop() > 0) {
                    top = 0;
                }
                build = ChatRoomDetailRequestTool.topBuilder(top);
                break;
            case "feedback":
                // Feedback and disturb are sent as the strings "1"/"0", while top and searchable
                // are ints, matching each builder's parameter type.
                String feedback = "1";
                if (chatRoomUiVo.isFeedback()) {
                    feedback = "0";
                }
                build = ChatRoomDetailRequestTool.feedbackBuilder(feedback);
                break;
            case "disturb":
                String disturb = "1";
                if (chatRoomUiVo.isUnDisturb()) {
                    disturb = "0";
                }
                build = ChatRoomDetailRequestTool.unDisturbBuilder(disturb);
                break;
            case "searchable":
                int searchable = 1;
                // Searchable inverts isOuterVisible: visible sends 0, hidden sends 1.
                if (chatRoomUiVo.isOuterVisible()) {
                    searchable = 0;
                }
                build = ChatRoomDetailRequestTool.searchableBuilder(searchable);
                break;
        }
        if (build != null) {
            IcolleagueProtocol.Message message = ChatRoomDetailRequestTool.buildModifyReqMessage(chatRoomUiVo.getChatId(), build);
            JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
            return service.sendMessage(message);
        }
        // Unknown field names end here and nothing is sent.
        return false;
    }

    /**
     * 置顶
     *
     * @param chatId
     * @param oldState
     * @return
     */
    public static boolean setChatTopReqMessage(String chatId, boolean oldState) {
        // Sends the opposite of oldState: true gives 0 and false gives 1. The three setters below
        // follow the same rule.
        int state = 1;
        if (oldState) {
            state = 0;
        }
        IcolleagueProtocol.ModifyChat build = ChatRoomDetailRequestTool.topBuilder(state);
        IcolleagueProtocol.Message message = ChatRoomDetailRequestTool.buildModifyReqMessage(chatId, build);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message);
    }

    /**
     * 开启反馈
     *
     * @param chatId
     * @param oldState
     * @return
     */
    public static boolean setChatFeedBackReqMessage(String chatId, boolean oldState) {
        // Same inversion, but as a String because feedbackBuilder takes one.
        String state = "1";
        if (oldState) {
            state = "0";
        }
        IcolleagueProtocol.ModifyChat build = ChatRoomDetailRequestTool.feedbackBuilder(state);
        IcolleagueProtocol.Message message = ChatRoomDetailRequestTool.buildModifyReqMessage(chatId, build);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message);
    }

    /**
     * 设置免打扰
     *
     * @param chatId
     * @param oldState
     * @return
     */
    public static boolean setChatDisturbReqMessage(String chatId, boolean oldState) {
        // String again, matching unDisturbBuilder; oldState true sends "0".
        String state = "1";
        if (oldState) {
            state = "0";
        }
        IcolleagueProtocol.ModifyChat build = ChatRoomDetailRequestTool.unDisturbBuilder(state);
        IcolleagueProtocol.Message message = ChatRoomDetailRequestTool.buildModifyReqMessage(chatId, build);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message);
    }

    /**
     * 设置群可搜索
     *
     * @param chatId
     * @param oldState
     * @return
     */
    public static boolean setChatGroupSearchableReqMessage(String chatId, boolean oldState) {
        // Back to an int, as searchableBuilder takes one; oldState true sends 0.
        int state = 1;
        if (oldState) {
            state = 0;
        }
        IcolleagueProtocol.ModifyChat build = ChatRoomDetailRequestTool.searchableBuilder(state);
        IcolleagueProtocol.Message message = ChatRoomDetailRequestTool.buildModifyReqMessage(chatId, build);
        JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
        return service.sendMessage(message);
    }
}
