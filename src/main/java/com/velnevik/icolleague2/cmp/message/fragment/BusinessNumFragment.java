/*
 * Shows the current user's public-type chat rooms from the local chat database as a
 * pull-to-refresh list. A pull-down fetches the chat list from the server, and the parsed beans go
 * to refreshChatList. refreshChatList writes them into the database on a worker thread,
 * re-queries, sorts with sortByAlpha, and hands the rows to reFreshData. reFreshData refills
 * mDataList on the UI thread and binds a new GroupAdapter. Local broadcasts and
 * setIsCurrentFragment also trigger a reload from the database, but only while the fragment is
 * current. A row tap is forwarded to mFragmentCallback as a ContactVo.
 */
package com.velnevik.icolleague2.cmp.message.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.message.adapter.GroupAdapter;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.ChatDetailBean;
import com.velnevik.icolleague2.message.httpservice.request.GetChatListRequest;
import com.velnevik.icolleague2.message.httpservice.response.ChatListResponse;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Response;

/**
 * Implements the item-click listener itself, so the list and its refresh share the same mDataList
 * that onItemClick reads.
 */
public class BusinessNumFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private PullToRefreshListView mListview;
	private GroupAdapter adapter;
	/**
	 * A single list instance, cleared and refilled by each reFreshData; onItemClick indexes into
	 * it.
	 */
	private List<ChatRoomVo> mDataList;
	/**
	 * Captured once in onCreate and passed to every new GroupAdapter.
	 */
	private Context activity;
	private TextView hint;
	private UpdateChatListReceiver updateChatListReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// The receiver keeps only a weak reference, so being registered does not by itself keep
		// the fragment reachable.
		updateChatListReceiver = new UpdateChatListReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(Constants.getCloseChatReceiverAction(getActivity()));
		intentFilter
				.addAction(Constants.getUpdateChatlistReceiverAction(getActivity()));
		// Registered here and unregistered in onDestroy, so broadcasts can arrive while no view
		// exists; onReceive filters on isCurrentFragment.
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
		// When the fragment is not shown yet, the first load happens later through
		// setIsCurrentFragment(true).
		if (isShow){
			refreshChatList(null);
		}
	}
	

	private void findViews(View view) {
		hint = view.findViewById(R.id.gorp_hint);
		mListview = view.findViewById(R.id.contact_listview);
		mListview.setOnItemClickListener(this);
		mListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						// Only pull-down does anything, because the mode set below is
						// PULL_FROM_START.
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
		// Setting a listener makes the footer clickable, so its taps go to this no-op listener.
		addFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mListview.getRefreshableView().addFooterView(addFooter);
		mListview.setOnItemClickListener(this);
	}

	// 获取会话列表
	private void getChatList() {
		// With no network the request is skipped and only a toast is shown.
		if (NetWorkUtil.isNetworkConnected(getContext())) {
			NetWork.getInstance().sendRequest(new GetChatListRequest(),
					new NetWorkCallback() {
						@Override
						public void success(String data, Response response,
								Object... otherParams) {
							// The callback can arrive after the fragment has left its activity;
							// touching the UI then would fail, so it returns.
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
									// A null parse result skips the refresh; otherwise the server
									// rows are merged into the database and the list is
									// re-queried.
									refreshChatList(chatListResponse.data);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// A parse failure still reloads from the local database, so the
								// list and its refresh indicator are updated.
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
							// runOnUiThread runs at once on the UI thread and posts otherwise, so
							// the toast and onRefreshComplete are correct from either thread.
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
		}
	}

	/**
	 * Null beans mean reload only. Non-null beans are upserted first, so the query below already
	 * sees them. The database work runs on a new thread per call.
	 */
	public void refreshChatList(final List<ChatDetailBean> beans) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				if (beans != null) {
					ChatDBUtil.getInstance().addOrUpdateChatRooms(beans);
				}
				// Filters by the PUBLIC contact type and the cached user id.
				List<ChatRoomVo> rooms = ChatDBUtil.getInstance()
						.queryListByChatTypeLikeManager(ContactType.PUBLIC.getVal(),
								CacheUtil.getInstance().getUserId());
				if (rooms.size() > 0) {
					Collections.sort(rooms, new sortByAlpha());
				}
				reFreshData(rooms);
			}
		}.start();
	}

	/**
	 * Dropped silently when the fragment has no activity. Otherwise the same mDataList is cleared
	 * and refilled with the given rows; null or empty shows the business hint.
	 */
	public void reFreshData(final List<ChatRoomVo> mDataLists) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (mDataList == null) {
							mDataList = new ArrayList<ChatRoomVo>();
						} else {
							mDataList.clear();
						}
						if (mDataLists != null && mDataLists.size() > 0) {
							mDataList.addAll(mDataLists);
							hint.setVisibility(View.GONE);
						} else {
							hint.setText(R.string.message_text_add_business_warn);
							hint.setVisibility(View.VISIBLE);
						}
						// Every successful pass through here ends the pull indicator, whether or
						// not rows were found.
						mListview.onRefreshComplete();
						adapter = new GroupAdapter(activity, mDataList);
						mListview.setAdapter(adapter);
					} catch (Exception e) {
					}
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mDataList != null && mDataList.size() > 0 && mFragmentCallback != null) {
			ContactVo item = new ContactVo();
			// The list view's positions run one ahead of mDataList, so tapped position 1 reads
			// index 0.
			item.contactName = mDataList.get(position - 1).getTitle();
			item.contactCode = mDataList.get(position - 1).getChatId();
			item.contactId = mDataList.get(position - 1).getChatId();
			// Operation code "3" with the chat id used as both contact code and contact id.
			mFragmentCallback.onFragmentOperate("3",item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
		mDataList = null;
		activity = null;
		updateChatListReceiver = null;
	}

	/**
	 * Sorts by order number ascending, then by creator id parsed as an int. Only the sign of the
	 * result matters: order numbers 5 and 2 give 2, so arg0 goes after arg1. An id that fails to
	 * parse sorts after every numeric id, and two such ids are equal.
	 */
	public static class sortByAlpha implements Comparator<ChatRoomVo> {
		@Override
		public int compare(ChatRoomVo arg0, ChatRoomVo arg1) {
			// Stays 0 when order numbers are equal and both ids compare equal, or when an
			// exception is caught below.
			int ret = 0;
			int v0 = arg0.getOrderNumber();
			int v1 = arg1.getOrderNumber();
			int diff = v0 - v1;
			if (diff != 0) {
				ret = diff > 0 ? 2 : -1;
			} else {
				try {
					Integer c0 = parseId(arg0.getCreaterId());
					Integer c1 = parseId(arg1.getCreaterId());
					if (c0 == null || c1 == null) {
						// Example: c0 null and c1 = 12 gives 1, so arg0 sorts after arg1; c0 = 12
						// and c1 null gives -2.
						ret = c0 == null ? (c1 == null ? 0 : 1) : -2;
					} else {
						diff = c0.compareTo(c1);
						if (diff != 0) {
							// Example: ids 7 and 12 give a negative compareTo, so -2, and arg0
							// sorts first.
							ret = diff > 0 ? 1 : -2;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return ret;
		}

		private static Integer parseId(String id) {
			try {
				// Integer.valueOf throws NumberFormatException for null as well as for non-numeric
				// text, so both map to null: "12" gives 12, "abc" gives null.
				return Integer.valueOf(id);
			} catch (NumberFormatException e) {
				return null;
			}
		}
	}

	public static class UpdateChatListReceiver extends BroadcastReceiver{

		private final WeakReference<BusinessNumFragment> mBusinessNumFragment;
		public UpdateChatListReceiver(BusinessNumFragment businessNumFragment) {
			mBusinessNumFragment = new WeakReference<BusinessNumFragment>(businessNumFragment);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// Either action triggers a reload. A cleared weak reference makes get() return
				// null; the resulting exception is caught below and the broadcast is ignored.
				if ((TextUtils.equals(
						Constants.getUpdateChatlistReceiverAction(context),
						action) || TextUtils.equals(Constants.getCloseChatReceiverAction(context),action)) && mBusinessNumFragment.get().isCurrentFragment) {
					mBusinessNumFragment.get().refreshChatList(null);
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
