/*
 * Shows the group chats the user belongs to and lets the user quit any of them from its row.
 * onCreateView builds the ListView over the shared dataList and loads it without a progress
 * dialog; changeRefreshData reloads it with one. Responses reach success on the UI thread and are
 * routed by the request's tag string. A list load replaces dataList, and a quit reply removes the
 * row, clears the cached current group if it was the one quit, and broadcasts a refresh. Every row
 * action goes through a confirm-quit dialog.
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
import com.velnevik.icolleague2.wcservice.bean.WCSelectBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.GetMyWCRequest;
import com.velnevik.icolleague2.wcservice.request.QuitWCRequest;
import com.velnevik.icolleague2.wcservice.response.WCSelectResponse;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * @description：我的群聊列表
 */
public class WCMoreListMineFragment extends BaseFragment implements NetWorkCallback,WCAdapterItemOperate {
	private ListView mAllWcLv;
	private WCAllListAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter and changed in place, so notifyDataSetChanged always
	 * redraws the list the adapter holds.
	 */
	private List<WCSelectBean> dataList;


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wc_more_list_all, null);
		initView(view);
		// The first load passes false, so no progress dialog appears while the list loads.
		initData(false);
		return view;
	}

	private void initView(View view) {
		mAllWcLv = (ListView) view.findViewById(R.id.wc_more_list_all_lv);
		dataList = new ArrayList<>();
		mAdapter = new WCAllListAdapter(getActivity(), dataList);
		mAdapter.setWcAdapterItemOperate(this);
		mAllWcLv.setAdapter(mAdapter);
	}

	public void changeRefreshData(){
		initData(true);
	}

	/**
	 * isRefresh controls only whether the progress dialog is shown; the request itself is the same
	 * either way.
	 */
	private void initData(boolean isRefresh) {
		if (!NetWorkUtil.isNetworkConnected(getActivity())) {
			DialogUtil.showCustomToast(getActivity(), this.getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
			return;
		}
		if(isRefresh) {
			DialogUtil.getInstance().showProgressDialog(getActivity());
		}
		ICWCNetWork.getInstance().sendRequest(new GetMyWCRequest(), this);
	}

	@Override
	public void success(final String responseString, final Response response, final Object... extras) {
		// runOnUiThread keeps list and adapter changes on the UI thread, whatever thread delivers
		// the callback.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtil.getInstance().cancelProgressDialog();
				if (!TextUtils.isEmpty(responseString)) {
					try {
						if (response != null && response.request() != null) {
							final String tag = response.request().tag().toString();
							int requestType = -1;
							// Any tag other than the two listed leaves requestType at -1, and the
							// response is ignored apart from closing the dialog.
							switch (tag){
								/**我的群聊*/
								case "GetMyWCRequest":
									requestType = 0;
									break;
									/**退群*/
								case "QuitWCRequest":
									requestType = 1;
									break;

							}
							//获取我的群聊返回值
							if (requestType == 0) {
								WCSelectResponse selectResponse = new Gson().fromJson(responseString, WCSelectResponse.class);
								// Only code "1000" replaces the rows; a null data field leaves the
								// list empty after the clear.
								if (selectResponse != null && TextUtils.equals(selectResponse.code, "1000")) {
									dataList.clear();
									if(selectResponse.data != null){
										dataList.addAll(selectResponse.data);
									}
									mAdapter.notifyDataSetChanged();
								}
							//退群
							}else if(requestType == 1){
								BaseResponse baseResponse = new Gson().fromJson(responseString, BaseResponse.class);
								if (baseResponse != null) {
									if (TextUtils.equals(baseResponse.code, "1000")) {
										// extras[0] is the row position and extras[1] the wcId,
										// both from quitWCRequest. If the quit group is the cached
										// current one, its cached id and name are blanked.
										if (extras != null && extras.length > 0) {
											int posi = (Integer) extras[0];
											if (TextUtils.equals(CacheUtil.getInstance().getValueByKey("wcId"),""+(Integer) extras[1])) {
												CacheUtil.getInstance().setValueByKey("wcId", "");
												CacheUtil.getInstance().setValueByKey("wcName", "");
											}
											// posi is an int, so remove(int) drops the row by
											// index. For example, quitting row 2 of 5 leaves 4
											// rows, and the later rows move up one place.
											dataList.remove(posi);
											mAdapter.notifyDataSetChanged();
										} else {
											initData(true);
										}
										// The local broadcast carries the refresh flag, the wcId
										// and request code 511 to in-app receivers registered for
										// this action.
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
						// A parse error or bad cast is only printed; the dialog was already closed
						// at the top of run.
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void fail(int errorCode, String message, Object... extras) {
		// A failure only closes the progress dialog, with no message and no retry.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtil.getInstance().cancelProgressDialog();
			}
		});

	}

	@Override
	public void operate(final int position, Object... extras) {
		// There is no isJoin check here; every row tap asks the user to confirm quitting that
		// group.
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
						// The wcId is read from dataList at the moment the user confirms, using
						// the position captured when the dialog opened.
						quitWCRequest(dataList.get(position).wcId,position);
						dialog.dismiss();
					}
				}).create().show();
	}

	/**退群*/
	private void quitWCRequest(int wcId,int position){
		if (!NetWorkUtil.isNetworkConnected(getActivity())) {
			DialogUtil.showCustomToast(getActivity(), this.getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
			return;
		}
		ICActionLogUtil.getInstance().addActionLogBykey("wcListPageAction", "wcQuitAction");
		DialogUtil.getInstance().showProgressDialog(getActivity());
		// The extras go in the order position, then wcId, which is the order success reads them
		// in.
		ICWCNetWork.getInstance().sendRequest(new QuitWCRequest(wcId), this,position,wcId);
	}



	@Override
	public void onDestroy() {
		// Unregisters this fragment from NetWorkObserver and drops the view, adapter and list
		// references before the base class teardown.
		NetWorkObserver.getInstance().removeObserver(this, WCMoreListMineFragment.class);
		mAllWcLv =null;
		mAdapter = null;
		dataList= null;
		super.onDestroy();
	}
}
