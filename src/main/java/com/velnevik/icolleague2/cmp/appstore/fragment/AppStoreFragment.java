package com.velnevik.icolleague2.cmp.appstore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.activity.AllAppActivity;
import com.velnevik.icolleague2.cmp.appstore.adapter.AppStoreAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.IAppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.CancelAttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.util.ICAppStoreUtil;
import com.velnevik.icolleague2.cmp.appstore.util.OnItemOperate;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;

/**
 * 应用商店默认页面：显示关注的应用（九宫格），点击打开应用，最后一项“添加”进入全部应用；
 * 长按进入编辑状态，可取消关注或卸载本地应用。参数 title 为标题，back 为是否显示返回按钮，hideTop 为隐藏标题栏。
 */
public class AppStoreFragment extends BaseFragment implements IAppStoreDBObserver {
	private static final int APPS_MANAGER = 100;

	private GridView mGridView;
	private AppStoreAdapter mAdapter;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler(Looper.getMainLooper());
		AppStoreDBObserver.getInstance().addObserver(this, "moduletbl");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		boolean hideTop = getArguments() != null && getArguments().getBoolean("hideTop");
		if (!hideTop) {
			RelativeLayout header = new RelativeLayout(getActivity());
			header.setId(R.id.header_bar_root);
			int headerHeight = DisplayUtil.dip2px(getActivity(), 48);
			TextView titleTv = new TextView(getActivity());
			titleTv.setId(R.id.header_bar_tv_title);
			titleTv.setTextSize(18);
			titleTv.setGravity(Gravity.CENTER);
			String title = getArguments() != null ? getArguments().getString("title") : null;
			titleTv.setText(TextUtils.isEmpty(title) ? getString(R.string.appstore_title_all_app) : title);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			header.addView(titleTv, titleParams);
			if (hasBack) {
				TextView backTv = new TextView(getActivity());
				backTv.setId(R.id.header_bar_tv_back);
				backTv.setText(R.string.base_label_back);
				backTv.setGravity(Gravity.CENTER_VERTICAL);
				backTv.setPadding(DisplayUtil.dip2px(getActivity(), 12), 0, DisplayUtil.dip2px(getActivity(), 12), 0);
				backTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
				header.addView(backTv, new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		}

		mGridView = new GridView(getActivity());
		mGridView.setNumColumns(4);
		mGridView.setPadding(0, DisplayUtil.dip2px(getActivity(), 10), 0, DisplayUtil.dip2px(getActivity(), 10));
		root.addView(mGridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAdapter = new AppStoreAdapter(getActivity());
		mAdapter.setOnItemOperate(mOnItemOperate);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mAdapter.getIsEditState()) {
					mAdapter.setIsEditState(false);
					mAdapter.loadData();
					return;
				}
				openApp(mAdapter.getItem(position));
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!mAdapter.getIsEditState()) {
					// 编辑状态下不显示“添加”项
					mAdapter.remove(mAdapter.getCount() - 1);
					mAdapter.setIsEditState(true);
				}
				return true;
			}
		});
		mAdapter.loadData();
		// 刷新关注应用，结果由 NetWorkProcesser 写入数据库后通知 moduletbl 观察者
		if (CacheUtil.getInstance().isICLogin()) {
			AppStoreNetWork.getInstance().sendRequest(new AppListRequest());
		}
	}

	private void openApp(ModuleVo module) {
		if (module == null) {
			return;
		}
		if (TextUtils.equals(module.getId(), "add")) {
			startActivityForResult(new Intent(getActivity(), AllAppActivity.class), APPS_MANAGER);
			return;
		}
		ICAppStoreUtil.openApp(getActivity(), module);
	}

	private OnItemOperate mOnItemOperate = new OnItemOperate() {
		@Override
		public void onOpen(ModuleVo vo) {
			openApp(vo);
		}

		@Override
		public void onDelete(ModuleVo module) {
			// 本地应用直接卸载，其他应用取消关注（默认关注的应用不能取消）
			if (TextUtils.equals(module.getType(), "1")) {
				PackageUtils.uninstall(getActivity(), module.getAppCode());
			} else if (!TextUtils.equals(module.getIsDefaultAttion(), "true")) {
				AppStoreNetWork.getInstance().sendRequest(
						new CancelAttentionAppRequest(CacheUtil.getInstance().getUserName(), module.getId() + ""));
				mAdapter.remove(module);
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onChange() {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mAdapter != null && !mAdapter.getIsEditState()) {
						mAdapter.loadData();
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == APPS_MANAGER && mAdapter != null) {
			mAdapter.loadData();
		}
	}

	@Override
	public void onDestroy() {
		AppStoreDBObserver.getInstance().removeObserver(this, "moduletbl");
		mHandler = null;
		super.onDestroy();
	}
}
