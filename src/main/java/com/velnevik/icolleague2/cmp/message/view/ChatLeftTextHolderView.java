package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;

/**
 * Chat bubble for a received text message. The text (emotions, @ mentions, keyword highlight) is rendered by
 * the adapter through ChatAdapterOperate.setTextMsg; a long press opens the text actions.
 */
public class ChatLeftTextHolderView extends ChatLeftBaseHolderView {
    private TextView contentTv;

    public ChatLeftTextHolderView(Context context, View contentView) {
        super(context, contentView);
        contentTv = (TextView) contentView.findViewById(R.id.content_tv);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (mMessageUiVo != null) {
            if (mChatAdapterOperate != null) {
                mChatAdapterOperate.setTextMsg(mMessageUiVo, contentTv, true);
            } else {
                contentTv.setText(mMessageUiVo.getContent());
            }
            contentTv.setMovementMethod(LinkMovementMethod.getInstance());
            contentTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showChildQuickActionBar(v, "text");
                    return true;
                }
            });
        }
    }
}
