/*
 * Shows WC messages either as a paged list, requested with the creator id and start and end values
 * from the intent, or as one message in full, and applies the user's actions to them. The adapter
 * reports each tap to wcAdapterItemOperate as a code plus arguments, and most codes send a network
 * request whose callback is this activity. In success, list and detail replies are parsed straight
 * into mWCMsgDatas. Replies to actions are wrapped in a local broadcast, which
 * MsgRefreshBroadcastReceiver turns back into the matching parse method; that method patches the
 * cached bean and refreshes the adapter. Child screens report back either through onActivityResult
 * or through a broadcast that the receiver forwards to it.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.HtmlUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCMsgAdapter;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wc.util.WCUtil;
import com.velnevik.icolleague2.wc.view.WCCommentActionSheet;
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgActiveBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgCommentBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgPriaseBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgTaskBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgTaskResultBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.AddPraiseRequest;
import com.velnevik.icolleague2.wcservice.request.ApplyActiveRequest;
import com.velnevik.icolleague2.wcservice.request.CancelCollectRequest;
import com.velnevik.icolleague2.wcservice.request.CancelPraiseRequest;
import com.velnevik.icolleague2.wcservice.request.CollectRequest;
import com.velnevik.icolleague2.wcservice.request.DeleteCommentRequest;
import com.velnevik.icolleague2.wcservice.request.DeleteMsgRequest;
import com.velnevik.icolleague2.wcservice.request.FinishTaskRequest;
import com.velnevik.icolleague2.wcservice.request.GetWCMsgDetailRequest;
import com.velnevik.icolleague2.wcservice.request.GetWCMsgListRequest;
import com.velnevik.icolleague2.wcservice.request.SetVoteRequest;
import com.velnevik.icolleague2.wcservice.response.MsgListResponse;
import com.velnevik.icolleague2.wcservice.util.MsgType;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Acts as the NetWorkCallback for every request it sends, so success and fail receive replies of
 * all kinds and must tell them apart by request tag.
 */
