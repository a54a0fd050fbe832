/*
 * Sends one form-encoded HTTP POST off the main thread and hands a BaseResponse to a
 * ResponseByteCallback. doInBackground records the URL, parameters and response headers in the
 * BaseResponse. It saves a session id taken from Set-Cookie and any returned requestCode in
 * EMMSessionManager for later requests. It stores the body as text when Content-Type mentions json
 * and as raw bytes otherwise. The network check and the callback routing match the other request
 * tasks.
 */
package com.lanretia.https.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.https.callback.ResponseByteCallback;
import com.lanretia.https.entity.BaseResponse;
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

public class PostRequestByteTask extends AsyncTask<String,Integer,Boolean>{
	private Context context;
	private ResponseByteCallback callback;
	private String url;
	/**
	 * 请求的参数
	 */
	private Map<String, String> datas;
	private int httpCode = 0;
	/**
	 * Built fresh in each doInBackground run and passed only to onSuccess, so the caller never
	 * sees it when the request fails.
	 */
	private BaseResponse response;
	private byte[] result = null;
	private Exception exception = null;
	
	public PostRequestByteTask(Context context,Map<String, String> datas,
                               ResponseByteCallback callback){
		this.context = context;
		this.callback = callback;
		this.datas = datas;
	}
	
	@Override
	protected void onPreExecute() {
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
		response = new BaseResponse();
		HttpURLConnection urlConnection = null;
		OutputStream ps = null;
		InputStream inputStream = null;
		boolean type = true;
		try {
			url = params[0];
			response.setUrl(url);
			//与后台建立连接，并设置请求方法为post方法
			urlConnection = RequestUtil.init(context, url, "POST", 0);
			byte[] param = null;
			if (null != datas && !datas.isEmpty()) {
				// Content-Length is the byte count of the encoded form, which must match exactly
				// what is written to the output stream below.
				param = RequestUtil.getRequestData(datas, "UTF-8").toString().getBytes();
				urlConnection.setRequestProperty("Content-Length", String.valueOf(param.length));
				response.setParams(datas);
			}

			urlConnection.setRequestProperty("Connection", "Close");
			urlConnection.setRequestProperty("Charset", "utf-8");
			//兼容国际化
			urlConnection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
			urlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			List<String> codeList = EMMSessionManager.getInstance().getCodeList();
			// The head of the shared requestCode list is sent once and removed before the body is
			// written.
			if(codeList != null && codeList.size() > 0){
				urlConnection.setRequestProperty("requestCode", codeList.get(0));
				EMMSessionManager.getInstance().removeCodeFromList(0);
			}
			ps = urlConnection.getOutputStream();
			if (null != param)
				ps.write(param);
			httpCode = urlConnection.getResponseCode();
			if (httpCode == 200) {
				Map<String, List<String>> cookies = urlConnection.getHeaderFields();
				List<String> cooklist = cookies.get("Set-Cookie");
				if(cooklist != null){
					// Only the part before the first ';' of each cookie is kept, and only when it
					// contains "jsessionid" or "session" in any case; for "JSESSIONID=ab12;
					// Path=/" the stored id is "JSESSIONID=ab12". When several cookies match, the
					// last one wins.
					for (String str : cooklist) {
						if(TextUtils.isEmpty(str)){
							continue;
						}
						String[] values = str.split(";");
						if(values != null && (values[0].toLowerCase().contains("jsessionid") || values[0].toLowerCase().contains("session"))){
							EMMSessionManager.getInstance().setSessionId(values[0]);
						}						
					}
				}
				response.setHeader(urlConnection.getHeaderFields());
				String contentType = urlConnection.getHeaderField("Content-Type");
				String code = urlConnection.getHeaderField("requestCode");
				if(!TextUtils.isEmpty(code))
					EMMSessionManager.getInstance().addCodeToList(code);
				inputStream = urlConnection.getInputStream();
				// The json check is case-sensitive, so "application/json; charset=utf-8" yields a
				// string result, while any other type, such as an image, is stored as bytes.
				if(contentType.contains("json"))
					response.setResult(RequestUtil.dealResponseResult(inputStream));
				else{
					response.setBytes(RequestUtil.dealResponseByte(inputStream));
				}
			}else{
				type=false;
				DebugLogger.log(Log.DEBUG, "EMMNetWork", "请求发生异常，httpcode:"+httpCode+" url:"+url);
				ps.flush();
			}
		} catch (Exception e) {
			// Any exception, including one raised while reading headers or the body, makes the
			// task fail and is kept for ExceptionHandlerUtil.
			type=false;
			e.printStackTrace();
			exception = e;
		}finally{
			try{
			if(ps!= null)
				ps.close();
			if(inputStream != null)
				inputStream.close();
			}catch(Exception e){
				// A failure while closing either stream replaces any earlier exception without
				// changing the return value.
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
				callback.onSuccess(response);
		}else{
			if(callback != null)
				ExceptionHandlerUtil.handle(context, httpCode, exception, callback);
		}
		// Drops the Context reference once the callback has run.
		context = null;
	}
}
