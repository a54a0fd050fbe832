/*
 * Shows the apps from the attention list, each with its message-receiving setting, and applies the
 * server's answer when that setting is refused or received. The activity registers with
 * NetWorkObserver for three request classes in onCreate and removes them in onDestroy, so their
 * responses reach success or fail. success moves to the UI thread, cancels the progress dialog and
 * branches on the request tag: a list response rebuilds mModuleBeans, and a refuse or receive
 * response flips one app's isReceiveMsg.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.AppMsgPushSetListAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.ReceiveLightAppMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.RefuseLightAppMessageRequest;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class AppMsgPushSetActivity extends BaseActivity implements
		NetWorkCallback {

	private TextView mBackTv;
	private TextView mTitleTv;
	private ListView mListView;
	private AppMsgPushSetListAdapter mAdapter;
	/**
	 * Passed to the adapter in iniView. The handlers only clear, add to or edit this list and
	 * never reassign it, and each change is followed by notifyDataSetChanged.
	 */
	private List<ModuleVo> mModuleBeans = new ArrayList<ModuleVo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_msg_push_setting);
		NetWorkObserver.getInstance().addObserver(this,
				AttentionAppListRequest.class);
		NetWorkObserver.getInstance().addObserver(this,
				RefuseLightAppMessageRequest.class);
		NetWorkObserver.getInstance().addObserver(this,
				ReceiveLightAppMessageRequest.class);
		iniView();
	}

	private void iniView() {
		mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
		mBackTv.setVisibility(View.VISIBLE);
		mBackTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		mTitleTv.setText(R.string.appstore_title_app_push_setting);

		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new AppMsgPushSetListAdapter(this, mModuleBeans);
		mListView.setAdapter(mAdapter);

		// When offline, only a toast is shown: no request is sent, no dialog opens and the list
		// stays empty.
		if (NetWorkUtil.isNetworkConnected(this)) {
			DialogUtil.getInstance().showProgressDialog(this);
			AttentionAppListRequest request = new AttentionAppListRequest();
			AppStoreNetWork.getInstance().sendRequest(request);
		} else {
			Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void success(final String responseString, final Response response,
			final Object... reqParams) {
		// This try only wraps posting the runnable. Exceptions thrown while the runnable runs are
		// caught by its inner catches.
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					DialogUtil.getInstance().cancelProgressDialog();
					Request request = response.request();
					// The dialog is already cancelled at this point, so an empty body or a request
					// without a tag ends the wait with no change to the list.
					if (!TextUtils.isEmpty(responseString) && request != null && null != request.tag()) {
						String tag = request.tag().toString();
						// The tag's string form is matched against literal request names. Any
						// other tag falls through and nothing is done.
						switch (tag) {
						case "AttentionAppListRequest":
							// The list is cleared before parsing, so a response that fails to
							// parse leaves an empty list, which the notify below still shows.
							mModuleBeans.clear();
							try {
								Gson gson = new Gson();
								AllAppListBean allAppListBean = gson.fromJson(responseString, AllAppListBean.class);
								// Every one-level app of every category becomes one ModuleVo. A
								// null categoryList yields an empty list.
								if(allAppListBean.categoryList != null){
									for(AllAppListBean.CategoryListEntity entity : allAppListBean.categoryList){
										for(AllAppListBean.CategoryListEntity.OneLevelAppListEntity oneLevelAppListEntity : entity.oneLevelAppList){
											ModuleVo moduleBean = new ModuleVo();
											// Numeric fields are turned into strings with + "", so
											// ids, status and type are stored as text.
											moduleBean.setId(oneLevelAppListEntity.moduleId + "");
											moduleBean.setCode(oneLevelAppListEntity.appCode);
											moduleBean.setName(oneLevelAppListEntity.moduleName);
											moduleBean.setIconUrl(oneLevelAppListEntity.moduleIco);
											moduleBean.setInstallUrl(oneLevelAppListEntity.installUrl);
											moduleBean.setStatus(oneLevelAppListEntity.status + "");
											moduleBean.setIsReceiveMsg(oneLevelAppListEntity.isReceiveMsg + "");
											moduleBean.setAppCode(oneLevelAppListEntity.appCode);
											moduleBean.setIsDefaultAttion(oneLevelAppListEntity.isDefaultAttion);
											moduleBean.setType(oneLevelAppListEntity.appType+"");
											mModuleBeans.add(moduleBean);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							mAdapter.notifyDataSetChanged();
							break;
						case "RefuseLightAppMessageRequest":
						case "ReceiveLightAppMessageRequest":
							try {
								JSONObject object = new JSONObject(
										responseString);
								String code = object.getString("code");
								// Only code "1000" counts as success. Any other code shows the
								// request-failed toast and leaves the setting unchanged.
								if (TextUtils.equals(code, "1000")) {
									// The first request parameter is read as the ModuleVo the
									// request concerned. Its current isReceiveMsg decides the new
									// value.
									ModuleVo moduleBean = (ModuleVo) reqParams[0];
									String isReceiveMsg = "true";
									// The value is inverted. "true" or "1" becomes "false", and
									// anything else, for example "0", becomes "true".
									if (moduleBean.getIsReceiveMsg().equals(
											"true")
											|| moduleBean.getIsReceiveMsg()
													.equals("1")) {
										isReceiveMsg = "false";
									}
									// Every entry whose id equals the request's app id is updated,
									// not only the first one.
									for (int i = 0; i < mModuleBeans.size(); i++) {
										if (TextUtils.equals(
												mModuleBeans.get(i).getId(),
												moduleBean.getId())) {
											mModuleBeans.get(i).setIsReceiveMsg(isReceiveMsg);
										}
									}
									mAdapter.notifyDataSetChanged();

								} else {
									Toast.makeText(
											AppMsgPushSetActivity.this,
											R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * A failure only cancels the progress dialog. No toast is shown, and the list and its settings
	 * stay as they were.
	 */
	@Override
	public void fail(int failCode, String failMsg, final Object... reqParams) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogUtil.getInstance().cancelProgressDialog();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetWorkObserver.getInstance().removeObserver(this,
				AttentionAppListRequest.class);
		NetWorkObserver.getInstance().removeObserver(this,
				RefuseLightAppMessageRequest.class);
		NetWorkObserver.getInstance().removeObserver(this,
				ReceiveLightAppMessageRequest.class);
	}
}
