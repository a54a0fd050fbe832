/*
 * Handles the EMM actions of the "mine" page: user logout, device logout, the watermark and the
 * update-check result. onEMMClick sends the two logout tags to confirmation dialogs and hands
 * every other tag to EMMICUtil. Both logouts run in the same order: confirmation, network check,
 * progress dialog, remote request, then a local broadcast. Device logout sends "emm_logout" once
 * the user dismisses the success dialog, while user logout clears the cached data and sends
 * "emm_quit" on success.
 */
package com.velnevik.icolleague2.emmmine.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanretia.base.entity.EMMEntity;
import com.lanretia.base.listener.EMMStateCallback;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sdktools.EMMClient;
import com.lanretia.tools.EMMRequest;
import com.velnevik.bean.UpdateResponseBean;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.cmp.mine.fragment.ICMineBaseFragment;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.impl.EMMCallbackImpl;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.emmmine.util.EMMICUtil;
import com.lanretia.base.util.EMMLogoutDialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.CheckUpdateInfoDialog;

public class MineEMMFragment extends ICMineBaseFragment {

	@Override
	protected void onEMMClick(String tag, String data) {
		// A null tag would make the string switch throw NullPointerException, so null and empty
		// tags are ignored.
		if (TextUtils.isEmpty(tag)) {
			return;
		}
		switch (tag) {
			case "emm-logoutuser":
				logoutEmmUser();
				break;
			case "emm-logoutdevice":
				logoutEmmDevice();
				break;
			default:
				EMMICUtil.onEmmClick(getActivity(), tag, data);
				break;
		}
	}

	@Override
	protected void createWater() {
		// The watermark is drawn only when the store controller exists and the inherited
		// showWaterMark flag is set.
		if (ICContext.getInstance().getEMMICAppStoreController()!=null&&showWaterMark) {
			ICContext.getInstance().getEMMICAppStoreController().createWatermark(activity, mRootView);
		}
	}

	@Override
	protected void refreshVersionView(int type, Object bean) {
		try {
			// A wrong bean type or a null message or data throws, and the catch below only prints
			// it, leaving the view unchanged.
			UpdateResponseBean updateBean = (UpdateResponseBean) bean;
			if (updateBean != null) {
				if (updateBean.message.equalsIgnoreCase("success")) {
					// When an update exists the label shows the new version, or a blank when the
					// version is null; when none exists the "no update" dialog appears only for
					// type 100, and any other type shows nothing.
					if (updateBean.data.updatable) {
						if (mNewVersionTv != null) {
							mNewVersionTv.setText(updateBean.data.appVersion != null ? getString(R.string.base_label_new_version)+updateBean.data.appVersion:" ");
						}
					} else {
						if (type == 100) {
							CheckUpdateInfoDialog.Builder builder = new CheckUpdateInfoDialog.Builder(activity);
							builder.setContent(getString(R.string.base_label_no_update));
							builder.setNegativeButton(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							CheckUpdateInfoDialog mInfoDialog = builder.create();
							mInfoDialog.show();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 强制注销设备
	 */
	protected void logoutEmmDevice() {
		// logoutDevice runs only from this dialog's listener, after the user confirms.
		EMMDialog.showActionDialog(getActivity(), getString(R.string.emm_mine_dialog_switch_note),
				new DialogInterface.OnClickListener() {

					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						logoutDevice();
					}
				});

	}

	private void logoutDevice() {
		// Without a network only a toast appears: no progress dialog and no request.
		if (NetWorkUtil.isNetworkConnected(getActivity())) {
			DialogUtil.getInstance().showProgressDialog(getActivity());
			// The progress dialog is cancelled in both onSuccess and onFail, so it never outlives
			// the request.
			EMMClient.getInstance().getAction().logout(getActivity(), new EMMStateCallback() {


				@Override public void onSuccess(String result) {//注销成功
					DialogUtil.getInstance().cancelProgressDialog();
					logoutDeviceSuccess();
				}

				@Override public void onFail(int errorCode, String errorMsg) {//注销失败
					DialogUtil.getInstance().cancelProgressDialog();
					logoutDeviceFail(errorMsg);

				}

				@Override public void onStart() {

				}
			});

		} else {
			Toast.makeText(getActivity(), R.string.base_toast_no_network, Toast.LENGTH_SHORT).show();
		}
	}

	private void logoutDeviceSuccess() {
		// The logout dialog is shared through EMMLogoutDialogUtil; a new one is built only when
		// none is showing, so repeated successes never stack dialogs, and it is stored back so
		// others can find it.
		Dialog dialog = EMMLogoutDialogUtil.getInstance().getDialog();
		if (dialog == null || !dialog.isShowing()) {
			dialog = EMMDialog.showDialog(getActivity(), this.getString(R.string.device_state_logout), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//发送注销广播
					android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("emm_logout"));
					dialog.dismiss();
				}
			},true);
			EMMLogoutDialogUtil.getInstance().setDialog(dialog);
		}
	}

	/**
	 * Shows the server's error text with a dismiss-only button; no retry follows.
	 */
	private void logoutDeviceFail(String errorMsg) {
		EMMDialog
				.showDialog(getActivity(), errorMsg, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}


	/**
	 * 退出EMM服务器
	 */
	protected void logoutEmmUser() {
		EMMDialog.showActionDialog(getActivity(), getString(R.string.mine_label_logout_note),
				new DialogInterface.OnClickListener() {

					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						requestEMMUserLogout();
					}
				});

	}

	private void requestEMMUserLogout() {
		if (NetWorkUtil.isNetworkConnected(getActivity())) {
			DialogUtil.getInstance().showProgressDialog(getActivity());
			// The subclass calls super.onSuccess first, then clears the cached data and broadcasts
			// "emm_quit"; any outcome it does not override is left to EMMCallbackImpl.
			EMMRequest.requestUserLogout(getActivity(), EMMInternalUtil.getDeviceID(getActivity()),
					new EMMCallbackImpl(getActivity()) {

						@Override public void onSuccess(EMMEntity entity) {
							super.onSuccess(entity);
							ICBaseDataUtil.clearCache(MineEMMFragment.this.activity);
							android.support.v4.content.LocalBroadcastManager.getInstance(
									MineEMMFragment.this.getActivity()).sendBroadcast(new Intent("emm_quit"));

						}
					});
		} else {
			Toast.makeText(getActivity(), R.string.base_toast_no_network, Toast.LENGTH_SHORT).show();
		}
	}

}
