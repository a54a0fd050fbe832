/*
 * Hosts an ICBrowserFragment child under a header bar with back, close and more buttons, a title
 * and loading views. Fragment arguments (hideBack, appCode, defaulturl, title) are turned into
 * EMMBrowserSettings, and the child is built from them. A local broadcast receiver, registered in
 * onCreate and unregistered in onDestroyView, toggles zoom on the child and shows or hides the top
 * bar or back button. The back button asks the child to go back. initTitleWidth resizes the title
 * after a short delay so it fits between the side buttons.
 */
package com.velnevik.icolleague2.browserplugin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.browserplugin.ICPluginBackInterface;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMBrowserSettings;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

import java.lang.ref.WeakReference;

/**
 * 浏览器插件主页面fragment
 */
public class ICBrowserMainFragment extends BaseFragment implements View.OnClickListener {
	//顶部导航条控件，返回,关闭按钮
	private TextView mCloseTv, mBackTv;
	private ImageButton mMoreBtn;
	/**
	 * The empty defaults are overwritten from the arguments; Bundle.getString gives null for a
	 * missing key, so these can become null.
	 */
	private String mUrl = "", mAppCode = "",mTitle = "";
	private EMMBrowserSettings mBrowserSettings;
	/**
	 * Both the receiver and the back button act on this child; it is also the tag target of the
	 * replace transaction.
	 */
	private ICBrowserFragment mCurFragment;
	private RelativeLayout loadingLayout;

	private String TAG = "ICBrowserMainFragment";
	private TextView mTitleTv;
	private View mTopLayout;
	/**
	 * Read from the arguments; when set, the back button is hidden at start and again once the
	 * child can no longer go back.
	 */
	private boolean hideBack;
	/**
	 * Holds the fragment weakly so the LocalBroadcastManager registration does not keep it alive;
	 * if it has been collected, get() returns null and the resulting exception is caught below.
	 */
	public static class AppStoreBroadcastReceiver extends BroadcastReceiver {
		private final WeakReference<ICBrowserMainFragment> mICBrowserMainFragment;

