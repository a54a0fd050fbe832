/*
 * Shows stored app messages in a pull-to-refresh list that the adapter groups by time or by app,
 * with swipe-to-delete, a clear-all button and tap-through to each message's target. The intent
 * extras "mode", "app_code" and "app_name" set the starting state: with an app code the screen is
 * locked to that app, and without one the title opens a popup that switches grouping. After a
 * swipe delete, a clear or a pull refresh, the adapter reloads and the empty layout is shown or
 * hidden by its count. A weakly referenced handler stops the refresh spinner one second after a
 * pull.
 */
package com.velnevik.icolleague2.emmmain.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.interfaces.IXListViewListener;
import com.baoyz.swipemenulistview.interfaces.OnMenuItemClickListener;
import com.baoyz.swipemenulistview.pulltorefresh.PullToRefreshSwipeMenuListView;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.BaseReadTxtActivity;
import com.velnevik.icolleague2.emm.appstore.util.EMMMsgDbUtil;
import com.velnevik.icolleague2.emm.browser.util.EMMBrowserUtil;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.emmmain.adapter.EMMAppMsgAdapter;
import com.velnevik.icolleague2.emmmine.util.EMMThirdpartAppUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.view.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app消息列表
 */
public class EMMAppImMsgListActivity extends BaseActivity {
	/**
	 * The two values of mMode; the adapter receives them through setMode and the item click
	 * handler branches on them.
	 */
	private static final int MODE_SORT_BY_TIME = 100;
	private static final int MODE_SORT_BY_APP = 101;
	/**  两次点击按钮之间的点击间隔不能少于2000毫秒 */
    public static final int MIN_CLICK_DELAY_TIME = 2000;
    /** 上次点击按钮时间 */
    private  long lastClickTime = 0;



	private TextView mBactTv;
	private TextView mTitleTv;
	private TextView mRightTv;

	private PullToRefreshSwipeMenuListView mListView;
	private RelativeLayout mEmptyLaout;

	private EMMAppMsgAdapter mAdapter;
	private PopupWindow mTitlePopuowindow;
	/**
	 * Stays in time mode when the intent has no "mode" extra, which is always the case for screens
	 * started through launch().
	 */
	private int mMode = MODE_SORT_BY_TIME;
	/**
	 * Non-empty only for a per-app screen; then the title is fixed and the clear action deletes
	 * only this app's messages.
	 */
	private String mAppCode;
	private String mAppName;

