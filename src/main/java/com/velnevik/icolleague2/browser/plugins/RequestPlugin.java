/*
 * Serves JavaScript calls that send a request, download an attachment or upload files, all aimed
 * at the address in the call's "url" argument. execute splits that url, builds an XmasRequest from
 * the second argument's keys, adds the cached session header and sends it through the shared
 * OkHttp client. Replies are decrypted and returned to the Cordova callback on the UI thread by
 * callBackResult. A 404 whose decrypted body has code "4003" starts getSSO, which on code "1000"
 * replays the same call through the five-argument execute. Every call overwrites the fields
 * maction, mbizObject, mActivity and hasGetSSO, so all calls on one instance share them.
 */
package com.velnevik.icolleague2.browser.plugins;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.base.tools.JqXmasDownloadHelper;
import com.velnevik.base.xmasnet.BaseRequest;
import com.velnevik.base.xmasnet.XmasRequest;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.browser.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.LogoutType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.SsoCallback;
import com.velnevik.icolleague2.view.CustomDialog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * XMAS请求
 * 
 * */
public class RequestPlugin extends CordovaPlugin {
	/**
	 * Action names that JavaScript passes to execute; any other action makes execute return false.
	 */
	public static final String REQUEST_ACTION = "request";
	public static final String DOWNLOAD_ACTION = "download";
	public static final String UPLOAD_ACTION  = "upload";
	/**
	 * Request codes tell paraseOkHttpResponse how to read a successful body.
	 */
	private static final int XMAS_HTTP_REQUEST = 1010;				//xmas请求
	private static final int UPLOAD_IMAGE_REQUEST_CODE = 1011;	//上传文件请求
	private static final int DOWNLOAD_REQUEST_CODE = 1012;	//下载文件请求
	