		public AppStoreBroadcastReceiver(ICBrowserMainFragment emmBrowserMainActivity) {
			mICBrowserMainFragment = new WeakReference<>(emmBrowserMainActivity);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (TextUtils.equals(Constants.getZoomWebFragmentAction(context), action)) {
					// True in "forbidZoomControls" turns zoom off, so the negated value is passed.
					boolean hasZoomControls = intent.getBooleanExtra("forbidZoomControls", false);
					if(mICBrowserMainFragment.get().mCurFragment!=null){
						mICBrowserMainFragment.get().mCurFragment.setZoomControls(!hasZoomControls);
					}
				}
				if (TextUtils.equals(Constants.getAppstoreWebFragmentAction(context), action)) {
					boolean isShow = intent.getBooleanExtra("show", false);
					// Type 1 and unknown types change nothing, but the title width is still
					// recomputed.
					int type = intent.getIntExtra("type", 0);//0顶部导航栏，1底部，2返回按钮
					switch (type) {
						case 1://底部
							break;
						case 0:
							if (isShow) {
								mICBrowserMainFragment.get().mTopLayout.setVisibility(View.VISIBLE);
							} else {
								mICBrowserMainFragment.get().mTopLayout.setVisibility(View.GONE);
							}
							break;
						case 2:
							if (isShow) {
								mICBrowserMainFragment.get().mBackTv.setVisibility(View.VISIBLE);
							} else {
								mICBrowserMainFragment.get().mBackTv.setVisibility(View.GONE);
							}
							break;
					}
					// Showing or hiding the back button changes the free width, so the title is
					// resized after every appstore broadcast.
					mICBrowserMainFragment.get().initTitleWidth();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private AppStoreBroadcastReceiver mAppStoreBroadcastReceiver;
	private ProgressBar mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册广播
		IntentFilter filter = new IntentFilter();
		// onReceive builds these action names with the same Constants calls, so filter and checks
		// stay in step.
		filter.addAction(Constants.getAppstoreWebFragmentAction(getActivity()));
		filter.addAction(Constants.getZoomWebFragmentAction(getActivity()));
		mAppStoreBroadcastReceiver = new AppStoreBroadcastReceiver(this);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mAppStoreBroadcastReceiver, filter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the root's layout_ attributes from the XML are not applied.
		return inflater.inflate(R.layout.ic_fragment_main_browser_plugin,null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run first because initData uses every view it looks up.
		initView(view);
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initView(View view) {
		mCloseTv = (TextView) view.findViewById(R.id.header_bar_tv_close);
		mBackTv = (TextView) view.findViewById(R.id.header_bar_tv_back);
		mMoreBtn = (ImageButton) view.findViewById(R.id.header_bar_btn_more);
		mTitleTv = (TextView) view.findViewById(R.id.header_bar_tv_title);
		mTopLayout = view.findViewById(R.id.topLayout);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);
	}
	/**
	 * 初始化数据
	 */
	private void initData()  {
		// "0" forces the top bar and back button visible; the negative padding pulls the back icon
		// 3dp closer to its text.
		if ("0".equals(InitConfig.getInstance().browserNavHidden)) {
			mTopLayout.setVisibility(View.VISIBLE);
			mBackTv.setVisibility(View.VISIBLE);
			mBackTv.setText(R.string.base_label_back);
			mBackTv.setCompoundDrawablePadding(-DisplayUtil.dip2px(getActivity(), 3));
		}
		mCloseTv.setOnClickListener(this);
		mBackTv.setOnClickListener(this);
		mMoreBtn.setOnClickListener(this);
		// getArguments must not be null here; a missing "hideBack" reads as false.
		hideBack = getArguments().getBoolean("hideBack");
		if (hideBack) {
			mBackTv.setVisibility(View.GONE);
		}
		mAppCode = getArguments().getString("appCode");
		mUrl = getArguments().getString("defaulturl");
		mTitle = getArguments().getString("title");
		mBrowserSettings = EMMBrowserUtil.getEMMBrowserSettings(getActivity(),mAppCode,mTitle,mUrl,"");
		if(mBrowserSettings!=null && mBrowserSettings.getTitle()!=null){
			if (mBrowserSettings.getTitle() != null) {
				mTitleTv.setText(mBrowserSettings.getTitle());
				initTitleWidth();
			}
			// The settings get the negation of browserForbidZoomControls, and only when settings
			// and title are non-null.
			mBrowserSettings.setForbidZoomControls(!InitConfig.getInstance().browserForbidZoomControls);
		}
		mCurFragment = ICBrowserFragment.newInstance(mBrowserSettings);
		mCurFragment.setICPluginBackInterface(mICPluginBackInterface);
		// commit runs asynchronously, so the loading views are handed to the child instance before
		// it is attached.
		getChildFragmentManager().beginTransaction().replace(R.id.browser_container,mCurFragment,TAG).commit();
		if(mCurFragment!=null){
			mCurFragment.setLoadingLayout(loadingLayout,mProgressBar);
		}
	}

	/**
	 * 浏览器内点返回键的回调
	 */
	private ICPluginBackInterface mICPluginBackInterface =new ICPluginBackInterface() {
		@Override
		public void showBack(boolean isShow) {
			if (mBackTv != null) {
				if (isShow) {
					mBackTv.setVisibility(View.VISIBLE);
				} else {
					mBackTv.setVisibility(View.GONE);
				}
			}
		}
	};
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Exceptions are swallowed, for example when the fragment is no longer attached to an
			// activity.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAppStoreBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Close and more have listeners but no branch here. Back is hidden only when goBack
		// returns false and hideBack is set.
		if (id == R.id.header_bar_tv_back) {
			if (mCurFragment != null && !mCurFragment.goBack() && hideBack) {
				mBackTv.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * 初始化标题宽度
	 */
	private void initTitleWidth() {
		//延时解决，可能由于这些属性没有生效,获取不到宽度
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					//动态调整标题的宽度，防止左右两侧文本的长度影响
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleTv.getLayoutParams();
					int closeWidth = 0;
					if (mCloseTv.getVisibility() == View.VISIBLE) {
						closeWidth = mCloseTv.getWidth() + DisplayUtil.dip2px(getActivity(), 12);
					}
					// The space on each side is 11dp plus back width plus close width, doubled so
					// the title stays centred: on a 1080 px screen where 11dp is 33 px, back is
					// 150 and close is 120+36, width = 1080 - (33+150+156)*2 = 402.
					params.width = DisplayUtil.getWidthPixel(getActivity()) - (DisplayUtil.dip2px(getActivity(), 11) + mBackTv.getWidth() + closeWidth) * 2;
					mTitleTv.setLayoutParams(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 100);
	}
}
