/*
 * Wraps the client's calls to the app-store server. Each request method reads the login name,
 * token and device ID from EMMInternalUtil and puts them into a parameter map with the call's own
 * fields. It appends an AppStoreUrlUtil path to the base URL from URLBuilder and passes both to
 * EMMHttpsUtil.post with an anonymous ResponseCallback. That callback parses the reply with
 * RequestUtil or Gson, treats status 2000 as success, fills a blank message from ResponseStatus
 * and forwards onStart, onSuccess, onFailure or onError to the caller's AppStoreBaseCallback. Most
 * methods return the AsyncTask from post, and several return null without sending anything when a
 * session value they check is empty. The rest launch installed apps through their launcher
 * activity, start file downloads, and show images with Universal Image Loader, fading each URI in
 * only on its first load.
 */
package com.lanretia.appstore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lanretia.appstore.callback.AppDownLoadUrlRequestCallback;
import com.lanretia.appstore.callback.AppStoreBaseCallback;
import com.lanretia.appstore.entity.AppType;
import com.lanretia.appstore.response.ADPhotoResponse;
import com.lanretia.appstore.response.AppBaseInfoResponse;
import com.lanretia.appstore.response.AppMsgListResponse;
import com.lanretia.appstore.response.AppStoreListResponse;
import com.lanretia.appstore.response.AttentionAppListResponse;
import com.lanretia.appstore.response.EMMAppClassifyResponse;
import com.lanretia.appstore.response.EMMAppDetailPicResponse;
import com.lanretia.appstore.response.EMMAppDownloadResponse;
import com.lanretia.appstore.response.EMMAppStoreSortLisrResponse;
import com.lanretia.appstore.response.EMMAppUnreadNumResponse;
import com.lanretia.appstore.response.EMMAppUrlResponse;
import com.lanretia.appstore.response.EMMAppVersionResponse;
import com.lanretia.appstore.response.EMMQueryEvaluationResponse;
import com.lanretia.appstore.response.EMMRecommendAppResponse;
import com.lanretia.appstore.response.EMMUpdateAppNumResponse;
import com.lanretia.appstore.response.IndexAppMsgListResponse;
import com.lanretia.appstore.response.UpdateResponse;
import com.lanretia.appstore.utils.AppStoreUrlUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.AppInfoList;
import com.lanretia.base.util.AppNameUtil;
import com.lanretia.base.util.ExpandControlUtil;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.config.constant.Constants;
import com.lanretia.config.constant.ErrorCode;
import com.lanretia.config.constant.ResponseStatus;
import com.lanretia.config.util.URLBuilder;
import com.lanretia.https.EMMHttpsUtil;
import com.lanretia.https.callback.DownloadCallback;
import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.https.task.DownloadTask;
import com.lanretia.https.util.RequestUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMInternalUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import it.sauronsoftware.base64.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * All members are static. No request state lives between calls: each method reads the session
 * values when it is called. The one piece of shared mutable state is the static URI list inside
 * FadeInImageListener.
 */
public class AppStoreRequest {

	/**
	 * 应用卸载的注册;
	 * 
	 * @param context
	 * @param appCode
	 * @param appVer
	 * @param uidclassid
	 * @param uidappid
	 * @param uidreleaseid
	 * @return Task
	 */
	protected static AsyncTask<String, Integer, Boolean> uninstallApp(
			final Context context, final String appCode, String appVer, String uidclassid,
			String uidappid, String uidreleaseid) {
		// The three session values are read at call time. If any of them is empty, the method
		// returns null and no request is sent, so callers must be ready for a null task.
		String username = EMMInternalUtil.getUsername(context);
		String tokenid = EMMInternalUtil.getToken(context);
		String deviceID = EMMInternalUtil.getDeviceID(context);
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(tokenid)
				|| TextUtils.isEmpty(deviceID)) {
			return null;
		}
		// The endpoint is the base URL from URLBuilder with the uninstall path constant appended
		// directly, with no separator added.
		String uninstallUrl = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.UNINSTALL_APP;
		Map<String, String> params = new HashMap<String, String>();
		params.put("appcode", appCode);
		params.put("loginname", username);
		params.put("tokenid", tokenid);
		params.put("uidmobiledevid", deviceID);
		// The version is first normalised by PackageUtil.formatVersion. It is sent only when the
		// result is non-empty; installAppWithCallback puts it unconditionally.
		String strVersion = PackageUtil.formatVersion(appVer);
		if (!TextUtils.isEmpty(strVersion))
			params.put("appversion", strVersion);
		// Each optional id is added only when non-empty. An absent id therefore sends no key at
		// all, rather than an empty value.
		if (!TextUtils.isEmpty(uidclassid)) {
			params.put("uidclassid", uidclassid);
		}
		if (!TextUtils.isEmpty(uidappid)) {
			params.put("uidappid", uidappid);
		}
		if (!TextUtils.isEmpty(uidreleaseid)) {
			params.put("uidreleaseid", uidreleaseid);
		}
		params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
		// The reply is used only for logging here. There is no caller callback, and onStart and
		// onError have empty bodies, so the returned task is the caller's only handle on this
		// request.
		return EMMHttpsUtil.post(context, uninstallUrl, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(String content) {
						EMMBaseResponse data = RequestUtil.parseData(
								EMMBaseResponse.class, content);

						// Only a parsed body with status 2000 counts as a registered uninstall. A
						// null parse result or any other status goes to the level-3 log together
						// with the raw content.
						if (data != null && data.status == 2000) {
							DebugLogger.log("请求注册卸载成功", appCode);
						} else {
							DebugLogger.log(3, "EMMAppStore onFailure",
									"requestUninstallApk content:" + content);
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onError(int errorNo) {
					}
				});
	}

	/**
	 * 应用安装的注册;
	 * 
	 * @param appCode
	 * @param appVer
	 * @param uidclassid
	 * @param uidappid
	 * @param uidreleaseid
	 * @param ioperator
	 *            安装操作类型
	 */
	protected static AsyncTask<String, Integer, Boolean> installApp(
			final Context context, String appCode, String appVer, String uidclassid,
			String uidappid, String uidreleaseid, String ioperator) {
		// Delegates with a null callback. The outcome is then only logged, because every callback
		// use in installAppWithCallback is guarded by a null check.
		return installAppWithCallback(context, appCode, appVer, uidclassid,
				uidappid, uidreleaseid, ioperator, null);
	}

	protected static AsyncTask<String, Integer, Boolean> installAppWithCallback(
			final Context context, final String appCode, final String appVer,
			String uidclassid, String uidappid, String uidreleaseid,
			String ioperator,
			final AppStoreBaseCallback<EMMBaseResponse> callback) {
		// Same session rule as uninstallApp: login name, token and device ID must all be
		// non-empty, or null is returned and nothing is posted.
		String username = EMMInternalUtil.getUsername(context);
		String tokenid = EMMInternalUtil.getToken(context);
		String deviceID = EMMInternalUtil.getDeviceID(context);
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(tokenid)
				|| TextUtils.isEmpty(deviceID)) {
			return null;
		}
		String installUrl = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.INSTALL_APP;
		Map<String, String> params = new HashMap<String, String>();
		params.put("appcode", appCode);
		params.put("loginname", username);
		params.put("tokenid", tokenid);
		params.put("uidmobiledevid", deviceID);
		// Unlike uninstallApp, appversion is always put, even when formatVersion gives an empty
		// result.
		params.put("appversion", PackageUtil.formatVersion(appVer));
		if (!TextUtils.isEmpty(uidclassid)) {
			params.put("uidclassid", uidclassid);
		}
		if (!TextUtils.isEmpty(uidreleaseid)) {
			params.put("uidreleaseid", uidreleaseid);
		}
		if (!TextUtils.isEmpty(uidappid)) {
			params.put("uidappid", uidappid);
		}
		// ioperator is sent exactly as given, and no emptiness check is made on it.
		params.put("ioperator", ioperator);
		params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
		StringBuffer buff = new StringBuffer();
		for (String key : params.keySet()) {
			buff.append(key + "=" + params.get(key) + ",");
		}
		// Posts the map and returns the task. The anonymous callback converts the server reply
		// into calls on the optional AppStoreBaseCallback.
		return EMMHttpsUtil.post(context, installUrl, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(String content) {
						// The parse and the whole dispatch sit inside one try. Any exception
						// thrown while reading the reply, including one thrown by the caller's own
						// onSuccess or onFailure, ends up in callback.onError.
						try {
							EMMBaseResponse data = RequestUtil.parseData(
									EMMBaseResponse.class, content);
							// Success requires both a non-null parse result and status 2000. The
							// log line records the appcode and version joined by a colon, e.g.
							// "mail:1.2".
							if (data != null && data.status == 2000) {
								DebugLogger
										.log(3, "请求注册安装成功", appCode + ":"
												+ appVer);
								if (callback != null) {
									callback.onSuccess(data);
								}
							} else {
								DebugLogger
										.log(3, "EMMAppStore onFailure",
												"requestInstallApk content:"
														+ content);
								if (callback != null) {
									callback.onFailure(data.status, data.msg);
								}
							}
						} catch (Exception e) {
							DebugLogger.log(3, "EMMAppStore Exception",
									"requestInstallApk content:" + content, e);
							if (callback != null) {
								// Prefixing an empty string turns a null exception message into
								// the text "null". The caller therefore always receives a non-null
								// string.
								callback.onError("" + e.getMessage());
							}
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onError(int errorNo) {
						// Transport errors reach the caller as the bare error number in text, e.g.
						// "404". Most later methods translate the number through ErrorCode.getMsg
						// instead.
						DebugLogger.log(3, "EMMAppStore onError",
								"requestInstallApk errorNo:" + errorNo);
						if (callback != null) {
							callback.onError(String.valueOf(errorNo));
						}
					}
				});
	}

