/*
 * Shows the device's security policies in a pull-to-refresh list, with an empty-state panel when
 * none are found and a tappable row that opens EMMPolicyLogActivity. onCreate binds the views and
 * listeners, then calls setData(true); pulling the list down calls setData(false). When online,
 * setData clears the locally stored policies and requests the device's policy content. On
 * checkSuccess it reads each known policy type back through EMMPolicyUtil into mDatas, which backs
 * the adapter. When offline it only shows a toast and ends the pull indicator.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.log.DebugLogger;
import com.lanretia.secure.policy.EMMPolicyRequest;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.callback.PolicyCheckCallback;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean.SecpolicylistEntity;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.adapter.EMMSafetyPolicyAdapter;
import com.velnevik.icolleague2.utils.NetWorkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * <p>
 * 标题：安全策略页面类
 * </p>.<br>
 */
public class EMMSecurityPolicyActivity extends BaseActivity {
	private static final String TAG = "EMMSecurityPolicyActivity";
	/**
	 * The adapter is built from this list once; later loads clear and refill this same object and
	 * then only notify the adapter.
	 */
	private List<SecpolicylistEntity> mDatas = new ArrayList<>();
	private EMMSafetyPolicyAdapter mAdapter;
	private LinearLayout mRootLayout;
	private PullToRefreshListView mListView;
	private LinearLayout mIllegalLog;
	private Toolbar mToolbar;
	private LinearLayout mNoPolicy;
	private LinearLayout mshowPolicy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emm_activity_safety_policy);
		showBackButton();

		initView();
		initListener();
		// true marks the first load, so a blocking progress dialog is shown; pull refreshes pass
		// false and rely on the list's own pull indicator.
		setData(true);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mshowPolicy = (LinearLayout)findViewById(R.id.emm_safety_policy_show_policy);
		mRootLayout = (LinearLayout) findViewById(R.id.emm_safety_policy_root_layout);
		mNoPolicy=(LinearLayout)findViewById(R.id.emm_safety_no_policys);
		setTitle(getResources().getString(R.string.emm_secure_secure_strategy));
		mListView = (PullToRefreshListView) findViewById(R.id.emm_safety_policy_lv_listview);
		mIllegalLog = (LinearLayout) findViewById(R.id.emm_policy_ll_illegal_log);
	}

	/**
	 * 初始化控件监听器入口
	 */
	private void initListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down reloads everything without the progress dialog.
				setData(false);
			}

			// Pull-up does nothing; only pull-down reloads.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		mIllegalLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EMMSecurityPolicyActivity.this, EMMPolicyLogActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 设置数据入口
	 */
	private void setData(final boolean isFirst) {
		// Without a connection no request is made and the stored policies are not deleted.
		if (NetWorkUtil.isNetworkConnected(this)) {
			if(isFirst){
				DialogUtil.getInstance().showProgressDialog(this);
			}
			// Set to true before the request and back to false in checkSuccess, so it brackets the
			// refresh.
			EMMPolicyDataUtil.setRefreshCallBack(this, true);
			// Stored policies are dropped before the request, so checkSuccess reads back only what
			// is stored after this point.
			EMMPolicyUtil.getInstance(this).deleteAllPolicy();
			EMMPolicyRequest.getSecpolicyContentByDevice(this,new PolicyCheckCallback() {

				@Override
				public void action(PolicyCheckType sceurePolicyCheckType,
						 PolicyActionType sceurePolicyActionType,
						 String message) {

				}

				@Override
				public void checkSuccess() {

					// The success path ends both loading indicators: the dialog from a first load
					// and the pull-to-refresh spinner.
					DialogUtil.getInstance().cancelProgressDialog();
					mListView.onRefreshComplete();
					EMMPolicyDataUtil.setRefreshCallBack(EMMSecurityPolicyActivity.this, false);
					// Each policy type is read back separately. Single types come from getPolicy
					// and may be null. WATERWARK and CONTROL_SHARE come from getPolicyList and can
					// hold several entries.
					SecpolicylistEntity watermarktPolicy = EMMPolicyUtil.getInstance(EMMSecurityPolicyActivity.this).getPolicy(PolicyType.SECURE_CHECK.getValue());
					SecpolicylistEntity bengSecurityList = EMMPolicyUtil.getInstance(EMMSecurityPolicyActivity.this).getPolicy(PolicyType.SECURE_CONTROL.getValue());
					List<SecpolicylistEntity> fwaterWarklist = EMMPolicyUtil.getInstance(EMMSecurityPolicyActivity.this).getPolicyList(PolicyType.WATERWARK.getValue());
					SecpolicylistEntity mSecpolicylistEntity = EMMPolicyUtil.getInstance(EMMSecurityPolicyActivity.this).getPolicy(PolicyType.FENCE_CHECK.getValue());
					SecpolicylistEntity mEMMSecurityAudit = EMMPolicyUtil.getInstance(EMMSecurityPolicyActivity.this).getPolicy(PolicyType.SECURITY_AUDIT.getValue());//安全审计
					SecpolicylistEntity mSecurePassword = EMMPolicyUtil.getInstance(EMMSecurityPolicyActivity.this).getPolicy(PolicyType.BLUETOOTH_SET_LIST.getValue());//蓝牙安全策略
					SecpolicylistEntity mSecPassword = EMMPolicyUtil.getInstance(EMMSecurityPolicyActivity.this).getPolicy(PolicyType.FILL_PASSWORD.getValue());//自动填充密码
					SecpolicylistEntity mSecpolicy = EMMPolicyUtil.getInstance(EMMSecurityPolicyActivity.this).getPolicy(PolicyType.APP_SCREEN.getValue());//防截屏
					List<SecpolicylistEntity> mSecShare=EMMPolicyUtil.getInstance(EMMSecurityPolicyActivity.this).getPolicyList(PolicyType.CONTROL_SHARE.getValue());
					SecpolicylistEntity mSecShareManager=EMMPolicyUtil.getInstance(EMMSecurityPolicyActivity.this).getPolicy(PolicyType.EMMLOG_UPLOAD.getValue());//操作日志
					SecpolicylistEntity secpolicylistEntity = EMMPolicyUtil.getInstance(EMMSecurityPolicyActivity.this).
							getPolicy(PolicyType.PWD_CHANGE_CHECK.getValue());
					SecpolicylistEntity policy = EMMPolicyUtil.getInstance(EMMSecurityPolicyActivity.this).getPolicy(PolicyType.EXTERNAL_USER_INITALIZATION.getValue());

					// The empty state is chosen only when every single lookup is null and both
					// lists are null. The watermark list also counts as absent when it has size 0.
					if (watermarktPolicy == null && bengSecurityList == null && (fwaterWarklist == null || fwaterWarklist.size() == 0)
							&& mSecpolicylistEntity == null&&mEMMSecurityAudit==null&&mSecPassword==null&&mSecurePassword==null&&mSecpolicy==null&&mSecShare==null&&mSecShareManager==null&&secpolicylistEntity==null&&policy==null) {
						mNoPolicy.setVisibility(View.VISIBLE);
						mshowPolicy.setVisibility(View.GONE);
					} else {
						// Cleared first so repeated refreshes do not duplicate rows. The adds
						// below set the display order: SECURE_CHECK, SECURE_CONTROL, WATERWARK
						// entries, CONTROL_SHARE entries, FENCE_CHECK, FILL_PASSWORD,
						// EMMLOG_UPLOAD, SECURITY_AUDIT, BLUETOOTH_SET_LIST, APP_SCREEN,
						// PWD_CHANGE_CHECK, EXTERNAL_USER_INITALIZATION.
						mDatas.clear();
						if (watermarktPolicy != null) {
							mDatas.add(watermarktPolicy);
						}
						if (bengSecurityList != null) {
							mDatas.add(bengSecurityList);
						}
						if (fwaterWarklist != null) {// 水印安全策略
							// Null items inside the returned lists are skipped, as are null single
							// lookups below, so no null row is added.
							for (SecpolicylistEntity mwaterWarkPolicy : fwaterWarklist) {
								if (mwaterWarkPolicy != null) {
									mDatas.add(mwaterWarkPolicy);
								}
							}
						}
						if(mSecShare!=null){
							for (SecpolicylistEntity mwaterWarkPolicy : mSecShare) {
								if (mwaterWarkPolicy != null) {
									mDatas.add(mwaterWarkPolicy);
								}
							}
						}
						if (mSecpolicylistEntity != null) {// 电子围栏安全策略
							mDatas.add(mSecpolicylistEntity);
						}
						if (mSecPassword != null) {// 自动填充密码
							mDatas.add(mSecPassword);
						}
						if (mSecShareManager != null) {
							mDatas.add(mSecShareManager);
						}
						if (mEMMSecurityAudit != null) {
							mDatas.add(mEMMSecurityAudit);
						}
						if(mSecurePassword != null){
							mDatas.add(mSecurePassword);
						}
						if(mSecpolicy!=null){
							mDatas.add(mSecpolicy);
						}
						if(secpolicylistEntity!=null){
							mDatas.add(secpolicylistEntity);
						}
						if(policy!=null){
							mDatas.add(policy);
						}
						// The adapter is created and attached on the first successful load only;
						// later loads reuse it and notify it of the refilled list.
						if (mAdapter == null) {
							mAdapter = new EMMSafetyPolicyAdapter(
									EMMSecurityPolicyActivity.this, mDatas);
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}

						DebugLogger.log(1, TAG, "secureStrategyList = " + mDatas.size());
					}
				}

					@Override
					public void actionAllTip(PolicyCheckType sceurePolicyCheckType, PolicyActionType sceurePolicyActionType, List<HashMap<String, String>> tipList) {

				}
			});
		} else {
			Toast toast = Toast.makeText(this,
					R.string.base_toast_check_network,
					Toast.LENGTH_SHORT);
			toast.show();
			// onRefreshComplete is posted, so it runs later from the list's UI message queue
			// rather than inside the current call.
			mListView.post(new Runnable() {
				@Override
				public void run() {
					mListView.onRefreshComplete();
				}
			});
		}
	}

	/**
	 * 跳转入口
	 * 
	 * @param context
	 */
	public static void launch(Context context, String title) {
		// Opens this screen from any Context, passing the given title as the "title" extra.
		Intent intent = new Intent(context, EMMSecurityPolicyActivity.class);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

}