	/**
	 * Reset by each execute; used for dialogs, toasts, string lookups and posting to the UI
	 * thread.
	 */
	private Activity mActivity;
	/**
	 * Set to false by the Cordova entry point and to true once a session retry has begun. While it
	 * is true, paraseOkHttpResponse reports a further "4003" as a failure instead of asking for a
	 * new session again.
	 */
	private boolean hasGetSSO;
	/**
	 * Error payload reused by every error callback; callBackResult overwrites its "message" key
	 * each time.
	 */
	private JSONObject jsonObject = new JSONObject();
	/**
	 * Static, so at most one "file exists" dialog is open across all plugin instances.
	 */
	public static CustomDialog fileDialog;
	/**
	 * Last action and arguments, used by getSSO to replay a call when mCalls has no entry for its
	 * callback.
	 */
	private String maction;
	private JSONArray mbizObject;
	/**
	 * Records each callback's action and arguments so getSSO can replay that exact call. Weak keys
	 * let an entry vanish once the callback is no longer referenced. The map is synchronized
	 * because network threads read it.
	 */
	private final Map<CallbackContext, Object[]> mCalls = Collections.synchronizedMap(new WeakHashMap<CallbackContext, Object[]>());
	/**
	 * Cordova entry point. args[0] holds "url" and an optional "progress" flag, args[1] holds the
	 * business parameters and, for upload only, args[2] holds an array of file paths. Returns true
	 * when the action is known and dispatch threw nothing; replies arrive later through
	 * callbackContext.
	 */
	@Override
	public boolean execute(String action, JSONArray bizObject, final CallbackContext callbackContext)
			throws JSONException {
		boolean ok = false;
		// A fresh call from JavaScript has not used its one session retry yet.
		hasGetSSO = false;
		try{
			maction = action;
			mbizObject = bizObject;
			// Recorded before any parsing, so even a call that later fails can be replayed after a
			// session renewal.
			mCalls.put(callbackContext, new Object[]{action, bizObject});
			mActivity = cordova.getActivity();
			JSONObject jb = bizObject.getJSONObject(0);
			String method = getUrlHost(jb.getString("url"));
			String versionCode = getUrlMethod(jb.getString("url"));
			boolean showProgress = true;
			try {
				// When "progress" is absent, get throws JSONException, which is caught below, so
				// showProgress stays true.
				if(jb.get("progress") != null){
					showProgress = jb.getBoolean("progress");
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			JSONObject xmlJb = bizObject.getJSONObject(1);
			LogUtil.getInstance().debugLog("request "+mActivity.getLocalClassName()+"   "+bizObject.toString());
			if(REQUEST_ACTION.equals(action)){
				executeRequest(method, callbackContext, versionCode, xmlJb, showProgress);
			} else if(DOWNLOAD_ACTION.equals(action)){
				executeDownload(method, callbackContext, versionCode, xmlJb, showProgress);
			} else if(UPLOAD_ACTION.equals(action)){
				// A missing args[2] or a value that is not an array throws here, so execute
				// returns false. An empty array sends nothing and still returns true.
				JSONArray filePathJSONArray = (JSONArray) bizObject.get(2);
				if(filePathJSONArray != null && filePathJSONArray.length() > 0){
					ArrayList<String> lists = new ArrayList<String>();
					for (int i = 0; i < filePathJSONArray.length(); i++) {
						lists.add(filePathJSONArray.getString(i));
					}
					uploadImgs(method, versionCode, (JSONObject) bizObject.get(1), lists, callbackContext, showProgress);
				}
			}else{
				// An unknown action returns false and sends no callback.
				return ok;
			}
			ok = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return ok;
	}

	/** 
	* 取URL中最后一个"/"之后的部分
	*/
	private String getUrlMethod(String url) {
		// "a/b/getList" gives "getList"; an empty url, or one without "/", gives "".
		String method = "";
		if(TextUtils.isEmpty(url)){}
		else{
			if(url.contains("/")){
				method = url.substring(url.lastIndexOf("/")+1,url.length());
			}	
		}
		return method;		
		
	}
	
	/**
	 * 取URL中截至最后一个"/"(含)的部分
	 * @param url
	 */
	private String getUrlHost(String url) {
		// "a/b/getList" gives "a/b/" with the slash kept; an empty url, or one without "/", gives
		// "".
		String host = "";

		if(TextUtils.isEmpty(url)){}
		else{
			if(url.contains("/")){
				host = url.substring(0,url.lastIndexOf("/")+1);
			}	
		}
		return host;
	}	
	/**
	 * 模块化 请求、下载、上传
	 * **/
	
	private XmasRequest makeRequest(String method, String versionCode, JSONObject xmlJb, final CallbackContext callbackContext) {
		XmasRequest  xmasRequest = new XmasRequest(method, versionCode);
		// Stored on the request so callBackResult can later reach the callback through
		// getWebCallBack.
		xmasRequest.setWebCallBack(callbackContext);
		Iterator<String> iterator = xmlJb.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			try {
				// Each value is added as text, so numbers and booleans become strings; a key that
				// cannot be read is logged and skipped.
				String vaule = xmlJb.getString(key);
						xmasRequest.addBizParam(key,vaule);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return xmasRequest;
	}
	
	/**
	 * 请求
	 */
	public void executeRequest(String method, final CallbackContext callbackContext, String versionCode, JSONObject xmlJb, final boolean showProgress){
		XmasRequest xmasRequest = makeRequest(method, versionCode, xmlJb, callbackContext);
		//session处理
		String session = CacheUtil.getInstance().getSession();
		if(!TextUtils.isEmpty(session)){
			xmasRequest.addCustomsHeader("xmas-session",session);
		}
		xmasRequest.setRequestCode(XMAS_HTTP_REQUEST);
		excuteOkhttpRequest(xmasRequest,showProgress,callbackContext);
	}
	
	private void uploadImgs(String method, String versionCode, JSONObject xmlJb, ArrayList<String> lists,final CallbackContext callbackContext, final boolean showProgress){

		XmasRequest xmasRequest = makeRequest(method, versionCode, xmlJb, callbackContext);
		String session = CacheUtil.getInstance().getSession();
		if(!TextUtils.isEmpty(session)){
			xmasRequest.addCustomsHeader("xmas-session",session);
		}
		// Paths are wrapped as File objects as given; nothing checks here that they exist.
		File[] files = new File[lists.size()];
		for (int i = 0; i < lists.size(); i++) {
			files[i]  = new File(lists.get(i));
		}
		// All files travel as one custom entity under the key "upload-filenames".
		xmasRequest.addCustomsEntity("upload-filenames", files);
		xmasRequest.setNeedUrlEncode(false);
		xmasRequest.setRequestCode(UPLOAD_IMAGE_REQUEST_CODE);
		excuteOkhttpRequest(xmasRequest,showProgress,callbackContext);
	}
	/**
	 * 下载
	 * @param showProgress 
	 */
	public void executeDownload(String method, final CallbackContext callbackContext, String versionCode, JSONObject xmlJb, final boolean showProgress){
		XmasRequest xmasRequest = makeRequest(method, versionCode, xmlJb, callbackContext);
		
		xmasRequest.setRequestCode(DOWNLOAD_REQUEST_CODE);
		//session处理
		String session = CacheUtil.getInstance().getSession();
		if(!TextUtils.isEmpty(session)){
			xmasRequest.addCustomsHeader("xmas-session",session);
		}
		// attUrl drives both the download and the local file name, and attName may override the
		// name part.
		String url = (String) xmasRequest.getBizParam("attUrl");
        String name = (String) xmasRequest.getBizParam("attName");
        // With no attName, the name is the generator's hash plus the url's extension:
        // ".../report.pdf" gives hash + ".pdf". If the url has no ".", substring throws after name
        // is set, so the bare hash is kept.
        if(TextUtils.isEmpty(name)){
			try{
	        	Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
				name = md5FileNameGenerator.generate(url);
				String   houZui = url.substring(url.lastIndexOf("."),url.length()); 
				name = name+houZui;
			}catch(Exception e){
				e.printStackTrace();
			}
        }
        // Prefixing the MD5 of the url maps the same attachment url to the same file; downloadTask
        // recomputes this name in the same way.
        String fileName = MD5Util.MD5(url)+name;
        // null when the name would resolve outside the download directory, for example an attName
        // containing "../".
        File targetFile = getDownloadFile(fileName);
        if(targetFile == null){
			callBackResult(xmasRequest, mActivity.getString(R.string.base_label_download_fail), false);
			return;
        }
		//文件已存在且需要检查时提示用户
        if(targetFile.exists()&&!TextUtils.equals(CacheUtil.getInstance().getAppData("unCheckAttachment"),"1")){
			showWarnDownload(xmasRequest,showProgress, targetFile, callbackContext);
		}else{
			// Deleting a file that does not exist does nothing, so this is harmless on a first
			// download.
			targetFile.delete();
			downloadTask(xmasRequest, showProgress, callbackContext);
		}
	}
	
	/**
	 * 提示下载
	 * @param targetFile 
	 */
	private void showWarnDownload(final XmasRequest xmasRequest, final boolean showProgress, final File targetFile, final CallbackContext mCallbackContext) {
		
		// Any dialog still open, possibly from another instance, is closed first so only one is
		// shown.
		try{
			if (null != fileDialog) {
				fileDialog.dismiss();
				fileDialog = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    	CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
		builder.setTitle(R.string.base_dialog_notifyTitle);
		builder.setMessage(R.string.base_dialog_file_exist);
		builder.setNegativeButton(R.string.base_label_open_direct, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opening the existing file sends no result to the JavaScript callback.
				JQFileOpenHelper.open(mActivity,targetFile);
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.base_label_redownload, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if(targetFile!=null){
					// The old copy is removed before the new download writes the same path.
					targetFile.delete();
				}
				downloadTask(xmasRequest, showProgress, mCallbackContext);
				dialog.dismiss();
			}
		});
		fileDialog = builder.create();
		fileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing the static field on dismissal keeps the next call from dismissing a
				// dialog that is already closed.
				fileDialog = null;
				
			}
		});
		fileDialog.show();
	}

	/**
	 * 下载任务，需要在子线程中发送，否则会抛异常
	 * @param showProgress 
	 * 
	 */
	private void downloadTask(final XmasRequest xmasRequest, final boolean showProgress, final CallbackContext mCallbackContext){
		// Offline, only a toast is shown: no progress dialog and no callback.
		if(NetWorkUtil.isNetworkConnected(mActivity)){
			if(showProgress){
				DialogUtil.getInstance().showProgressDialog(mActivity);
			}
		}else
		{
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mActivity, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
				}
			});
			return;			
		}
		// call.execute blocks, so the download runs on its own thread; results reach the UI
		// through runOnUiThread.
		new Thread(){
			@Override
			public void run() {
				super.run();
				// Default error text, kept when no better message is found.
				String data = cordova.getActivity().getString(R.string.base_label_download_fail);
				try {
					okhttp3.Request.Builder builder = xmasRequest.getOkHttpRequestBuilder();
					// Asks for an uncompressed body so contentLength describes the bytes the
					// stream yields.
					builder.addHeader("Accept-Encoding", "identity");
					okhttp3.Request okHttpRequest = builder.build();
					Call call = ICHttpClient.getInstance().getClient().newCall(okHttpRequest);
					// Tracked under the plain request url, the same key removed at both outcomes
					// below.
					ICHttpClient.getInstance().addOkHttpCall(xmasRequest.getRequestUrl(), call);
					Response response = call.execute();
				      ResponseBody responseBody = response.body();
				      if(responseBody != null){
				    	  if(response.isSuccessful()){
				    		  long len = responseBody.contentLength();
				    		  // The open stream is handed to the UI thread, where the file name is
				    		  // derived again exactly as in executeDownload.
				    		  final InputStream is =  responseBody.byteStream();
				    		  
				    		  mActivity.runOnUiThread(new Runnable() {
				    			  
				    			  @Override
				    			  public void run() {
				    			  DialogUtil.getInstance().cancelProgressDialog();
				    			  String url = (String) xmasRequest.getBizParam("attUrl");
				                  String name = (String) xmasRequest.getBizParam("attName");
				                  if(TextUtils.isEmpty(name)){
				              		try{
				                      	Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
				              			name = md5FileNameGenerator.generate(url);
				              			String   houZui = url.substring(url.lastIndexOf("."),url.length()); 
				              			name = name+houZui;
				              		}catch(Exception e){
				              			e.printStackTrace();
				              		}
				                  }
				                  String fileName = MD5Util.MD5(url)+name;
				                  File targetFile = getDownloadFile(fileName);
				                  if(targetFile != null){
				    			  	// JqXmasDownloadHelper consumes the stream; this success path
				    			  	// sends no result to the JavaScript callback.
				    			  	JqXmasDownloadHelper.download(mActivity,is,len,targetFile);
				                  }else{
				                  	callBackResult(xmasRequest, cordova.getActivity().getString(R.string.base_label_download_fail), false);
				                  }
				    			  
				    			  }
				    		  });
				    		  ICHttpClient.getInstance().removeRequestByUrl(xmasRequest.getRequestUrl());
				    	  }else{
				    		  ICHttpClient.getInstance().removeRequestByUrl(xmasRequest.getRequestUrl());
				    		  //404返回
				    			if(response.code() == 404){
			    					try {
										data = response.body().string();
										response.body().close();
										data = JQEncrypt.decrypt(data);

			    						JSONObject jsonObject = new JSONObject(data);
			    						if(jsonObject.has("code")){
			    							String code = jsonObject.getString("code");
			    							if(TextUtils.equals(code, "4003")){
			    								// Code "4003" marks an expired session. The flag is
			    								// set, getSSO replays the call, and returning skips
			    								// the error callback.
			    								hasGetSSO = true;
			    								getSSO(showProgress, mCallbackContext );
			    								return;
			    							}
			    						}
			    						// A non-empty server "message" replaces the decrypted body
			    						// as the error text.
			    						if(jsonObject.has("message")&&!TextUtils.isEmpty(jsonObject.getString("message"))){
			    							data = jsonObject.getString("message");
			    						}
			    						callBackResult(xmasRequest, data,false); 
									} catch (Exception e) {
										e.printStackTrace();
										callBackResult(xmasRequest, data,false);
									}
			    				}else{
			    					callBackResult(xmasRequest, data,false);
			    				}
				    	  }
				      }
				}
				catch (IOException e) {
					e.printStackTrace();
					callBackResult(xmasRequest, data,false); 
				}
			}
		}.start();
	}
	/**
	 * okhttp请求
	 * 
	 * **/
	private void excuteOkhttpRequest(final XmasRequest xmasRequest, final boolean showProgress, final CallbackContext callbackcontext){
		// Offline, only a toast is shown and the callback never fires.
		if(NetWorkUtil.isNetworkConnected(mActivity)){
		}else{
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mActivity, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		// Used only if building or enqueueing the call throws.
		String data = mActivity.getString(R.string.base_toast_request_fail);
		try{
			if(showProgress){
				DialogUtil.getInstance().showProgressDialog(mActivity);
			}
			okhttp3.Request.Builder builder = xmasRequest.getOkHttpRequestBuilder();
			okhttp3.Request okHttpRequest = builder.build();
			Call call = ICHttpClient.getInstance().getClient().newCall(okHttpRequest);
			// The key is the MD5 of url plus parameters, so two calls to one url with different
			// parameters are tracked apart. paraseOkHttpResponse and onFailure compute the same
			// key to remove them.
			String url = xmasRequest.getRequestUrl();
			if(xmasRequest.bizObj!=null){
				url = MD5Util.MD5(xmasRequest.getRequestUrl()+xmasRequest.bizObj.toString());
			}
			ICHttpClient.getInstance().addOkHttpCall(url, call);
			// Both callbacks run on OkHttp worker threads; callBackResult posts back to the UI
			// thread.
			call.enqueue(new Callback() {
				
				
				@Override
				public void onResponse(Call call, okhttp3.Response response)
						throws IOException {
					paraseOkHttpResponse(xmasRequest,response, showProgress, callbackcontext);
				}
				
				@Override
				public void onFailure(Call call, IOException e) {
					try{
						LogUtil.getInstance().printICLog(LogLevel.INFO,"request fail "+mActivity.getLocalClassName()+"   "+xmasRequest.getRequestUrl()+e.getMessage());
						// The error text is the exception's message, sent before the call is
						// untracked.
						callBackResult(xmasRequest,e.getMessage(),false);
						String url = xmasRequest.getRequestUrl();
						if(xmasRequest.bizObj!=null){
							url = MD5Util.MD5(xmasRequest.getRequestUrl()+xmasRequest.bizObj.toString());
						}
						ICHttpClient.getInstance().removeRequestByUrl(url);
					}catch(Exception exception){
						exception.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			
			callBackResult(xmasRequest,data,false);
		}
	}
	/**
	 * 解析okhttp请求回来的数据
	 * @param showProgress 
	 * 
	 * **/
	private void paraseOkHttpResponse(BaseRequest xmasRequest,Response response, boolean showProgress, CallbackContext context){
		// The branches fill message and isOk, and a single callBackResult at the end reports them.
		// Only a session retry or a download handoff returns early.
		String message = "";
		boolean isOk = false;
		try{
			if(!response.isSuccessful()){
				// A 404 has its body decrypted and becomes the error text unless code is "4003". A
				// body without "code" throws and gives the generic failure text. Any other failed
				// status gives the server-exception text.
				if(response.code() == 404){
					//session过期情况，需要找SSO获取sessionID，重新发送请求
					try {
						String strContent = response.body().string();
						response.body().close();
						strContent = JQEncrypt.decrypt(strContent);
						message = strContent;
						
						JSONObject jsonObject = new JSONObject(strContent);
						String code = jsonObject.getString("code");
						if(TextUtils.equals(code, "4003")){
							// Only the first "4003" in a chain renews the session; after a replay
							// a second "4003" is reported as a failure.
							if(!hasGetSSO){
								getSSO(showProgress, context );
								return;
							}else
								message = cordova.getActivity().getString(R.string.base_toast_request_fail);
						}
					} catch (Exception e) {
						e.printStackTrace();
						message = cordova.getActivity().getString(R.string.base_toast_request_fail);
					}
				}
				else
					message = cordova.getActivity().getString(R.string.base_toast_server_exception);
			}
			else{
				try{
				switch (xmasRequest.getRequestCode()){
				case XMAS_HTTP_REQUEST:
					//xmas请求直接回调
					try {
						String strContent = response.body().string();
						response.body().close();
						// The decrypted body is the success payload passed as-is to JavaScript.
						message = JQEncrypt.decrypt(strContent);
						LogUtil.getInstance().printICLog(LogLevel.INFO,"request param = "+xmasRequest.getRequestParam()+"\n"+"request response "+mActivity.getLocalClassName()+"   "+xmasRequest.getRequestUrl()+"\n"+message);
						isOk = true;
						String url = xmasRequest.getRequestUrl();
						if(xmasRequest.bizObj!=null){
							url = MD5Util.MD5(xmasRequest.getRequestUrl()+xmasRequest.bizObj.toString());
						}
						// Untracks the call using the same MD5 key that excuteOkhttpRequest
						// registered.
						if(ICHttpClient.getInstance().mOkHttpCallMap
								.containsKey(url))
							ICHttpClient.getInstance().removeRequestByUrl(url);
					} catch (Exception e) {
						e.printStackTrace();
						message = cordova.getActivity().getString(R.string.base_toast_data_error_fail);
					}
					break;
				case UPLOAD_IMAGE_REQUEST_CODE:
					try {
						String strContent = response.body().string();
						response.body().close();
						
						message = JQEncrypt.decrypt(strContent);
							// Upload succeeds with the decrypted body; a decrypt failure gives the
							// upload-fail text.
							isOk = true;
					} catch (Exception e) {
						e.printStackTrace();
						message = cordova.getActivity().getString(R.string.base_toast_upload_fail);
					}
					break;
				case DOWNLOAD_REQUEST_CODE :
					try{
						// This path names files differently from executeDownload: the last 10
						// characters of the generator's hash plus the extension, for example
						// "…a1b2c3d4e5" + ".pdf".
						String url = (String) xmasRequest.getBizParam("attUrl");
						String name = url;
						// A url without "." throws here. The catch below leaves message empty, and
						// control falls through to default, so an empty error is reported.
						String attName = url.substring(url.lastIndexOf("."),url.length());
						try{
							Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
							 String md5Name = md5FileNameGenerator.generate(url );
							 name = md5Name.substring(md5Name.length()-10,md5Name.length());
						}catch(Exception e){
							e.printStackTrace();
						}                      
						final String fileName = name+attName;
						File targetFile = getDownloadFile(fileName);
						ResponseBody responseBody = response.body();
						long len = responseBody.contentLength();
						if(targetFile == null){
							message = cordova.getActivity().getString(R.string.base_label_download_fail);
						}else if(responseBody != null){
							final InputStream is =  responseBody.byteStream();
							// The helper writes the file, and the method returns with no callback.
							JqXmasDownloadHelper.download(mActivity ,is,len,targetFile);
							//下载后返回无任何数据
							return;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				// The download case falls through to here when it did not return, then reports
				// message with isOk false.
				default:
					break;
					
				}
				}catch(Exception e){
					e.printStackTrace();
					message = cordova.getActivity().getString(R.string.base_toast_data_error_fail);
				}
				
			}
			
			
		}catch (Exception e) {
			message = cordova.getActivity().getString(R.string.base_toast_request_fail);
			e.printStackTrace();
		}
		// Every path that does not return above ends here exactly once.
		callBackResult(xmasRequest,message,isOk);
		
	}
	/**
	 * 取下载目录中的目标文件，不在下载目录内时返回null
	 */
	private File getDownloadFile(String fileName) {
		// Example: for a directory ".../files", the name "../x" resolves to ".../x", which lacks
		// the prefix ".../files/", so null is returned.
		String dirPath = FileUtil.getFilePath(mActivity);
		File file = new File(dirPath, fileName);
		try {
			String base = new File(dirPath).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				// The trailing separator keeps a sibling such as ".../files2" from matching the
				// prefix ".../files".
				base = base + File.separator;
			}
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached for paths outside the directory and whenever canonicalization throws
		// IOException.
		return null;
	}
	/**
	 * 回调处理
	 * @param xmasRequest
	 */
	private void callBackResult(final BaseRequest xmasRequest, final String message,final boolean onSuss) {
		// Without an activity no callback is delivered, because delivery is posted to its UI
		// thread.
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Every result closes the shared progress dialog, whether or not this call
					// opened it.
					DialogUtil.getInstance().cancelProgressDialog();
					try{
						if(xmasRequest instanceof BaseRequest){
							Object object =  xmasRequest.getWebCallBack();
							LogUtil.getInstance().debugLog("callback  "+mActivity.getLocalClassName()+"   "+message);
							// Success sends the message string; an error sends the text of
							// {"message": ...} built on the shared jsonObject.
							if(onSuss){
								((CallbackContext) object).success(message);
							}else
								((CallbackContext) object).error(jsonObject.put("message", message).toString());
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
	private void getSSO(final boolean showProgress, final CallbackContext mCallbackContext ) {
		// Offline, only a toast is shown; the waiting callback gets no result.
		if(NetWorkUtil.isNetworkConnected(mActivity)){}else{
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mActivity, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
				}
			});return;}
		if(showProgress){
			DialogUtil.getInstance().showProgressDialog(mActivity);
		}
		GetSsoRequst request = new GetSsoRequst();
		NetWork.getInstance().sendSSORequest(request, new SsoCallback() {
			
			@Override
			
			public void success(final String ssoResponse, Response response,final Object... mTag) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.getInstance().cancelProgressDialog();
						// An empty SSO reply leaves the callback with no result.
						if(!TextUtils.isEmpty(ssoResponse)){
							String code = "";
							try {
								JSONObject jsonObject = new JSONObject(ssoResponse);
								code = (String) jsonObject.get("code");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// "1000" means the session was renewed, so the original call is
							// replayed.
							if(code.equals("1000")){
								boolean showProgress = true;
								// The progress flag comes from the SSO tag when present and
								// otherwise defaults to true, not from this method's parameter.
								if(mTag!=null&&mTag.length>0){
									showProgress = (Boolean) mTag[0];
								}
								try {
									Object[] call = mCalls.get(mCallbackContext);
									// Replays with hasGetSSO set to true, preferring the recorded
									// call and falling back to the last action and arguments.
									RequestPlugin.this.execute(call != null ? (String) call[0] : maction, call != null ? (JSONArray) call[1] : mbizObject, mCallbackContext,true,showProgress);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else if((code.equals("7002")||TextUtils.equals(code, "1010")||TextUtils.equals(code, "1011"))
									&& ICContext.getInstance().getMessageController() != null){
								 LogoutType logouType = LogoutType.SESSION_TIMEOUNT;
								 if(TextUtils.equals(code, "1010")){
									 logouType = LogoutType.PWD_CHANGE;
								 }
								 ICContext.getInstance().getMessageController().sessionTimeOut(mActivity,logouType);
							}
						}
					}
				});
				
			}
			
			@Override
			public void fail() {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.getInstance().cancelProgressDialog();
						try {
							// When the SSO request fails, the waiting callback gets the generic
							// failure text.
							mCallbackContext.error(new JSONObject().put("message", mActivity.getString(R.string.base_toast_request_fail)).toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				Log.i("info", "request Plugin getSSO fail ");
			}
		});
	}
	
	
	
	
	/**
	 * 登陆后再次调用本地接口
	 * @throws JSONException 
	 */
	public boolean execute(String action, JSONArray bizObject, final CallbackContext callbackContext, boolean hasGetSSO2, boolean showProgress)
			throws JSONException {
		// Unlike the Cordova entry point, this version takes hasGetSSO and the progress flag as
		// arguments, ignores "progress" in args[0] and adds nothing to mCalls. It dispatches and
		// returns in the same way.
		hasGetSSO = hasGetSSO2;
		boolean ok = false;
		try{
			maction = action;
			mbizObject = bizObject;
			mActivity = cordova.getActivity();
			JSONObject jb = bizObject.getJSONObject(0);
			String method = getUrlHost(jb.getString("url"));
			String versionCode = getUrlMethod(jb.getString("url"));
			JSONObject xmlJb = bizObject.getJSONObject(1);
			LogUtil.getInstance().debugLog("request again "+mActivity.getLocalClassName()+"   "+bizObject.toString());
			if(REQUEST_ACTION.equals(action)){
				executeRequest(method, callbackContext, versionCode, xmlJb, showProgress);
			} else if(DOWNLOAD_ACTION.equals(action)){
				executeDownload(method, callbackContext, versionCode, xmlJb, showProgress);
			} else if(UPLOAD_ACTION.equals(action)){
				JSONArray filePathJSONArray = (JSONArray) bizObject.get(2);
				if(filePathJSONArray != null && filePathJSONArray.length() > 0){
					ArrayList<String> lists = new ArrayList<String>();
					for (int i = 0; i < filePathJSONArray.length(); i++) {
						lists.add(filePathJSONArray.getString(i));
					}
					uploadImgs(method, versionCode, (JSONObject) bizObject.get(1), lists, callbackContext, showProgress);
				}
			}else{
				return ok;
			}
			ok = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return ok;
	}
	
}