	/**
	 * 启动appcontext
	 * 
	 * @param context
	 * @param strpackagename
	 */

	protected static void launchApp(final Context context,
			String strpackagename) {
		// An empty or null package name is ignored, and nothing is launched.
		if (!TextUtils.isEmpty(strpackagename)) {
			PackageInfo appInfo;
			// getPackageInfo acts as an installed-check. If the package is unknown, the
			// NameNotFoundException is printed and the method returns without starting anything.
			try {
				appInfo = context.getPackageManager().getPackageInfo(
						strpackagename, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return;
			}
			// A MAIN/LAUNCHER query restricted to this package returns only that app's launcher
			// entry points.
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(appInfo.packageName);

			List<ResolveInfo> resolveInfoList = context.getPackageManager()
					.queryIntentActivities(resolveIntent, 0);

			// Takes the first matching activity. An app with no launcher activity gives an empty
			// list, and then nothing is started.
			ResolveInfo resolveinfo = resolveInfoList.isEmpty() ? null
					: resolveInfoList.iterator().next();
			if (resolveinfo != null) {
				String className = resolveinfo.activityInfo.name;
				Intent launchIntent = new Intent(Intent.ACTION_MAIN);
				ComponentName componentName = new ComponentName(strpackagename,
						className);
				launchIntent.setComponent(componentName);
				// FLAG_ACTIVITY_NEW_TASK is required because the given context need not be an
				// Activity. FLAG_ACTIVITY_RESET_TASK_IF_NEEDED makes the launch behave like a tap
				// on the home-screen icon when the app already has a task.
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(launchIntent);
			}
		}

	}

	protected static boolean openPlugin(Context context, String pluginUrl) {
		String pkgName = "";

		Context packageContext = getPackageContext(context, pkgName);
		Intent splashIntent = getLaunchIntent(context, pkgName, null);
		// The plugin URL is attached as the emm_open_plugin_url extra and the activity is started
		// only when both a package context and a launch intent were resolved. Otherwise the method
		// reports false and starts nothing.
		if (packageContext != null && splashIntent != null) {
			splashIntent.putExtra("emm_open_plugin_url", pluginUrl);
			packageContext.startActivity(splashIntent);
			return true;
		}
		return false;
	}

	/**
	 * 取消关注应用
	 * 
	 * @param context
	 * @param appCode
	 * @param strVersion
	 * @param uidClassID
	 * @param uidAppID
	 * @param uidReleaseID
	 * @param callback
	 */

	protected static AsyncTask<String, Integer, Boolean> cancelAttentionApp(
			final Context context, String appCode, final String strVersion,
			String uidClassID, String uidAppID, String uidReleaseID,
			final AppStoreBaseCallback<EMMBaseResponse> callback) {
		// Only login name and token are required here. The device ID is read and sent without an
		// emptiness check.
		String loginName = EMMInternalUtil.getUsername(context);
		String tokenID = EMMInternalUtil.getToken(context);
		String uidMobileDevID = EMMInternalUtil.getDeviceID(context);
		if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(tokenID)) {
			return null;
		}
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.CANCEL_ATTENTION_APP;

		// Every id is put unconditionally, so a null argument becomes a null map value. How that
		// value is encoded on the wire is left to EMMHttpsUtil.
		Map<String, String> params = new HashMap<String, String>();
		params.put("tokenid", tokenID);
		params.put("loginname", loginName);
		params.put("appcode", appCode);
		params.put("strversion", strVersion);
		params.put("uidmobiledevid", uidMobileDevID);
		params.put("uidclassid", uidClassID);
		params.put("uidappid", uidAppID);
		params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
		params.put("uidreleaseid", uidReleaseID);

		// The response handling below is the shared pattern of most methods in this class. Status
		// 2000 goes to onSuccess; any other status goes to onFailure with a message; exceptions go
		// to onError; transport errors become ErrorCode text.
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String content) {
				// This placeholder is replaced by the parsed object on the next step. It only
				// gives data a value before the try block.
				EMMBaseResponse data = new EMMBaseResponse();
				try {
					// The reply is parsed with AppStoreListResponse, which must extend
					// EMMBaseResponse for this assignment to compile. The caller receives it
					// through the base type.
					data = RequestUtil.parseData(AppStoreListResponse.class,
							content);
					// rawData keeps the unparsed JSON so the caller can still read fields the
					// response class does not map.
					data.rawData = content;
					if (data.status == 2000) {
						callback.onSuccess(data);
					} else {
						// A blank server message is replaced by the text ResponseStatus gives for
						// the status code. onFailure then receives something readable, e.g. a
						// lookup of the numeric status rather than "".
						if (data.msg.equals("")) {
							data.msg = ResponseStatus.getMsg(data.status);
						}
						if (callback != null) {
							callback.onFailure(data.status, data.msg);
						}
						DebugLogger.log(3, "EMMAppStore onFailure",
								"cancelAttentionLightApp content:" + content);
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(e.getMessage());
					}
					DebugLogger.log(3, "EMMAppStore",
							"cancelAttentionLightApp has a error", e);
				}
			}

			// onStart is passed straight through, so the caller can show progress before the reply
			// arrives.
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			// Transport error numbers are converted to text through ErrorCode.getMsg before they
			// reach the caller.
			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 关注应用
	 * 
	 * @param context
	 * @param appCode
	 * @param strVersion
	 * @param uidClassID
	 * @param uidAppID
	 * @param uidReleaseID
	 * @param callback
	 */

	protected static AsyncTask<String, Integer, Boolean> attentionApp(
			final Context context, String appCode, final String strVersion,
			String uidClassID, String uidAppID, String uidReleaseID,
			final AppStoreBaseCallback<EMMBaseResponse> callback) {
		// Same session rule as cancelAttentionApp: login name and token must be present, while the
		// device ID is sent as read.
		String loginName = EMMInternalUtil.getUsername(context);
		String tokenID = EMMInternalUtil.getToken(context);
		String uidMobileDevID = EMMInternalUtil.getDeviceID(context);
		if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(tokenID)) {
			return null;
		}
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.ATTENTION_APP;

		// The parameters match cancelAttentionApp key for key. Only the endpoint path differs, so
		// the two calls act on the same application identity.
		Map<String, String> params = new HashMap<String, String>();
		params.put("tokenid", tokenID);
		params.put("uidmobiledevid", uidMobileDevID);
		params.put("loginname", loginName);
		params.put("appcode", appCode);
		params.put("strversion", strVersion);
		params.put("uidclassid", uidClassID);
		params.put("uidappid", uidAppID);
		params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
		params.put("uidreleaseid", uidReleaseID);

