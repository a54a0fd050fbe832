/*
 * Sends one form-encoded HTTP POST off the main thread and delivers the response body as text to a
 * ResponseCallback. Besides the form body, it sends the stored session cookie when one exists and
 * the next one-time requestCode. On a 200 status it saves any returned requestCode and session
 * cookie into EMMSessionManager, so later requests from any task reuse them. The network check and
 * the callback routing match the other request tasks.
 */
package com.lanretia.https.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.https.util.EMMSessionManager;
import com.lanretia.https.util.ExceptionHandlerUtil;
import com.lanretia.https.util.NetWorkUtil;
import com.lanretia.https.util.RequestUtil;
import com.lanretia.log.DebugLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PostRequestTask extends AsyncTask<String,Integer,Boolean>{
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
	/**
	 * Passed unchanged to RequestUtil.init; it stays 0 when the three-argument constructor is
	 * used.
	 */
	private int connectTime;

	public PostRequestTask(Context context, Map<String, String> datas,
                           int connectTime, ResponseCallback callback){
		this.context = context;
		this.callback = callback;
		this.datas = datas;
		this.connectTime = connectTime;
	}
	
	public PostRequestTask(Context context, Map<String, String> datas,
			ResponseCallback callback){
		this.context = context;
		this.callback = callback;
		this.datas = datas;
	}
	
	@Override
	protected void onPreExecute() {
		if(!NetWorkUtil.isNetworkConnected(context)){
			if (callback != null)
				callback.onError(-1);
			// Cancelling here keeps doInBackground and onPostExecute from running, so onError(-1)
			// is the only callback reported.
			this.cancel(false);
		}else{
			if(callback != null)
				callback.onStart();
		}
		super.onPreExecute();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected Boolean doInBackground(String... params) {
		HttpURLConnection urlConnection = null;
		OutputStream ps = null;
		InputStream inputStream = null;
		boolean type = true;
		try {
			url = params[0];
			//与后台建立连接，并设置请求方法为post方法
			urlConnection = RequestUtil.init(context, url, "POST", connectTime);
			byte[] param = null;
			if (null != datas && !datas.isEmpty()) {
				// Content-Length is the byte count of the encoded form, which must match what is
				// written to the output stream below.
				param = RequestUtil.getRequestData(datas, "UTF-8").toString().getBytes();
				urlConnection.setRequestProperty("Content-Length", String.valueOf(param.length));
			}

			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Charset", "utf-8");
			List<String> codeList = EMMSessionManager.getInstance().getCodeList();
			// The head of the shared requestCode list is sent once and removed before the request
			// is made.
			if(codeList != null && codeList.size() > 0){
				urlConnection.setRequestProperty("requestCode", codeList.get(0));
				EMMSessionManager.getInstance().removeCodeFromList(0);
			}
			//兼容国际化
			urlConnection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
			urlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// Until a session cookie has been captured from some earlier response, requests go out
			// without a Cookie header.
			if(!TextUtils.isEmpty(EMMSessionManager.getInstance().getSessionId()))
				urlConnection.setRequestProperty("Cookie", EMMSessionManager.getInstance().getSessionId());
			ps = urlConnection.getOutputStream();
			if (null != param)
				ps.write(param);
			httpCode = urlConnection.getResponseCode();
			if (httpCode == 200) {
				// A returned requestCode is queued for whichever request, from any task, reads the
				// list next.
				String code = urlConnection.getHeaderField("requestCode");
				if(!TextUtils.isEmpty(code))
					EMMSessionManager.getInstance().addCodeToList(code);
				System.out.println();
				Map<String, List<String>> cookies = urlConnection.getHeaderFields();
				List<String> cooklist = cookies.get("Set-Cookie");
				if(cooklist != null){
					for (String str : cooklist) {
						if(TextUtils.isEmpty(str)){
							continue;
						}
						String[] values = str.split(";");
						// Same rule as the byte task: the part before the first ';' is kept when
						// it contains "jsessionid" or "session" in any case, and the last matching
						// cookie wins.
						if(values != null && (values[0].toLowerCase().contains("jsessionid") || values[0].toLowerCase().contains("session"))){
							EMMSessionManager.getInstance().setSessionId(values[0]);
						}						
					}
				}
				inputStream = urlConnection.getInputStream();
				result = RequestUtil.dealResponseResult(inputStream);
			}else{
				// A non-200 status fails without an exception, so the error handler receives the
				// status code with a null exception.
				type=false;
				String param1 = RequestUtil.getRequestData(datas, "UTF-8").toString();
				DebugLogger.log(Log.DEBUG, "PostRequestTask", "请求发生异常，httpcode:"+httpCode+" url:"+url+" param:"+param1);
				ps.flush();
			}
		} catch (Exception e) {
			// httpCode is still 0 when the failure happens before any response arrives, for
			// example during connect.
			type=false;
			DebugLogger.log(Log.DEBUG, "PostRequestTask", "请求发生异常，httpcode:"+httpCode+" url:"+url);
			Log.e("PostRequestTask", "has error:"+url);
			exception = e;
			
		}finally{
			try{
			if(ps!= null)
				ps.close();
			if(inputStream != null)
				inputStream.close();
			}catch(Exception e){
				// A failure while closing either stream replaces any earlier exception but does
				// not turn a success into a failure.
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
