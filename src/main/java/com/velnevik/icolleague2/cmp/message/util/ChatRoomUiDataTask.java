/*
 * Loads the chat room list from ChatDBUtil into a caller-supplied list and hands it to a Host. The
 * host's cancellation flag is checked before the onPreProvide hook, after it, and before
 * publishing. Without a host the task is never cancelled and nothing is published.
 */
package com.velnevik.icolleague2.cmp.message.util;

import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomUiDataTask
{
    private Host host;

    public final void setHost(Host host) {
        this.host = host;
    }

    public final void run(List<ChatRoomUiVo> chatmessageDataList) {
        if (isCancelled()) {
            return;
        }
        onPreProvide(chatmessageDataList);
        if (isCancelled()) {
            return;
        }
        try {
            List<ChatRoomUiVo> vos = ChatDBUtil.getInstance().queryFragmentChatRoomList();
            if (vos == null) {
                vos = new ArrayList<ChatRoomUiVo>();
            }
            // The query runs before the clear, so an exception from it leaves the caller's list as
            // it was; otherwise the old contents are replaced, even by an empty result.
            chatmessageDataList.clear();
            if (vos.size() > 0) {
                chatmessageDataList.addAll(vos);
            }
            if (!isCancelled()) {
                publish(chatmessageDataList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.getInstance().debugLog("load chatList fail +e==" + e.getMessage());
        }
    }

    private void publish(List<ChatRoomUiVo> chatmessageDataList) {
        // The field is read once, so the null check and the call use the same host even if setHost
        // runs in between.
        Host h = this.host;
        if (h != null) {
            h.onData(this, chatmessageDataList);
        }
    }

    private boolean isCancelled() {
        Host h = this.host;
        return h != null && h.isCancelled(this);
    }

    /**
     * 在从数据库加载会话列表之前调用，子类可覆盖
     */
    protected void onPreProvide(List<ChatRoomUiVo> chatmessageDataList) {
    }

    public interface Host {
        void onData(ChatRoomUiDataTask task, List<ChatRoomUiVo> chatmessageDataList);

        boolean isCancelled(ChatRoomUiDataTask task);
    }
}
