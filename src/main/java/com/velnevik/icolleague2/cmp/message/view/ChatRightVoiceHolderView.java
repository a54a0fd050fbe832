/*
 * Binds a voice message: shows its duration through the inherited setTimeView, has audioImageView
 * observe upload progress while the message is still sending, plays on tap, and opens the "audio"
 * quick action bar on long press.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.message.R;

public class ChatRightVoiceHolderView extends ChatRightBaseHolderView {

    private AudioImageView audioImageView;
    private TextView time;

    public ChatRightVoiceHolderView(Context context, View view) {
        super(context, view);
        audioImageView = (AudioImageView) view.findViewById(R.id.voice);
        time = (TextView) view.findViewById(R.id.tv_time);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (null == mMessageUiVo) {
            return;
        }
        setTimeView(mMessageUiVo.getVoiceTime(), time, contentLayout);
        // Registration is keyed by attachment id and message id and happens only in the SENDING
        // state; for any other status, audioImageView is not registered here.
        if (mMessageUiVo.getSendStatus().equals(SendStatus.SENDING)) {
            ResourceMessageSubject.getInstance().addObserver(audioImageView, mMessageUiVo.getAttachId(), mMessageUiVo.getMessageId());
        }
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback goes through the same audioImageView that observes sending, for the
                // message bound at tap time.
                audioImageView.startPlayVoice(mMessageUiVo, true);
            }
        });
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showChildQuickActionBar(v, "audio");
                return true;
            }
        });
    }
}
