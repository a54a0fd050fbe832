/*
 * Sends this device's information to the server through DeviceRequestUtil, choosing a first-time
 * upload or an update by a flag DeviceManager keeps. A first-upload reply must be JSON with a
 * deviceKey; handleUploadResult then records the device state, broadcasts the result locally,
 * tells the host SDK and, on success, asks the UI action for policy and events, after which the
 * task posts itself to the handler. close() drops the context, callback and handler, so later
 * replies do nothing past logging.
 */
package com.lanretia.mdm.task.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.base.action.IEMMUIAction;
import com.lanretia.base.util.EMMActionUtil;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.mdm.DeviceState;
import com.lanretia.mdm.callback.IMDMStateCallback;
import com.lanretia.mdm.device.DeviceManager;
import com.lanretia.mdm.device.DeviceRequestUtil;
import com.lanretia.mdm.task.MDMTask;
import com.seldarex.JBlowSnow.SIMsgBasic;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 上传设备信息
 */
public class NewUploadDeviceInfoTask  implements MDMTask, Serializable{
	Context context = null;
	IMDMStateCallback callback = null;
	private String deviceInfoKey = null;
	private Handler handler = null;
    private SIMsgBasic basicMessage;
	
	/**
	 * Leaves handler null, so notifyHandler sends nothing for tasks built this way.
	 */
	public NewUploadDeviceInfoTask(Context context, IMDMStateCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public NewUploadDeviceInfoTask(Context context, IMDMStateCallback callback, Handler handler) {
		this.context = context;
		this.callback = callback;
		if (handler != null) {
			this.handler = handler;
		}
	}

	@Override
	public void execute() {
		upload(false);
	}

    /**
     * reconnection is only logged. The first-upload branch always reports result code 2000 with
     * the parsed key; a reply without a deviceKey string throws JSONException, which is only
     * logged, so neither the state nor the handler is updated.
     */
    public void upload(boolean reconnection) {
        if(DeviceManager.isFirstUploadDeviceInformation(context)){
            DeviceRequestUtil.requestUploadDevice(context, DeviceManager.getDeviceInfoMap(context), new OKHttpCallBack() {
                @Override
                public void onFinish(String callBackData) {
                    try {
                        DebugLogger.log(Log.DEBUG, NewUploadDeviceInfoTask.class.getName(), callBackData);
                        JSONObject jo = new JSONObject(callBackData);
                        String deviceKey = jo.getString("deviceKey");
                        handleUploadResult(2000, deviceKey);
                        notifyHandler();
                        DebugLogger.log(Log.DEBUG, NewUploadDeviceInfoTask.class.getName(), "需要重连吗?" + reconnection);
                    } catch (JSONException e) {
                        DebugLogger.log(Log.DEBUG, NewUploadDeviceInfoTask.class.getName(), callBackData);
                    }

                }

                // A network error is ignored: no callback, broadcast or state change follows.
                @Override
                public void onNetError(String error) {

                }

                @Override
                public void onException(Exception e) {
                    // An exception still reports completion to the callback, with the same fixed
                    // arguments that mainThreadCallback uses.
                    notifyUploadCompleted();
                    DebugLogger.log(Log.ERROR, NewUploadDeviceInfoTask.class.getName(), "上传设备信息失败:" + e.getMessage());
                }
            });

        }else{
            // Update branch: the reply is only logged, and no state change, broadcast or handler
            // message follows.
            DeviceRequestUtil.requestUpdateDeviceInfo(context, DeviceManager.getUpdateDeviceInfoMap(context), new OKHttpCallBack() {
                @Override
                public void onFinish(String callBackData) {
                    DebugLogger.log(Log.DEBUG, NewUploadDeviceInfoTask.class.getName(), "需要重连吗?" + reconnection);
                }

                @Override
                public void onNetError(String error) {
                }

                @Override
                public void onException(Exception e) {
                    DebugLogger.log(Log.DEBUG, NewUploadDeviceInfoTask.class.getName(), "更新设备信息:" + e.getMessage());
                }
            });
        }
    }

    /**
     * 首次上传设备信息
     */
    public void doOnceFirstUpload() {
        // Same request and result handling as the first-upload branch of upload(), but without
        // posting to the handler.
        DeviceRequestUtil.requestUploadDevice(context, DeviceManager.getDeviceInfoMap(context), new OKHttpCallBack() {
            @Override
            public void onFinish(String callBackData) {
                try {
                    DebugLogger.log(Log.DEBUG, NewUploadDeviceInfoTask.class.getName(), callBackData);
                    JSONObject jo = new JSONObject(callBackData);
                    String deviceKey = jo.getString("deviceKey");
                    handleUploadResult(2000, deviceKey);
                } catch (JSONException e) {
                    DebugLogger.log(Log.DEBUG, NewUploadDeviceInfoTask.class.getName(), callBackData);
                }

            }

            @Override
            public void onNetError(String error) {

            }

            @Override
            public void onException(Exception e) {
                notifyUploadCompleted();
                DebugLogger.log(Log.ERROR, NewUploadDeviceInfoTask.class.getName(), "上传设备信息失败:" + e.getMessage());
            }
        });
    }


	/**
	 * Posts this task, as a Serializable under TaskCallbackHandlerMessage, to the handler given at
	 * construction.
	 */
	final void notifyHandler() {
		if(handler != null) {
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putSerializable("TaskCallbackHandlerMessage", this);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	/**
	 * Public entry that logs and then reports completion to the callback through
	 * notifyUploadCompleted.
	 */
	public void mainThreadCallback() {
		Log.i("MainActivity", "mainThreadCallback");
		notifyUploadCompleted();
	}

	final void handleUploadResult(int resultCode, String deviceKey) {
		// With no context, for example after close(), nothing is saved, broadcast or reported to
		// the host.
		if (context == null) {
			return;
		}
		String dataType = null;
		switch (resultCode) {
			case 2000:
				// Clearing the first-upload flag makes later upload() calls take the update
				// branch; dataType stays null for 2000.
				DeviceManager.setFirstUploadDeviceInformation(context, false);
				DeviceManager.saveDeviceState(context, DeviceState.Normal.getValue());
				//收集信息成功，保存该信息
				DeviceManager.saveDeviceInformation(context); //保存上次上传的信息
				break;
			// Each listed non-2000 code sets a dataType and a device state; an unlisted code
			// changes neither and leaves dataType null.
			case 6623:
				dataType = "PENDING";
				DeviceManager.saveDeviceState(context, DeviceState.Pending.getValue());
				break;

			//人工预录对象
			case 6629:
				dataType = "PRE_ENTRY_DEVICE";
				DeviceManager.saveDeviceState(context, DeviceState.PreEntry.getValue());
				break;
			//注册被拒
			case 6630:
				dataType = "REFUSED";
				DeviceManager.saveDeviceState(context, DeviceState.Refused.getValue());
				break;
			case 6627:
				dataType = "PENDING";
				DeviceManager.saveDeviceState(context, DeviceState.Unknown.getValue());
				break;
			
			case 6626:
				dataType = "PENDING";
				DeviceManager.saveDeviceState(context, DeviceState.Unknown.getValue());
				break;
			
			case 6628:
				dataType = "PENDING";
				DeviceManager.saveDeviceState(context, DeviceState.Unknown.getValue());
				break;
			
			case 6601:
				dataType = "RELOGIN";
				DeviceManager.saveDeviceState(context, DeviceState.Unknown.getValue());
				break;
			
		}
		// Trace: an upload success with key "k1" has a null dataType and a non-empty key, so
		// broadcastResultText sends RESULT_TYPE null and RESULT_PARAM "k1"; with an empty key, a
		// flag broadcast goes out only when dataType is set.
		if (TextUtils.isEmpty(deviceKey)) {
			if(dataType != null){
				broadcastResultFlag(context, dataType, true);
			}
		}else {
			broadcastResultText(context, dataType, deviceKey);
		}
		// 上传结果通知宿主（获取 IC 用户、隧道认证），注册成功后获取策略与安全事件
		EMMActionUtil.getInstance().getSdkAction().notifyDeviceUploadResult(resultCode == 2000);
		IEMMUIAction uiAction = EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction();
		if (resultCode == 2000 && uiAction != null) {
			uiAction.requestPolicyAndEvent(context);
		}
	}


	private void notifyUploadCompleted() {
		if (this.callback != null) {
			// Always passes true, false and 0, whatever path led here.
			this.callback.onUploadDeviceInfoCompleted(true, false, 0);
		}
	}

	private void broadcastResultFlag(Context context, String status, boolean state) {
		// Flag and text broadcasts share one action and one key, so RESULT_PARAM may hold either a
		// boolean or a string.
		Intent intent = new Intent("com.velnevik.seldarex.emm.mdm.MDM_COMMANDS");
		intent.putExtra("RESULT_TYPE", status);
		intent.putExtra("RESULT_PARAM", state);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
		lbm.sendBroadcast(intent);
	}
	
	private void broadcastResultText(Context context, String status, String text) {
		Intent intent = new Intent("com.velnevik.seldarex.emm.mdm.MDM_COMMANDS");
		intent.putExtra("RESULT_TYPE", status);
		intent.putExtra("RESULT_PARAM", text);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
		lbm.sendBroadcast(intent);
	}

	public void close(){
		context = null;
		callback = null;
		deviceInfoKey = null;
		handler = null;
        basicMessage = null;
	}
}