		// The reply is handled as in cancelAttentionApp. Only the log text differs.
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String content) {
				EMMBaseResponse data = new EMMBaseResponse();
				try {
					data = RequestUtil.parseData(AppStoreListResponse.class,
							content);
					data.rawData = content;
					if (data.status == 2000) {
						callback.onSuccess(data);
					} else {
						if (data.msg.equals("")) {
							data.msg = ResponseStatus.getMsg(data.status);
						}
						if (callback != null) {
							callback.onFailure(data.status, data.msg);
						}
						DebugLogger.log(3, "EMMAppStore onFailure",
								"requestAttentionApp content:" + content);
					}
				} catch (Exception e) {
					callback.onError(e.getMessage());
					DebugLogger.log(3, "EMMAppStore",
							"requestAttentionApp has a error", e);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 接收轻应用消息
	 * 
	 * @param context
	 * @param appCode
	 * @param callback
	 */

	protected static AsyncTask<String, Integer, Boolean> receiveLightAppMsg(
			final Context context,
			String appCode,
			final AppStoreBaseCallback<EMMBaseResponse> callback) {
		// No device ID is read or sent. The request carries only the token, the login name and the
		// appcode.
		String loginName = EMMInternalUtil.getUsername(context);
		String tokenID = EMMInternalUtil.getToken(context);

		if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(tokenID)) {
			return null;
		}
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.RECEIVE_LIGHT_MSG;

		Map<String, String> params = new HashMap<String, String>();
		params.put("tokenid", tokenID);
		params.put("loginname", loginName);
		params.put("appcode", appCode);

		// Handled like the attention calls: status 2000 goes to onSuccess, and any other status
		// goes to onFailure with a message filled in when blank.
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String content) {
				EMMBaseResponse data = new EMMBaseResponse();
				try {
					data = RequestUtil.parseData(AppStoreListResponse.class,
							content);
					data.rawData = content;
					if (data.status == 2000) {
						callback.onSuccess(data);
					} else {
						if (data.msg.equals("")) {
							data.msg = ResponseStatus.getMsg(data.status);
						}
						if (callback != null) {
							callback.onFailure(data.status, data.msg);
						}
						DebugLogger.log(3, "EMMAppStore onFailure",
								"receiveLightAppMsg content:" + content);
					}
				} catch (Exception e) {
					callback.onError(e.getMessage());
					DebugLogger.log(3, "EMMAppStore",
							"receiveLightAppMsg has a error", e);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 拒绝轻应用消息
	 * 
	 * @param context
	 * @param appCode
	 * @param callback
	 */

	protected static AsyncTask<String, Integer, Boolean> refuseLightAppMsg(
			final Context context,
			String appCode,
			final AppStoreBaseCallback<EMMBaseResponse> callback) {
		// Mirrors receiveLightAppMsg parameter for parameter. Only the endpoint path and the log
		// text differ.
		String loginName = EMMInternalUtil.getUsername(context);
		String tokenID = EMMInternalUtil.getToken(context);

		if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(tokenID)) {
			return null;
		}
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.REFUSE_LIGHT_MSG;

		Map<String, String> params = new HashMap<String, String>();
		params.put("tokenid", tokenID);
		params.put("loginname", loginName);
		params.put("appcode", appCode);

		// The same parse-and-dispatch pattern as receiveLightAppMsg, parsing into
		// AppStoreListResponse and delivering it as the base type.
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String content) {
				EMMBaseResponse data = new EMMBaseResponse();
				try {
					data = RequestUtil.parseData(AppStoreListResponse.class,
							content);
					data.rawData = content;
					if (data.status == 2000) {
						callback.onSuccess(data);
					} else {
						if (data.msg.equals("")) {
							data.msg = ResponseStatus.getMsg(data.status);
						}
						if (callback != null) {
							callback.onFailure(data.status, data.msg);
						}
						DebugLogger.log(3, "EMMAppStore onFailure",
								"refuseLightAppMsg content:" + content);
					}
				} catch (Exception e) {
					callback.onError(e.getMessage());
					DebugLogger.log(3, "EMMAppStore",
							"refuseLightAppMsg has a error", e);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 获取首页消息列表
	 * 
	 * @param context
	 * @param timestamp
	 * @param callback
	 */

	protected static AsyncTask<String, Integer, Boolean> getIndexAppMsgList(
			final Context context,
			long timestamp,
			final AppStoreBaseCallback<IndexAppMsgListResponse> callback) {
		// All three session values are required for the index list. If any is empty, null is
		// returned.
		String loginName = EMMInternalUtil.getUsername(context);
		String tokenID = EMMInternalUtil.getToken(context);
		String uidMobileDevID = EMMInternalUtil.getDeviceID(context);
		if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(tokenID)
				|| TextUtils.isEmpty(uidMobileDevID)) {
			return null;
		}
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.APP_INDEX_MSG_LIST;

		Map<String, String> params = new HashMap<String, String>();
		params.put("loginname", loginName);
		params.put("tokenid", tokenID);
		// The long timestamp is sent in decimal text form, e.g. 1700000000 becomes "1700000000",
		// with no conversion of units here.
		params.put("timestamp", String.valueOf(timestamp));
		params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
		params.put("uidmobiledevid", uidMobileDevID);

		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String content) {
				// The parsed IndexAppMsgListResponse itself is delivered, so the caller receives
				// the typed message list and not just the base response.
				IndexAppMsgListResponse data = new IndexAppMsgListResponse();
				try {
					data = RequestUtil.parseData(IndexAppMsgListResponse.class,
							content);
					data.rawData = content;
					if (data.status == 2000) {
						callback.onSuccess(data);
					} else {
						if (data.msg.equals("")) {
							data.msg = ResponseStatus.getMsg(data.status);
						}
						if (callback != null) {
							callback.onFailure(data.status, data.msg);
						}
						DebugLogger.log(3, "EMMAppStore onFailure",
								"requestIndexAppMsgList content:" + content);
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(e.getMessage());
					}
					DebugLogger.log(3, "EMMAppStore",
							"requestIndexAppMsgList has a error", e);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 获取应用消息列表
	 * 
	 * @param appCode
	 * @param page
	 * @param rows
	 * @param callback
	 */

	protected static AsyncTask<String, Integer, Boolean> getAppMsgList(
			final Context context,
			String appCode,
			String page,
			String rows,
			final AppStoreBaseCallback<AppMsgListResponse> callback) {
		// Login name and token must be present. The device ID is read but not checked before it is
		// sent.
		String loginName = EMMInternalUtil.getUsername(context);
		String tokenID = EMMInternalUtil.getToken(context);
		String uidMobileDevID = EMMInternalUtil.getDeviceID(context);
		if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(tokenID)) {
			return null;
		}
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.APP_MSG_LIST;

		Map<String, String> params = new HashMap<String, String>();
		params.put("tokenid", tokenID);
		params.put("loginname", loginName);
		params.put("appcode", appCode);
		params.put("uidmobiledevid", uidMobileDevID);
		// page and rows are passed as the caller's strings, with no parsing or range check here.
		params.put("page", page);
		params.put("rows", rows);

		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String content) {
				// Parsed into AppMsgListResponse, and the typed object is what onSuccess delivers.
				AppMsgListResponse data = new AppMsgListResponse();
				try {
					data = RequestUtil.parseData(AppMsgListResponse.class,
							content);
					data.rawData = content;
					if (data.status == 2000) {
						callback.onSuccess(data);
					} else {
						if (data.msg.equals("")) {
							data.msg = ResponseStatus.getMsg(data.status);
						}
						if (callback != null) {
							callback.onFailure(data.status, data.msg);
						}
						DebugLogger.log(3, "EMMAppStore onFailure",
								"requestAppMsgList content:" + content);
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(e.getMessage());
					}
					DebugLogger.log(3, "EMMAppStore",
							"requestAppMsgList has a error", e);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 读取应用消息
	 * 
	 * @param id
	 * @param type
	 * @param callback
	 */

	protected static AsyncTask<String, Integer, Boolean> readAppMsg(
			final Context context, String id, int type,
			final AppStoreBaseCallback<EMMBaseResponse> callback) {
		String loginName = EMMInternalUtil.getUsername(context);
		String tokenID = EMMInternalUtil.getToken(context);
		String uidMobileDevID = EMMInternalUtil.getDeviceID(context);
		if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(tokenID)
				|| TextUtils.isEmpty(uidMobileDevID)) {
			return null;
		}
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.READ_APP_MSG;

		Map<String, String> params = new HashMap<String, String>();
		params.put("tokenid", tokenID);
		params.put("loginname", loginName);
		params.put("uidmobiledevid", uidMobileDevID);
		// type selects the key that carries id: 0 uses msgid, 1 uses appcode and 2 uses
		// uiddeviceid. Any other value sends no id at all; for example, type 3 posts only the
		// session fields.
		if (type == 0) {
			params.put("msgid", id);
		} else if (type == 1) {
			params.put("appcode", id);
		} else if (type == 2) {
			params.put("uiddeviceid", id);
		}
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String content) {
				EMMBaseResponse data = new EMMBaseResponse();
				try {
					data = RequestUtil.parseData(AppStoreListResponse.class,
							content);
					data.rawData = content;
					// Here both success and failure dispatch are guarded, so a null callback turns
					// the call into a fire-and-forget marking request.
					if (data.status == 2000) {
						if (callback != null) {
							callback.onSuccess(data);
						}
					} else {
						if (data.msg.equals("")) {
							data.msg = ResponseStatus.getMsg(data.status);
						}
						if (callback != null) {
							callback.onFailure(data.status, data.msg);
						}
						DebugLogger.log(3, "EMMAppStore onFailure",
								"readAppMsg content:" + content);
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(e.getMessage());
					}
					DebugLogger.log(3, "EMMAppStore", "readAppMsg has a error",
							e);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 获取应用列表
	 * 
	 * @param context
	 * @param installedpackages
	 * @param callback
	 */
	protected static AsyncTask<String, Integer, Boolean> getInstalledAppList(
			final Context context, String installedpackages,
			final AppStoreBaseCallback<AppStoreListResponse> callback) {

		String loginName = EMMInternalUtil.getUsername(context);
		String tokenID = EMMInternalUtil.getToken(context);
		String uidMobileDevID = EMMInternalUtil.getDeviceID(context);
		if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(tokenID)
				|| TextUtils.isEmpty(uidMobileDevID)) {
			return null;
		}
		// The same APP_LIST endpoint serves getInstalledAppList, getAppList and searchAppList.
		// They differ only in the extra parameters they send and in how they post-process the
		// reply.
		String url = URLBuilder.buildURL(context) + AppStoreUrlUtil.APP_LIST;

		Map<String, String> params = new HashMap<String, String>();
		params.put("tokenid", tokenID);
		params.put("loginname", loginName);
		params.put("uidmobiledevid", uidMobileDevID);
		params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
		params.put("notinStrpackagename", context.getPackageName());
		// installedpackages is added only when it is non-null and non-empty. Otherwise the key is
		// left out of the request entirely.
		if (installedpackages != null && !installedpackages.isEmpty()) {
			params.put("installedpackages", installedpackages);
		}
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String content) {
				AppStoreListResponse data = new AppStoreListResponse();
				try {
					data = RequestUtil.parseData(AppStoreListResponse.class,
							content);
					data.rawData = content;
					if (data.status == 2000) {
						// On success, each category's app list is processed before the callback
						// fires, so the caller receives the already-adjusted data object.
						List<AppType> apptypes = data.apptype;
						// Collects one entry per app across all categories. The entries are later
						// passed to AppNameUtil in a single AppInfoList.
						List<AppInfoList.AppInfo> list = new ArrayList<AppInfoList.AppInfo>();
						if (apptypes != null && apptypes.size() > 0) {
							for (int i = 0; i < apptypes.size(); i++) {
								List<App> apps = apptypes.get(i).getApplist();
								// 处理扩展应用的一部分信息
								ExpandControlUtil.getInstance()
										.extendAppFilter(apps);
								// Iterates the category's list as it stands after extendAppFilter
								// has run on it.
								for (int j = 0; j < apps.size(); j++) {
									App app = apps.get(j);
									// String.contains tests whether the publish type is a
									// substring of "6". The value "6" matches, and so does an
									// empty publish type.
									if ("6".contains(app.getPublishtype())) {
										// 获取扩展应用的解析类名
										ExpandControlUtil.getInstance()
												.getAllExpandActivity(context,
														app);
									}
									// Every app contributes exactly one AppInfo entry built from
									// its name, code and reinforce type, whether or not it matched
									// the check above.
									list.add(new AppInfoList.AppInfo(
											app.getAppname(), app.getAppcode(),
											app.getIreinforcetype()));
								}
							}
							// Reached only when at least one category exists. The combined list is
							// handed to AppNameUtil.setAppNameByPkgName together with the context.
							AppInfoList appWithAppName = new AppInfoList(list);
							AppNameUtil.setAppNameByPkgName(context,
									appWithAppName);
						}
						// Success is reported even when the reply held no categories. In that case
						// neither the filtering nor the name step runs.
						callback.onSuccess(data);
						DebugLogger.log(1, "EMMAppStore onSuccess",
								"requestAppList content:" + content);
					} else {
						if (data.msg.equals("")) {
							data.msg = ResponseStatus.getMsg(data.status);
						}
						if (callback != null) {
							callback.onFailure(data.status, data.msg);
						}
						DebugLogger.log(3, "EMMAppStore onFailure",
								"requestAppList content:" + content);
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(e.getMessage());
					}
					DebugLogger.log(3, "EMMAppStore",
							"requestAppBaseInfo has a error", e);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 获取应用列表
	 * 
	 * @param context
	 * @param callback
	 */
	protected static AsyncTask<String, Integer, Boolean> getAppList(
			final Context context,
			final AppStoreBaseCallback<AppStoreListResponse> callback) {
		String loginName = EMMInternalUtil.getUsername(context);
		String tokenID = EMMInternalUtil.getToken(context);
		String uidMobileDevID = EMMInternalUtil.getDeviceID(context);
		if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(tokenID)
				|| TextUtils.isEmpty(uidMobileDevID)) {
			return null;
		}
		String url = URLBuilder.buildURL(context) + AppStoreUrlUtil.APP_LIST;

		Map<String, String> params = new HashMap<String, String>();
		params.put("tokenid", tokenID);
		params.put("loginname", loginName);
		params.put("uidmobiledevid", uidMobileDevID);
		params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
		params.put("notinStrpackagename", context.getPackageName());
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String content) {
				AppStoreListResponse data = new AppStoreListResponse();
				try {
					data = RequestUtil.parseData(AppStoreListResponse.class,
							content);
					data.rawData = content;
					if (data.status == 2000) {
						// Each category is run through extendAppFilter. Unlike
						// getInstalledAppList, this method resolves no expanded activities and
						// builds no name list.
						List<AppType> apptypes = data.apptype;
						if (apptypes != null && apptypes.size() > 0) {
							for (int i = 0; i < apptypes.size(); i++) {
								List<App> apps = apptypes.get(i).getApplist();
								// 处理扩展应用的一部分信息
								ExpandControlUtil.getInstance()
										.extendAppFilter(apps);
							}
						}
						callback.onSuccess(data);
						DebugLogger.log(1, "EMMAppStore onSuccess",
								"requestAppList content:" + content);
					} else {
						if (data.msg.equals("")) {
							data.msg = ResponseStatus.getMsg(data.status);
						}
						if (callback != null) {
							callback.onFailure(data.status, data.msg);
						}
						DebugLogger.log(3, "EMMAppStore onFailure",
								"requestAppList content:" + content);
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(e.getMessage());
					}
					DebugLogger.log(3, "EMMAppStore",
							"requestAppBaseInfo has a error", e);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 搜索应用
	 * 
	 * @param context
	 * @param callback
	 */
	protected static AsyncTask<String, Integer, Boolean> searchAppList(
			final Context context,
			final AppStoreBaseCallback<AppStoreListResponse> callback,
			final AppStoreBaseCallback<EMMAppStoreSortLisrResponse> sortCallback,
			String classId, final String orderCondition, int page, int rows,
			String searchContent) {
		String loginName = EMMInternalUtil.getUsername(context);
		String tokenID = EMMInternalUtil.getToken(context);
		String uidMobileDevID = EMMInternalUtil.getDeviceID(context);
		if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(tokenID)
				|| TextUtils.isEmpty(uidMobileDevID)) {
			return null;
		}
		String url = URLBuilder.buildURL(context) + AppStoreUrlUtil.APP_LIST;

		Map<String, String> params = new HashMap<String, String>();
		params.put("tokenid", tokenID);
		params.put("loginname", loginName);
		params.put("uidmobiledevid", uidMobileDevID);
		params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
		params.put("notinStrpackagename", context.getPackageName());

		// Each optional filter is sent only when non-empty. page and rows are sent only when
		// positive, so passing 0 for either leaves that key out of the request.
		if (!TextUtils.isEmpty(searchContent)) {
			params.put("searchContent", searchContent);
		}
		if (!TextUtils.isEmpty(orderCondition)) {
			params.put("ordercondition", orderCondition);
		}
		if (!TextUtils.isEmpty(classId)) {
			params.put("uidclassid", classId);
		}
		if (page > 0) {
			params.put("page", String.valueOf(page));
		}
		if (rows > 0) {
			params.put("rows", String.valueOf(rows));
		}
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String content) {
				// orderCondition selects both the parser and the receiver. A non-empty value
				// parses into EMMAppStoreSortLisrResponse and goes to sortCallback; an empty value
				// parses into AppStoreListResponse and goes to callback. A caller that sets an
				// order must therefore supply sortCallback.
				if (!TextUtils.isEmpty(orderCondition)) {
					try {
						EMMAppStoreSortLisrResponse data = RequestUtil
								.parseData(EMMAppStoreSortLisrResponse.class,
										content);
						data.rawData = content;
						if (data.status == 2000) {
							// In the sorted form, the reply's apptype field is handed to
							// extendAppFilter in a single call, before sortCallback.onSuccess.
							ExpandControlUtil.getInstance().extendAppFilter(
									data.apptype);
							sortCallback.onSuccess(data);
						} else {
							if (data.msg.equals("")) {
								data.msg = ResponseStatus.getMsg(data.status);
							}
							if (sortCallback != null) {
								sortCallback.onFailure(data.status, data.msg);
							}
							DebugLogger.log(3, "EMMAppStore onFailure",
									"requestAppList sort content:" + content);
						}
					} catch (Exception e) {
						// The stack trace is printed as well as logged, and sortCallback then
						// receives only the exception message.
						e.printStackTrace();
						if (sortCallback != null) {
							sortCallback.onError(e.getMessage());
						}
						DebugLogger.log(3, "EMMAppStore",
								"requestAppList sort has a error", e);
					}
				} else {
					// The unsorted path is the same parse-and-dispatch as getAppList, but without
					// the extendAppFilter step.
					AppStoreListResponse data = new AppStoreListResponse();
					try {
						data = RequestUtil.parseData(
								AppStoreListResponse.class, content);
						data.rawData = content;
						if (data.status == 2000) {
							callback.onSuccess(data);
						} else {
							if (data.msg.equals("")) {
								data.msg = ResponseStatus.getMsg(data.status);
							}
							if (callback != null) {
								callback.onFailure(data.status, data.msg);
							}
							DebugLogger.log(3, "EMMAppStore onFailure",
									"requestAppList content:" + content);
						}
					} catch (Exception e) {
						if (callback != null) {
							callback.onError(e.getMessage());
						}
						DebugLogger.log(3, "EMMAppStore",
								"requestAppList has a error", e);
					}
				}
			}

			// Both callbacks receive onStart and any transport error, whichever one will later
			// receive the result. A caller passing the same listener as both therefore sees each
			// of these events twice.
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
				if (sortCallback != null) {
					sortCallback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
				if (sortCallback != null) {
					sortCallback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * app详情
	 * 
	 * @param context
	 * @param callback
	 */

	protected static AsyncTask<String, Integer, Boolean> getAppBaseInfo(
			final Context context,
			final AppStoreBaseCallback<AppBaseInfoResponse> callback) {
		// All three session values are required. Unlike the other detail methods, no app
		// identifier is added to the parameters.
		String loginName = EMMInternalUtil.getUsername(context);
		String tokenID = EMMInternalUtil.getToken(context);
		String uidMobileDevID = EMMInternalUtil.getDeviceID(context);
		if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(tokenID)
				|| TextUtils.isEmpty(uidMobileDevID)) {
			return null;
		}
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.APP_BASE_INFO;

		Map<String, String> params = new HashMap<String, String>();
		params.put("tokenid", tokenID);
		params.put("loginname", loginName);
		params.put("uidmobiledevid", uidMobileDevID);
		params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
		// The parsed AppBaseInfoResponse is delivered only when a callback exists, so a null
		// callback is tolerated on every path.
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String content) {
				AppBaseInfoResponse data = new AppBaseInfoResponse();
				try {
					data = RequestUtil.parseData(AppBaseInfoResponse.class,
							content);
					data.rawData = content;
					if (data.status == 2000) {
						if (callback != null) {
							callback.onSuccess(data);
						}
					} else {
						if (data.msg.equals("")) {
							data.msg = ResponseStatus.getMsg(data.status);
						}
						if (callback != null) {
							callback.onFailure(data.status, data.msg);
						}
						DebugLogger.log(3, "EMMAppStore onFailure",
								"requestAppBaseInfo content:" + content);
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(e.getMessage());
					}
					DebugLogger.log(3, "EMMAppStore",
							"requestAppBaseInfo has a error", e);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 获取关注应用列表
	 * 
	 * @param context
	 * @param callback
	 */
	protected static AsyncTask<String, Integer, Boolean> getAttentionAppList(
			final Context context,
			final AppStoreBaseCallback<AttentionAppListResponse> callback) {
		// Login name and token are required. The device ID is not sent for this list at all.
		String loginName = EMMInternalUtil.getUsername(context);
		String tokenID = EMMInternalUtil.getToken(context);
		if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(tokenID)) {
			return null;
		}
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.ATTENTION_APP_LIST;

		Map<String, String> params = new HashMap<String, String>();
		params.put("tokenid", tokenID);
		params.put("loginname", loginName);
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String content) {
				AttentionAppListResponse data = new AttentionAppListResponse();
				data.rawData = content;
				try {
					data = RequestUtil.parseData(AttentionAppListResponse.class,
							content);
					// rawData is set again after parsing because the parse returns a new object.
					// The value put on the placeholder above is discarded.
					data.rawData = content;
					if (data.status == 2000) {
						if (callback != null) {
							callback.onSuccess(data);
						}
					} else {
						if (data.msg.equals("")) {
							data.msg = ResponseStatus.getMsg(data.status);
						}
						if (callback != null) {
							callback.onFailure(data.status, data.msg);
						}
						// The log tag and message are arranged differently from the other methods.
						// The raw content is the second argument on its own.
						DebugLogger.log(3, "EMMAppStore" + "requestAttentionAppList content:",
								content);
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(e.getMessage());
					}
					DebugLogger.log(3, "EMMAppStore",
							"requestAttentionAppList has a error", e);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 下载apk
	 * 
	 * @param context
	 * @param appCode
	 * @param downloadUrl
	 * @param callback
	 */
	protected static DownloadTask downloadApk(final Context context,
			final String appCode, String downloadUrl,
			DownloadCallback callback) {
		// The credentials are read but not checked for emptiness. They are passed as is to
		// EMMHttpsUtil.downloadFile, which reports progress and completion through the given
		// DownloadCallback.
		String loginname = EMMInternalUtil.getUsername(context);
		String tokenId = EMMInternalUtil.getToken(context);

		return EMMHttpsUtil.downloadFile(context, downloadUrl, loginname,
				tokenId, callback);
	}

	/**
	 * 断点续传下载apk
	 * 
	 * @param context
	 * @param appCode
	 * @param downloadUrl
	 * @param keepTransfer
	 * @param curLength
	 * @param fileLength
	 * @param callback
	 */
	protected static DownloadTask downloadApkRanged(final Context context,
			final String appCode, String downloadUrl, boolean keepTransfer,
			long curLength, long fileLength, DownloadCallback callback) {
		String loginname = EMMInternalUtil.getUsername(context);
		String tokenId = EMMInternalUtil.getToken(context);

		// keepTransfer, curLength and fileLength go straight to downloadFile to continue an
		// earlier transfer. This method does no offset arithmetic and no range check itself.
		return EMMHttpsUtil.downloadFile(context, downloadUrl, loginname,
				tokenId, keepTransfer, curLength, fileLength, callback);

	}

	/**
	 * 下载apk
	 * 
	 * @param context
	 * @param app
	 * @param keepTransfer
	 * @param curLength
	 * @param fileLength
	 * @param callback
	 */
	protected static DownloadTask downloadAppApk(final Context context,
			final App app, boolean keepTransfer, long curLength,
			long fileLength, DownloadCallback callback) {
		String loginname = EMMInternalUtil.getUsername(context);
		String tokenId = EMMInternalUtil.getToken(context);

		// Hands the App object itself to downloadFile instead of a URL, together with the same
		// resume arguments as downloadApkRanged.
		return EMMHttpsUtil.downloadFile(context, app, loginname, tokenId,
				keepTransfer, curLength, fileLength, callback);

	}

	/**
	 * 载入图片
	 * 
	 * @param context
	 * @param url
	 * @param view
	 */
	protected static void loadImage(final Context context, String url,
			ImageView view) {
		String loginname = EMMInternalUtil.getUsername(context);
		String tokenId = EMMInternalUtil.getToken(context);
		// Without both credentials no image request is made, and the view keeps whatever it was
		// showing.
		if (TextUtils.isEmpty(loginname) || TextUtils.isEmpty(tokenId)) {
			return;
		}
		Base64 base64 = new Base64();
		// Login name and token are joined with no separator and Base64-encoded, then the result is
		// appended directly to the URL. For example, login "ab" with token "cd" encodes the string
		// "abcd", so the given URL must already end where the server expects this value.
		String encodedCode = base64.encode(loginname + "" + tokenId);
		// Uses the ImageLoader singleton directly. Universal Image Loader requires init with a
		// configuration before displayImage is called, and that setup happens outside this class.
		ImageLoader.getInstance().displayImage(url + "" + encodedCode, view);
	}

	/**
	 * 载入图片,带默认的options
	 * 
	 * @param context
	 * @param url
	 * @param view
	 * @param options
	 */
	protected static void loadImageWithOptions(final Context context,
			String url, ImageView view, DisplayImageOptions options) {
		String loginname = EMMInternalUtil.getUsername(context);
		String tokenId = EMMInternalUtil.getToken(context);
		if (TextUtils.isEmpty(loginname) || TextUtils.isEmpty(tokenId)) {
			return;
		}
		Base64 base64 = new Base64();
		String encodedCode = base64.encode(loginname + "" + tokenId);
		// Builds the same credential-bearing URL as loadImage. It adds the caller's display
		// options and a FadeInImageListener, so the first successful load of each URI fades in.
		ImageLoader.getInstance().displayImage(url + "" + encodedCode, view,
				options, new FadeInImageListener());
	}

	/**
	 * 载入公开图片,带默认的options
	 * 
	 * @param context
	 * @param url
	 * @param view
	 * @param options
	 */
	protected static void loadPublicImage(final Context context, String url,
			ImageView view, DisplayImageOptions options) {
		// No credentials are read or appended. Public images therefore load even when no session
		// values are set, and still share the first-load fade.
		ImageLoader.getInstance().displayImage(url, view, options,
				new FadeInImageListener());
	}

	/**
	 * 获取包含pkgName包的上下文packageContext
	 * 
	 * @param pluginContext
	 *            : 调用者的上下文
	 * @param pkgName
	 *            ：包的名字
	 * @return Context :如果调用者的包名就是pkgName就返回pluginContext;否则返回该包的上下文,找不到该包时返回null
	 */
	public static Context getPackageContext(Context pluginContext,
			String pkgName) {
		Context pkgContext = null;
		// When the requested package is the caller's own, the caller's context is returned
		// unchanged and createPackageContext is not called at all.
		if (pluginContext.getPackageName().equals(pkgName)) {
			pkgContext = pluginContext;
		} else {
			try {
				// CONTEXT_INCLUDE_CODE lets the returned context load that package's classes, and
				// CONTEXT_IGNORE_SECURITY lifts the platform restriction on doing so. A missing
				// package is printed, and null is returned.
				pkgContext = pluginContext.createPackageContext(pkgName,
						Context.CONTEXT_INCLUDE_CODE
								| Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return pkgContext;
	}

	/**
	 * 通过查找出该包的包名和默认启动的activity名字，来获取要启动的activity的intent
	 * 
	 * @param context
	 *            ：调用者的上下文
	 * @param pkgName
	 *            : 包名
	 * @param action
	 *            ：intent的行为,如果为空就默认为filter中包含MAIN和LAUNCH的Action
	 * @return intent: 返回绑定包和activity的intent,找不到该包的activity时返回空
	 */
	public static Intent getLaunchIntent(Context context, String pkgName,
			String action) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent();
		// A null action means a MAIN/LAUNCHER query. A non-null action is used alone, without any
		// category.
		if (action == null) {
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		} else {
			intent.setAction(action);
		}
		// The flag is set before the query and stays on the returned intent. Callers such as
		// openPlugin can then start it from a non-Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The query covers matching activities of every installed package. The loop then keeps the
		// first one whose package equals pkgName and stops.
		List<ResolveInfo> infoList = pm.queryIntentActivities(intent,
				PackageManager.GET_ACTIVITIES);
		String className = null;
		for (int i = 0; i < infoList.size(); i++) {
			ResolveInfo resolveInfo = infoList.get(i);
			String pn = resolveInfo.activityInfo.packageName;
			if (pn.equals(pkgName)) {
				className = resolveInfo.activityInfo.name;
				break;
			}
		}
		// No matching activity for that package gives null, so callers must check before starting
		// the intent.
		if (TextUtils.isEmpty(className))
			return null;
		// The returned intent keeps the action, category and flags used for the query, and is made
		// explicit by naming the component.
		ComponentName componentName = new ComponentName(pkgName, className);
		intent.setComponent(componentName);
		return intent;
	}

	public static AsyncTask<String, Integer, Boolean> checkThirdPartyAppUpdate(
			final Context context, final String appCode,
			final AppStoreBaseCallback<UpdateResponse> callback) {
		// No session check is made here. Empty or null credentials are put into the map as read,
		// and the request is always sent.
		Map<String, String> params = new HashMap<>();
		params.put("appcode", appCode);
		params.put("loginname", EMMInternalUtil.getUsername(context));
		params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
		params.put("tokenid", EMMInternalUtil.getToken(context));
		params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));

		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.GET_APPLICATION_VERSION;
		// This is the only post here with an extra numeric argument. Its reply follows the same
		// status-2000 pattern.
		return EMMHttpsUtil.post(context, url, params, 2000,
				new ResponseCallback() {

					@Override
					public void onSuccess(String json) {
						try {
							UpdateResponse data = RequestUtil.parseData(
									UpdateResponse.class, json);
							// A null parse result reports onFailure with code 0 and an empty
							// message, then returns.
							if (data == null) {
								if (callback != null) {
									callback.onFailure(0, "");
								}
								DebugLogger.log(3, "EMMAppStore onFailure",
										"checkThridPartyAppUpdate content:"
												+ json);
								return;
							}
							// rawData is attached only on the success path. A failure leaves it as
							// parsed.
							if (data.getStatus() == 2000) {
								data.rawData = json;
								if (callback != null) {
									callback.onSuccess(data);
								}
							} else {
								// The caller gets the server message, or the ResponseStatus text
								// for the status code when the server message is empty. The
								// response object itself is left unchanged.
								String msg = data.getMsg().equals("") ? ResponseStatus
										.getMsg(data.getStatus()) : data.getMsg();
								if (callback != null) {
									callback.onFailure(data.getStatus(), msg);
								}
								DebugLogger.log(3, "EMMAppStore onFailure",
										"checkThridPartyAppUpdate content:"
												+ json);
							}
						} catch (Exception e) {
							// Exceptions here are printed and logged only. The caller's callback
							// receives no further event for this reply.
							e.printStackTrace();
							DebugLogger.log(3, "onSuccess:  EMMAppStore",
									"1379 ", e);
						}
					}

					@Override
					public void onStart() {
						if (callback != null) {
							callback.onStart();
						}
					}

					@Override
					public void onError(int errorNo) {
						if (callback != null) {
							callback.onError(ErrorCode.getMsg(errorNo));
						}
					}
				});
	}

	/**
	 * app获取消息数
	 * 
	 * @param context
	 * @param callback
	 * @param strpackagenamelist
	 */
	public static AsyncTask<String, Integer, Boolean> getUnreadMsgNum(
			final Context context,
			final AppStoreBaseCallback<EMMAppUnreadNumResponse> callback,
			String strpackagenamelist) {
		Map<String, String> params = new HashMap<>();
		// The package name string is sent as given under strpackagename. This method does no
		// splitting or joining.
		params.put("strpackagename", strpackagenamelist);
		params.put("loginname", EMMInternalUtil.getUsername(context));
		params.put("tokenid", EMMInternalUtil.getToken(context));
		params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
		params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.GET_UNREAD_MSG_NUM;
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String json) {
				// There is no try block here: the parse result is checked for null instead, and
				// code 0 with an empty message marks an unparseable body.
				EMMAppUnreadNumResponse data = RequestUtil.parseData(
						EMMAppUnreadNumResponse.class, json);
				if (data != null) {
					if (data.getStatus() == 2000) {
						data.rawData = json;
						if (callback != null) {
							callback.onSuccess(data);
						}
						// Successful replies are logged at level 1 with the status in the tag.
						// Failures are logged at level 3.
						DebugLogger.log(1,
								"EMMAppStore status: " + data.getStatus(),
								"getUnreadMsgNum content:" + json);
					} else {
						String msg = data.getMsg().equals("") ? ResponseStatus
								.getMsg(data.getStatus()) : data.getMsg();
						if (callback != null) {
							callback.onFailure(data.getStatus(), msg);
						}
						DebugLogger.log(3,
								"EMMAppStore status: " + data.getStatus(),
								"getUnreadMsgNum content:" + json);
					}
				} else {
					if (callback != null) {
						callback.onFailure(0, "");
					}
					DebugLogger.log(3, "EMMAppStore onFailure",
							"getUnreadMsgNum content:" + json);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 获取应用分类列表
	 * 
	 * @param context
	 * @param callback
	 */
	public static AsyncTask<String, Integer, Boolean> getAppClassify(
			final Context context,
			final AppStoreBaseCallback<EMMAppClassifyResponse> callback) {
		// Only the three session values are sent. No device type is included for the category
		// list.
		Map<String, String> params = new HashMap<>();
		params.put("loginname", EMMInternalUtil.getUsername(context));
		params.put("tokenid", EMMInternalUtil.getToken(context));
		params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.GET_APP_CLASSIFY;
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String json) {
				// The same null-checked parse-and-dispatch as getUnreadMsgNum, delivering
				// EMMAppClassifyResponse.
				EMMAppClassifyResponse data = RequestUtil.parseData(
						EMMAppClassifyResponse.class, json);
				if (data != null) {
					if (data.getStatus() == 2000) {
						data.rawData = json;
						if (callback != null) {
							callback.onSuccess(data);
						}
						DebugLogger.log(1,
								"EMMAppStore status: " + data.getStatus(),
								"getAppClassify content:" + json);
					} else {
						String msg = data.getMsg().equals("") ? ResponseStatus
								.getMsg(data.getStatus()) : data.getMsg();
						if (callback != null) {
							callback.onFailure(data.getStatus(), msg);
						}
						DebugLogger.log(3,
								"EMMAppStore status: " + data.getStatus(),
								"getAppClassify content:" + json);
					}
				} else {
					if (callback != null) {
						callback.onFailure(0, "");
					}
					DebugLogger.log(3, "EMMAppStore onFailure",
							"getAppClassify content:" + json);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 获取推荐应用列表
	 * 
	 * @param context
	 * @param callback
	 * @param page
	 * @param rows
	 */
	public static AsyncTask<String, Integer, Boolean> getRecommendApp(
			final Context context,
			final AppStoreBaseCallback<EMMRecommendAppResponse> callback,
			int page, int rows) {
		Map<String, String> params = new HashMap<>();
		params.put("loginname", EMMInternalUtil.getUsername(context));
		params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
		params.put("tokenid", EMMInternalUtil.getToken(context));
		params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
		params.put("notinStrpackagename", context.getPackageName());
		// page and rows are always sent, including 0 or negative values. searchAppList, by
		// contrast, drops them when they are not positive.
		params.put("page", String.valueOf(page));
		params.put("rows", String.valueOf(rows));
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.GET_RECOMMEND_APP;
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String json) {
				// The parsed EMMRecommendAppResponse is passed on only with status 2000. A null
				// parse result becomes onFailure with code 0.
				EMMRecommendAppResponse data = RequestUtil.parseData(
						EMMRecommendAppResponse.class, json);
				if (data != null) {
					if (data.getStatus() == 2000) {
						data.rawData = json;
						if (callback != null) {
							callback.onSuccess(data);
						}
						DebugLogger.log(1,
								"EMMAppStore status: " + data.getStatus(),
								"getRecommendApp content:" + json);
					} else {
						String msg = data.getMsg().equals("") ? ResponseStatus
								.getMsg(data.getStatus()) : data.getMsg();
						if (callback != null) {
							callback.onFailure(data.getStatus(), msg);
						}
						DebugLogger.log(3,
								"EMMAppStore status: " + data.getStatus(),
								"getRecommendApp content:" + json);
					}
				} else {
					if (callback != null) {
						callback.onFailure(0, "");
					}
					DebugLogger.log(3, "EMMAppStore onFailure",
							"getRecommendApp content:" + json);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 获取可更新的应用数
	 * 
	 * @param context
	 * @param callback
	 */
	public static AsyncTask<String, Integer, Boolean> getUpdateAppNum(
			final Context context,
			final AppStoreBaseCallback<EMMUpdateAppNumResponse> callback) {
		// Sends the session values and the device type, with no further filter.
		Map<String, String> params = new HashMap<>();
		params.put("loginname", EMMInternalUtil.getUsername(context));
		params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
		params.put("tokenid", EMMInternalUtil.getToken(context));
		params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.GET_UPDATE_APP_NUM;
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String json) {
				// The count reply is parsed into EMMUpdateAppNumResponse. Failures use the server
				// message, or the ResponseStatus text when it is blank.
				EMMUpdateAppNumResponse data = RequestUtil.parseData(
						EMMUpdateAppNumResponse.class, json);
				if (data != null) {
					if (data.getStatus() == 2000) {
						data.rawData = json;
						if (callback != null) {
							callback.onSuccess(data);
						}
						DebugLogger.log(1,
								"EMMAppStore status: " + data.getStatus(),
								"getUpdateAppNum content:" + json);
					} else {
						String msg = data.getMsg().equals("") ? ResponseStatus
								.getMsg(data.getStatus()) : data.getMsg();
						if (callback != null) {
							callback.onFailure(data.getStatus(), msg);
						}
						DebugLogger.log(3,
								"EMMAppStore status: " + data.getStatus(),
								"getUpdateAppNum content:" + json);
					}
				} else {
					if (callback != null) {
						callback.onFailure(0, "");
					}
					DebugLogger.log(3, "EMMAppStore onFailure",
							"getUpdateAppNum content:" + json);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 获取可更新的应用列表
	 * 
	 * @param context
	 * @param callback
	 */
	public static AsyncTask<String, Integer, Boolean> getUpdateAppList(
			final Context context,
			final AppStoreBaseCallback<EMMBaseResponse> callback) {
		Map<String, String> params = new HashMap<>();
		params.put("loginname", EMMInternalUtil.getUsername(context));
		params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
		params.put("tokenid", EMMInternalUtil.getToken(context));
		params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.GET_UPDATE_APP_LIST;
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String json) {
				// The parsed type is EMMBaseResponse. Beyond its fields, the list reaches the
				// caller through the raw JSON kept in rawData.
				EMMBaseResponse data = RequestUtil.parseData(
						EMMBaseResponse.class, json);
				if (data != null) {
					if (data.getStatus() == 2000) {
						data.rawData = json;
						if (callback != null) {
							callback.onSuccess(data);
						}
					} else {
						String msg = data.getMsg().equals("") ? ResponseStatus
								.getMsg(data.getStatus()) : data.getMsg();
						if (callback != null) {
							callback.onFailure(data.getStatus(), msg);
						}
						DebugLogger.log(3, "EMMAppStore onFailure",
								"getUpdateAppList content:" + json);
					}
				} else {
					if (callback != null) {
						callback.onFailure(0, "");
					}
					DebugLogger.log(3, "EMMAppStore onFailure",
							"getUpdateAppList content:" + json);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 获取分类下的应用列表
	 * 
	 * @param context
	 * @param callback
	 * @param uidclassid
	 * @param ordercondition
	 * @param page
	 * @param rows
	 */
	public static AsyncTask<String, Integer, Boolean> getAppListByUidclassid(
			final Context context,
			final AppStoreBaseCallback<EMMBaseResponse> callback,
			String uidclassid, String ordercondition, int page, int rows) {
		Map<String, String> params = new HashMap<>();
		params.put("loginname", EMMInternalUtil.getUsername(context));
		params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
		params.put("tokenid", EMMInternalUtil.getToken(context));
		params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
		// All four filter values are put unconditionally, including a null ordercondition and zero
		// page or rows, unlike searchAppList's optional keys.
		params.put("uidclassid", uidclassid);
		params.put("ordercondition", ordercondition);
		params.put("page", String.valueOf(page));
		params.put("rows", String.valueOf(rows));
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.GET_APP_LIST_BY_UIDCLASSID;
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String json) {
				// Parsed only as EMMBaseResponse, so as with getUpdateAppList the list contents
				// are available through rawData.
				EMMBaseResponse data = RequestUtil.parseData(
						EMMBaseResponse.class, json);
				if (data != null) {
					if (data.getStatus() == 2000) {
						data.rawData = json;
						if (callback != null) {
							callback.onSuccess(data);
						}
						DebugLogger.log(1,
								"EMMAppStore status: " + data.getStatus(),
								"getAppListByUidclassid content:" + json);
					} else {
						String msg = data.getMsg().equals("") ? ResponseStatus
								.getMsg(data.getStatus()) : data.getMsg();
						if (callback != null) {
							callback.onFailure(data.getStatus(), msg);
						}
						DebugLogger.log(3,
								"EMMAppStore status: " + data.getStatus(),
								"getAppListByUidclassid content:" + json);
					}
				} else {
					if (callback != null) {
						callback.onFailure(0, "");
					}
					DebugLogger.log(3, "EMMAppStore onFailure",
							"getAppListByUidclassid content:" + json);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 上传评价
	 * 
	 * @param context
	 * @param callback
	 * @param uidappid
	 * @param strpackagename
	 * @param score
	 * @param strevacontent
	 * @param isanonymous
	 */
	public static AsyncTask<String, Integer, Boolean> uploadEvaluation(
			final Context context,
			final AppStoreBaseCallback<EMMBaseResponse> callback,
			String uidappid, String strpackagename, String score,
			String strevacontent, String isanonymous) {
		Map<String, String> params = new HashMap<>();
		params.put("loginname", EMMInternalUtil.getUsername(context));
		params.put("tokenid", EMMInternalUtil.getToken(context));
		params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
		// All evaluation fields, including score and isanonymous, go as the caller's strings with
		// no validation or conversion here.
		params.put("uidappid", uidappid);
		params.put("strpackagename", strpackagename);
		params.put("score", score);
		params.put("strevacontent", strevacontent);
		params.put("isanonymous", isanonymous);
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.UPLOAD_EVALUATION;
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String json) {
				// The reply is treated as a plain status: code 2000 confirms the upload, and any
				// other code goes to onFailure with a message.
				EMMBaseResponse data = RequestUtil.parseData(
						EMMBaseResponse.class, json);
				if (data != null) {
					if (data.getStatus() == 2000) {
						data.rawData = json;
						if (callback != null) {
							callback.onSuccess(data);
						}
						DebugLogger.log(1,
								"EMMAppStore status: " + data.getStatus(),
								"uploadEvaluation content:" + json);
					} else {
						String msg = data.getMsg().equals("") ? ResponseStatus
								.getMsg(data.getStatus()) : data.getMsg();
						if (callback != null) {
							callback.onFailure(data.getStatus(), msg);
						}
						DebugLogger.log(3,
								"EMMAppStore status: " + data.getStatus(),
								"uploadEvaluation content:" + json);
					}
				} else {
					if (callback != null) {
						callback.onFailure(0, "");
					}
					DebugLogger.log(3, "EMMAppStore onFailure",
							"uploadEvaluation content:" + json);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 查询评价
	 * 
	 * @param context
	 * @param callback
	 * @param uidappid
	 * @param strpackagename
	 * @param page
	 * @param rows
	 */
	public static AsyncTask<String, Integer, Boolean> queryEvaluation(
			final Context context,
			final AppStoreBaseCallback<EMMQueryEvaluationResponse> callback,
			String uidappid, String strpackagename, int page, int rows) {
		Map<String, String> params = new HashMap<>();
		params.put("loginname", EMMInternalUtil.getUsername(context));
		params.put("tokenid", EMMInternalUtil.getToken(context));
		params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
		// Empty or null identifiers are sent as empty strings, so both keys are always present.
		// For example, a null uidappid posts uidappid="".
		if (!TextUtils.isEmpty(uidappid)) {
			params.put("uidappid", uidappid);
		} else {
			params.put("uidappid", "");
		}
		if (!TextUtils.isEmpty(strpackagename)) {
			params.put("strpackagename", strpackagename);
		} else {
			params.put("strpackagename", "");
		}
		params.put("page", String.valueOf(page));
		params.put("rows", String.valueOf(rows));
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.QUERY_EVALUATION;
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String json) {
				// The raw reply is logged at level 3 before parsing, in addition to the status log
				// written after it.
				DebugLogger.log(3, "EMMAppStore queryEvaluation", "content:"
						+ json);
				EMMQueryEvaluationResponse data = RequestUtil.parseData(
						EMMQueryEvaluationResponse.class, json);
				if (data != null) {
					if (data.getStatus() == 2000) {
						data.rawData = json;
						if (callback != null) {
							callback.onSuccess(data);
						}
						DebugLogger.log(1,
								"EMMAppStore status: " + data.getStatus(),
								"queryEvaluation content:" + json);
					} else {
						String msg = data.getMsg().equals("") ? ResponseStatus
								.getMsg(data.getStatus()) : data.getMsg();
						if (callback != null) {
							callback.onFailure(data.getStatus(), msg);
						}
						DebugLogger.log(3,
								"EMMAppStore status: " + data.getStatus(),
								"queryEvaluation content:" + json);
					}
				} else {
					if (callback != null) {
						callback.onFailure(0, "");
					}
					DebugLogger.log(3, "EMMAppStore onFailure",
							"queryEvaluation content:" + json);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * 获取应用详情
	 * 
	 * @param context
	 * @param callback
	 * @param uidappid
	 */
	public static AsyncTask<String, Integer, Boolean> getAppDetail(
			final Context context,
			final AppStoreBaseCallback<EMMAppDetailPicResponse> callback,
			String uidappid) {
		Map<String, String> params = new HashMap<>();
		params.put("loginname", EMMInternalUtil.getUsername(context));
		params.put("tokenid", EMMInternalUtil.getToken(context));
		params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
		// uidappid is put without a check. The detail reply is parsed into
		// EMMAppDetailPicResponse.
		params.put("uidappid", uidappid);
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.GET_APP_DETAIL;
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String json) {
				EMMAppDetailPicResponse data = RequestUtil.parseData(
						EMMAppDetailPicResponse.class, json);
				if (data != null) {
					if (data.getStatus() == 2000) {
						data.rawData = json;
						if (callback != null) {
							callback.onSuccess(data);
						}
						DebugLogger.log(1,
								"EMMAppStore status: " + data.getStatus(),
								"getAppDetail content:" + json);
					} else {
						String msg = data.getMsg().equals("") ? ResponseStatus
								.getMsg(data.getStatus()) : data.getMsg();
						if (callback != null) {
							callback.onFailure(data.getStatus(), msg);
						}
						DebugLogger.log(3,
								"EMMAppStore status: " + data.getStatus(),
								"getAppDetail content:" + json);
					}
				} else {
					if (callback != null) {
						callback.onFailure(0, "");
					}
					DebugLogger.log(3, "EMMAppStore onFailure",
							"getAppDetail content:" + json);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * Resolves an update download in two chained requests. The first asks the server for a
	 * download URL; the second posts to that URL and passes the reply's resData string to
	 * onFinishRequest. Every parse failure, non-2000 status, empty value or transport error ends
	 * in onRequestFail. No task is returned, so the caller cannot cancel the chain.
	 */
	public static void getAppUpdateDownloadUrl(final Context context,
			final App app, final AppDownLoadUrlRequestCallback callback) {

		Map<String, String> params = new HashMap<>();
		params.put("loginname", EMMInternalUtil.getUsername(context));
		params.put("tokenid", EMMInternalUtil.getToken(context));
		params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
		params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
		params.put("appversion", app.getVersion());
		params.put("appcode", app.getAppcode());
		// The App's incremental-update flag is sent as the text "true" or "false".
		params.put("apkPacthFlag",
				app.getIncreUpdate() ? "true" : "false");

		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.APP_UPDATE_REQUEST;
		EMMHttpsUtil.post(context, url, params, new ResponseCallback() {
			@Override
			public void onSuccess(String json) {
				try {
					EMMAppUrlResponse appUrlResponse = RequestUtil.parseData(
							EMMAppUrlResponse.class, json);

					// resData is read before the status is checked. A reply without it throws, and
					// the catch below turns that into onRequestFail.
					String appDownloadUrl = appUrlResponse.getResData()
							.getAppDownloadUrl();
					// Only status 2000 with a non-empty URL starts the second request. Anything
					// else fails immediately.
					if (appUrlResponse.status == 2000
							&& !TextUtils.isEmpty(appDownloadUrl)) {
						// The second post uses the returned URL as is, with null parameters, so no
						// session values are added by this code.
						EMMHttpsUtil.post(context, appDownloadUrl, null,
								new ResponseCallback() {

									@Override
									public void onSuccess(String json) {
										EMMAppDownloadResponse response = RequestUtil
												.parseData(
														EMMAppDownloadResponse.class,
														json);
										String data = response == null ? null : response.getResData();
										// Success needs a parsed response, status 2000 and a
										// non-empty resData. That string is the value handed to
										// onFinishRequest.
										if (response != null && response.status == 2000
												&& !TextUtils.isEmpty(data)) {
											callback.onFinishRequest(data);
										} else {
											callback.onRequestFail();
										}
										DebugLogger.log(1, "EMMAppStore",
												"last content:" + json);
									}

									@Override
									public void onStart() {

									}

									@Override
									public void onError(int errorNo) {
										callback.onRequestFail();
										DebugLogger.log(1, "EMMAppStore",
												"error code 1: " + errorNo);
									}
								});

						// This log runs as soon as the second request has been started, before its
						// reply arrives.
						DebugLogger.log(1, "EMMAppStore",
								"getAppUpdateDownloadUrl content:" + json);
					} else {
						callback.onRequestFail();
					}
				} catch (Exception e) {
					callback.onRequestFail();
					DebugLogger.log(1, "EMMAppStore",
							"getAppUpdateDownloadUrl has a error", e);
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onError(int errorNo) {
				// A transport error on the first request fails the whole chain, and the second
				// request is never made.
				callback.onRequestFail();
				DebugLogger.log(1, "EMMAppStore", "error code 2: " + errorNo);
			}
		});
	}

	/**
	 * 获取广告图片
	 * 
	 * @param context
	 * @param callback
	 */
	public static AsyncTask<String, Integer, Boolean> getAdPhoto(
			final Context context,
			final AppStoreBaseCallback<ADPhotoResponse> callback) {
		Map<String, String> params = new HashMap<>();
		params.put("loginname", EMMInternalUtil.getUsername(context));
		params.put("tokenid", EMMInternalUtil.getToken(context));
		params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.GET_AD_PHOTO;

		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String json) {
				ADPhotoResponse data = new ADPhotoResponse();
				try {
					// rawData is not set on this response, so the caller receives only the mapped
					// fields.
					data = RequestUtil.parseData(ADPhotoResponse.class, json);
					// Status 2000 delivers the ad photo data. Other codes take the usual
					// blank-message fallback through ResponseStatus.
					if (data.status == 2000) {
						callback.onSuccess(data);
						DebugLogger.log(1,
								"EMMAppStore status: " + data.getStatus(),
								"getAdPhoto content:" + json);
					} else {
						if (data.msg.equals("")) {
							data.msg = ResponseStatus.getMsg(data.status);
						}
						if (callback != null) {
							callback.onFailure(data.status, data.msg);
						}
						DebugLogger
								.log(3,
										"EMMAppStore onFailure",
										"getAdPhoto content:" + json);
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(e.getMessage());
					}
					DebugLogger.log(3,
							"EMMAppStore", "getAdPhoto has a error", e);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			// Transport errors are not passed on. The caller's callback gets onStart but no final
			// event in that case.
			@Override
			public void onError(int errorNo) {
			}
		});
	}

	/**
	 * 获取应用版本历史
	 * 
	 * @param context
	 * @param callback
	 * @param strpackagename
	 * @param page
	 * @param rows
	 */
	public static AsyncTask<String, Integer, Boolean> getAppVersionHistory(
			final Context context,
			final AppStoreBaseCallback<EMMAppVersionResponse> callback,
			String strpackagename, int page, int rows) {
		Map<String, String> params = new HashMap<>();
		params.put("loginname", EMMInternalUtil.getUsername(context));
		params.put("tokenid", EMMInternalUtil.getToken(context));
		params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
		params.put("strpackagename", strpackagename);
		params.put("page", String.valueOf(page));
		params.put("rows", String.valueOf(rows));
		String url = URLBuilder.buildURL(context)
				+ AppStoreUrlUtil.GET_APP_VERSION_HISTORY;
		return EMMHttpsUtil.post(context, url, params, new ResponseCallback() {

			@Override
			public void onSuccess(String json) {
				// Parsed with a new Gson instance rather than RequestUtil. A null result takes the
				// code-0 failure branch.
				EMMAppVersionResponse data = new Gson().fromJson(json,
						EMMAppVersionResponse.class);
				if (data != null) {
					if (data.getStatus() == 2000) {
						// rawData is filled only on success, just before the callback, as in the
						// other null-checked methods.
						data.rawData = json;
						if (callback != null) {
							callback.onSuccess(data);
						}
						DebugLogger.log(1,
								"EMMAppStore status: " + data.getStatus(),
								"getAppVersionHistory content:" + json);
					} else {
						String msg = data.getMsg().equals("") ? ResponseStatus
								.getMsg(data.getStatus()) : data.getMsg();
						if (callback != null) {
							callback.onFailure(data.getStatus(), msg);
						}
						DebugLogger.log(3,
								"EMMAppStore status: " + data.getStatus(),
								"getAppVersionHistory content:" + json);
					}
				} else {
					if (callback != null) {
						callback.onFailure(0, "");
					}
					DebugLogger.log(3, "EMMAppStore onFailure",
							"getAppVersionHistory content:" + json);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onError(int errorNo) {
				if (callback != null) {
					callback.onError(ErrorCode.getMsg(errorNo));
				}
			}
		});
	}

	/**
	 * Fades an image in only the first time its URI finishes loading in this process. Later loads
	 * of the same URI, for example when a recycled view shows it again, appear without animation.
	 */
	private static class FadeInImageListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so it is shared by every listener instance created by the load methods.
		 * Collections.synchronizedList makes each single contains or add call synchronized. The
		 * list grows by one entry per distinct URI and is not cleared anywhere in this class.
		 */
		static final List<String> loadedUris = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips both the animation and the record, so a URI that failed once
			// still fades in on its later successful load.
			if (loadedImage != null) {
				// The cast relies on the listener being attached only to ImageView targets, as the
				// load methods above do.
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					// Animates with a 500 millisecond fade via FadeInBitmapDisplayer. The URI is
					// recorded afterwards so that later completions of it skip this branch.
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUris.add(imageUri);
				}
			}
		}
	}
}
