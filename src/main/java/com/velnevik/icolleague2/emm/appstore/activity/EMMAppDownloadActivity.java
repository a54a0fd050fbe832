/*
 * Shows the app-store download tasks as two swipe-to-delete lists: apps still downloading and apps
 * whose download has finished. Both lists are built once from the download-status map kept by
 * EMMDownloadService. After that they are kept current by the progress and status callbacks this
 * activity registers with AppStoreNotifyManage. The activity binds to the service so it can cancel
 * tasks. Both adapters share updateCountHandler to ask for a count refresh, the removal of a
 * finished row, or a menu-state restore. The open swipe-menu row of each list is tracked in an
 * index field and pushed back into the adapters after every list change.
 */
package com.velnevik.icolleague2.emm.appstore.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanretia.appstore.listener.IAppStoreDownloadNotifyListener;
import com.lanretia.appstore.service.EMMDownloadService;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.appstore.utils.AppStoreNotifyManage;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.AppDownloadStatus;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.base.util.VirtualAppPackageUtil;
import com.lanretia.log.DebugLogger;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emm.appstore.R;
import com.velnevik.icolleague2.emm.appstore.adapter.EMMAppDownloadAdapter;
import com.velnevik.icolleague2.utils.DisplayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下载任务界面
 */
public class EMMAppDownloadActivity extends BaseActivity implements
		IAppStoreDownloadNotifyListener {
	/*
	 * 正在下载布局
	 */
	private View mAppDownloadLayout;
	/*
	 * 下载完成布局
	 */
	private View mAppFinishLayout;
	/*
	 * 没有下载任务展示布局
	 */
	private View mAppNoTaskLayout;
	/*
	 * 正在下载ListView
	 */
	private SwipeMenuListView mAppDownloadingLv;
	/*
	 * 下载完成ListView
	 */
	private SwipeMenuListView mAppDownloadFinishLv;
	/*
	 * 下载中应用列表
	 */
	private List<App> mAppDownloadList;
	/*
	 * 下载完成应用列表
	 */
	private List<App> mAppFinishList;
	/*
	 * 下载中列表适配器
	 */
	private EMMAppDownloadAdapter mAppDownloadingAdapter;
	/*
	 * 下载完成列表适配器
	 */
	private EMMAppDownloadAdapter mAppFinishAdapter;
	/*
	 * 下载的service
	 */
	private EMMDownloadService mDownloadService;
	/**
	 * Index of the downloading row whose swipe menu is open; -1 means none is open. It is shifted
	 * when rows leave the list.
	 */
	private int mDownLodingOpenMenuIndex  = -1;
	/**
	 * Index of the finished row whose swipe menu is open; -1 means none is open.
	 */
	private int mFinishOpenMenuIndex = -1;
	/*
	 * 下载中数量
	 */
	private TextView mAppDownloadingCountTv;
	/*
	 * 下载完成数量
	 */
	private TextView mAppFinishCountTv;
	/*
     * 绑定service
     */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Binding starts in initListeners, after initData has built the adapter, so the
			// adapter exists here and is handed the service together with the current menu state
			// and list.
			EMMDownloadService.DownloadBinder binder = (EMMDownloadService.DownloadBinder) service;
			mDownloadService = binder.getService();
			if (mAppDownloadingAdapter != null) {
				mAppDownloadingAdapter.setDownService(mDownloadService);
				mAppDownloadingAdapter.setOpenMenuIndex(mDownLodingOpenMenuIndex);
				mAppDownloadingAdapter.setAppList(mAppDownloadList);
			}
		}
	};
    //更新数量、处理文件缺失及恢复菜单状态
	private Handler updateCountHandler = new Handler() {
		// The message codes come through the handler passed to both adapters: 0 refreshes the
		// counts, 1 drops the finished row at msg.arg1, and 2 clears the downloading open-menu
		// index and then replays the open-menu state.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					updateCount();
				    break;
				case 1:
					notExitFileDeal(msg.arg1);
				    break;
				case 2:
					if (mDownLodingOpenMenuIndex != -1) {
						mDownLodingOpenMenuIndex = -1;
						mAppDownloadingAdapter.setOpenMenuIndex(mDownLodingOpenMenuIndex);
					}
					onRecoverMenuState();
					break;
			}
		}
	};

	/**
	 * 初始化View
	 */
	public void initView() {
		mAppNoTaskLayout = findViewById(R.id.app_download_no_task_layout);
		mAppDownloadingLv = (SwipeMenuListView) findViewById(R.id.app_download_ing_lv);
		/*
		 * step 1. create a MenuCreator
		 */
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// A 90dp-wide delete button is converted to pixels for the current screen density.
				// The finished list's creator below builds the same button.
				deleteItem.setWidth(DisplayUtil.dip2px(EMMAppDownloadActivity.this, 90));
				deleteItem.setTitle(EMMAppDownloadActivity.this.getString(R.string.delete));
				deleteItem.setTitleSize(18);
				int color = Color.WHITE;
				deleteItem.setTitleColor(color);
				menu.addMenuItem(deleteItem);
			}
		};
		//设置删除按钮的创建者
		mAppDownloadingLv.setMenuCreator(creator);

		mAppDownloadFinishLv = (SwipeMenuListView) findViewById(R.id.app_download_finish_lv);

		// A separate creator with the same look serves the finished list.
		SwipeMenuCreator creator1 = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				deleteItem.setWidth(DisplayUtil.dip2px(EMMAppDownloadActivity.this, 90));
				deleteItem.setTitle(EMMAppDownloadActivity.this.getString(R.string.delete));
				deleteItem.setTitleSize(18);
				int color = Color.WHITE;
				deleteItem.setTitleColor(color);
				menu.addMenuItem(deleteItem);
			}
		};
		mAppDownloadFinishLv.setMenuCreator(creator1);

		mAppDownloadingCountTv = (TextView) findViewById(R.id.app_download_ing_count_tv);
		mAppFinishCountTv = (TextView) findViewById(R.id.app_download_finish_count_tv);
		mAppFinishLayout = findViewById(R.id.app_download_finish_layout);
		mAppDownloadLayout = findViewById(R.id.app_download_ing_layout);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Both lists must exist before initAppList fills them and before the adapters wrap them.
		// updateCount also returns early while they are null.
		mAppDownloadList = new ArrayList<>();
		mAppFinishList = new ArrayList<>();
		setTitle(getString(R.string.app_download_task));
		List<App> applist=AppStoreDataUtil.getAppStoreLists(getApplicationContext());
		initAppList(applist);
		// The adapter is given the same list instance, so later edits to mAppDownloadList are made
		// on the adapter's data, followed by setAppList to redraw.
		mAppDownloadingAdapter = new EMMAppDownloadAdapter(this, mAppDownloadList, updateCountHandler, mAppDownloadingLv);
		//下载中listView绑定adapter
		mAppDownloadingLv.setAdapter(mAppDownloadingAdapter);

		mAppFinishAdapter = new EMMAppDownloadAdapter(this, mAppFinishList, updateCountHandler, mAppDownloadingLv);
		//下载完成ListView绑定adapter
		mAppDownloadFinishLv.setAdapter(mAppFinishAdapter);
		// Sets the count labels and chooses between the task layouts and the no-task layout for
		// the initial data.
		updateCount();
	}

	/**
	 * 初始化监听事件处理
	 */
	public void initListeners() {
		showBackButton();
		// BIND_AUTO_CREATE starts the service if needed. mDownloadService stays null until
		// onServiceConnected runs.
		bindService(new Intent(this, EMMDownloadService.class),
				conn, Context.BIND_AUTO_CREATE);
		
		//根据返回的位置点删除Item
		mAppDownloadingLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:
							if(position!=-1){
								// Drops clicks whose position no longer fits the list, for example
								// after rows were removed while the menu stayed open.
								if(mAppDownloadList.size()>position){
									App app = mAppDownloadList.get(position);
									// The task is cancelled in the service before the row is
									// removed, while the App is still at this position.
									mDownloadService.cancelDownloadTask(app);
									mAppDownloadingLv.smoothCloseMenu();
									mAppDownloadList.remove(position);
									// The row that owned the open menu is gone, so the index is
									// cleared rather than left pointing at the next row.
									mDownLodingOpenMenuIndex = -1;
									mAppDownloadingAdapter.setOpenMenuIndex(mDownLodingOpenMenuIndex);
									mAppDownloadingAdapter.setAppList(mAppDownloadList);
									updateCount();
								}
	                          }
							break;
						}
						return false;
					}
				});
		//设置menu状态改变监听，处理滑动
		mAppDownloadingLv.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
					@Override
					public void onMenuOpen(int position) {
						mDownLodingOpenMenuIndex = position;
						mAppDownloadingAdapter.setOpenMenuIndex(mDownLodingOpenMenuIndex);
						// Each menu event also pushes the other list's stored index, so both
						// adapters keep one consistent view of which menu is open.
						mAppFinishAdapter.setDownloadFinishOpenMenuIndex(mFinishOpenMenuIndex);
					}

					@Override
					public void onMenuClose(int position) {
						mDownLodingOpenMenuIndex = -1;
						mAppDownloadingAdapter.setOpenMenuIndex(mDownLodingOpenMenuIndex);
						mAppFinishAdapter.setDownloadFinishOpenMenuIndex(mFinishOpenMenuIndex);
					}
				});
		//设置滑动时的监听
		mAppDownloadingLv.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
					// Tells the adapter a swipe is in progress between swipe start and end.
					@Override
					public void onSwipeStart(int position) {
						// swipe start
						mAppDownloadingAdapter.setOpening(true);
					}

					@Override
					public void onSwipeEnd(int position) {
						// swipe end
						mAppDownloadingAdapter.setOpening(false);
					}
				});
		//完成列表
		mAppDownloadFinishLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:
							if(position!=-1){
								if(mAppFinishList.size()>position){
									App app = mAppFinishList.get(position);
									//首先删除这个文件
			                        if (null != app && app.getDownloadStatus() != null && !TextUtils.isEmpty(app.getDownloadStatus().getPath())) {
				                        // The downloaded package on disk is deleted first, but
				                        // only when the status carries a non-empty path.
				                        File mFile=new File(app.getDownloadStatus().getPath());
				                        if(mFile.exists()){
				                            mFile.delete();
				                           
				                        }
			                        }
									mAppDownloadFinishLv.smoothCloseMenu();
									mAppFinishList.remove(position);
									mFinishOpenMenuIndex= -1;
									mAppFinishAdapter.setDownloadFinishOpenMenuIndex(mFinishOpenMenuIndex);
									mAppFinishAdapter.setAppList(mAppFinishList);
									//删除下载状态记录
									app.setDownloadStatus(null);
									// Clearing the status on the object and in the persisted map
									// keeps the app out of both lists the next time initAppList
									// runs.
									EMMDownloadService.removeAppDownloadStatusMap(EMMAppDownloadActivity.this,app.getAppcode());
									updateCount();
								}
							}
							break;
						}
						return false;
					}
				});

		mAppDownloadFinishLv.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
					@Override
					public void onMenuOpen(int position) {
						mFinishOpenMenuIndex = position;
						mAppFinishAdapter.setDownloadFinishOpenMenuIndex(mFinishOpenMenuIndex);
						mAppDownloadingAdapter.setOpenMenuIndex(mDownLodingOpenMenuIndex);
					}
					@Override
					public void onMenuClose(int position) {
						mFinishOpenMenuIndex = -1;
						mAppFinishAdapter.setDownloadFinishOpenMenuIndex(mFinishOpenMenuIndex);
						mAppDownloadingAdapter.setOpenMenuIndex(mDownLodingOpenMenuIndex);
					}
				});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emm_activity_app_download);
		initView();
		initData();
		initListeners();
		// The key is the class's simple name, the same key onDestroy uses to unregister.
		AppStoreNotifyManage.getInstance().addAppStoreNotifyCallback(EMMAppDownloadActivity.class.getSimpleName(),this);
	}

	protected void onResume() {
		super.onResume();
		// Runs on every resume, so apps installed from this screen are checked when the user
		// returns.
		updateData();
	}

	private void updateData() {
		// For each finished app, compares the installed version with the app's version. The check
		// uses the virtual-app helpers when Ireinforcetype is "1" and the normal package helpers
		// otherwise.
		for(int i = 0; i<mAppFinishList.size();i++) {
			App app = mAppFinishList.get(i);
			boolean isInstalled = false;
			String version = "";
			if("1".equals(app.getIreinforcetype())) {
				isInstalled = VirtualAppPackageUtil.isInstalled(this,app.getAppcode());
				version = VirtualAppPackageUtil.getVersionName(this,app.getAppcode());
			}else {
				isInstalled = PackageUtil.isInstalled(this,app.getAppcode());
				version = PackageUtil.getVersionName(this,app.getAppcode());
			}
			String appVersion = app.getVersion();
			// Removal happens only when the app is installed and both version strings are
			// non-empty, and checkUpdate then reports no newer version.
			if(isInstalled && !TextUtils.isEmpty(appVersion) && !TextUtils.isEmpty(version)) {
				boolean isNewVersion = PackageUtil.checkUpdate(this, version, appVersion);
				if(!isNewVersion) {//已安装版本无需更新时，移除下载完成记录并删除安装包
					mAppFinishList.remove(i);
					mAppFinishAdapter.setAppList(mAppFinishList);
					AppDownloadStatus appDownloadStatus =  EMMDownloadService.getAppDownloadStatusMap(this).get(app.getAppcode());
					if(appDownloadStatus != null) {
						PackageUtil.deleteFile(appDownloadStatus.getPath());
					}
					EMMDownloadService.removeAppDownloadStatusMap(this,app.getAppcode());
					updateCount();
					// Stops after the first removal, so each resume drops at most one finished
					// record, and the loop never continues over indices shifted by the removal.
					break;
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 恢复列表中菜单的打开状态
	 */
	private void onRecoverMenuState() {
		// The body runs on the UI thread because it is also reached from a delayed runnable after
		// status callbacks.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mDownLodingOpenMenuIndex != -1) {
					// Closes whatever menu is showing and then reopens the row at the stored
					// index. getChildAt returns null when no child view sits at that index, which
					// the check below covers.
					mAppDownloadingLv.smoothCloseMenu();
					SwipeMenuLayout layer = (SwipeMenuLayout) mAppDownloadingLv
							.getChildAt(mDownLodingOpenMenuIndex);
					if (layer != null) {
						layer.openMenu();
					}
				}
				if (mFinishOpenMenuIndex != -1) {
					mAppDownloadFinishLv.smoothCloseMenu();
					SwipeMenuLayout layer = (SwipeMenuLayout) mAppDownloadFinishLv
							.getChildAt(mFinishOpenMenuIndex);
					if (layer != null) {
						layer.openMenu();
					}
				}
			}
		});
	}

	/**
	 * 已下载的文件不存在时，移除对应记录
	 * @param pos
	 */
	private void notExitFileDeal(int pos){
		// An empty list returns at once. A stale pos makes get throw before remove, so the
		// exception is logged and the list stays unchanged.
		if(null!=this.mAppFinishList&&!this.mAppFinishList.isEmpty()){
			try{
				//已下载完成应用对象
				App app=mAppFinishList.get(pos);
				// The row is removed from the list, the adapter, and the persisted status map, so
				// the record does not return on the next initAppList.
				this.mAppFinishList.remove(pos);
				this.mAppFinishAdapter.setAppList(mAppFinishList);
				//更新缓存中数据
				EMMDownloadService.removeAppDownloadStatusMap(EMMAppDownloadActivity.this,app.getAppcode());
				updateCount();
			}catch (Exception e){
				DebugLogger.log(3,"notExitFileDeal",e);
			}
		}
	}

	/**
	 * 初始化应用列表
	 */
	private void initAppList(List<App> applist) {
		// A null map or a null list leaves both lists empty.
		Map<String, AppDownloadStatus> appDownloadStatusMap = EMMDownloadService.getAppDownloadStatusMap(this);
		if(null==appDownloadStatusMap||null==applist){
			return;
		}
		if (null != appDownloadStatusMap && null != applist && !applist.isEmpty()) {
			//按下载状态分为下载中和已完成两个列表
			for (App app : applist) {
				// Apps with no status entry have no task and are skipped.
				if (!appDownloadStatusMap.containsKey(app.getAppcode())) {
					continue;
				}
				app.setDownloadStatus(appDownloadStatusMap.get(app.getAppcode()));
				// Status 2, 3 or 4 puts the app in the downloading list and 1 puts it in the
				// finished list; any other status is dropped. For example, apps with statuses 1, 3
				// and 5 give one finished row and one downloading row.
				switch (app.getDownloadStatus().getStatus()) {
				case 2:
					mAppDownloadList.add(app);
					break;
				case 3:
					mAppDownloadList.add(app);
					break;
				case 1:
					mAppFinishList.add(app);
					break;
				case 4:
					mAppDownloadList.add(app);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 更新下载任务数量
	 */
	private void updateCount() {
		// Can run before initData through the handler or callbacks, hence the null guards.
		if(null==this.mAppDownloadList){
			return;
		}
		if(null==this.mAppFinishList){
			return;
		}
		// A count label is rewritten only when its list is non-empty; an empty list just hides its
		// layout. For example, 2 downloading and 0 finished shows "(2)" and hides the finished
		// layout.
		if (mAppDownloadList.size() > 0) {
			mAppDownloadingCountTv.setText("(" + mAppDownloadList.size() + ")");
			mAppDownloadLayout.setVisibility(View.VISIBLE);
		} else {
			mAppDownloadLayout.setVisibility(View.GONE);
		}

		if (mAppFinishList.size() > 0) {
			mAppFinishCountTv.setText("(" + mAppFinishList.size() + ")");
			mAppFinishLayout.setVisibility(View.VISIBLE);
		} else {
			mAppFinishLayout.setVisibility(View.GONE);
		}

		// The no-task layout shows only when both list layouts are gone.
		if (mAppDownloadLayout.getVisibility() == View.GONE
				&& mAppFinishLayout.getVisibility() == View.GONE) {
			mAppNoTaskLayout.setVisibility(View.VISIBLE);
		} else {
			mAppNoTaskLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinding and unregistering here pair with bindService in initListeners and the
		// registration in onCreate.
		unbindService(conn);
		AppStoreNotifyManage.getInstance().removeAppStoreNotifyCallback(EMMAppDownloadActivity.class.getSimpleName());
		super.onDestroy();
	}
	
	/**
	 * Nothing is done on start; the row already exists in the downloading list or is added through
	 * statusRefresh.
	 */
	@Override
	public void downloadStart(App app) {
		
	}
	@Override
	public void loading(App app, long totalBytes) {
		if(null== this.mAppDownloadList){
			return;
		}
		//更新进度状态
		int position = -1;
		// The loop does not break, so if appcodes repeat, the last match is the one updated.
		for (int i = 0; i < mAppDownloadList.size(); i++) {
			if (mAppDownloadList.get(i).getAppcode().equals(app.getAppcode())) {
				position = i;
			}
		}
		if (position == -1) {
			return;
		}
		// The incoming App replaces the stored one, and only that row is redrawn with the new byte
		// count.
		mAppDownloadList.set(position, app);
		if(null!=mAppDownloadingAdapter){
			mAppDownloadingAdapter.updateItem(position, totalBytes);
		}
		
	}
	@Override
	public void statusRefresh(AppDownloadStatus appDownloadStatus) {
		// Stays -1 unless status 1 finds the app in the downloading list.
		int position = -1;
		switch (appDownloadStatus.getStatus()) {
		// No list change for status 2; only the shared tail below runs.
		case 2:

			break;
		case 3:
			// 更新下载列表的状态
			for (int i = 0; i < mAppDownloadList.size(); i++) {
				if (mAppDownloadList.get(i).getAppcode().equals(appDownloadStatus.getAppcode())) {
					mAppDownloadList.get(i).setDownloadStatus(appDownloadStatus);
					break;
				}
			}

			this.mAppDownloadingAdapter.setAppList(mAppDownloadList);

			break;
		// Moves the finished app from the downloading list to the end of the finished list.
		case 1:
			// 更新下载列表的状态
			for (int i = 0; i < mAppDownloadList.size(); i++) {
				if (mAppDownloadList.get(i).getAppcode().equals(appDownloadStatus.getAppcode())) {
					position = i;
					break;
				}
			}

			// 将下载列表的应用删除， 添加到已下载完成列表
			if (position != -1) {
				// The App object moves as-is, keeping the status that initAppList or an earlier
				// refresh attached.
				App app = mAppDownloadList.get(position);
				mAppDownloadList.remove(position);
				mAppFinishList.add(app);
			}
			//改变菜单的显示状态
			if (-1 != this.mDownLodingOpenMenuIndex) {
				//当前打开的菜单
				if (position == this.mDownLodingOpenMenuIndex) {
					// The open menu belonged to the row that just left, so it is closed and
					// cleared.
					this.mAppDownloadingLv.smoothCloseMenu();
					this.mDownLodingOpenMenuIndex = -1;
				} else {
					// Otherwise the index drops by one to follow the shorter list. For example,
					// menu open at 3 and row 1 finishing gives 2.
					this.mDownLodingOpenMenuIndex = this.mDownLodingOpenMenuIndex - 1;
				}
			}
			// The adapters get the new open indices before they redraw, so the rebuilt rows draw
			// their menus open or closed to match.
			mAppDownloadingAdapter.setOpenMenuIndex(this.mDownLodingOpenMenuIndex);
			mAppDownloadingAdapter.setAppList(mAppDownloadList);
			//完成列表显示
			mAppFinishAdapter.setDownloadFinishOpenMenuIndex(this.mFinishOpenMenuIndex);
			mAppFinishAdapter.setAppList(mAppFinishList);

			break;
		case 4:
			for (int i = 0; i < mAppDownloadList.size(); i++) {
				if (mAppDownloadList.get(i).getAppcode().equals(appDownloadStatus.getAppcode())) {
					mAppDownloadList.get(i).setDownloadStatus(appDownloadStatus);
					break;
				}
			}

			this.mAppDownloadingAdapter.setAppList(mAppDownloadList);

			break;
		default:
			break;

		}
		// The menu state is replayed 200 ms later, after the lists have rebuilt their rows;
		// reopening at once would target views about to be replaced.
		updateCountHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onRecoverMenuState();
			}
		}, 200);
		// Counts and layouts are refreshed right away for every status, including ones that
		// changed no list.
		updateCount();
	}

}