	private MyHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emm_activity_app_msg_list);
		// Extras must be read before initView, which branches on mAppCode and hands mMode to the
		// adapter.
		mMode = getIntent().getIntExtra("mode", MODE_SORT_BY_TIME);
		mAppCode = getIntent().getStringExtra("app_code");
		mAppName = getIntent().getStringExtra("app_name");

		// Created before the refresh listener can fire; onDestroy nulls it so later refreshes skip
		// the delayed stop.
		mHandler = new MyHandler(this);

		findView();// 初始化控件
		initView();// 设置控件

	}

	/**
	 * Opens a per-app instance; no "mode" extra is set, so it starts in time mode, and app_name is
	 * used only as the title.
	 */
	public static void launch(Context context,String app_code,String app_name) {
		Intent intent = new Intent(context,EMMAppImMsgListActivity.class);
		intent.putExtra("app_code", app_code);
		intent.putExtra("app_name", app_name);
		context.startActivity(intent);
	}

	private void findView() {
		mBactTv = (TextView) findViewById(R.id.header_bar_tv_back);
		mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		mRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
		mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.swipe_menu_listview);
		mEmptyLaout = (RelativeLayout) findViewById(R.id.emptey_layout);
	}

	private void initView() {
		mBactTv.setVisibility(View.VISIBLE);
		mTitleTv.setVisibility(View.VISIBLE);
		mAdapter = new EMMAppMsgAdapter(this);
		if(!TextUtils.isEmpty(mAppCode)) {
			// 显示应用名称
			mTitleTv.setText(mAppName);
			mAdapter.setAppCode(mAppCode);
			// No click listener is attached in this branch, so the grouping popup is only offered
			// when listing all apps.
			mTitleTv.setEnabled(false);
		} else {
			if(TextUtils.isEmpty(InitConfig.getInstance().defaultAppMessage)){
				mTitleTv.setText(R.string.appstore_title_app_msg);
			}else{
				mTitleTv.setText(InitConfig.getInstance().defaultAppMessage);
			}

			Drawable drawable = getResources()
					.getDrawable(R.drawable.base_arrow_down_icon);
			// setCompoundDrawables draws nothing unless bounds are set, so the arrow is sized to
			// its intrinsic minimum here.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			mTitleTv.setCompoundDrawables(null, null, drawable, null);
			mTitleTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTitlePopupwindow();
				}
			});
		}

		mAdapter.setMode(mMode);
		mListView.setAdapter(mAdapter);
		// Only shows the empty layout on creation; the later reload paths toggle it both ways.
		if(mAdapter.getCount() < 1) {
			mEmptyLaout.setVisibility(View.VISIBLE);
		}
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setText(R.string.base_menu_clear);

		mBactTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mRightTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWarnningDialog();
			}
		});

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// 创建删除
				SwipeMenuItem deletItem = new SwipeMenuItem(
						EMMAppImMsgListActivity.this);
				deletItem.setBackground(new ColorDrawable(Color
						.parseColor("#FFF3F5")));
				deletItem.setWidth(DisplayUtil.dip2px(
						EMMAppImMsgListActivity.this, 90));
				deletItem.setIcon(R.drawable.base_swipe_delete_icon);
				menu.addMenuItem(deletItem);
			}
		};

		// 监听侧滑菜单点击事件
		mListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				try {

					// Deletes by message id, then reloads through onChange; any failure is only
					// printed and the list stays as it was.
					EMMMsgDbUtil.getInstance().deleteEMMMsg(mAdapter.getItem(position).getMessageId());
					onChange();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mListView.setMenuCreator(creator);
		mListView.setPullLoadEnable(false);

		// 监听加载状态变化
		mListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				if (mAdapter != null) {
					// Reloads at once, but the spinner is stopped through the handler one second
					// later rather than immediately.
					mAdapter.loadData();
					if (mAdapter.getCount() > 0) {
						mEmptyLaout.setVisibility(View.GONE);
					} else {
						mEmptyLaout.setVisibility(View.VISIBLE);
					}
					if (mHandler != null) {
						mHandler.sendEmptyMessageDelayed(
								MyHandler.MSG_STOP_REFRESH, 1000);
					}
				}
			}

			@Override
			public void onLoadMore() {
				// Load-more is disabled, so if it is ever triggered it just stops at once.
				mListView.stopLoadMore();
			}
		});

		// 设置点击进入详情
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The -1 skips the refresh header row at list position 0, so tapping the first
				// message (position 1) reads adapter item 0.
				AppMsgVo appMsgVo = mAdapter.getItem(position - 1);
				if (mMode == MODE_SORT_BY_TIME) {
					//消息中心打点
					CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("appstoreMessagePageAction"));

					if (!TextUtils.isEmpty(appMsgVo.getAppCode())) {
						// 跳转应用文章

						App app = AppStoreDataUtil.getAppByAppCode(EMMAppImMsgListActivity.this,appMsgVo.getAppCode());
						// The message is marked read only after this check, so a tap on a message
						// from an unknown app leaves it unread.
						if(app==null){
							Toast.makeText(EMMAppImMsgListActivity.this,R.string.appstore_tips_unconcerned_app,Toast.LENGTH_SHORT).show();
							return;
						}

						// 跟新app消息的已读状态
						EMMMsgDbUtil.getInstance().updateAppMsgReadStatus(
								appMsgVo.getMessageId(), true);


						// Checked in order: an app with no download URL shows the message as text,
						// then publish types "1" and "7" open directly, and every other type goes
						// through the double-tap guard.
						if(TextUtils.isEmpty(app.getDownloadurl())){
							BaseReadTxtActivity.launch(EMMAppImMsgListActivity.this, appMsgVo.getTitle(),
									appMsgVo.getBody());
						}else if (app.getPublishtype().equals("1")) {
							//第三方应用
							EMMThirdpartAppUtil.openThirdpartApp(EMMAppImMsgListActivity.this,app,null);

						} else if (app.getPublishtype().equals("7")) {
							//独立应用
							EMMThirdpartAppUtil.openIndependentApp(EMMAppImMsgListActivity.this,app);

						} else {
							/** 判断双击事件 **/
							Calendar cal = Calendar.getInstance();
							long time = cal.getTimeInMillis();

							// A tap inside the window is dropped silently and lastClickTime is not
							// moved, so the window counts from the last accepted tap.
							if (( time - lastClickTime) > MIN_CLICK_DELAY_TIME) {
								lastClickTime = time;
								if (app.getPublishtype().equals("6")) {
									EMMThirdpartAppUtil.openExtendApp(EMMAppImMsgListActivity.this,app,null);
								} else {
									//轻应用
									try {
										String link = "";
										int action = 0;
										// Missing keys default to action 0 and an empty link.
										// Action 1 turns download URL U with link L into U+L
										// before opening. Any other action shows the text and
										// returns without opening the app.
										if(!TextUtils.isEmpty(appMsgVo.getHidden())){
											JSONObject hiddenObject = new JSONObject(appMsgVo.getHidden());
											if(hiddenObject.has("action")){
												action = hiddenObject.getInt("action");
											}
											if(hiddenObject.has("link")){
												link = hiddenObject.getString("link");
											}
											switch (action) {
												case 0://正常，直接点击进入轻应用
													break;
												case 1://拼接规则在链接的后面，源代码基础上+link打开轻应用
													app.setDownloadurl(app.getDownloadurl()+link);
													break;
												default:
													BaseReadTxtActivity.launch(EMMAppImMsgListActivity.this,appMsgVo.getTitle(), appMsgVo.getBody());
													return;
											}
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
									EMMBrowserUtil.openLightApp(EMMAppImMsgListActivity.this, app);
								}
							}
						}
					} else {
						// 跳转图文
						BaseReadTxtActivity.launch(EMMAppImMsgListActivity.this, appMsgVo.getTitle(),
								appMsgVo.getBody());
					}

				} else if (mMode == MODE_SORT_BY_APP) {
					// Rows here stand for apps, so a tap opens a new per-app instance of this
					// screen. The name comes from the adapter's app cache and is empty when the
					// app is not cached.
					if (!TextUtils.isEmpty(appMsgVo.getAppCode())) {
						String app_name ="";
						if(mAdapter.getAppCacheMap()!=null&&mAdapter.getAppCacheMap().containsKey(appMsgVo.getAppCode())){
							app_name = mAdapter.getAppCacheMap().get(appMsgVo.getAppCode()).getAppname();
						}
						EMMAppImMsgListActivity.launch(EMMAppImMsgListActivity.this,appMsgVo.getAppCode(),app_name);
					}
				}

			}
		});
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
	}

	private void showWarnningDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.base_dialog_warnning).setMessage(R.string.appstore_dialog_clear_app_msg).setGravity(Gravity.CENTER);
		builder.setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		}).setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					AppMsgVo appMsgVo = null;
					// After a per-app clear, the first remaining message from any app goes to
					// updateChatRoomByAppMsgVo. The value stays null when everything was cleared
					// or no message remains.
					if (!TextUtils.isEmpty(mAppCode)) {
						EMMMsgDbUtil.getInstance().deleteAppAllMsgByAppCode(
								mAppCode);
						List<AppMsgVo> list = EMMMsgDbUtil.getInstance()
								.queryAllAppMsg();
						if (list != null && list.size() > 0) {
							appMsgVo = list.get(0);
						}
					} else {
						EMMMsgDbUtil.getInstance().deleteAllAppMsg();
					}

					if (ICContext.getInstance().getMessageController() != null) {
						ICContext.getInstance().getMessageController()
								.updateChatRoomByAppMsgVo(appMsgVo);
					}
					onChange();
					// Reached only when the whole clear succeeds; on an exception the dialog stays
					// open.
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).create().show();

	}
	
	/**
	 * The popup is built once and reused. Each option acts only when it changes the mode, so
	 * tapping the current mode leaves the popup open.
	 */
	private void showTitlePopupwindow() {
		int displayWidth = getWindowManager().getDefaultDisplay().getWidth();

		if (mTitlePopuowindow == null) {
			View contentView = getLayoutInflater().inflate(R.layout.emm_popupwindow_msg_list_type, null);
			contentView.findViewById(R.id.app_type_tv).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mMode != MODE_SORT_BY_APP) {
								mMode = MODE_SORT_BY_APP;
								mAdapter.setMode(mMode);
								if(mAdapter.getCount() > 0) {
									mEmptyLaout.setVisibility(View.GONE);
								} else {
									mEmptyLaout.setVisibility(View.VISIBLE);
								}
								mTitlePopuowindow.dismiss();

							}
						}
					});
			contentView.findViewById(R.id.time_type_tv).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mMode != MODE_SORT_BY_TIME) {
								mMode = MODE_SORT_BY_TIME;
								mAdapter.setMode(mMode);
								if(mAdapter.getCount() > 0) {
									mEmptyLaout.setVisibility(View.GONE);
								} else {
									mEmptyLaout.setVisibility(View.VISIBLE);
								}
								mTitlePopuowindow.dismiss();
							}
						}
					});
			mTitlePopuowindow = new PopupWindow(contentView);
			mTitlePopuowindow.setAnimationStyle(R.style.Widget_AppCompat_PopupWindow);
			mTitlePopuowindow.setWidth(displayWidth / 2);
			mTitlePopuowindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mTitlePopuowindow.setFocusable(true);
			mTitlePopuowindow.setOutsideTouchable(true);
			mTitlePopuowindow.setBackgroundDrawable(new BitmapDrawable());
		}

		// With a 1080 px display the popup is 540 px wide. A 200 px title gives an x offset of
		// -(270 - 100) = -170, so the popup's centre lines up with the title's centre, 4 px below
		// it.
		mTitlePopuowindow.showAsDropDown(mTitleTv, -(displayWidth / 4 - mTitleTv.getWidth() / 2), 4);
	}

	/**
	 * 消息数据发生改变之后执行
	 */
	public void onChange() {
		// Posting defers the reload until the current click or dialog callback returns. new
		// Handler() binds to the calling thread's looper, so callers must be on a looper thread.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				mAdapter.loadData();
				if (mAdapter.getCount() > 0) {
					mEmptyLaout.setVisibility(View.GONE);
				} else {
					mEmptyLaout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A stop message that is already queued is still handled, because the handler checks only
		// its weak reference.
		mHandler = null;
		CacheUtil.getInstance().setAppMsgChatRoomRedDot(false);
	}

	/**
	 * Static with a weak reference, so queued messages do not keep the activity alive; only
	 * MSG_STOP_REFRESH is handled.
	 */
	public static class MyHandler extends Handler {
		private final WeakReference<EMMAppImMsgListActivity> mActivity;
		private static final int MSG_STOP_REFRESH = 1000;

		public MyHandler(EMMAppImMsgListActivity activity) {
			mActivity = new WeakReference<EMMAppImMsgListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops the message once the activity has been collected.
			if (mActivity.get() == null) {
				return;
			}

			try {
				switch (msg.what) {
					case MSG_STOP_REFRESH:
						if (mActivity.get().mListView != null) {
							mActivity.get().mListView.stopRefresh();
						}
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
