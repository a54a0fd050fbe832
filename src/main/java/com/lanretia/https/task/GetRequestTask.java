/*
 * Runs one HTTP GET off the main thread and reports the outcome to a ResponseCallback.
 * onPreExecute stops early when there is no network. doInBackground builds the query URL, sends
 * the shared session cookie and the next one-time requestCode from EMMSessionManager, and reads
 * the body as text. onPostExecute passes either that text or the status code and exception to the
 * callback, and every task draws from and refills the same requestCode list.
 */
package com.lanretia.https.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.https.util.EMMSessionManager;
import com.lanretia.https.util.ExceptionHandlerUtil;
import com.lanretia.https.util.HttpsConnectioFactory;
import com.lanretia.https.util.NetWorkUtil;
import com.lanretia.https.util.RequestUtil;
import com.lanretia.log.DebugLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GetRequestTask extends AsyncTask<String,Integer,Boolean>{
	private Context context;
	private ResponseCallback callback;
	private String url;
	/**
	 * 请求的参数
	 */
	private Map<String, String> datas;
	private int httpCode = 0;
	private String result = "";
	private Exception exception = null;
	
	public GetRequestTask(Context context,Map<String, String> datas,
                          ResponseCallback callback){
		this.context = context;
		this.callback = callback;
		this.datas = datas;
	}
	
	@Override
	protected void onPreExecute() {
		// Cancelling here keeps doInBackground and onPostExecute from running, so onError(-1) is
		// the only callback the caller gets when there is no network.
		if(!NetWorkUtil.isNetworkConnected(context)){
			if (callback != null)
				callback.onError(-1);
			this.cancel(false);
		}else{
			if(callback != null)
				callback.onStart();
		}
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		InputStream inputStream = null;
		HttpURLConnection urlConnection = null;
		boolean type = true;
		try {
			url = params[0];
			// Clears the map the caller passed in after encoding it into the query string, so that
			// map cannot be reused for a second request.
			if (null != datas && !datas.isEmpty()) {
				url += "?" + RequestUtil.getRequestData(datas);
				datas.clear();
				datas = null;
			}

			urlConnection = HttpsConnectioFactory.getInstance().createHttpsConnection(context,url,"GET");
			urlConnection.setRequestMethod("GET");
			
			urlConnection.setRequestProperty("Cookie", EMMSessionManager.getInstance().getSessionId());
			List<String> codeList = EMMSessionManager.getInstance().getCodeList();
			// Each requestCode is sent once: the head of the shared list goes into the header and
			// is removed before the request is made.
			if(codeList != null && codeList.size() > 0){
				urlConnection.setRequestProperty("requestCode", codeList.get(0));
				EMMSessionManager.getInstance().removeCodeFromList(0);
			}
			//兼容国际化
			urlConnection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
			urlConnection.connect();
			httpCode = urlConnection.getResponseCode();
			if (httpCode == 200) {
				String code = urlConnection.getHeaderField("requestCode");
				if(!TextUtils.isEmpty(code))
					EMMSessionManager.getInstance().addCodeToList(code);
				inputStream = urlConnection.getInputStream();
				result = RequestUtil.dealResponseResult(inputStream);
			}else{
				// A non-200 status fails without an exception, so the error handler receives the
				// status code with a null exception.
				type=false;
				DebugLogger.log(Log.DEBUG, "EMMNetWork", "请求发生异常，httpcode:"+httpCode+" url:"+url);
			}
		} catch (Exception e) {
			type=false;
			exception = e;
		}finally{
			try{
			if(inputStream!= null)
				inputStream.close();
			}catch(Exception e){
				// A failure while closing replaces any earlier exception but does not change the
				// return value, so a completed read is still reported as success.
				exception = e;
			}
			if (urlConnection != null) 
				urlConnection.disconnect();
		}
		return type;
	}

	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(result){
			if(callback != null)
				callback.onSuccess(this.result);
		}else{
			if(callback != null)
				ExceptionHandlerUtil.handle(context, httpCode, exception, callback);
		}
		// Drops the Context reference once the callback has run.
		context = null;
	}
}
