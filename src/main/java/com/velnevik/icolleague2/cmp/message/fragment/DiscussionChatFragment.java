/*
 * Lists discussion-type chat rooms from the local chat database, grouped under first-letter
 * headings with a side index and a floating letter bar. refreshChatList runs on a worker thread.
 * It optionally stores server beans, queries the discussion rooms into mAllDataList, and gives
 * each room a sortKey from its title's spelling. initSortData then sorts the rooms, marks the
 * first row of each letter, and rebuilds indexItemList. reFreshData copies the result into
 * mDataList on the UI thread for the adapter and index view. Reloads come from view creation when
 * shown, onResume and setIsCurrentFragment while current, pull-down, and broadcasts delayed by 300
 * ms.
 */
package com.velnevik.icolleague2.cmp.message.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.bean.IndexItem;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.message.adapter.GroupAdapter;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.ChatDetailBean;
import com.velnevik.icolleague2.message.httpservice.request.GetChatListRequest;
import com.velnevik.icolleague2.message.httpservice.response.ChatListResponse;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.PinyinUtil;
import com.velnevik.icolleague2.utils.cmp.SortByChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.IndexListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

public class DiscussionChatFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private PullToRefreshListView mListview;
	private GroupAdapter adapter;
	private TextView indexTv;
	/**
	 * Replaced wholesale by the database query on each refresh, from the worker thread.
	 */
	public List<ChatRoomVo> mAllDataList = new ArrayList<ChatRoomVo>();
	/**
	 * The one instance the adapter holds; reFreshData clears and refills it rather than replacing
	 * it.
	 */
	public List<ChatRoomVo> mDataList = new ArrayList<ChatRoomVo>();
	private TextView hint;
	/**
	 * Rebuilt by initSortData on the worker thread and read by reFreshData on the UI thread.
	 */
	private List<IndexItem> indexItemList;
	private UpdateChatListReceiver updateChatListReceiver;
	private IndexListView indexListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateChatListReceiver = new UpdateChatListReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(Constants.getCloseChatReceiverAction(getActivity()));
		intentFilter
				.addAction(Constants.getUpdateChatlistReceiverAction(getActivity()));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateChatListReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_group, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews(view);
		initListener();
		if (isShow){
			refreshChatList(null);
		}
	}

	private void findViews(View view) {
		hint = view.findViewById(R.id.gorp_hint);
		hint.setText(R.string.message_text_add_discuss_warn);
		mListview = view.findViewById(R.id.contact_listview);
		indexTv = view.findViewById(R.id.contact_index);
		indexListView = (IndexListView)view.findViewById(R.id.index_listview);
		// Lets the side index scroll the inner ListView, not the pull-to-refresh wrapper.
		indexListView.setSourceListView(mListview.getRefreshableView());
		mListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						getChatList();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
					}
				});
		mListview.getRefreshableView().setSelector(
				new ColorDrawable(Color.TRANSPARENT));
		mListview.getRefreshableView().setDividerHeight(0);
		mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		View addFooter = LayoutInflater.from(getActivity()).inflate(
				R.layout.base_choice_footer_layout, null);
		addFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mListview.getRefreshableView().addFooterView(addFooter);
		mListview.setOnItemClickListener(this);
		// The adapter is created once and bound to mDataList; later refreshes update it in place.
		adapter = new GroupAdapter(activity, mDataList);
		mListview.setAdapter(adapter);
	}

	private void initListener() {
		mListview.setOnItemClickListener(this);
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
			}
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
								 int i1, int i2) {
				// Position 0 is the leading row before the data, so the letter bar is hidden only
				// there.
				if(absListView.getFirstVisiblePosition() == 0)
				{
					indexTv.setVisibility(View.GONE);
				}
				else
				{
					indexTv.setVisibility(View.VISIBLE);
				}
				// Shifts past the leading row: firstVisibleItem 3 reads data index 2, and 0 clamps
				// to 0.
				int dataIndex = Math.max(0, firstVisibleItem - 1);
				// Positions past the data, such as the footer, leave the bar's text unchanged.
				if(mDataList != null && dataIndex < mDataList.size())
				{
					indexTv.setText(mDataList.get(dataIndex).sortKey);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning to the screen reloads only if this tab is the current one.
		if(isCurrentFragment) {
			refreshChatList(null);
		}
	}

	// 获取会话列表
	private void getChatList() {
		if (NetWorkUtil.isNetworkConnected(getContext())) {
			NetWork.getInstance().sendRequest(new GetChatListRequest(),
					new NetWorkCallback() {
						@Override
						public void success(String data, Response response,
								Object... otherParams) {
							if (getActivity() == null
									|| getActivity().isFinishing()) {
								return;
							}
							ChatListResponse chatListResponse = null;
							try {
								Gson gson = new Gson();
								chatListResponse = gson.fromJson(data,
										ChatListResponse.class);
								if (chatListResponse != null) {
									refreshChatList(chatListResponse.data);
								}
							} catch (Exception e) {
								e.printStackTrace();
								refreshChatList(null);
							}
						}

						@Override
						public void fail(int errorCode, String errorMsg,
								Object... otherParmars) {
							if (getActivity() == null
									|| getActivity().isFinishing()) {
								return;
							}
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											getActivity(),
											R.string.base_toast_request_fail,
											Toast.LENGTH_SHORT).show();
									mListview.onRefreshComplete();
								}
							});
						}
					});
		} else {
			Toast.makeText(getContext(), R.string.base_toast_check_network,
					Toast.LENGTH_SHORT).show();
			// No request is sent, so no callback will end the pull indicator; it is ended here.
			mListview.onRefreshComplete();
		}
	}

	public void refreshChatList(final List<ChatDetailBean> beans) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					if (beans != null) {
						ChatDBUtil.getInstance().addOrUpdateChatRooms(beans);
					}
					// Not filtered by user, unlike a per-user query; every discussion room in the
					// database is listed.
					mAllDataList = ChatDBUtil.getInstance().queryListByChatType(ChatEntityType.DISCUSS.getValue());

					PinyinUtil.spellNoneTone("English");
					for (int i = 0; i < mAllDataList.size(); i++) {
						if (!TextUtils.isEmpty(mAllDataList.get(i).getTitle())) {
							char curChar = mAllDataList.get(i).getTitle()
									.charAt(0);
							// A title starting with a digit gets "Z#" without spelling conversion;
							// initSortData later shows it under "#".
							if (curChar >= '0' && curChar <= '9') {
								mAllDataList.get(i).sortKey = "Z#";
								continue;
							}
							String sortString = PinyinUtil
									.spellNoneTone(mAllDataList.get(i)
											.getTitle());
							if (!TextUtils.isEmpty(sortString)) {
								// The first letter of the spelling, upper-cased: a spelling
								// starting "beijing" gives "B".
								String firstChar = String
										.valueOf(sortString).toUpperCase()
										.substring(0, 1);
								mAllDataList.get(i).sortKey = firstChar;

							} else {
								mAllDataList.get(i).sortKey = "Z#";
							}
						} else {
							mAllDataList.get(i).sortKey = "Z#";
						}
					}
					// An empty filter keeps every room. Any exception in this thread abandons the
					// refresh without touching the UI.
					reFreshData(initSortData(mAllDataList, ""));
				} catch (Exception e) {
				}
			}
		}.start();
	}

	public void reFreshData(final List<ChatRoomVo> mDataLists) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Clearing the adapter's own list keeps it and the rows passed to
						// setChatRoomList the same instance.
						mDataList.clear();
						if (mDataLists != null && mDataLists.size() > 0) {
							hint.setVisibility(View.GONE);
							mDataList.addAll(mDataLists);
						} else {
							hint.setText(R.string.message_text_add_discuss_warn);
							hint.setVisibility(View.VISIBLE);
						}
						// Uses the indexItemList built by the initSortData call that produced
						// mDataLists.
						indexListView.setIndexItemList(indexItemList);
						mListview.onRefreshComplete();
						adapter.setChatRoomList(mDataList);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * An empty filterNote copies every row; otherwise only titles containing filterNote as a
	 * case-sensitive substring are kept. Any exception returns whatever temp held at that point.
	 */
	private List<ChatRoomVo> initSortData(List<ChatRoomVo> list,
			String filterNote) {
		List<ChatRoomVo> temp = new ArrayList<ChatRoomVo>();
		try {
			if (TextUtils.isEmpty(filterNote)) {
				temp.addAll(list);
			} else {
				for (int i = 0; i < list.size(); i++) {
					if (!TextUtils.isEmpty(list.get(i).getTitle())) {
						if (list.get(i).getTitle().contains(filterNote)) {
							temp.add(list.get(i));
						}
					}
				}
			}
			if (temp.size() > 0) {
				Collections.sort(temp, new SortByChatRoomVo());
			}
			// Built after sorting, so each IndexItem's position matches the row order shown.
			indexItemList = new ArrayList<IndexItem>();
			String lastFirstName = "";
			for (int i = 0; i < temp.size(); i++) {
				// 设置首字母的显示
				if (TextUtils.isEmpty(temp.get(i).sortKey)
						|| TextUtils.equals(temp.get(i).sortKey, "Z#")) {
					// Empty or "Z#" keys are shown as "#".
					temp.get(i).sortKey = "#";
				}
				String firstName = temp.get(i).sortKey.toUpperCase(Locale
						.getDefault());
				// Example: sorted keys A, A, B, # mark rows 0, 2 and 3, and add index items (0,
				// "A"), (2, "B"), (3, "#").
				if (!firstName.equalsIgnoreCase(lastFirstName)) {
					lastFirstName = firstName;
					temp.get(i).showIndex = true;
					indexItemList.add(new IndexItem(i, firstName));
				}
			}
		} catch (Exception e) {
		}
		return temp;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mFragmentCallback != null) {
			ContactVo item = new ContactVo();
			// Position 1 maps to mDataList index 0 because of the leading row.
			item.contactName = mDataList.get(position - 1).getTitle();
			item.contactCode = mDataList.get(position - 1).getChatId();
			item.contactId = mDataList.get(position - 1).getChatId();
			mFragmentCallback.onFragmentOperate("3",
					item);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering needs a context, so it is skipped when the fragment is already detached.
		if (getActivity() != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateChatListReceiver);
			updateChatListReceiver = null;
		}
		mListview = null;
		adapter = null;
		indexTv = null;
		mDataList = null;
		activity = null;
		hint = null;
		updateChatListReceiver = null;
		indexListView = null;
		indexItemList = null;
	}

	@Override
	public void changeRefreshData(){
		// Does nothing once onDestroy has cleared the index view.
		if (indexListView != null){
			indexListView.setTextDialogDismiss();
		}
	}

	public static class UpdateChatListReceiver extends BroadcastReceiver{

		private final WeakReference<DiscussionChatFragment> mDiscussionFragment;
		public UpdateChatListReceiver(DiscussionChatFragment discussionChatFragment) {
			mDiscussionFragment = new WeakReference<DiscussionChatFragment>(discussionChatFragment);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if ((TextUtils.equals(
						Constants.getUpdateChatlistReceiverAction(context),
						action) || TextUtils.equals(Constants.getCloseChatReceiverAction(context),action)) && mDiscussionFragment.get().isCurrentFragment) {
					// The Handler is created on the thread running onReceive. The weak reference
					// is read again when the 300 ms delay ends, so a fragment collected in between
					// is skipped through the catch.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								mDiscussionFragment.get().refreshChatList(null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 300);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setIsCurrentFragment(boolean isCurrentFragment){
		// Losing focus only records the flag; gaining it reloads from the database.
		this.isCurrentFragment = isCurrentFragment;
		if (isCurrentFragment){
			refreshChatList(null);
		}
	}
}