public class WCMsgDetailActivity extends BaseActivity implements NetWorkCallback {
	private TextView mBackTv;
	private TextView mTitleTv;
	private PullToRefreshListView mListView;
	private TextView mEmptyVIew;
	private WCMsgAdapter mAdapter;
	/**
	 * Shared with the adapter by reference: every parse method edits this list in place and then
	 * calls adapterNotifyChange, so it is never swapped for a new list while the adapter uses it.
	 */
	private List<WCMsgBean> mWCMsgDatas = new ArrayList<WCMsgBean>();
	/**
	 * Nonzero when the intent names one message; with createId it chooses detail mode over list
	 * mode in initData. The default branch of onActivityResult also finds its target item by this
	 * value.
	 */
	private long msgId;
	private long startDate;
	private long endDate;
	private int createId;
	private String title;
	/**
	 * Paging cursor. Empty means the next list reply replaces mWCMsgDatas; otherwise it holds the
	 * creatTime of the last loaded item, and the next page is requested after it.
	 */
	private String lastCreateTime = "";
	/**
	 * Kept so that picked images, videos and people arriving in onActivityResult reach the comment
	 * sheet that is open; null until code 10 opens one.
	 */
	private WCCommentActionSheet wcCommentActionSheet;
	/**
	 * Number of messages asked for per list page.
	 */
	private int mPageSize = 10;
	private MsgRefreshBroadcastReceiver mMsgRefreshBroadcastReceiver;
	/**
	 * Receives item actions from the adapter and from the comment sheet. args[0] is the action
	 * code and args[1] the WCMsgBean or null; the later slots depend on the code.
	 */
	private WCAdapterItemOperate wcAdapterItemOperate = new WCAdapterItemOperate() {
		@Override
		public void operate(final int position, final Object... args) {
			try {
				// The code and item slots must both be present, otherwise the call is ignored.
				if (args == null || args.length <= 1)
					return;
				WCMsgBean item = null;
				if (args[1] != null)
					item = (WCMsgBean) args[1];
				int code = (int) args[0];
				switch (code) {
				case 10: {
					// 滚动列表，给评论框和软键盘留出位置
					int currentscrollLocation = (Integer) args[2];
					// Distance that lifts the tapped row above a 280 + 80 dp band left for the
					// comment sheet and keyboard. With a 1920 px screen, that band converted to
					// 1080 px and the row at 500 px, off is 340 and the list scrolls by -340 over
					// 330 ms.
					final int off = DisplayUtil.getHeightPixel(WCMsgDetailActivity.this) - DisplayUtil.dip2px(WCMsgDetailActivity.this, 280 + 80) - currentscrollLocation;
					mListView.getRefreshableView().smoothScrollBy(0 - off, 330);
					final WCMsgBean ITEM = item;
					// The sheet is built after a 300 ms delay instead of at once, so the scroll
					// runs first. args[3] to args[6] carry the offset, the two source ids and the
					// reply name it needs.
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							int messageOffset = (int) args[3];
							int sourceId = (int) args[4];
							int parentSourceId = (int) args[5];
							String replyName = (String)args[6];
							wcCommentActionSheet = new WCCommentActionSheet(WCMsgDetailActivity.this, ITEM, messageOffset, sourceId, parentSourceId, replyName, wcAdapterItemOperate);
							wcCommentActionSheet.show();
						}
					}, 300);
					break;
				}

				case 11: {
					// Deletion goes through a confirmation sheet; the comment id 0 is not used for
					// this type.
					comfirToDelete(11, item.msgId, 0);
					break;
				}

				case 12: {
					// 点赞
					DialogUtil.getInstance().showProgressDialog(WCMsgDetailActivity.this);
					// The extra objects, msgId and true, come back in success and then through the
					// broadcast; parseAddPraiseItem reads them as the target id and the new like
					// state.
					ICWCNetWork.getInstance().sendRequest(new AddPraiseRequest(item.msgId), WCMsgDetailActivity.this, item.msgId, true);
					break;
				}

				case 13: {
					// 取消点赞
					DialogUtil.getInstance().showProgressDialog(WCMsgDetailActivity.this);
					// Cancels by the like record id stored when the like was added; false is
					// carried through and becomes the item's new isLike.
					ICWCNetWork.getInstance().sendRequest(new CancelPraiseRequest(item.content.isLikeId), WCMsgDetailActivity.this, item.msgId, false);
					break;
				}

				case 14: {
					// Builds the share card and sends the collect request, carrying true as the
					// new collected state.
					collect(item);
					break;
				}

				case 15: {
					// 取消收藏
					WCMsgBean msgItem = (WCMsgBean) args[1];
					DialogUtil.getInstance().showProgressDialog(WCMsgDetailActivity.this);
					// Uses the collect record id stored by parseAddCollectItem; false later
					// becomes isCollected.
					ICWCNetWork.getInstance().sendRequest(new CancelCollectRequest(msgItem.content.isCollectId), WCMsgDetailActivity.this, msgItem.msgId, false);
					break;
				}

				case 16: {
					// 删除评论
					comfirToDelete(16, (Long) args[2], (Integer) args[3]);
					break;
				}
				case 17: {
					// 参与活动或取消活动
					sendActiveJoinRequest(item.msgId, args);
					break;
				}

				case 21: {
					// 参与投票
					sendVoteRequest(position, item.msgId, args);
					break;
				}
				case 20: {
					// 参与任务
					operateTaskRequest(item.msgId, (int) args[2], (int) args[3]);
					break;
				}
				case 19: {
					// Code 19 launches the Intent in args[2]. Codes 25 to 29 come back through
					// onActivityResult, which hands them to the comment sheet. Any other code
					// starts the intent plainly and tags it with WC_INTENT_ACTION and the request
					// code, so its result can return as a broadcast that the receiver forwards to
					// onActivityResult.
					int requestCode = (int) args[3];
					switch (requestCode) {
					case 25: {
						startActivityForResult((Intent) args[2], requestCode);
						break;
					}
					case 26: {
						startActivityForResult((Intent) args[2], requestCode);
						break;
					}
					case 27: {
						startActivityForResult((Intent) args[2], requestCode);
						break;
					}
					case 28: {
						startActivityForResult((Intent) args[2], requestCode);
						break;
					}
					case 29: {
						startActivityForResult((Intent) args[2], requestCode);
						break;
					}
					default: {
						Intent intent = (Intent) args[2];
						intent.putExtra("WC_INTENT_ACTION", true);
						intent.putExtra("WC_INTENT_REQUEST_CODE", requestCode);
						startActivity(intent);
						break;
					}
					}

					break;
				}
				}
			} catch (Exception e) {
				// A bad cast or a missing slot in args is printed and the tap is dropped.
				e.printStackTrace();
			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wc_detail_msg);
		// Registered with the local broadcast manager for the two update actions, the intent
		// action used by child screens and connectivity changes; onDestroy unregisters it.
		mMsgRefreshBroadcastReceiver = new MsgRefreshBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.getWcUpdateAction(this));
		intentFilter.addAction(Constants.getWcUpdateAction2(this));
		intentFilter.addAction(Constants.getWcIntentAction(this));
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(mMsgRefreshBroadcastReceiver, intentFilter);
		// initView must run before initData, which configures the views it looks up.
		initView();
		initData();
	}

	private void initView() {
		mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
		mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mWatermarkIv = (ImageView) findViewById(R.id.watermark_iv);
		mEmptyVIew = (TextView) findViewById(R.id.emptyview);
	}

	private void initData() {
		// These extras choose the mode: a positive userId with no msgId asks for a paged list, and
		// anything else shows one message.
		startDate = getIntent().getLongExtra("startDate", 0);
		endDate = getIntent().getLongExtra("endDate", 0);
		createId = getIntent().getIntExtra("userId", 0);
		title = getIntent().getStringExtra("title");
		msgId = getIntent().getLongExtra("msgId", 0);
		mBackTv.setVisibility(View.VISIBLE);
		mBackTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter shares mWCMsgDatas by reference and routes item taps to
		// wcAdapterItemOperate.
		mAdapter = new WCMsgAdapter(this, 0, mWCMsgDatas);
		mAdapter.setWCAdapterItemOperate(wcAdapterItemOperate);
		mListView.setAdapter(mAdapter);
		mListView.getRefreshableView().setCacheColorHint(0);
		// Image loading pauses while the list scrolls or flings.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mListView.getRefreshableView().setSelector(new ColorDrawable(0));
		mListView.getRefreshableView().setDividerHeight(0);
		mListView.onRefreshComplete();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(final PullToRefreshBase arg0) {
				// Pulling down clears the cursor and reloads the first page without a progress
				// dialog.
				refreshDataList(false);
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase arg0) {
				// Pulling up asks for the page after lastCreateTime, which adapterNotifyChange
				// last set.
				getDataList(false, lastCreateTime);
			}
		});
		// List mode: both pull directions are enabled, and the first page loads with a progress
		// dialog.
		if (createId > 0 && msgId == 0) {
			mTitleTv.setText(title);
			mAdapter.setShowAll(false);
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			mListView.setForeRefresh(true);
			refreshDataList(true);
		} else {
			// In detail mode the watermark image from the app's files directory is shown only when
			// the EMM_OPEN meta-data flag is false and the config has watermarks on.
			if(!AppManagerUtil.getBooleanMetaDataByKey(this,"EMM_OPEN")&&InitConfig.getInstance().watermarkOn){
				ImageLoader.getInstance().displayImage("file://"+this.getFilesDir().getAbsolutePath()+"/watermark_pic2.png", mWatermarkIv);
			}
			mTitleTv.setText(R.string.wc_title_msg_detail);
			mAdapter.setShowAll(true);
			// Pulling is disabled because a single message has no pages.
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
			getMsgDetailData();
		}
	}

	private void getMsgDetailData() {
		// Clearing the cursor makes adapterNotifyChange scroll to row 0 once the detail arrives.
		lastCreateTime = "";
		if (NetWorkUtil.isNetworkConnected(this)) {
			DialogUtil.getInstance().showProgressDialog(this);
			// The reply reaches success tagged GetWCMsgDetailRequest and is parsed with isDetail
			// true.
			ICWCNetWork.getInstance().sendRequest(new GetWCMsgDetailRequest(msgId), this);
		} else {
			Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

	private void refreshDataList(final boolean showProgress) {
		// Any list request still running is asked to cancel by its URL before the cursor is
		// cleared, so an older page reply is not merged into the new first page.
		ICHttpClient.getInstance().cancelRequestByUrl(WCConfigUtil.getInst().getWCMsgListUrl());
		lastCreateTime = "";
		getDataList(showProgress, lastCreateTime);
	}

	private void getDataList(boolean showProgress, String createTime) {
		if (NetWorkUtil.isNetworkConnected(this)) {
			if(showProgress){
				DialogUtil.getInstance().showProgressDialog(this);
			}
			// createTime is also passed as the callback object, so success can tell a first page
			// (empty) from a later one.
			ICWCNetWork.getInstance().sendRequest(new GetWCMsgListRequest(-1, createTime, mPageSize, createId, startDate, endDate), this, createTime);
		} else {
			// Offline, the pull indicator is finished on a later pass of the main loop rather than
			// inside the refresh callback, and a toast is shown.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mListView.onRefreshComplete();
					Toast.makeText(WCMsgDetailActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Static, with only a weak reference to the activity, so the receiver holds no strong link to
	 * it.
	 */
	public static class MsgRefreshBroadcastReceiver extends BroadcastReceiver {
		private final WeakReference<WCMsgDetailActivity> mActivity;

		public MsgRefreshBroadcastReceiver(WCMsgDetailActivity activity) {
			mActivity = new WeakReference<WCMsgDetailActivity>(activity);
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				String action = intent.getAction();
				if (TextUtils.equals(Constants.getWcIntentAction(context), action)) {
					// A missing request code becomes 500, which
					// matches none of the handled codes.
					int requestCode = intent.getIntExtra("WC_INTENT_REQUEST_CODE", 500);
					// Forwarded as RESULT_OK with the broadcast intent as the result data.
					mActivity.get().onActivityResult(requestCode, BaseActivity.RESULT_OK, intent);
				} else if (TextUtils.equals(Constants.getWcUpdateAction(context), action) || TextUtils.equals(Constants.getWcUpdateAction2(context), action)) {
					// Update broadcasts name a message; nothing happens unless that message is in
					// the loaded list.
					long msgId = intent.getLongExtra("msgId", 0);
					int requestCode = intent.getIntExtra("requestCode", 500);
					int index = -1;
					for (int i = 0; i < mActivity.get().mWCMsgDatas.size(); i++) {
						WCMsgBean item = mActivity.get().mWCMsgDatas.get(i);
						if (item.msgId == msgId) {
							index = i;
							break;
						}
					}
					if (index > -1) {
						intent.putExtra("msgId", msgId);
						String requestTag = intent.getStringExtra("requestTag");
						// Without requestTag the broadcast is treated as a child-screen result
						// with its requestCode, 500 by default. With a tag it carries a network
						// reply built by success.
						if (TextUtils.isEmpty(requestTag)) {
							mActivity.get().onActivityResult(requestCode, BaseActivity.RESULT_OK, intent);
						} else {
							String responseString = intent.getStringExtra("responseString");
							// The callback objects arrive as a serialized Object array. args[0] is
							// overwritten with the broadcast's msgId before the parse methods read
							// it as the target message.
							Object[] args = (Object[]) intent.getSerializableExtra("object");
							if (args == null || args.length <= 0) {
								return;
							}
							args[0] = msgId;
							int type = -1;
							// The tag string is mapped to a number and then dispatched; an unknown
							// tag stays -1 and does nothing.
							switch (requestTag) {
							case "AddPraiseRequest":
								type = 0;
								break;
							case "CancelPraiseRequest":
								type = 1;
								break;
							case "DeleteCommentRequest":
								type = 2;
								break;
							case "SetVoteRequest":
								type = 3;
								break;
							case "DeleteMsgRequest":
								type = 4;
								break;
							case "ApplyActiveRequest":
								type = 5;
								break;
							case "FinishTaskRequest":
								type = 6;
								break;
							case "CollectRequest":
								type = 7;
								break;
							case "CancelCollectRequest":
								type = 8;
								break;
							}
							switch (type) {
							case 0:
								mActivity.get().parseAddPraiseItem(responseString, args);
								break;
							case 1:
								mActivity.get().parseCancelPraiseItem(responseString, args);
								break;
							case 2:
								mActivity.get().parseDeleteComment(responseString, args);
								break;
							case 3:
								mActivity.get().parseVoteResult(responseString, args);
								break;
							case 4:
								mActivity.get().parseDeleteMsg(responseString, args);
								break;
							case 5:
								mActivity.get().parseActiveResult(responseString, args);
								break;
							case 6:
								mActivity.get().parseTaskResult(responseString, args);
								break;
							case 7:
								mActivity.get().parseAddCollectItem(responseString, args);
								break;
							case 8:
								mActivity.get().parseCancelCollectItem(responseString, args);
								break;
							default:
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void success(String response, Response heads, final Object... objects) {
		// Handling moves to the main thread because it touches views and the adapter's list.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogUtil.getInstance().cancelProgressDialog();
				if (!TextUtils.isEmpty(response)) {
					try {
						// The request tag identifies which request this reply answers; without the
						// response's request there is no tag, so the reply is ignored.
						if (heads == null || heads.request() == null) {
							return;
						}
						String requestTag = heads.request().tag().toString();
						// Built for every reply but broadcast only for action requests. It carries
						// the raw response, the callback objects and the tag, so any receiver of
						// the update action, including this activity's own, can replay the result.
						Intent intent = new Intent();
						intent.putExtra("refresh", true);
						// This is the activity's msgId field, which the receiver copies into
						// args[0].
						intent.putExtra("msgId", msgId);
						intent.putExtra("responseString", response);
						intent.putExtra("object", (Serializable) objects);
						intent.putExtra("requestTag", requestTag);
						intent.setAction(Constants.getWcUpdateAction(WCMsgDetailActivity.this));
						switch (requestTag) {
						case "GetWCMsgListRequest":
							// The cursor the page was requested with: empty replaces the list,
							// otherwise the page is appended.
							String createTime = (String) objects[0];
							parseMsgList(response, false, createTime);
							break;

						case "GetWCMsgDetailRequest":
							parseMsgList(response, true, "");
							break;
						case "DeleteMsgRequest":
							LocalBroadcastManager.getInstance(WCMsgDetailActivity.this).sendBroadcast(intent);
							break;

						case "DeleteCommentRequest":
							LocalBroadcastManager.getInstance(WCMsgDetailActivity.this).sendBroadcast(intent);
							break;

						case "AddPraiseRequest":
							LocalBroadcastManager.getInstance(WCMsgDetailActivity.this).sendBroadcast(intent);
							break;

						case "CancelPraiseRequest":
							LocalBroadcastManager.getInstance(WCMsgDetailActivity.this).sendBroadcast(intent);
							break;

						case "FinishTaskRequest":
							LocalBroadcastManager.getInstance(WCMsgDetailActivity.this).sendBroadcast(intent);
							break;
						case "SetVoteRequest":
							LocalBroadcastManager.getInstance(WCMsgDetailActivity.this).sendBroadcast(intent);
							break;

						case "ApplyActiveRequest":
							LocalBroadcastManager.getInstance(WCMsgDetailActivity.this).sendBroadcast(intent);
							break;
						case "CollectRequest":
							LocalBroadcastManager.getInstance(WCMsgDetailActivity.this).sendBroadcast(intent);
							break;
						case "CancelCollectRequest":
							LocalBroadcastManager.getInstance(WCMsgDetailActivity.this).sendBroadcast(intent);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		});
	}

	@Override
	public void fail(int errorType, String error, Object... arg2) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtil.getInstance().cancelProgressDialog();
			}

		});
	}

	/**
	 * Refreshes the adapter on the main thread, ends any pull animation and advances the paging
	 * cursor. The empty-cursor test must run before the cursor is updated, so that only a first
	 * page or a detail jumps to row 0. After a first page of ten items, for example, the cursor
	 * becomes the tenth item's creatTime, and the next pull-up asks for the items after it.
	 */
	private void adapterNotifyChange() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				if (TextUtils.isEmpty(lastCreateTime)) {
					mListView.getRefreshableView().setSelection(0);
				}
				if (mWCMsgDatas.size() > 0)
					lastCreateTime = mWCMsgDatas.get(mWCMsgDatas.size() - 1).creatTime;
			}

		});

	}

	/**
	 * Parses list or detail JSON according to isDetail. Code 1000 with data replaces the list when
	 * createTime is empty and appends to it otherwise; if the list is still empty afterwards, a
	 * toast says so. Code 6026 puts the server message in the empty view. adapterNotifyChange runs
	 * after failures and parse errors too, so the pull indicator stops.
	 */
	private void parseMsgList(final String response, final boolean isDetail, final String createTime) {
		try {
			MsgListResponse data = new MsgListResponse();
			if (isDetail) {
				data.parserDetail(response);
			} else {
				data.parserList(response);
			}
			if (TextUtils.equals(data.code, "1000")) {
				if (data.data != null) {
					if (TextUtils.isEmpty(createTime)) {
						mWCMsgDatas.clear();
					}
					mWCMsgDatas.addAll(data.data);
				}
				if (mWCMsgDatas.size() == 0) {
					if (isDetail) {
						Toast.makeText(this, TextUtils.isEmpty(data.message) ? getString(R.string.base_label_empty_data) : data.message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, R.string.wc_toast_hot_list_empty, Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				if (TextUtils.equals(data.code, "6026")) {
					// 暂无动态，显示空视图
					mEmptyVIew.setVisibility(View.VISIBLE);
					mEmptyVIew.setText(data.message);
				}
				Toast.makeText(this, TextUtils.isEmpty(data.message) ? getString(R.string.base_toast_request_fail) : data.message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapterNotifyChange();
	}

	/**
	 * Once the server reports 1000, removes the message whose id is in objects[0]; a message no
	 * longer in the list is ignored.
	 */
	private void parseDeleteMsg(final String response, final Object... objects) {
		try {
			Gson gson = new Gson();
			BaseResponse data = gson.fromJson(response, BaseResponse.class);
			if (TextUtils.equals(data.code, "1000")) {
				if (objects != null) {
					long msgId = (long) objects[0];
					int index = -1;
					for (int i = 0; i < mWCMsgDatas.size(); i++) {
						WCMsgBean item = mWCMsgDatas.get(i);
						if (item.msgId == msgId) {
							index = i;
							break;
						}
					}
					if (index == -1)
						return;
					if (index >= mWCMsgDatas.size())
						return;
					mWCMsgDatas.remove(index);
					adapterNotifyChange();
				}
			} else {
				Toast.makeText(this, TextUtils.isEmpty(data.message) ? getString(R.string.base_toast_delete_fail) : data.message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the reply as JSON to read the new like record id, then appends a like entry for the
	 * current user. It sets isLike from objects[1] and keeps the id in isLikeId so that a later
	 * cancel (code 13) can name it.
	 */
	private void parseAddPraiseItem(final String response, final Object... objects) {
		try {
			JSONObject data = new JSONObject(response);
			if (TextUtils.equals(data.getString("code"), "1000")) {
				if (objects != null) {
					boolean isZan = (boolean) objects[1];
					long msgId = (long) objects[0];
					int index = -1;
					for (int i = 0; i < mWCMsgDatas.size(); i++) {
						WCMsgBean item = mWCMsgDatas.get(i);
						if (item.msgId == msgId) {
							index = i;
							break;
						}
					}
					if (index == -1)
						return;
					if (index >= mWCMsgDatas.size())
						return;
					WCMsgPriaseBean priaseBean = new WCMsgPriaseBean();
					priaseBean.commentId = data.getInt("id");
					priaseBean.createBy = WCCacheUtil.getInstance().getWcUserId();
					priaseBean.creator = CacheUtil.getInstance().getChineseName();
					mWCMsgDatas.get(index).content.likeList.add(priaseBean);
					mWCMsgDatas.get(index).content.isLike = isZan;
					mWCMsgDatas.get(index).content.isLikeId = priaseBean.commentId;
					adapterNotifyChange();
				}
			} else {
				Toast.makeText(this, data.getString("message"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the first like whose createBy equals the current WC user id and sets isLike from
	 * objects[1]; isLikeId is left as it was.
	 */
	private void parseCancelPraiseItem(final String response, final Object... objects) {
		try {
			Gson gson = new Gson();
			BaseResponse data = gson.fromJson(response, BaseResponse.class);
			if (TextUtils.equals(data.code, "1000")) {
				if (objects != null) {
					boolean isZan = (boolean) objects[1];
					long msgId = (long) objects[0];
					int index = -1;
					for (int i = 0; i < mWCMsgDatas.size(); i++) {
						WCMsgBean item = mWCMsgDatas.get(i);
						if (item.msgId == msgId) {
							index = i;
							break;
						}
					}
					if (index == -1)
						return;
					if (index >= mWCMsgDatas.size())
						return;
					for (int i = 0; i < mWCMsgDatas.get(index).content.likeList.size(); i++) {
						WCMsgPriaseBean item = mWCMsgDatas.get(index).content.likeList.get(i);
						if (item.createBy == WCCacheUtil.getInstance().getWcUserId()) {
							mWCMsgDatas.get(index).content.likeList.remove(i);
							break;
						}
					}
					mWCMsgDatas.get(index).content.isLike = isZan;
					adapterNotifyChange();
				}
			} else {
				Toast.makeText(this, data.message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * objects[1] is the deleted comment id, and the first comment with that id is removed. A reply
	 * other than 1000 shows nothing.
	 */
	private void parseDeleteComment(final String response, final Object... objects) {
		try {
			Gson gson = new Gson();
			BaseResponse data = gson.fromJson(response, BaseResponse.class);
			if (TextUtils.equals(data.code, "1000")) {
				if (objects != null) {
					long msgId = (long) objects[0];
					int index = -1;
					for (int i = 0; i < mWCMsgDatas.size(); i++) {
						WCMsgBean item = mWCMsgDatas.get(i);
						if (item.msgId == msgId) {
							index = i;
							break;
						}
					}
					if (index == -1)
						return;
					if (index >= mWCMsgDatas.size())
						return;
					int commentId = (int) objects[1];
					for (int i = 0; i < mWCMsgDatas.get(index).content.commentList.size(); i++) {
						WCMsgCommentBean item = mWCMsgDatas.get(index).content.commentList.get(i);
						if (item.commentId == commentId) {
							mWCMsgDatas.get(index).content.commentList.remove(i);
							break;
						}
					}
					adapterNotifyChange();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as parseAddPraiseItem, but for collectList, isCollected and isCollectId; the
	 * server message is shown on success as well as on failure.
	 */
	private void parseAddCollectItem(final String response, final Object... objects) {
		try {
			JSONObject data = new JSONObject(response);
			if (TextUtils.equals(data.getString("code"), "1000")) {
				if (objects != null) {
					boolean isZan = (boolean) objects[1];
					long msgId = (long) objects[0];
					int index = -1;
					for (int i = 0; i < mWCMsgDatas.size(); i++) {
						WCMsgBean item = mWCMsgDatas.get(i);
						if (item.msgId == msgId) {
							index = i;
							break;
						}
					}
					if (index == -1)
						return;
					if (index >= mWCMsgDatas.size())
						return;
					WCMsgPriaseBean priaseBean = new WCMsgPriaseBean();
					priaseBean.commentId = data.getInt("id");
					priaseBean.createBy = WCCacheUtil.getInstance().getWcUserId();
					priaseBean.creator = CacheUtil.getInstance().getChineseName();
					mWCMsgDatas.get(index).content.collectList.add(priaseBean);
					mWCMsgDatas.get(index).content.isCollected = isZan;
					mWCMsgDatas.get(index).content.isCollectId = priaseBean.commentId;
					adapterNotifyChange();
				}
				Toast.makeText(this, data.getString("message"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, data.getString("message"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the first collect entry created by the current WC user and sets isCollected from
	 * objects[1].
	 */
	private void parseCancelCollectItem(final String response, final Object... objects) {
		try {
			Gson gson = new Gson();
			BaseResponse data = gson.fromJson(response, BaseResponse.class);
			if (TextUtils.equals(data.code, "1000")) {
				if (objects != null) {
					boolean isZan = (boolean) objects[1];
					long msgId = (long) objects[0];
					int index = -1;
					for (int i = 0; i < mWCMsgDatas.size(); i++) {
						WCMsgBean item = mWCMsgDatas.get(i);
						if (item.msgId == msgId) {
							index = i;
							break;
						}
					}
					if (index == -1)
						return;
					if (index >= mWCMsgDatas.size())
						return;
					for (int i = 0; i < mWCMsgDatas.get(index).content.collectList.size(); i++) {
						WCMsgPriaseBean item = mWCMsgDatas.get(index).content.collectList.get(i);
						if (item.createBy == WCCacheUtil.getInstance().getWcUserId()) {
							mWCMsgDatas.get(index).content.collectList.remove(i);
							break;
						}
					}
					mWCMsgDatas.get(index).content.isCollected = isZan;
					adapterNotifyChange();
				}
			} else {
				Toast.makeText(this, data.message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * objects[1] is the result list carried from sendVoteRequest; it replaces both voteResultList
	 * and voteContentList. totalCount rises only on the first vote, so a changed vote keeps it: 7
	 * with hasVoted false becomes 8, and a later call leaves 8.
	 */
	private void parseVoteResult(final String response, final Object... objects) {
		try {
			Gson gson = new Gson();
			BaseResponse data = gson.fromJson(response, BaseResponse.class);
			if (TextUtils.equals(data.code, "1000")) {
				if (objects != null) {
					long msgId = (long) objects[0];
					int index = -1;
					for (int i = 0; i < mWCMsgDatas.size(); i++) {
						WCMsgBean item = mWCMsgDatas.get(i);
						if (item.msgId == msgId) {
							index = i;
							break;
						}
					}
					if (index == -1)
						return;
					if (index >= mWCMsgDatas.size())
						return;
					List voteResultBeans = (List) objects[1];
					if (!mWCMsgDatas.get(index).content.vote.hasVoted) {
						// 未参与投票
						mWCMsgDatas.get(index).content.vote.totalCount += 1;// 投票数量加一
					}
					mWCMsgDatas.get(index).content.vote.hasVoted = true;// 已参与投票
					mWCMsgDatas.get(index).content.vote.voteResultList.clear();
					mWCMsgDatas.get(index).content.vote.voteResultList.addAll(voteResultBeans);
					mWCMsgDatas.get(index).content.vote.voteContentList.clear();
					mWCMsgDatas.get(index).content.vote.voteContentList.addAll(voteResultBeans);
					adapterNotifyChange();
				}
			} else {
				Toast.makeText(this, TextUtils.isEmpty(data.message) ? getString(R.string.wc_toast_vote_fail) : data.message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * objects[1] is the join choice: 1 joins, 2 declines, 3 is unsure. The current user is first
	 * taken out of all three lists, each removal lowering that list's delta, then added to the
	 * chosen list, raising its delta, and each count is shifted by its delta. A user in notjoin
	 * who picks 1 gives deltas +1, -1 and 0. A null list is replaced by an empty one before the
	 * add.
	 */
	private void parseActiveResult(final String response, final Object... objects) {
		try {
			JSONObject result = new JSONObject(response);
			String code = result.getString("code");
			String message = result.getString("message");
			if (TextUtils.equals(code, "1000")) {
				long msgId = (long) objects[0];
				int index = -1;
				for (int i = 0; i < mWCMsgDatas.size(); i++) {
					WCMsgBean item = mWCMsgDatas.get(i);
					if (item.msgId == msgId) {
						index = i;
						break;
					}
				}
				if (index == -1)
					return;
				WCMsgActiveBean activeBean = mWCMsgDatas.get(index).content.activity;
				int isJoin = (int) objects[1];
				int joinNum = 0;
				int unJoinNum = 0;
				int unSureJoinNum = 0;
				// 先从各名单中移除当前用户
				if (activeBean.activityResult.join != null) {
					for (int i = 0; i < activeBean.activityResult.join.size(); i++) {
						if (activeBean.activityResult.join.get(i).userId == WCCacheUtil.getInstance().getWcUserId()) {
							activeBean.activityResult.join.remove(i);
							--joinNum;
						}
					}
				} else {
					activeBean.activityResult.join = new ArrayList<UserBean>();
				}
				if (activeBean.activityResult.notjoin != null) {
					for (int i = 0; i < activeBean.activityResult.notjoin.size(); i++) {
						if (activeBean.activityResult.notjoin.get(i).userId == WCCacheUtil.getInstance().getWcUserId()) {
							activeBean.activityResult.notjoin.remove(i);
							--unJoinNum;
						}
					}
				} else {
					activeBean.activityResult.notjoin = new ArrayList<UserBean>();
				}
				if (activeBean.activityResult.notsurejoin != null) {
					for (int i = 0; i < activeBean.activityResult.notsurejoin.size(); i++) {
						if (activeBean.activityResult.notsurejoin.get(i).userId == WCCacheUtil.getInstance().getWcUserId()) {
							activeBean.activityResult.notsurejoin.remove(i);
							--unSureJoinNum;
						}
					}
				} else {
					activeBean.activityResult.notsurejoin = new ArrayList<UserBean>();
				}
				UserBean item = new UserBean();
				item.userId = WCCacheUtil.getInstance().getWcUserId();
				item.userName = CacheUtil.getInstance().getChineseName();
				switch (isJoin) {
				case 1:
					activeBean.activityResult.join.add(item);
					++joinNum;
					break;
				case 2:
					++unJoinNum;
					activeBean.activityResult.notjoin.add(item);
					break;
				case 3:
					++unSureJoinNum;
					activeBean.activityResult.notsurejoin.add(item);
					break;
				}
				mWCMsgDatas.get(index).content.activity.joinCount += joinNum;
				mWCMsgDatas.get(index).content.activity.notjoinCount += unJoinNum;
				mWCMsgDatas.get(index).content.activity.notsureCount += unSureJoinNum;
				mWCMsgDatas.get(index).content.activity.isJoin = isJoin;
				adapterNotifyChange();
			} else {
				Toast.makeText(this, TextUtils.isEmpty(message) ? getString(R.string.base_toast_request_fail) : message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * objects[1] is the item id and objects[2] the new status. The matching item gets that status,
	 * a finish time of now and the current user's name. Every item is then split again by status,
	 * with 1 counted as finished, and finishCount and totalCount are recomputed. With three items,
	 * one finished, marking another finished gives 2 and 3.
	 */
	private void parseTaskResult(final String response, final Object... objects) {
		try {
			Gson gson = new Gson();
			BaseResponse data = gson.fromJson(response, BaseResponse.class);
			if (TextUtils.equals(data.code, "1000")) {
				if (objects != null) {
					long msgId = (long) objects[0];
					int index = -1;
					for (int i = 0; i < mWCMsgDatas.size(); i++) {
						WCMsgBean item = mWCMsgDatas.get(i);
						if (item.msgId == msgId) {
							index = i;
							break;
						}
					}
					if (index == -1)
						return;
					int itemId = (int) objects[1];
					int status = (int) objects[2];
					WCMsgTaskBean taskbean = mWCMsgDatas.get(index).content.task;
					List<WCMsgTaskResultBean> tfinish = new ArrayList<WCMsgTaskResultBean>();
					List<WCMsgTaskResultBean> tunfinish = new ArrayList<WCMsgTaskResultBean>();
					List<WCMsgTaskResultBean> t = new ArrayList<WCMsgTaskResultBean>();
					for (int i = 0; i < taskbean.taskResultList.size(); i++) {
						if (taskbean.taskResultList.get(i).itemId == itemId) {
							taskbean.taskResultList.get(i).status = status;
							// Current epoch milliseconds as a string, stored raw and in formatted
							// form.
							String time = (new Date().getTime()) + "";
							taskbean.taskResultList.get(i).realFinishAt = time;
							taskbean.taskResultList.get(i).realFinishAtStr = DateUtil.getYearMonDayTime(Long.parseLong(time));
							taskbean.taskResultList.get(i).realFinishor = CacheUtil.getInstance().getChineseName();
						}
						if (taskbean.taskResultList.get(i).status == 1) {
							tfinish.add(taskbean.taskResultList.get(i));
						} else {
							tunfinish.add(taskbean.taskResultList.get(i));
						}
						t.add(taskbean.taskResultList.get(i));
					}

					// The task lists are cleared only after the copies are built, because the loop
					// above reads taskResultList and t is its copy.
					mWCMsgDatas.get(index).content.task.taskFinishResultList.clear();
					mWCMsgDatas.get(index).content.task.taskUnFinishResultList.clear();
					mWCMsgDatas.get(index).content.task.taskResultList.clear();
					mWCMsgDatas.get(index).content.task.taskFinishResultList.addAll(tfinish);
					mWCMsgDatas.get(index).content.task.taskUnFinishResultList.addAll(tunfinish);
					mWCMsgDatas.get(index).content.task.taskResultList.addAll(t);
					mWCMsgDatas.get(index).content.task.finishCount = tfinish.size();
					mWCMsgDatas.get(index).content.task.totalCount = t.size();
					adapterNotifyChange();
				}

			} else {
				Toast.makeText(this, TextUtils.isEmpty(data.message) ? getString(R.string.base_toast_request_fail) : data.message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A result with data is routed by request code; without data, only camera code 26 is
		// handled, in the else branch.
		if (data != null) {
			switch (requestCode) {
			case 25: {
				if (resultCode == RESULT_OK) {
					// Images picked in the gallery screen; the full-image flag defaults to true.
					boolean sourceImg = data.getBooleanExtra("select_full_image", true);
					List<String> imageList = data.getStringArrayListExtra("select_result");
					if (imageList != null && !imageList.isEmpty() && wcCommentActionSheet != null) {
						wcCommentActionSheet.addImageList(imageList, sourceImg);
					}
				}
				break;
			}
			case 26: {
				if (resultCode == RESULT_OK) {
					// The camera writes to a file named by the cached picture name, so the path is
					// rebuilt here rather than read from data.
					String imgName = CacheUtil.getInstance().getPicName();
					List<String> imageList = new ArrayList<String>();
					imageList.add(FilePathUtil.getInstance().getImagePath() + imgName);
					if (wcCommentActionSheet != null) {
						wcCommentActionSheet.addImageList(imageList, true);
					}
				}
				break;
			}
			case 27: {
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					// The chosen video's content Uri is turned into a file path for the sheet.
					String path = WCUtil.getPath(this, uri);
					if (wcCommentActionSheet != null) {
						wcCommentActionSheet.addVideo(path);
					}
				}
				break;
			}
			case 28: {
				if (resultCode == RESULT_OK) {
					String fileName = CacheUtil.getInstance().getVideoFileName();
					String videoPath = FilePathUtil.getInstance().getVideoPath() + fileName;
					if (wcCommentActionSheet != null) {
						wcCommentActionSheet.addVideo(videoPath);
					}
				}
				break;
			}

			case 29: {
				if (resultCode == RESULT_OK) {
					// NAME_LIST holds the people chosen for @ mentions in the comment.
					ArrayList select_list = (ArrayList) data.getSerializableExtra("NAME_LIST");
					if (wcCommentActionSheet != null) {
						wcCommentActionSheet.setAtPerson(select_list);
					}
				}
				break;
			}
			default:
				// 修改了相关信息后刷新数据
				if (data.getBooleanExtra("refresh", false)) {
					int index = -1;
					for (int i = 0; i < mWCMsgDatas.size(); i++) {
						WCMsgBean item = mWCMsgDatas.get(i);
						if (item.msgId == msgId) {
							index = i;
							break;
						}
					}
					if (index == -1)
						return;
					switch (requestCode) {
					// Codes 504 and 505 both replace the topic list; a missing topicList leaves it
					// empty.
					case 504: {
						ArrayList topicList = (ArrayList) data.getSerializableExtra("topicList");
						mWCMsgDatas.get(index).content.topicList.clear();
						if (topicList != null)
							mWCMsgDatas.get(index).content.topicList.addAll(topicList);
						adapterNotifyChange();
						break;
					}
					case 505: {
						ArrayList topicList = (ArrayList) data.getSerializableExtra("topicList");
						mWCMsgDatas.get(index).content.topicList.clear();
						if (topicList != null)
							mWCMsgDatas.get(index).content.topicList.addAll(topicList);
						adapterNotifyChange();
						break;
					}
					case 502: {
						// 评论
						WCMsgCommentBean item = (WCMsgCommentBean) data.getSerializableExtra("comment");
						item.contentFormat = BaseUtil.getFormatUserToName(item.content);
						boolean isExist = false;
						for (int i = 0; i < mWCMsgDatas.get(index).content.commentList.size(); i++) {
							WCMsgCommentBean commentBean = mWCMsgDatas.get(index).content.commentList.get(i);
							if (commentBean.commentId == item.commentId) {
								isExist = true;
							}
						}
						if (!isExist) {// 增加新评论
							mWCMsgDatas.get(index).content.commentList.add(item);
						}
						adapterNotifyChange();
						break;
					}
					case 503: {
						// 任务完成情况
						ArrayList<WCMsgTaskResultBean> taskItemList = (ArrayList<WCMsgTaskResultBean>) data.getSerializableExtra("taskItemList");
						List<WCMsgTaskResultBean> finish = new ArrayList<WCMsgTaskResultBean>();
						List<WCMsgTaskResultBean> unfinish = new ArrayList<WCMsgTaskResultBean>();
						List fileList = (List) data.getSerializableExtra("attachList");
						mWCMsgDatas.get(index).content.attachList.clear();
						if (fileList != null && fileList.size() > 0) {
							mWCMsgDatas.get(index).content.attachList.addAll(fileList);
						}
						String endTime = "0";
						for (int i = 0; i < taskItemList.size(); i++) {
							taskItemList.get(i).num = (i + 1) + "";
							if (taskItemList.get(i).status == 1) {
								finish.add(taskItemList.get(i));
							} else {
								unfinish.add(taskItemList.get(i));
							}
							if (!TextUtils.isEmpty(taskItemList.get(i).finishAt)) {
								if (com.velnevik.icolleague2.utils.DateUtil.getCompareTimeResult(endTime, taskItemList.get(i).finishAt) < 1) {
									endTime = taskItemList.get(i).finishAt;
								}
							}
						}
						if (!TextUtils.isEmpty(endTime)) {
							mWCMsgDatas.get(index).content.task.endTime = endTime;
							mWCMsgDatas.get(index).content.task.endTimeStr = DateUtil.getYearMonDayTime(Long.parseLong(endTime));
						}
						mWCMsgDatas.get(index).content.task.taskResultList.clear();
						mWCMsgDatas.get(index).content.task.taskFinishResultList.clear();
						mWCMsgDatas.get(index).content.task.taskUnFinishResultList.clear();
						mWCMsgDatas.get(index).content.task.taskResultList.addAll(taskItemList);
						mWCMsgDatas.get(index).content.task.taskFinishResultList.addAll(finish);
						mWCMsgDatas.get(index).content.task.taskUnFinishResultList.addAll(unfinish);
						mWCMsgDatas.get(index).content.task.finishCount = finish.size();
						mWCMsgDatas.get(index).content.task.totalCount = taskItemList.size();
						// The title may have been edited in the child screen, so it is taken from
						// the task_title extra.
						mWCMsgDatas.get(index).title = data.getStringExtra("task_title");
						adapterNotifyChange();
						break;
					}
					}
				}
				break;
			}
		}
		// 拍照返回时 data 可能为空
		else if (requestCode == 26 && resultCode == RESULT_OK) {
            // Same as code 26 above: the photo path comes from the cached picture name, not from
            // data.
            String imgName = CacheUtil.getInstance().getPicName();
            List<String> imageList = new ArrayList<String>();
            imageList.add(FilePathUtil.getInstance().getImagePath() + imgName);
            if (wcCommentActionSheet != null) {
                wcCommentActionSheet.addImageList(imageList, true);
            }
        }
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered so update broadcasts no longer reach this activity, and the
		// network observer entry is removed before the references are dropped.
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMsgRefreshBroadcastReceiver);
		NetWorkObserver.getInstance().removeObserver(this, WCMsgDetailActivity.class);
		wcAdapterItemOperate = null;
		mBackTv = null;
		mTitleTv = null;
		mListView = null;
		mAdapter = null;
		mWCMsgDatas = null;
	}

	/**
	 * Shows a one-item sheet, and the request goes out only when delete is tapped: type 11 deletes
	 * the message, 16 deletes a comment. The ids are boxed as Long and Integer so that
	 * parseDeleteMsg and parseDeleteComment can cast objects[0] to long and objects[1] to int.
	 */
	private void comfirToDelete(final int type, final long msgId, final int commentId) {
		final ActionSheet dialog = new ActionSheet(this);
		dialog.addMenuItem(R.string.base_menu_bottom_delete, new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				DialogUtil.getInstance().showProgressDialog(WCMsgDetailActivity.this);
				switch (type) {
				case 11: {
					ICWCNetWork.getInstance().sendRequest(new DeleteMsgRequest(msgId), WCMsgDetailActivity.this, (Long) msgId);
					break;
				}
				case 16: {
					ICWCNetWork.getInstance().sendRequest(new DeleteCommentRequest(commentId), WCMsgDetailActivity.this, (Long) msgId, (Integer) commentId);
					break;
				}
				}
			}

		});
		dialog.show();

	}

	/**
	 * Builds a share card from the message text, chosen by message type, and sends it with the
	 * collect request. Text, task and active types use the title, vote uses the vote title, and
	 * share and share-web use their content; share-web also supplies its own originatorId. Other
	 * types leave content empty, which falls back to a bracketed creator label.
	 */
	private void collect(final WCMsgBean msgItem) {
		if (NetWorkUtil.isNetworkConnected(this)) {
			JSONObject shareObject = new JSONObject();
			String content = "";
			if (TextUtils.equals(msgItem.type, MsgType.Text.getValue())) {
				content = msgItem.title;
			}
			if (TextUtils.equals(msgItem.type, MsgType.Task.getValue())) {
				content = msgItem.title;
			}
			if (TextUtils.equals(msgItem.type, MsgType.Active.getValue())) {
				content = msgItem.title;
			}
			if (TextUtils.equals(msgItem.type, MsgType.Vote.getValue())) {
				content = msgItem.content.vote.title;
			}
			if (TextUtils.equals(msgItem.type, MsgType.Share.getValue())) {
				content = msgItem.content.share.content;
			}
			String originatorId = msgItem.createBy + "";
			if (TextUtils.equals(msgItem.type, MsgType.ShareWeb.getValue())) {
				content = msgItem.content.shareWeb.content;
				originatorId = msgItem.content.shareWeb.originatorId;
			}
			try {
				String formatUserToName = BaseUtil.getFormatUserToName(HtmlUtil.getTextFromHtml(content));
				// Texts over 25 characters are cut and marked with "...". If the cut leaves an
				// unclosed "[" after the last "]", the text is cut after that "]" instead. For
				// example, "hello [x] and [" plus fifteen y's becomes "hello [x] and
				// [yyyyyyyyyy...", and then "hello [x]...".
				if (formatUserToName != null && formatUserToName.length() > 25) {
					formatUserToName = formatUserToName.substring(0, 25) + "...";
					if (formatUserToName.lastIndexOf("[") > formatUserToName.lastIndexOf("]") && formatUserToName.lastIndexOf("]") > 0) {
						formatUserToName = formatUserToName.substring(0, formatUserToName.lastIndexOf("]") + 1) + "...";
					}
				}
				if (formatUserToName != null)
					formatUserToName = formatUserToName.trim();
				String creatById = msgItem.createBy + "";
				String creatName = msgItem.creator;
				if (TextUtils.isEmpty(formatUserToName))
					formatUserToName = "[" + creatName + getString(R.string.wc_label_send_message) + "]";
				// The card is nested: shareObject wraps the message fields under data, and its
				// JSON text becomes the content of the outer object sent with the request.
				shareObject.put("type", "wcShare");
				JSONObject obj = new JSONObject();
				obj.put("msgId", msgItem.msgId);
				obj.put("title", formatUserToName);
				obj.put("type", "share");
				obj.put("originatorId", originatorId);
				obj.put("content", formatUserToName);
				shareObject.put("data", obj);
				String shareData = shareObject.toString();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("type", "wcShare");
				if (TextUtils.isEmpty(shareData))
					shareData = "[" + creatName + getString(R.string.wc_label_send_message) + "]";
				jsonObject.put("content", shareData);
				// Falls back to the cached user id, and to a single space for the name, when the
				// creator fields are empty.
				jsonObject.put("originatorId", TextUtils.isEmpty(creatById) ? CacheUtil.getInstance().getUserId() : creatById);
				jsonObject.put("originatorName", TextUtils.isEmpty(creatName) ? " " : creatName);
				jsonObject.put("sourceUri", getPackageName() + ".wc");
				jsonObject.put("sourceName", getString(R.string.wc_title_wc));
				jsonObject.put("title", TextUtils.isEmpty(formatUserToName) ? "[" + creatName + getString(R.string.wc_label_send_message) + "]" : formatUserToName);
				DialogUtil.getInstance().showProgressDialog(this);
				ICWCNetWork.getInstance().sendRequest(new CollectRequest(msgItem.msgId, msgItem.type, jsonObject), this, msgItem.msgId, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}

	}

	private void operateTaskRequest(final long msgId, final int itemId, final int st) {
		// Flips the item: a current status of 1 becomes 0, and anything else becomes 1. The new
		// status travels with the callback objects, so parseTaskResult applies the same value.
		int status = st == 1 ? 0 : 1;// 更新的状态
		if (NetWorkUtil.isNetworkConnected(this)) {
			DialogUtil.getInstance().showProgressDialog(this);
			ICWCNetWork.getInstance().sendRequest(new FinishTaskRequest(msgId, itemId, status), this, msgId, itemId, status);
		} else {
			Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

	private void sendVoteRequest(final int position, final long msgId, final Object... objects) {
		if (NetWorkUtil.isNetworkConnected(this)) {
			String optionIds = (String) objects[2];
			DialogUtil.getInstance().showProgressDialog(this);
			// The callback objects are the id of the item at position and objects[3], which
			// parseVoteResult later reads as the result list.
			ICWCNetWork.getInstance().sendRequest(new SetVoteRequest(msgId, optionIds), this, mWCMsgDatas.get(position).msgId, objects[3]);
		} else {
			Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

	private void sendActiveJoinRequest(final long msgId, final Object... objects) {
		if (NetWorkUtil.isNetworkConnected(this)) {
			DialogUtil.getInstance().showProgressDialog(this);
			// The choice in objects[2] is both sent to the server and carried back for
			// parseActiveResult.
			ICWCNetWork.getInstance().sendRequest(new ApplyActiveRequest(msgId, (int) objects[2]), this, msgId, (int) objects[2]);
		} else {
			Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

}
