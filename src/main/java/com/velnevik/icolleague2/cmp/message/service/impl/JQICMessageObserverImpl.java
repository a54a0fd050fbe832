/*
 * Receives decoded protocol messages from the IM layer and routes them by numeric type to response
 * tools, the local chat database and the UI. processMessage dispatches each message, sends pushed
 * record lists through processMessageRecordList, and then notifies MessageSubject observers on
 * every call. Synced system responses go through processSynSysMessageResponse, which stores chat
 * rooms and members before handling their records. Record handling updates chat state and sends
 * local broadcasts that refresh or close chats. Alert indications drive sound and vibration from
 * the ringer mode and push settings, and the two record-processing methods share the one
 * instance's lock.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.bean.SetMessageReadBean;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.request.GetChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.response.ApplyForJoinChatResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.ChatInfoIndicationTool;
import com.velnevik.icolleague2.cmp.message.service.response.ChatSayResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.ChatingMessageIndicationTool;
import com.velnevik.icolleague2.cmp.message.service.response.ChatingMessageResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.CreateChatResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.GetChatMemberResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.GetChatResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.MessageIndicationTool;
import com.velnevik.icolleague2.cmp.message.service.response.ModifyChatResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.SearchNetResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.SetMessageReadTool;
import com.velnevik.icolleague2.cmp.message.service.response.ThirdPartyMessageTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.imservice.JQICMessageObserver;
import com.velnevik.icolleague2.imservice.JQIMMessageService;
import com.velnevik.icolleague2.imservice.bean.LogLevel;
import com.velnevik.icolleague2.imservice.core.QueueType;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.push.util.JQPushSettingUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class JQICMessageObserverImpl implements JQICMessageObserver {

    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static JQICMessageObserverImpl jqicMessageObserver;

    /**
     * Holds the AudioManager fetched by the latest getSoundMode call.
     */
    private AudioManager am;

    private JQICMessageObserverImpl() {
    }

    /**
     * The whole body runs under the class lock, so two threads calling this for the first time
     * still get the same object.
     */
    public static JQICMessageObserverImpl getInstance() {
        synchronized (JQICMessageObserverImpl.class) {
            if (jqicMessageObserver == null) {
                synchronized (JQICMessageObserverImpl.class) {
                    if (jqicMessageObserver == null) {
                        jqicMessageObserver = new JQICMessageObserverImpl();
                    }
                }
            }
            return jqicMessageObserver;
        }
    }

    /**
     * Chooses the alert effects for one incoming indication; it plays nothing itself beyond
     * calling ring and vibratorShark.
     */
    @Override
    public void processRingIndication(IcolleagueProtocol.Message msg) {
        // Only indications marked as alert trigger sound or vibration; the ringer mode then picks
        // which of them may run, and in silent mode neither does.
        if (msg.hasIndication() && msg.getIndication().getRing().getNumber() == IcolleagueProtocol.Ring.alert.getNumber()) {
            // The ringer mode is read again for each alert, so switching the phone to silent takes
            // effect on the next message.
            int mode = getSoundMode(JQIMCacheUtil.getInstance().getmContext());
            if (mode == AudioManager.RINGER_MODE_NORMAL) { //声音
                // Sound and vibration are checked separately in normal mode, so one message can
                // both ring and vibrate.
                if (JQPushSettingUtil.getInstance()
                        .getJqPushOptionConfig()
                        .getSound(JQIMCacheUtil.getInstance().getmContext())) {
                    ring(JQIMCacheUtil.getInstance().getmContext());
                }
                if (JQPushSettingUtil.getInstance()
                        .getJqPushOptionConfig()
                        .getVibration(JQIMCacheUtil.getInstance().getmContext())) {
                    vibratorShark(JQIMCacheUtil.getInstance().getmContext());
                }
            } else if (mode == AudioManager.RINGER_MODE_VIBRATE) { //震动
                if (JQPushSettingUtil.getInstance()
                        .getJqPushOptionConfig()
                        .getVibration(JQIMCacheUtil.getInstance().getmContext())) {
                    vibratorShark(JQIMCacheUtil.getInstance().getmContext());
                }
            }
        }

    }


    /**
     * 接收到消息
     */
    @Override
    public boolean processMessage(IcolleagueProtocol.Message protocol) {
        // The time is captured once per call and formatted only for the device-registration log in
        // the matching case.
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss:SSS");
        if (protocol != null) {
            // Types without a case fall to the default and only reach the observer notification
            // below.
            switch (protocol.getType().getNumber()) {
                case 42:
                    //获取群聊成员列表
                    GetChatMemberResponseTool.processGetChatMemberResponse(protocol);
                    break;
                case 24:
                    processSynSysMessageResponse(protocol);
                    break;
                case 20:
                    //发送消息的处理
                    ChatingMessageResponseTool.processChatingMessageRespons(protocol);
                    break;
                case 1000: {
                    //消息推送
                    List<IcolleagueProtocol.MessageRecord> messageRecordList = protocol.getIndication().getMsg().getMessageRecordList();
                    // An empty push list skips storage, notice observers and the meeting check
                    // alike.
                    if (messageRecordList != null && messageRecordList.size() > 0) {
                        // This uses the same alert test as processRingIndication, but here it only
                        // decides whether records count as notices and whether the notice observer
                        // hears of them; no sound is played in this method.
                        boolean needRing = protocol.hasIndication() && protocol.getIndication().getRing().getNumber() == IcolleagueProtocol.Ring.alert.getNumber(); // 消息是否需要铃声,震动
                        processMessageRecordList(messageRecordList, needRing);
                        // Every record is stored, but only the first one feeds the notice observer
                        // and the meeting check.
                        IcolleagueProtocol.MessageRecord msgRecord = messageRecordList.get(0);
                        if (needRing) {
                            if (JQPushSettingUtil.getInstance().getJqPushOptionConfig().getJqNoticeMsgObserver() != null) {
                                JQPushSettingUtil.getInstance().getJqPushOptionConfig().getJqNoticeMsgObserver().receive(msgRecord);
                            }
                            // Chat records of type 1 are also inspected for a meeting notice in
                            // their rich-text attachment.
                            if (msgRecord.getType().getNumber() == 1) {//可能是小鱼会议通知
                                onNoticeMeetingMsg(msgRecord);
                            }
                        }
                    }
                    break;
                }
                case 4:
                    //聊天消息发送回执
                    ChatSayResponseTool.processChatInfoIndication(protocol);
                    break;
                case 12:
                    //获取群聊信息
                    GetChatResponseTool.processGetChatResponse(protocol);
                    break;
                case 10:
                    //创建群聊回执
                    CreateChatResponseTool.processCreateChatResponse(protocol);
                    break;
                case 38:
                    //申请加入群聊
                    ApplyForJoinChatResponseTool.JoinChatResponse(protocol);
                    break;
                case 36:
                    //返回外部会话列表
                    SearchNetResponseTool.searchNetResponse(protocol);
                    break;
                case 22:
                    //修改群聊信息的回执
                    ModifyChatResponseTool.processModifyChatResponse(protocol);
                    break;
                case 46:
                    JQIMLogUtil.getInstance().printICLog(LogLevel.DEBUG,"注册设备【" + sdf.format(d) + "】");
                    break;
                case 1001:
                    ChatInfoIndicationTool.processChatInfoIndication(protocol);
                    break;
                default:
                    break;
            }
        }
        //        通知界面更新
        MessageSubject.getInstance().notifyObservers(protocol);
        // Every message is reported as handled, whatever its type.
        return true;
    }

    /**
     * 系统消息推送
     */
    public synchronized void processSynSysMessageResponse(IcolleagueProtocol.Message protocol) {
        // A failed response is ignored entirely. On success, rooms and members are stored before
        // the records, and the records go through with isNotice false, which only the third-party
        // handler reads.
        if (protocol.getResponse().getResultFlag()) {
            IcolleagueProtocol.SynSysMessageResponse synSysMessageResponse = protocol.getResponse().getSynSysMessage();
            List<IcolleagueProtocol.Chat> chatList = synSysMessageResponse.getChatList();
            processSynSysChatMessage(chatList);
            // This call re-enters the same instance lock that this synchronized method already
            // holds, which Java allows.
            processMessageRecordList(synSysMessageResponse.getMessageRecordList(), false);
        }
    }

    /**
     * Writes all rooms in one batch, then every member of every chat in one batch, and only then
     * asks the server for details of any chat that still has no stored members. For example, three
     * chats where one arrives with an empty member list and has none stored yet lead to one
     * GetChat request, for that chat only. A null or empty list does nothing.
     */
    private void processSynSysChatMessage(List<IcolleagueProtocol.Chat> chatList) {
        if (chatList != null && !chatList.isEmpty()) {
            List<ChatRoomEntity> chatRoomEntityList = ChatFactory.getInstance().buildChatRoomList(chatList);
            ChatDBUtil.getInstance().batchAddChatRooms(chatRoomEntityList);
            List<ChatMemberEntity> memberList = new ArrayList<>();
            for (IcolleagueProtocol.Chat chat : chatList) {
                List<IcolleagueProtocol.ChatMember> chatMembers = chat.getChatMemberList();
                if (chatMembers != null && !chatMembers.isEmpty()) {
                    List<ChatMemberEntity> chatMemberEntities = ChatMemberFactory.getInstance().buildChatMemberEntityList(chatMembers);
                    memberList.addAll(chatMemberEntities);
                }
            }
            // The membership check below depends on this write coming first; moving it after the
            // loop would send requests for chats whose members just arrived.
            ChatMemberDBUtil.getInstance().batchAllChatMembers(memberList);
            for (IcolleagueProtocol.Chat chat : chatList) {
                if (!ChatMemberDBUtil.getInstance().hasMemberByChatRoom(chat.getChatId())) {
                    JQIMClient.getService(JQIMMessageService.class)
                            .sendMessage(GetChatRequestTool.buildGetChatRequestMessage(chat.getChatId(), 0L), QueueType.NORMAL);
                }
            }
        }
    }


    /**
     * 循环处理消息内容存储到我们的数据库中
     */
    public synchronized void processMessageRecordList(List<IcolleagueProtocol.MessageRecord> messageRecordList, boolean isNotice) {
        long totalUnreadCount = 0;
        if (messageRecordList != null && messageRecordList.size() > 0) {
            for (IcolleagueProtocol.MessageRecord messageRecord : messageRecordList) {
                long unreadCount = 0;

                switch (messageRecord.getType().getNumber()) {

                    case 120://设置消息已读
                        // Gson yields null for empty content, which the null checks in each case
                        // skip. Malformed JSON throws a parse exception out of this method, and
                        // the remaining records in the list are then not handled.
                        SetMessageReadBean setMessageReadBean = new Gson().fromJson(messageRecord.getContent(), SetMessageReadBean.class);
                        if (setMessageReadBean != null) {
                            SetMessageReadTool.setMessageRead(setMessageReadBean);
                        }
                        break;

                    case 100:
                        MessageIndicationBean messageIndicationBean = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
                        if (messageIndicationBean != null) {
                            MessageIndicationTool.procerssAddChat(messageIndicationBean.getChatId(), 0L);
                        }
                        break;

                    case 101:
                        MessageIndicationBean partRemoveIndication = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
                        if (partRemoveIndication != null) {
                            String removeId = partRemoveIndication.getChatId();
                            // The chat is removed locally, then the list update is sent twice,
                            // once with the chatId extra and once without. Both sends sit in a
                            // try, so a broadcast failure is only printed.
                            MessageIndicationTool.processRemoveChat(removeId);
                            Intent intent = new Intent(Constants.getUpdateChatlistReceiverAction(JQIMCacheUtil.getInstance().getmContext()));
                            intent.putExtra("chatId", removeId);
                            try {

                                LocalBroadcastManager.getInstance(JQIMCacheUtil.getInstance().getmContext()).sendBroadcast(intent);

                                LocalBroadcastManager.getInstance(JQIMCacheUtil.getInstance().getmContext())
                                        .sendBroadcast(new Intent(Constants.getUpdateChatlistReceiverAction(JQIMCacheUtil.getInstance().getmContext())));


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case 102:
                        MessageIndicationBean closeChat = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
                        if (closeChat != null) {
                            String closeChatId = closeChat.getChatId();
                            // Besides the list update with chatId, this case also sends the
                            // close-chat action carrying the same id; these sends are not wrapped
                            // in a try.
                            MessageIndicationTool.processRemoveChat(closeChatId);
                            Intent intent = new Intent(Constants.getUpdateChatlistReceiverAction(JQIMCacheUtil.getInstance().getmContext()));
                            intent.putExtra("chatId", closeChatId);
                            Intent closeIntent = new Intent(Constants.getCloseChatReceiverAction(JQIMCacheUtil.getInstance().getmContext()));
                            closeIntent.putExtra("chatId", closeChatId);
                            LocalBroadcastManager.getInstance(JQIMCacheUtil.getInstance().getmContext()).sendBroadcast(intent);
                            LocalBroadcastManager.getInstance(JQIMCacheUtil.getInstance().getmContext()).sendBroadcast(closeIntent);

                        }
                        break;

                    case 103:
                        MessageIndicationBean disbandChat = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
                        if (disbandChat != null) {
                            String disbandChatId = disbandChat.getChatId();
                            // Only the close-chat broadcast is sent here. A chat-list refresh
                            // follows only if another record in the same batch reports unread
                            // messages.
                            MessageIndicationTool.processRemoveChat(disbandChatId);
                            Intent closeIntent = new Intent(Constants.getCloseChatReceiverAction(JQIMCacheUtil.getInstance().getmContext()));
                            closeIntent.putExtra("chatId", disbandChatId);
                            LocalBroadcastManager.getInstance(JQIMCacheUtil.getInstance().getmContext()).sendBroadcast(closeIntent);
                        }
                        break;
                    case 110:
                        MessageIndicationBean titleIndication = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
                        if (titleIndication != null) {
                            // The returned count feeds the refresh decision at the end of the
                            // batch.
                            unreadCount = MessageIndicationTool.processMotifyChatTitle(titleIndication.getChatId(), titleIndication.getValue());

                        }
                        break;
                    case 111:
                        MessageIndicationBean statusIndication = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
                        if (statusIndication != null) {
                            // The whole bean is passed on, whereas the other indication cases pass
                            // only its chatId and value.
                            MessageIndicationTool.processModifyMemberStatus(statusIndication);
                        }
                        break;
                    case 115:
                        MessageIndicationBean levelIndication = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
                        if (levelIndication != null) {
                            MessageIndicationTool.processModifyMemberLevel(levelIndication);

                        }
                        break;

                    case 112:
                        MessageIndicationBean topSetIndication = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
                        if (topSetIndication != null) {
                            unreadCount = MessageIndicationTool.processModifyChatTop(topSetIndication.getChatId(), topSetIndication.getValue());

                        }
                        break;
                    case 113:
                        MessageIndicationBean visibleIndication = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
                        if (visibleIndication != null) {
                            MessageIndicationTool.processModifyChatVisible(visibleIndication.getChatId(), visibleIndication.getValue());

                        }
                        break;

                    case 117:
                        MessageIndicationBean dndIndication = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
                        if (dndIndication != null) {
                            unreadCount = MessageIndicationTool.processModifyChatDnd(dndIndication.getChatId(), dndIndication.getValue());
                        }
                        break;

                    case 114:
                        MessageIndicationBean descIndication = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
                        if (descIndication != null) {
                            MessageIndicationTool.processModifyChatDesc(descIndication.getChatId(), descIndication.getValue());
                        }
                        break;

                    case 116:
                        MessageIndicationBean feedbackIndication = new Gson().fromJson(messageRecord.getContent(), MessageIndicationBean.class);
                        if (feedbackIndication != null) {
                            MessageIndicationTool.processModifyChatFeedback(feedbackIndication.getChatId(), feedbackIndication.getValue());
                        }
                        break;
                    case 1://聊天消息
                    case 2:
                    case 104:
                    case 200:
                    case 210:
                    case 300:
                    case 301:
                    case 302:
                    case 310:
                        // All the listed types share one handler, and its unread count feeds the
                        // refresh decision below.
                        unreadCount = ChatingMessageIndicationTool.processChatingMessageIndication(messageRecord);
                        break;
                    case 399://第三方消息
                        // Within this class, isNotice is true only for batches that came from an
                        // alert push in processMessage.
                        ThirdPartyMessageTool.processThirdPartyMessage(messageRecord.getContent(), messageRecord.getMsgId(), isNotice);
                        break;
                    default:
                        break;
                }
                // Counts are not added together, because below only whether the total is positive
                // matters.
                if (unreadCount > 0) {
                    totalUnreadCount = unreadCount;
                }

            }
            // At most one list refresh is sent per batch, however many records reported unread
            // messages.
            if (totalUnreadCount > 0) {
                LocalBroadcastManager.getInstance(JQIMCacheUtil.getInstance().getmContext())
                        .sendBroadcast(new Intent(Constants.getUpdateChatlistReceiverAction(JQIMCacheUtil.getInstance().getmContext())));
            }
        }
    }



    /**
     * 处理小鱼消息类型
     */
    private static void onNoticeMeetingMsg(IcolleagueProtocol.MessageRecord protocol) {
        // Only rich-text attachments are parsed, and the raw content string, not the parsed
        // object, goes to the controller; nothing happens when no controller is registered.
        // Content that is not JSON, or that has no type key, throws a JSONException, which is
        // caught and printed.
        try {
            if (protocol.hasAttachment() && protocol.getAttachment().getAttachmentType().equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)) {
                String content = protocol.getAttachment().getContent();
                JSONObject object = new JSONObject(content);
                String type = object.getString("type");
                if ("xiaoyu".equals(type)) {
                    if (ICContext.getInstance().getICXiaoYuController() != null) {
                        ICContext.getInstance().getICXiaoYuController().onShowMeetingNoticeDialog(JQIMCacheUtil.getInstance().getmContext(),content);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the audio service on every call, stores it in am and returns its current ringer
     * mode.
     */
    private int getSoundMode(Context context) {
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getRingerMode();
    }

    /**
     * 手机振动 用户接收到消息时
     */
    private void vibratorShark(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // This means waiting 100 ms, vibrating 400 ms, waiting 100 ms and vibrating 400 ms, about
        // one second in total, played once.
        long[] pattern = {100, 400, 100, 400};   // 停止 开启 停止 开启
        // Without the VIBRATE permission the method does nothing, so no SecurityException reaches
        // the caller.
        if (context.getPackageManager().checkPermission("android.permission.VIBRATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            vibrator.vibrate(pattern,-1); //  -1不重复，非-1为从pattern的指定下标开始重复
        }
    }

    /**
     * 系统铃声 有消息的时候
     */
    private void ring(Context context) {
        try {
            // A positive raw resource id from the push settings selects a custom sound; zero or
            // less falls back to the system notification tone.
            if (JQPushSettingUtil.getInstance().getJqPushOptionConfig().getNoticeSoundRawId() > 0) {//自定义铃声
                try {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // MediaPlayer.create returns null when the resource cannot be prepared; the
                    // next call then throws, and the inner catch prints the error.
                    MediaPlayer mp = MediaPlayer.create(context, JQPushSettingUtil.getInstance().getJqPushOptionConfig().getNoticeSoundRawId());
                    // Both channels are given the current music-stream volume as read from the
                    // AudioManager.
                    mp.setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    // Each player releases itself when playback ends, so repeated alerts do not
                    // leave players open.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mp.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {//系统默认铃声
                // getRingtone can return null; that error and any from play are caught by the
                // outer catch, so message handling carries on.
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                ringtone.play();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
