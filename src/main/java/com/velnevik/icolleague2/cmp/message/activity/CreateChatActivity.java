/*
 * Starts a chat from a contact choice: when created it opens the contact chooser, and the choice
 * decides what follows. One chosen contact opens ChatActivity directly, reusing the stored chat
 * room with that contact when one has a chat id. Two or more contacts send a discussion creation
 * request, and its reply arrives through receive because the activity is registered with
 * MessageSubject for CreateChat_Response. The screen closes once a chat is opened, once the
 * creation reply is handled, or when the choice is cancelled or empty.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.util.ArrayList;

public class CreateChatActivity extends ChatBaseActivity implements IMessageObserver {
	private TextView headerBarTvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_chat);
		// Registered before the chooser is launched so the creation reply can be received whenever
		// it arrives.
		MessageSubject.getInstance().addObserver(this,
				IcolleagueProtocol.MSG.CreateChat_Response);
		initHeaderBar();
		// 选择讨论
		try {
			Intent intent = new Intent();
			String packgname = getPackageName();
			// The chooser is found by an action name prefixed with this app's package name, and
			// request code 20 ties its result to the case below. If starting it throws, for
			// example because nothing handles the action, the screen closes.
			intent.setAction(packgname + ".action.CONTACT_CHOICE_MEMBER_ACTION");
			intent.putExtra("Mode", 35);
			startActivityForResult(intent, 20);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	private void initHeaderBar() {
		headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
		headerBarTvTitle.setText(R.string.message_title_create_discuss);
		showBackButton();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, such as backing out of the chooser, closes the screen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 20:
				ArrayList<ContactVo> selectedPerson = (ArrayList<ContactVo>) data
						.getSerializableExtra("NAME_LIST");
				if (selectedPerson.size() == 1) {
					ContactVo contactVo = selectedPerson.get(0);
					if (!TextUtils.isEmpty(contactVo.getContactId())
							&& !TextUtils.isEmpty(contactVo.getContactName())) {
						// The stored chat room for this contact decides the extras: with a chat
						// id, ChatActivity opens the existing room; without one, it gets the
						// contact's id and name instead.
						ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomByCreaterId(contactVo.getContactId());
						Intent intent = new Intent(CreateChatActivity.this,
								ChatActivity.class);
						if (!TextUtils.isEmpty(chatRoomVo.getChatId())) {
							intent.putExtra("isChatRoomExist", true);
							intent.putExtra("chatId", chatRoomVo.getChatId());
						} else {
							intent.putExtra("contactId", contactVo.getContactId());
							intent.putExtra("contactName", contactVo.getContactName());
						}
						startActivity(intent);
						finish();
					} else {
					    // A contact with no id or no name only gets a toast, and the screen stays
					    // open.
					    DialogUtil.showToast(CreateChatActivity.this, getString(R.string.base_toast_person_not_exist));
					}
				} else if (selectedPerson.size() > 1) {
					ArrayList<String> personIdList = new ArrayList<String>();
					if (selectedPerson != null) {
						for (ContactVo contactVo : selectedPerson) {
							personIdList.add(contactVo.getContactId());
						}
						// Only the contact ids are sent. The progress dialog stays up until
						// receive or onDestroy cancels it, and without a network the screen closes
						// at once.
						if (NetWorkUtil.isNetworkConnected(CreateChatActivity.this)) {
							DialogUtil.getInstance().showProgressDialog(CreateChatActivity.this);
							MessageServiceUtil.createDiscussChat(personIdList);
						} else {
							Toast.makeText(CreateChatActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
							CreateChatActivity.this.finish();
						}
					}
				} else {
					// An empty selection closes the screen.
					finish();
				}
				break;
			default:
				break;
			}
		} else {
			finish();
		}
	}

	@Override
	public void receive(final IcolleagueProtocol.Message message) {
		// Removed first, so only one reply is handled per request.
		MessageSubject.getInstance().removeObserver(this,
				IcolleagueProtocol.MSG.CreateChat_Response);
		DialogUtil.getInstance().cancelProgressDialog();
		// Only type number 10 is acted on. On success the new chat id from the reply opens
		// ChatActivity as an existing room, on failure any non-empty error text is toasted, and
		// either way the screen closes.
		if (message.getType().getNumber() == 10) {
			IcolleagueProtocol.Response response = message.getResponse();
			if(response.getResultFlag()){
				Intent intent = new Intent(CreateChatActivity.this,
						ChatActivity.class);
				intent.putExtra("chatId", response.getCreateChat().getChat().getChatId());
				intent.putExtra("isChatRoomExist", true);
				startActivity(intent);
			}else{
				String errorMsg = response.getErrorDescription();
				if(!TextUtils.isEmpty(errorMsg)){
					Toast.makeText(CreateChatActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
			CreateChatActivity.this.finish();
		}
	}

	@Override
	public void onDestroy() {
		// Removes the observer again for the case where the screen closes before any reply
		// arrives.
		DialogUtil.getInstance().cancelProgressDialog();
		MessageSubject.getInstance().removeObserver(this,
				IcolleagueProtocol.MSG.CreateChat_Response);
		super.onDestroy();
	}
}
