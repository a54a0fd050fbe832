/*
 * Shows an incoming voice message with its duration and an unread dot. Tapping plays it and, if it
 * is not yet READ, marks it read locally, reports it to the server when online, and broadcasts a
 * status change. That keeps unread counts elsewhere in sync. Long press opens the "audio"
 * quick-action bar.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.bean.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.util.ArrayList;
import java.util.List;

// 语音
public class ChatLeftVoiceHolderView extends ChatLeftBaseHolderView {

    private AudioImageView audioImageView;
    private TextView time;
    /**
     * Red unread marker next to the voice bubble.
     */
    private ImageView mVoiceStatueIv;//未读语音

    public ChatLeftVoiceHolderView(Context context, View convertView) {
        super(context, convertView);
        audioImageView = (AudioImageView) convertView.findViewById(R.id.voice);
        time = (TextView) convertView.findViewById(R.id.tv_time);
        mVoiceStatueIv = (ImageView) convertView.findViewById(R.id.voice_status_iv);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (mMessageUiVo != null) {
            // Shows the voice length and lets the base class size the bubble from it.
            setTimeView(mMessageUiVo.getVoiceTime(), time, contentLayout);
            // The dot shows only when the audio is unplayed and the status is not READ. If either
            // says read, it is hidden. INVISIBLE keeps its space, so the bubble layout does not
            // shift.
            if (!mMessageUiVo.isAudioRead() && mMessageUiVo.getMessageStatus() != MessageStatus.READ.getValue()) {
                mVoiceStatueIv.setVisibility(View.VISIBLE);
            } else {
                mVoiceStatueIv.setVisibility(View.INVISIBLE);
            }

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback starts before the read update, so the message plays even if marking
                    // it read fails.
                    audioImageView.startPlayVoice(mMessageUiVo, false);
                    //已读状态未同步的，在点击语音是，补上已读状态
                    if (mMessageUiVo.getMessageStatus() != MessageStatus.READ.getValue()) {
                        List<String> mStringList = new ArrayList<>();
                        mStringList.add(mMessageUiVo.getMessageId());
                        // The local database is updated before, and regardless of, the network
                        // call, so the read mark survives offline.
                        MessageDBUtil.getInstance().updateMessageAudioRead(mMessageUiVo.getMessageId());
                        if (NetWorkUtil.isNetworkConnected(mContext)){
                            // The server call takes a list, here always holding just this message
                            // id. With no network it is skipped.
                            MessageServiceUtil.setMessageRead(mStringList);
                        }

                        Intent intent = new Intent();
                        // A local broadcast with "msgIds", "status" 5 and "type" "status" lets
                        // listeners in this process refresh unread counts without a database
                        // query.
                        intent.setAction(Constants.getMessageUnReadNumAction(ICContext.getInstance().getAndroidContext()));
                        intent.putExtra("msgIds", mMessageUiVo.getMessageId());
                        intent.putExtra("status", 5);
                        intent.putExtra("type", "status");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                }
            });
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    showChildQuickActionBar(arg0, "audio");
                    return true;
                }
            });
        }
    }



}
