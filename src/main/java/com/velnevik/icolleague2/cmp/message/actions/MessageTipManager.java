/*
 * Shows a banner at the top of the chat screen for an incoming or forwarded message, and opens
 * that message's chat when the banner is tapped. After construction with the Activity, init runs
 * once to find the banner and attach the click handler. showTipMessage then fills the text, stores
 * the message as the view's tag for the click handler to read, and schedules the hide on this
 * Handler, which the default constructor binds to the creating thread's looper.
 */
package com.velnevik.icolleague2.cmp.message.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.emotion.EmotionType;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;

public class MessageTipManager extends Handler {

    private TextView msgTipTv;
    private Context context;

    public MessageTipManager(Context context) {
        this.context = context;
    }

    /**
     * Must run before showTipMessage, which writes to the view found here.
     */
    public void init(){
        initView((Activity)context);
        initListeners();
    }

    private void initView(Activity activity) {
        msgTipTv = (TextView) activity.findViewById(R.id.chat_tv_msgtip);
    }

    private void initListeners() {
        msgTipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUiVo messageUiVo = (MessageUiVo) v.getTag();
                ChatDBUtil.getInstance().updateChatRoom(messageUiVo.getMessageId());
                Intent i = new Intent(MessageTipManager.this.context, ChatActivity.class);
                i.putExtra("chatId", messageUiVo.getChatId());// 将聊天id传入
                i.putExtra("isChatRoomExist", true);
                MessageTipManager.this.context.startActivity(i);
                ((Activity) MessageTipManager.this.context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * 收到新消息或者转发消息的顶部提示
     * @param messageUiVo
     */
    public void showTipMessage(MessageUiVo messageUiVo) {
        // The tag always holds the latest message, so a tap opens the chat of the most recent tip.
        msgTipTv.setTag(messageUiVo);
        StringBuffer buffer = new StringBuffer();
        //为了标题内容的即使更新这里需要在数据获取一次标题
        ChatRoomVo vo = ChatDBUtil.getInstance().queryChatRoomById(messageUiVo.getChatId());

        // Example: in a group titled "Team", an image from "Ann" gives "Team-Ann:[image label]"; a
        // private text "hi" from Ann gives "Ann:hi".
        if(!messageUiVo.getChatType().equals(ChatType.PRIVATE)
                && vo != null && vo.getTitle() != null && vo.getTitle().length()>0){
            buffer.append(vo.getTitle()+"-");
        }
        buffer.append(messageUiVo.getSenderName()+":");

        // Audio, image, file and video messages show a bracketed localized label; any other type,
        // text included, shows its raw content.
        MimeType type = messageUiVo.getMimeType();
        if(type == MimeType.AUDIO){
            buffer.append("["+context.getString(R.string.base_label_audio)+"]");
        }else if(type == MimeType.IMAGE){
            buffer.append("["+context.getString(R.string.base_label_image)+"]");
        }else if(type == MimeType.APPLICATION){
            buffer.append("["+context.getString(R.string.base_label_file)+"]");
        }else if(type == MimeType.VIDEO){
            buffer.append("["+context.getString(R.string.base_label_vedio)+"]");
        }
        else{
            buffer.append(messageUiVo.getContent());
        }

        msgTipTv.setText(EmotionUtil.getInstance().convertStringToSpannable(context,buffer.toString(), EmotionType.MESSAGE_TIP));
        msgTipTv.setVisibility(View.VISIBLE);

        // Removing the pending hide first restarts the 10-second countdown, so a burst of tips
        // keeps the banner up until 10 seconds after the last one.
        removeCallbacks(this.tipRunnable);
        postDelayed(this.tipRunnable, 10000);

        // When the sender name matches the current user id, ignoring case, the tip is treated as
        // the user's own forward, and a toast reports whether it was sent.
        if(CacheUtil.getInstance().getUserId().equalsIgnoreCase(messageUiVo.getSenderName())){
            //转发信息的提示
            if(messageUiVo.getSendStatus() == SendStatus.SEND_SUCCESS){
                Toast.makeText(context, R.string.message_toast_forword_success,Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, R.string.message_toast_forword_fail,Toast.LENGTH_SHORT).show();
            }

        }
    }

    Runnable tipRunnable = new Runnable() {
        public void run() {
            msgTipTv.setVisibility(View.GONE);
        }
    };
}
