/*
 * Searches messages within one bar, given by the wcId extra, by keyword with paging. The IME
 * search action, search() and refreshData queue message 1 on MyHandler 1 s later, removing any
 * pending one first, so only the last trigger fires. The handler calls onSearch, which resets
 * paging and calls getMore. getMore cancels earlier list requests and sends GetWCMsgListRequest,
 * and success hands tagged replies to parseMsgList, which replaces page 1 or appends later pages.
 * onActivityResult forwards refresh results from opened messages as a local broadcast.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velnevik.icolleague2.base.BaseSearchActivity;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCMsgSearchAdapter;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.GetWCMsgListRequest;
import com.velnevik.icolleague2.wcservice.response.MsgListResponse;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 功能描述：微吧搜索页面
 * <p>
 */
public class WCSearchActivity extends BaseSearchActivity implements
		NetWorkCallback {

	/** 微吧ID */
	private int mWCId = -1;

	/**
	 * Page size sent with each request; a later page shorter than this turns off pull-up loading.
	 */
	private int mPageSize = 10;
	/**消息列表适配器*/
	private WCMsgSearchAdapter mAdapter;
	/**展示的页数*/
	private int mPage = 1;
	/**消息数据列表*/
	private List<WCMsgBean> mWCMsgDatas = new ArrayList<WCMsgBean>();
	/** 列表最后一条的创建时间 */
	private String lastCreateTime = "";
	/**
	 * Delays searches; message 1 is the only one queued.
	 */
	private MyHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	/** 初始化数据 */
	private void initData() {
		mHandler = new MyHandler(this);
		mWCId = getIntent().getIntExtra("wcId", -1);
		mHintIv.setImageResource(R.drawable.wc_msg_search_hint_icon);
		mHintTv.setText(R.string.wc_label_wc_search);
		mAdapter = new WCMsgSearchAdapter(this, mWCMsgDatas);
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		searchEt = (EditText) findViewById(R.id.search_et);
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The search action waits 1 s after clearing any pending search; returning false
				// still lets the default IME handling run.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mHandler.removeMessages(1);
					if (TextUtils.isEmpty(mKeyword)) {
						Toast.makeText(WCSearchActivity.this,
								R.string.base_hint_search_et_keyword, Toast.LENGTH_SHORT)
								.show();
					} else {
						mHandler.sendEmptyMessageDelayed(1, 1000);
					}
				}
				return false;
			}
		});
		// The 100 ms delay lets the view attach before focus and the keyboard are requested.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				searchEt.setFocusable(true);
				searchEt.setFocusableInTouchMode(true);
				searchEt.requestFocus();
				searchEt.findFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(searchEt, 0);
			}
		}, 100);
	}
	
	/**
	 * It holds the activity weakly so a queued message does not keep it alive. Every message calls
	 * onSearch; if the activity has been collected, get() returns null, and the exception is
	 * caught and printed.
	 */
	public static class MyHandler extends Handler {
		WeakReference<WCSearchActivity> mActivity;
		
		public MyHandler(WCSearchActivity activity) {
			mActivity = new WeakReference<WCSearchActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				mActivity.get().onSearch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	protected void search() {
		// The old results are cleared at once; with an empty keyword nothing is queued, so the
		// list stays empty.
		mWCMsgDatas.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		mHandler.removeMessages(1);
		if (!TextUtils.isEmpty(mKeyword)) {
			mHandler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	@Override
	protected void refreshData() {
		// This queues a search even with an empty keyword; getMore then shows the prompt instead
		// of sending.
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}
	
	private void onSearch() {
		// Starts again from page 1 with an empty time cursor.
		lastCreateTime = "";
		mPage = 1;
		getMore();
	}

	@Override
	protected void getMore() {
		// With no keyword, the prompt is shown and the pull-to-refresh spinner is stopped so it
		// does not hang.
		if (TextUtils.isEmpty(mKeyword)) {
			Toast.makeText(this, R.string.base_hint_search_et_keyword,
					Toast.LENGTH_SHORT).show();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mPullToRefreshListView.onRefreshComplete();
				}
			});
		} else {
			// Any pending request to the message list URL is cancelled before the new one is sent.
			ICHttpClient.getInstance().cancelRequestByUrl(
					WCConfigUtil.getInst().getWCMsgListUrl());
			ICWCNetWork.getInstance().sendRequest(
					new GetWCMsgListRequest(mWCId, lastCreateTime, mPage,
							mPageSize, mKeyword), this, mKeyword);
		}
	}
	
	/**
	 * 解析搜索消息列表
	 * 
	 * @param responseString
	 */
	private void parseMsgList(String responseString) {
		try {
			MsgListResponse msgListResponse = new MsgListResponse(
					responseString);
			if (TextUtils.equals(msgListResponse.code, "1000")) {
				// Page 1 replaces the list, sets the keyword for highlighting in the adapter,
				// swaps the hint for the list, shows the empty view when nothing came back, and
				// re-enables loading in both directions.
				if (mPage == 1) {
					mWCMsgDatas.clear();
					mAdapter.setmKeyWord(mKeyword);
					mHintLayout.setVisibility(View.GONE);
					mPullToRefreshListView.setVisibility(View.VISIBLE);
					if (msgListResponse.data == null || msgListResponse.data.size() == 0) {
						mEmptyTv.setVisibility(View.VISIBLE);
					} else {
						mEmptyTv.setVisibility(View.GONE);
					}
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else if (msgListResponse.data.size() < mPageSize) {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				if (msgListResponse.data != null) {
					mWCMsgDatas.addAll(msgListResponse.data);
				}
				// mPage advances only on success, so after the first load it is 2 and the next
				// getMore asks for page 2.
				mPage += 1;
				mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(WCSearchActivity.this, R.string.base_toast_request_fail,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void success(final String responseString, final Response response,
			Object... params) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The refresh animation ends on every reply, even an empty one.
				mPullToRefreshListView.onRefreshComplete();

				if (!TextUtils.isEmpty(responseString)) {
					try {
						if (response != null && response.request() != null) {
							String tag = response.request().tag().toString();
							switch (tag) {
							case "GetWCMsgListRequest": {// 微吧搜索消息列表
								parseMsgList(responseString);
								break;
							}
							default:
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void fail(int id, String msg, Object... params) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
			}
		});
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results flagged "refresh" are forwarded. When the message is in the list, its msgId
		// is put back on the intent. The request code is added and the intent is re-sent with the
		// update action.
		if (data != null && data.getBooleanExtra("refresh", false)) {
			long msgId = data.getLongExtra("msgId", 0);
			int pos = -1;
			for (int i = 0; i < mWCMsgDatas.size(); i++) {
				if (mWCMsgDatas.get(i).msgId == msgId) {
					pos = i;
					break;
				}
			}
			if (pos != -1) {
				data.putExtra("msgId", mWCMsgDatas.get(pos).msgId);
			}
			data.putExtra("requestCode", requestCode);
			data.setAction(Constants.getWcUpdateAction2(this));
			LocalBroadcastManager.getInstance(this).sendBroadcast(data);
		}
	}

}
