/*
 * Sends an update check and a user-profile request through the shared NetWork singleton and
 * handles the replies. An update reply is parsed with Gson. A "success" message reaches the
 * optional callback first, and then DownLoadService is enqueued with the bean when it reports
 * updatable. A profile reply with code "1000" has its data, name and email cached, sends a local
 * refresh broadcast, saves the watermark image, and is then forwarded to the caller. Failed update
 * requests are ignored.
 */
package com.velnevik.icolleague2.baseutil;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.bean.UpdateResponseBean;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.CheckUpdateRequst;
import com.velnevik.icolleague2.utils.net.GetMineInfo;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import okhttp3.Response;

import org.json.JSONObject;

public class ICUpdateUtil {
	/**
	 * Hears only replies whose message is "success", and runs before any download is enqueued.
	 */
	public interface ICUpdateCallback{
		public void onUpdate(UpdateResponseBean responseBean);
	}
	/**
	 * Fire-and-forget: no callback is given and failures are dropped.
	 */
	public static void sendUpdateRequest(){
		CheckUpdateRequst checkUpdateRequst = new CheckUpdateRequst(ICContext.getInstance().getAndroidContext());
		NetWork.getInstance().sendRequest(checkUpdateRequst, new NetWorkCallback() {
			@Override
			public void success(String result, Response response, Object... args) {
				dealUpdateRespose(result, response, null);
			}

			@Override
			public void fail(int what, String result, Object... args) {

			}
		});
	}

	/**
	 * The callback is reached only through a successful reply. A failed request never calls it.
	 */
	public static void sendUpdateRequest(final ICUpdateCallback callback){
		CheckUpdateRequst checkUpdateRequst = new CheckUpdateRequst(ICContext.getInstance().getAndroidContext());
		NetWork.getInstance().sendRequest(checkUpdateRequst, new NetWorkCallback() {
			@Override
			public void success(String result, Response response, Object... args) {
				dealUpdateRespose(result, response, callback);
			}

			@Override
			public void fail(int what, String result, Object... args) {

			}
		});
	}


	public static void dealUpdateRespose(String result, Response response,ICUpdateCallback callback){
			// The request's tag string selects update replies; a response with any other tag is
			// ignored.
			String tag = response.request().tag().toString();
			if(TextUtils.equals(tag,"CheckUpdateRequst")) {
				try {
					Gson gson = new Gson();
					UpdateResponseBean responseBean = gson.fromJson(result, UpdateResponseBean.class);
					// The message is compared ignoring case. A null message or data field throws
					// inside the try block, and the exception is only printed.
					if (responseBean != null && responseBean.message.equalsIgnoreCase("success")
							) {
						if(callback!=null){
							callback.onUpdate(responseBean);
						}
						if (responseBean.data.updatable){
							Intent intent = new Intent();
							intent.putExtra("data",responseBean);
							// The bean travels to the download work under the intent extra "data".
							DownLoadService.enqueueWork(ICContext.getInstance().getAndroidContext(), intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

	public static void getUserInfo(final NetWorkCallback requstCallback){
		String userId = CacheUtil.getInstance().getUserId();
		NetWork.getInstance().sendRequest(new GetMineInfo(userId), new NetWorkCallback() {
			@Override
			public void success(String result, Response response,Object... args) {
				// A JSON error is caught and swallowed, so the caller's callback then gets neither
				// success nor fail.
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					// Only the code "1000" counts as success. Any other code is passed to fail
					// with what set to 0.
					if(TextUtils.equals(code,"1000")){
						JSONObject dataObject = jsonObject.getJSONObject("data");
						// The whole data object is cached as a JSON string, along with the name
						// and email when present.
						CacheUtil.getInstance().saveAppData("ic_user_detail_info",dataObject.toString());
						if (dataObject.has("userName")) {
							CacheUtil.getInstance().setChineseName(dataObject.getString("userName"));
						}
						if(dataObject.has("email")){
							CacheUtil.getInstance().saveAppData("ic_user_email",dataObject.getString("email"));
						}
						if(ICContext.getInstance().getAndroidContext()!=null){
							LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(new Intent(Constants.getAppStoreRefreshAction(ICContext.getInstance().getAndroidContext())));
						}
						//保存水印图片
						BitmapUtil.saveWaterMarkImage(ICContext.getInstance().getAndroidContext());
						if(requstCallback!=null){
							requstCallback.success(result,response,args);
						}
					}else{
						if(requstCallback!=null){
							requstCallback.fail(0,result);
						}
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void fail(int what, String result,Object... args) {
				// The network failure code and result are passed through, but args are not
				// forwarded.
				if(requstCallback!=null){
					requstCallback.fail(what,result);
				}
			}
		});

	}
}
