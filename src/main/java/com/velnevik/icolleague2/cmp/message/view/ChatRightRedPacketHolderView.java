/*
 * Shows a red packet message with the base holder's refresh alone, adding no views or listeners.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;

public class ChatRightRedPacketHolderView extends ChatRightBaseHolderView{
	
	public ChatRightRedPacketHolderView(Context mContext, View v) {
		super(mContext, v);
	}

	@Override
	public void refresh() {
		super.refresh();

	}
}
