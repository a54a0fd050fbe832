/*
 * Shows the list of all group chats and lets the user join or quit each one from its row.
 * onCreateView builds the ListView and adapter over the shared dataList, then initData fetches the
 * full list; changeRefreshData repeats that fetch. Responses come back through success on the UI
 * thread, which picks its handling from the request's tag string. A list load replaces dataList, a
 * join reply marks the row joined or awaiting approval, and a quit reply clears the row's
 * membership and broadcasts a refresh. Row taps arrive through operate, which asks for
 * confirmation before a quit and sends a join directly.
 */
package com.velnevik.icolleague2.wc.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCAllListAdapter;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wcservice.bean.WCMemberBean;
import com.velnevik.icolleague2.wcservice.bean.WCSelectBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.AddWCMembersRequest;
import com.velnevik.icolleague2.wcservice.request.GetAllWCRequest;
import com.velnevik.icolleague2.wcservice.request.QuitWCRequest;
import com.velnevik.icolleague2.wcservice.response.WCSelectResponse;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description：全部群聊列表
 */
public class WCMoreListAllFragment extends BaseFragment implements NetWorkCallback,WCAdapterItemOperate {
	private ListView mAllWcLv;
	private WCAllListAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter. It is changed in place (clear, addAll, set) so the
	 * adapter keeps the same object, and notifyDataSetChanged then redraws it.
	 */
	private List<WCSelectBean> dataList;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wc_more_list_all, null);
		initView(view);
		// Must run after initView, because the response handler writes into dataList and mAdapter,
		// which initView creates.
		initData();
		return view;
	}

	private void initView(View view) {
		mAllWcLv = (ListView) view.findViewById(R.id.wc_more_list_all_lv);
		dataList = new ArrayList<>();
		mAdapter = new WCAllListAdapter(getActivity(), dataList);
		mAdapter.setWcAdapterItemOperate(this);
		mAllWcLv.setAdapter(mAdapter);
	}

	/**
	 * Reloads the list by the same path as the first load, progress dialog included.
	 */
	public void changeRefreshData(){
		initData();
	}

	private void initData() {
		// With no connection only a toast is shown and no request is sent, so the list keeps
		// whatever rows it already held.
		if (!NetWorkUtil.isNetworkConnected(getActivity())) {
			DialogUtil.showCustomToast(getActivity(), this.getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
			return;
		}
		// The dialog is closed again in success or fail, whichever the request ends in.
		DialogUtil.getInstance().showProgressDialog(getActivity());
		ICWCNetWork.getInstance().sendRequest(new GetAllWCRequest(), this);
	}

	@Override
	public void success(final String responseString, final Response response, final Object... extras) {
		// runOnUiThread keeps the list and adapter changes on the UI thread, whatever thread
		// delivers the callback.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtil.getInstance().cancelProgressDialog();
				if (!TextUtils.isEmpty(responseString)) {
					try {
						if (response != null && response.request() != null) {
							final String tag = response.request().tag().toString();
							int requestType = -1;
							// The tag string selects the branch. A tag not listed leaves
							// requestType at -1, and the response is ignored apart from closing
							// the dialog.
							switch (tag){
									/**全部群聊*/
								case "GetAllWCRequest":
									requestType = 0;
									break;
									/**退群*/
								case "QuitWCRequest":
									requestType = 2;
									break;
									/**提交群成员*/
								case "AddWCMembersRequest":
									requestType = 3;
									break;
								case "WCMemberVerifyRequest":
									requestType = 1;
									break;
							}
							//获取全部群聊返回值
							if (requestType == 0) {
								WCSelectResponse selectResponse = new Gson().fromJson(responseString, WCSelectResponse.class);
								// Only code "1000" counts as success; on any other code the old
								// rows stay. A null data field leaves the list empty after the
								// clear.
								if (selectResponse != null && TextUtils.equals(selectResponse.code, "1000")) {
									dataList.clear();
									if(selectResponse.data != null){
										dataList.addAll(selectResponse.data);
									}
									mAdapter.notifyDataSetChanged();
								}
							//提交群成员
							}else if (requestType == 3) {
								// The toast text starts as the generic failure string, is replaced
								// by the server message once parsed, and becomes a local join text
								// on success.
								String msg = getString(R.string.base_toast_request_fail);
								BaseResponse baseResponse = new Gson().fromJson(responseString, BaseResponse.class);
								if (baseResponse != null){
									msg = baseResponse.message;
									if (TextUtils.equals(baseResponse.code,"1000") && extras != null && extras.length > 0) {
										// extras[0] is the bean that onAddMemberRequest passed in.
										// permissionType 1 means the user is in at once (isJoin
										// 1); any other value leaves the request pending (isJoin
										// 2).
										WCSelectBean wcSelectBean = (WCSelectBean) extras[0];
										if(wcSelectBean.permissionType == 1){
											wcSelectBean.isJoin = 1;
											msg = getString(R.string.wc_toast_join_wc_success);
										}else{
											wcSelectBean.isJoin = 2;
											msg = getString(R.string.wc_toast_join_wc_wait_audit);
										}
										// indexOf finds the row by equals, and set writes the
										// updated bean back into the same slot before the redraw.
										int pos = dataList.indexOf(wcSelectBean);
										dataList.set(pos,wcSelectBean);
										mAdapter.notifyDataSetChanged();
									}
								}
								DialogUtil.showCustomToast(getActivity(),msg,Gravity.CENTER);
								//退群
							}else if(requestType == 2){
								BaseResponse baseResponse = new Gson().fromJson(responseString, BaseResponse.class);
								if (baseResponse != null) {
									if (TextUtils.equals(baseResponse.code, "1000")) {
										// extras[1] is the wcId passed by quitWC. If it matches
										// the cached current group id, the cached id and name are
										// blanked.
										if (TextUtils.equals(CacheUtil.getInstance().getValueByKey("wcId"),""+(Integer) extras[1])) {
											CacheUtil.getInstance().setValueByKey("wcId", "");
											CacheUtil.getInstance().setValueByKey("wcName", "");
										}
										if (extras != null && extras.length > 0) {
											// extras[0] is the row position. The row stays in this
											// list with isJoin 0, so its button returns to the
											// join state.
											int posi = (Integer) extras[0];
											WCSelectBean model = dataList.get(posi);
											model.isJoin = 0;
											mAdapter.notifyDataSetChanged();
										} else {
											initData();
										}
										// The local broadcast carries the refresh flag, the quit
										// group's wcId and request code 511 to in-app receivers
										// registered for this action.
										Intent intent = new Intent();
										intent.putExtra("refresh", true);
										intent.putExtra("wcId", ((Integer) extras[1]).intValue());
										intent.putExtra("WC_INTENT_REQUEST_CODE",511);
										intent.setAction(Constants.getWcIntentAction(getActivity()));
										LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
										DialogUtil.showCustomToast(getActivity(),getString(R.string.wc_toast_quit_wc_success), Gravity.CENTER);
									}else{
										DialogUtil.showCustomToast(getActivity(),baseResponse.message, Gravity.CENTER);
									}
								}
							}
						}
					} catch (Exception e) {
						// A parse error or bad cast is only printed; the progress dialog was
						// already closed at the top of run.
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void fail(int errorCode, String message, Object... extras) {
		// A failure only closes the progress dialog; no message is shown and nothing is retried.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtil.getInstance().cancelProgressDialog();
			}
		});

	}

	/**退群或加群*/
	@Override
	public void operate(final int position, Object... extras) {
		// isJoin 1 (member) leads to a confirm-quit dialog. Any other value, for example 0 or the
		// pending 2, sends a join request instead.
		final WCSelectBean wcSelectBean = dataList.get(position);
		if(wcSelectBean.isJoin == 1) {
			CustomDialog.Builder builder = new CustomDialog.Builder(activity);
			builder.setTitle(R.string.base_dialog_warnning);
			builder.setMessage(getString(R.string.wc_dialog_quit_wc_sure));
			builder.setNegativeButton(R.string.base_label_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(R.string.base_label_sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							quitWC(position);
							dialog.dismiss();
						}
					}).create().show();
		}else {
			//添加日志
			ICActionLogUtil.getInstance().addActionLogBykey("wcListPageAction", "wcApplyJoinInAction");
			WCMemberBean wcMemberBean = new WCMemberBean();
			// The cached user id is stored as a string here and parsed back to an int when the
			// JSON is built.
			wcMemberBean.memberId = "" + WCCacheUtil.getInstance().getWcUserId();
			wcMemberBean.memberName = CacheUtil.getInstance().getChineseName();
			onAddMemberRequest(wcMemberBean, wcSelectBean);
		}
	}

	/**
	 * Sends the row position and then its wcId as extras, in that order, because success reads
	 * extras[0] as the position and extras[1] as the wcId.
	 */
	private void quitWC(int position){
		if (!NetWorkUtil.isNetworkConnected(getActivity())) {
			DialogUtil.showCustomToast(getActivity(), this.getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
			return;
		}
		ICActionLogUtil.getInstance().addActionLogBykey("wcListPageAction", "wcQuitAction");
		DialogUtil.getInstance().showProgressDialog(getActivity());
		ICWCNetWork.getInstance().sendRequest(new QuitWCRequest(dataList.get(position).wcId), this,position,dataList.get(position).wcId);
	}

	/**加群*/
	private void onAddMemberRequest(WCMemberBean bean ,WCSelectBean wcSelectBean) {
		JSONArray membersArray = new JSONArray();
		// With a null bean no request is sent.
		if (bean == null) return ;
		try {
			JSONObject jsonObject = new JSONObject();
			// Integer.valueOf throws on a non-numeric id; the catch below then prints it and no
			// request goes out.
			jsonObject.put("memberId", Integer.valueOf(bean.memberId));
			jsonObject.put("memberName", bean.memberName);
			membersArray.put(jsonObject);
			if (membersArray.toString().length() > 0) {
				if (!NetWorkUtil.isNetworkConnected(getActivity())) {
					DialogUtil.showCustomToast(getActivity(), this.getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
					return;
				}
				DialogUtil.getInstance().showProgressDialog(getActivity());
				// The bean itself is passed as the extra, so the success handler can update that
				// exact row.
				ICWCNetWork.getInstance().sendRequest(new AddWCMembersRequest(wcSelectBean.wcId, membersArray, 2), this,wcSelectBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	public void onDestroy() {
		// Unregisters this fragment from NetWorkObserver and drops the view, adapter and list
		// references before the base class teardown.
		NetWorkObserver.getInstance().removeObserver(this, WCMoreListAllFragment.class);
		mAllWcLv = null;
		mAdapter = null;
		dataList = null;
		super.onDestroy();
	}
}
