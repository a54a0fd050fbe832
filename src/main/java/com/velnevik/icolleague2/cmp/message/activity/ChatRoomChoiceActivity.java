/*
 * Lets the user pick a chat room from tabbed fragment pages built from an XML menu, or reach one
 * through the contact picker or contact search activities. Every pick ends in choiceChatRoom,
 * which acts only in mode 39 with a controller present: it opens ChatActivity and either joins a
 * recent meeting or creates one. When no private room exists yet, a local placeholder room keyed
 * by a random UUID is stored and a create request is sent; the answer arrives through receive, via
 * the observer registered in onCreate and removed in onDestroy, and is forwarded to
 * choiceChatRoom.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.FragmentCallback;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICUpdateUtil;
import com.velnevik.icolleague2.cmp.message.adapter.ChatRoomPagerAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.view.CustomViewPager;
import com.velnevik.icolleague2.view.PagerSlidingTabStrip2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择聊天室
 *
 */

public class ChatRoomChoiceActivity extends ChatBaseActivity implements
		IMessageObserver {

	private PagerSlidingTabStrip2 tabLayout;
	private CustomViewPager viewPager;
	private TextView mRightTv;
	/**
	 * Tab definitions; replaced in findViews by the parsed chat-room menu, and when that is null
	 * or empty no tabs, buttons or search handler are set up.
	 */
	private List<MenuItemNav> mainMenus = new ArrayList();
	private EditText searchEt;
	private ChatRoomPagerAdapter chatRoomPagerAdapter;
	/**
	 * Launch mode from the "Mode" extra; 39 is passed to the pager adapter and is the only value
	 * for which choiceChatRoom does anything.
	 */
	private int mode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_room_choice);
		// Registers for create-chat responses handled in receive; onDestroy removes the same
		// registration.
		MessageSubject.getInstance().addObserver(this,
				IcolleagueProtocol.MSG.CreateChat_Response);
		// 初始化UI
		findViews();
		// 显示返回键
		showBackButton();
		// 设置标题
		setTitle(getString(R.string.message_title_choice));
	}


	private void findViews() {
		mRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
		searchEt = (EditText) findViewById(R.id.search_et);
		mainMenus = new ParseXmlFile().getChatRoomMenus(this);

		if (mainMenus != null && mainMenus.size() != 0) {
			mode = getIntent().getIntExtra("Mode", 0);

			FragmentManager fragManager = getSupportFragmentManager();
			chatRoomPagerAdapter = new ChatRoomPagerAdapter(fragManager,
					mainMenus, fragmentCallback,  mode == 39);
			viewPager = (CustomViewPager) findViewById(R.id.viewpager);
			viewPager.setScanScroll(true);
			viewPager.setAdapter(chatRoomPagerAdapter);
			// A limit equal to the page count keeps every page's fragment alive, so the fragment
			// map used by setFragmentState and setFragmentChangeFinish covers all tabs.
			viewPager.setOffscreenPageLimit(chatRoomPagerAdapter.getCount());

			tabLayout = (PagerSlidingTabStrip2) findViewById(R.id.sliding_tabs);
			tabLayout.setItemResId(R.layout.chat_pager_sliding_tab_item);
			tabLayout.setmItems(chatRoomPagerAdapter.mItems);
			tabLayout.setShouldExpand(false);
			tabLayout.setViewPager(viewPager);
			tabLayout
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {
							// onPageScrolled fires repeatedly during a swipe, so each event
							// schedules another delayed refresh of all fragments.
							setFragmentChangeFinish();
						}

						@Override
						public void onPageSelected(int position) {
							setFragmentState(position);
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
			// Color.parseColor throws on a malformed color string; catching it leaves the strip's
			// default colors. Only the first item's colors are used.
			try {
				if(chatRoomPagerAdapter.mItems != null && chatRoomPagerAdapter.mItems.size() > 0){
					tabLayout.setUnderlineColor(Color
							.parseColor(chatRoomPagerAdapter.mItems.get(0).textNorColor));
					tabLayout.setIndicatorColor(Color
							.parseColor(chatRoomPagerAdapter.mItems.get(0).textSelColor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			tabLayout.setCurrentItem(chatRoomPagerAdapter.getDefaultIndex());
			mRightTv.setText(R.string.message_label_create);
			mRightTv.setVisibility(View.VISIBLE);
			mRightTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The action is built from the package name; if no activity answers it,
					// startActivityForResult throws and the catch logs it.
					try {
						Intent intent = new Intent();
						intent.setAction(getPackageName()
								+ ".action.CONTACT_CHOICE_MEMBER_ACTION");
						intent.putExtra("Mode", 35);
						startActivityForResult(intent, 20);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// The search field acts as a button: gaining focus opens the search activity with
			// request 38, and clearing focus lets the next tap fire again.
			searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						try {
							Intent intent = new Intent();
							intent.setAction(getPackageName()
									+ ".action.CONTACT_SEARCH_MEMBER_ACTION");
							intent.putExtra("Mode", 38);
							startActivityForResult(intent, 38);
						} catch (Exception e) {
							e.printStackTrace();
						}
						searchEt.clearFocus();
					}
				}
			});
			searchEt.clearFocus();

			// setCurrentItem alone may not report a selection, for example when the default index
			// is already current, so the initial state is applied directly.
			setFragmentState(chatRoomPagerAdapter.getDefaultIndex());

		}
	}

	/**
	 * 滑动到几个界面上，那个fragment就变成选中状太
	 * 
	 * @param position
	 */
	private void setFragmentState(final int position) {
		// The adapter is told at once; the per-fragment flags are set 300 ms later on the main
		// thread. Fragments are keyed by the page index as a string, so position 2 looks up "2"; a
		// missing entry raises an exception that the catch logs.
		chatRoomPagerAdapter.setSelected(position);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, BaseFragment> datas = chatRoomPagerAdapter
							.getFragments();
					BaseFragment mBaseFragment = datas.get(position + "");
					mBaseFragment.setIsCurrentFragment(true);

					for (String key : datas.keySet()) {
						if (!TextUtils.equals(key, position + "")) {
							BaseFragment mFragment = datas.get(key);
							mFragment.setIsCurrentFragment(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 300);
	}

	/**
	 * After 100 ms, asks every fragment in the adapter's map to refresh its data.
	 */
	private void setFragmentChangeFinish() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, BaseFragment> datas = chatRoomPagerAdapter
							.getFragments();
					for (String key : datas.keySet()) {
						BaseFragment mFragment = datas.get(key);
						mFragment.changeRefreshData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 100);
	}
	
	/**
	 * Only ChatRoomVo payloads are acted on; the action string is not read.
	 */
	private FragmentCallback fragmentCallback = new FragmentCallback() {

		@Override
		public void onFragmentOperate(String action, Object obj) {
			if (obj instanceof ChatRoomVo) {
				ChatRoomVo mChatRoomVo = (ChatRoomVo) obj;
				choiceChatRoom(mChatRoomVo.getChatId(), mChatRoomVo.getTitle(), mChatRoomVo.getChatType().getVlaue());
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void choiceChatRoom(String chatId, String chatroomTitle, int chatType) {
		// Does nothing unless mode is 39 and the controller exists; below JELLY_BEAN or offline it
		// only shows a toast.
		if (mode == 39 && ICContext.getInstance().getICXiaoYuController() != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				try {
					if (NetWorkUtil.isNetworkConnected(this)) {
						// Looks in the chat for an expand-text message matching the keyword, used
						// to decide whether to rejoin a meeting.
						MessageUiVo mMessageUiVo = MessageDBUtil.getInstance().queryExpandMessageUiVoByChatIdAndKeyword(
								chatId, MimeEntityType.EXPANDTEXT.getValue(), "xiaoyu");
						Intent data = new Intent(this, ChatActivity.class);
						data.putExtra("isChatRoomExist", true);
						data.putExtra("chatId", chatId);
						startActivity(data);
						// Rejoins with the stored content when such a message exists, has content
						// and was sent less than 60480000 ms ago; a message sent 1,000,000 ms ago
						// qualifies, and otherwise a new meeting is created.
						if (mMessageUiVo != null && !TextUtils.isEmpty(mMessageUiVo.getContent()) && (System.currentTimeMillis() - mMessageUiVo.getSendTime()) < 60480000L) {
							ICContext.getInstance().getICXiaoYuController().onCallMeetingByNoLogin(this, mMessageUiVo.getContent(), false);
						} else {
							// Private chats get the user's own name appended after a comma, so
							// title "X" becomes "X,<own name>"; the Chinese name is preferred, and
							// when it is empty the user name is used and a user-info refresh is
							// started.
							if (chatType == ChatType.PRIVATE.getVlaue()) {
								if (TextUtils.isEmpty(CacheUtil.getInstance().getChineseName())) {
									chatroomTitle += "," + CacheUtil.getInstance().getUserName();
									ICUpdateUtil.getUserInfo(null);
								} else {
									chatroomTitle += "," + CacheUtil.getInstance().getChineseName();
								}
							}
							ICContext.getInstance().getICXiaoYuController().onCreateMeeting(this, chatId, chatroomTitle, false, true);
						}
						// The screen closes after ChatActivity starts, whichever meeting branch
						// ran.
						finish();
					} else {
						Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this, R.string.message_toast_sys_version_lowwer, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; cancelled pickers change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// One contact leads to a private chat, reusing a stored room whose creator id matches;
			// more than one contact leads to a discussion chat, which needs network; an empty list
			// does nothing.
			case 20:// 创建聊天室
				ArrayList<ContactVo> lists = (ArrayList<ContactVo>) data
						.getSerializableExtra("NAME_LIST");
				if (lists.size() == 1) {
					ContactVo contact = lists.get(0);
					if (TextUtils.isEmpty(contact.getContactId())) {
						DialogUtil.showToast(this,getString(R.string.base_toast_person_not_exist));
						return;
					}
					ChatRoomVo mChatRoomVo = ChatDBUtil.getInstance()
							.queryChatRoomByCreaterId(contact.getContactId());
					if (mChatRoomVo != null && !TextUtils.isEmpty(mChatRoomVo.getChatId())) {
						choiceChatRoom(mChatRoomVo.getChatId(), mChatRoomVo.getTitle(), mChatRoomVo.getChatType().getVlaue());
					} else {
						// The dialog stays up until receive gets the create response or the
						// activity is destroyed.
						DialogUtil.getInstance().showProgressDialog(this);
						//uuid作为聊天室id
						String requestId = UUIDBuilder.getInstance().getRandomUUID();
						// The placeholder is stored under the same UUID used as the request id
						// before the request goes out.
						createLocalTempChatRoom(requestId, contact.getContactId(), contact.getContactName());
						MessageServiceUtil.createPrivateChat(requestId, contact.getContactId());
					}
				} else if (lists.size() > 1) {
					ArrayList<String> memeberIds = new ArrayList<String>();
					if (lists != null) {
						for (ContactVo mContactVo : lists) {
							memeberIds.add(mContactVo.getContactId());
						}
						if (NetWorkUtil.isNetworkConnected(this)) {
							DialogUtil.getInstance().showProgressDialog(this);
							MessageServiceUtil.createDiscussChat(memeberIds);
						} else {
							Toast.makeText(this,
									R.string.base_toast_check_network,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			// CHATTYPE 1 treats CHATID as a contact id and follows the private path; 3 or 4 look
			// the room up by chat id; any other value, including a missing extra read as 0, is
			// ignored.
			case 38:
				String chatIdTemp = data
						.getStringExtra("CHATID");
				int chatTypeTemp = data.getIntExtra(
						"CHATTYPE", 0);
				if (chatTypeTemp == 1) {
					ChatRoomVo mChatRoomVo = ChatDBUtil.getInstance()
							.queryChatRoomByCreaterId(chatIdTemp);
					if (mChatRoomVo != null && mChatRoomVo.getChatId() != null) {
						choiceChatRoom(mChatRoomVo.getChatId(), mChatRoomVo.getTitle(), mChatRoomVo.getChatType().getVlaue());
					} else {
						String requestId = UUIDBuilder.getInstance().getRandomUUID();
						// The search result gives no contact name, so the placeholder title is
						// empty.
						createLocalTempChatRoom(requestId, chatIdTemp, "");
						MessageServiceUtil.createPrivateChat(requestId, chatIdTemp);
					}
				} else if (chatTypeTemp == 3
						|| chatTypeTemp == 4) {
					ChatRoomVo mChatRoomVo = ChatDBUtil.getInstance()
							.queryChatRoomById(chatIdTemp);
					if (mChatRoomVo != null) {
						choiceChatRoom(mChatRoomVo.getChatId(), mChatRoomVo.getTitle(), mChatRoomVo.getChatType().getVlaue());
					}
				}
				break;
			}
		}
	}

	/**
	 * Builds a visible, enabled PRIVATE room with zero notices, not pinned, last action now.
	 * Storing the contact as creator id lets later picks of the same contact find this room
	 * through queryChatRoomByCreaterId.
	 */
	private void createLocalTempChatRoom(String requestId, String target, String title) {
		ChatRoomVo mChatRoomVo = new ChatRoomVo();
		mChatRoomVo.setChatId(requestId);
		mChatRoomVo.setChatType(ChatType.PRIVATE);
		mChatRoomVo.setCreaterId(target);
		mChatRoomVo.setEnabled(true);
		mChatRoomVo.setLastAction(System.currentTimeMillis());
		mChatRoomVo.setNoticeCount(0);
		mChatRoomVo.setTitle(title);
		mChatRoomVo.setTop(0);
		mChatRoomVo.setVisible(true);
		ChatDBUtil.getInstance().addChatRoom(
				ChatFactory.getInstance().setChatRoomEntity(mChatRoomVo));
	}

	@Override
	public void receive(final IcolleagueProtocol.Message message) {
		try {
			// Posted to the UI thread because it touches dialogs and starts activities.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Only messages whose type number is 10 are handled; any of them closes the
					// progress dialog, and only a successful one opens the returned chat.
					if (message.getType().getNumber() == 10) {
						IcolleagueProtocol.Response mResopnse = message.getResponse();
						DialogUtil.getInstance().cancelProgressDialog();
						if (mResopnse.getResultFlag()) {
							choiceChatRoom(mResopnse.getCreateChat().getChat().getChatId(), mResopnse.getCreateChat().getChat().getTitle(), 
									mResopnse.getCreateChat().getChat().getChatType().getNumber());
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// The dialog is closed and the observer removed before super.onDestroy, so no create
		// response is delivered to this destroyed screen.
		DialogUtil.getInstance().cancelProgressDialog();
		MessageSubject.getInstance().removeObserver(this,
				IcolleagueProtocol.MSG.CreateChat_Response);
		super.onDestroy();
		searchEt = null;
	}
}
