/*
 * Runs on a background thread to move a chat from a temporary id to its real id and then resend
 * the messages stored under the temporary id. The two ids come either from the constructor or from
 * a protocol Chat, which also supplies a title. The chat room row is updated first. The stored
 * messages are then read and updated. Each one is rebuilt as a text or attachment request
 * addressed to the new id and queued with QueueType.FIRST on the message service.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import android.os.AsyncTask;

import com.velnevik.icolleague2.cmp.message.service.request.ChatSayRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.imservice.JQIMMessageService;
import com.velnevik.icolleague2.imservice.core.QueueType;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;

import java.util.ArrayList;

public class DelayMessagesProcessTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * Set by the two-id constructor, or overwritten in doInBackground from mChat when that
     * constructor was used.
     */
    private String tempChatId;
    private String chatId;
    private IcolleagueProtocol.Chat mChat;


    public DelayMessagesProcessTask(String tempChatId, String chatId){
        this.tempChatId = tempChatId;
        this.chatId = chatId;
    }

    public DelayMessagesProcessTask(IcolleagueProtocol.Chat chat){
        this.mChat = chat;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            // When a Chat was given, its ids replace the fields and its title goes into the room
            // update; otherwise only the two ids are passed.
            if(mChat != null) {
                tempChatId = mChat.getTempId();
                chatId = mChat.getChatId();
                ChatDBUtil.getInstance().updateChatRoom(tempChatId,chatId,mChat.getTitle());
            }else {
                ChatDBUtil.getInstance().updateChatRoom(tempChatId,chatId);
            }
            // The list is queried by the temporary id before updateMessage is called with both
            // ids, so it reflects the rows as they were before that update.
            ArrayList<MessageUiVo> list = MessageDBUtil.getInstance().queryMessagesByChatId(tempChatId);
            MessageDBUtil.getInstance().updateMessage(chatId, tempChatId);
            if(list != null && !list.isEmpty()){
                for(MessageUiVo probe : list){
                    IcolleagueProtocol.Message message ;
                    // Only MimeType.TEXT uses the text builder; every other type is sent as an
                    // attachment with its attach id. Each request keeps the message's own id but
                    // targets the new chatId.
                    if(probe.getMimeType().equals(MimeType.TEXT)){
                        message = ChatSayRequestTool.buildRequestMessage(probe.getContent(), probe.getMessageId(), chatId, null);
                    }else {
                        String attachId = probe.getAttachId();
                        message = ChatSayRequestTool.buildAttachRequestMessage(chatId, probe.getMessageId(), attachId, probe.getContent());
                    }
                    JQIMClient.getService(JQIMMessageService.class).sendMessage(message, QueueType.FIRST);
                }
            }
        }catch (Exception e){
            // Any exception is only printed and ends the loop, so later messages are not queued,
            // yet the task still returns true.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }
}
