/*
 * Searches group chats on the server by keyword, one page at a time, using pageNum, pageSize,
 * searchEt and the pull-to-refresh list inherited from BaseSearchHintActivity. onSearch restarts
 * at page 1, and onSearchMore asks for the next page; both go through getColleagueData. The
 * network callback parses the body and posts a Message to MyHandler: what 1 with the response when
 * the code is "1000", otherwise what 0. On the main thread, the handler closes the progress dialog
 * and the refresh indicator, then replaces or extends the result list. It also advances pageNum
 * and decides whether pulling up for more is allowed.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velnevik.icolleague2.base.BaseSearchHintActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.adapter.SearchColleagueAdapter;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.ChatDetailBean;
import com.velnevik.icolleague2.message.httpservice.request.GetChatSearchRequest;
import com.velnevik.icolleague2.message.httpservice.response.ChatSearchResponse;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class SearchColleagueListActivity extends BaseSearchHintActivity {
	private SearchColleagueAdapter adapter;
	/**
	 * This list is shared with the adapter and changed in place by the handler (clear, then
	 * addAll), so the adapter sees every change without being handed a new list.
	 */
	private List<ChatDetailBean> mChatForSearchs = new ArrayList<ChatDetailBean>();
	private MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myHandler = new MyHandler(this);
		initData();
	}

	private void initData() {
		mTopHintIv.setImageResource(R.drawable.chat_group_search_hint_icon);
		mCenterHintIv.setImageResource(R.drawable.chat_group_search_hint_icon);
		mCenterHintTv.setText(R.string.message_hint_search_group);

		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchColleagueListActivity.this, AddGroupChatInfoActivity.class);
				// The list position is offset by one to index mChatForSearchs, so tapping position
				// 1 opens the first result's chat.
				intent.putExtra("chatId", mChatForSearchs.get(position - 1).chatId);
				startActivity(intent);
			}
		});

		adapter = new SearchColleagueAdapter(this, mChatForSearchs);
		mPullToRefreshListView.setAdapter(adapter);
	}

	@Override
	protected void onSearch() {
		// Resetting to page 1 makes the handler clear the old results before adding the new ones.
		pageNum = 1;
		if (TextUtils.isEmpty(searchEt.getText().toString().trim())) {
			Toast.makeText(this, R.string.base_hint_search_et_keyword, Toast.LENGTH_SHORT).show();
			// A blank or whitespace-only keyword sends no request, so the pull indicator has to be
			// finished here or it would keep spinning.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mPullToRefreshListView.onRefreshComplete();
				}
			});
		} else {
			getColleagueData();
		}
	}

	@Override
	protected void onSearchMore() {
		getColleagueData();
	}

	private void getColleagueData() {
		// With no connection, only a toast is shown and no request is made.
		if (NetWorkUtil.isNetworkConnected(this)) {
			DialogUtil.getInstance().showProgressDialog(SearchColleagueListActivity.this);

			// The trimmed keyword and the current pageNum decide which page is fetched.
			GetChatSearchRequest requestBean = new GetChatSearchRequest(pageNum, pageSize, searchEt.getText().toString().trim());
			NetWork.getInstance().sendRequest(requestBean, new NetWorkCallback() {
				@Override
				public void success(String resultBody, Response originalResponse,Object... args) {
					Message msg = new Message();
					// what starts at 0, so a parse exception, or a code other than "1000", is
					// handled as a failure.
					msg.what = 0;
					try {
						ChatSearchResponse bean = new Gson().fromJson(resultBody, ChatSearchResponse.class);
						if (TextUtils.equals(bean.code, "1000")) {
							msg.obj = bean;
							msg.what = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (myHandler != null) {
						myHandler.sendMessage(msg);
					}
				}

				@Override
				public void fail(int status, String errorMessage, Object... args) {
					if (myHandler != null) {
						Message msg = new Message();
						// The error text is attached, but the handler shows a fixed failure toast
						// for what 0 and does not read obj.
						msg.obj = errorMessage;
						msg.what = 0;
						myHandler.sendMessage(msg);
					}
				}
			});
		} else {// 无网络连接
			Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter = null;
		mChatForSearchs = null;
		searchEt = null;
	}

	private static class MyHandler extends Handler {
		/**
		 * A weak reference lets a finished activity be collected even while a response is still
		 * pending.
		 */
		WeakReference<SearchColleagueListActivity> mActivity;

		public MyHandler(SearchColleagueListActivity mActivity) {
			this.mActivity = new WeakReference<SearchColleagueListActivity>(mActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any exception while updating the UI is printed and then dropped, so one bad response
			// does not stop later ones from being handled.
			try {
				// Returns early once the activity has been collected, so nothing touches its
				// views.
				if (mActivity.get() == null) {
					return;
				}
				DialogUtil.getInstance().cancelProgressDialog();
				mActivity.get().mPullToRefreshListView.onRefreshComplete();

				if (msg.what == 0) {// 失败异常处理
					mActivity.get().mPullToRefreshListView.onRefreshComplete();
					Toast.makeText(mActivity.get(), R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
				} else if (msg.what == 1) {
					// Page 1 replaces the results, and later pages append to them.
					if (mActivity.get().pageNum == 1) {
						mActivity.get().mChatForSearchs.clear();
					}
					ChatSearchResponse response = (ChatSearchResponse) msg.obj;
					if (response.data != null) {
						if (response.data.list != null && response.data.list.size() > 0) {
							mActivity.get().mChatForSearchs.addAll(response.data.list);
						}
					}
					// Advances the page only after a successful response, so after page 1 loads,
					// pageNum is 2 and onSearchMore fetches page 2.
					mActivity.get().pageNum++;
					mActivity.get().adapter.notifyDataSetChanged();
					mActivity.get().mTopHintLayout.setVisibility(View.GONE);
					if(mActivity.get().mChatForSearchs.size() > 0){
						mActivity.get().mPullToRefreshListView.setVisibility(View.VISIBLE);
						mActivity.get().mEmptyTv.setVisibility(View.GONE);
					}else{
						mActivity.get().mPullToRefreshListView.setVisibility(View.GONE);
						mActivity.get().mEmptyTv.setVisibility(View.VISIBLE);
					}
					// With more results on the server than loaded, pull-up is enabled to load
					// more. Example: total 25 with 20 loaded gives BOTH; total 25 with 25 loaded
					// allows pull-down refresh only.
					if(response.data.total > mActivity.get().mChatForSearchs.size()){
						mActivity.get().mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					}else{
						mActivity.get().mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
