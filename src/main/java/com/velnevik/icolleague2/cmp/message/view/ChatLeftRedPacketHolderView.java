/*
 * Holds a received message and shows only what the base holder's refresh shows, binding no views
 * or listeners of its own.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;

public class ChatLeftRedPacketHolderView extends ChatLeftBaseHolderView {
    public ChatLeftRedPacketHolderView(Context context, View contentView) {
        super(context, contentView);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (mMessageUiVo != null) {
        }
    }
}
