/*
 * Keeps a view and the last message passed to refresh, without drawing anything from either.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.view.View;

import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;

public class ChatUnknowHolderView {
	View view;
	MessageUiVo mMessageUiVo;

	public ChatUnknowHolderView(View view) {
		this.view = view;
	}

	public void refresh(MessageUiVo message) {
		mMessageUiVo = message;
	}

}
