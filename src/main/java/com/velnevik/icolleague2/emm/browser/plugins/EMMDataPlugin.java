/*
 * Serves named bridge calls from a web page hosted in a WebView. execute maps each call's apiname
 * to an action number, then runs that action and answers through loadSuccess/loadError or the
 * callback helpers, which first check that the page registered a callback. Some calls need another
 * screen, a worker thread or a permission prompt: the date picker, scanner, camera, image picker,
 * file save, fingerprint and location check. These store the request in mJSMethod and answer later
 * from onActivityResult, saveResult, the fingerprint listener or a permission callback. mJSMethod
 * holds only one pending request, so a second such call started before the first returns replaces
 * it, and the late result goes to the newer request.
 */
package com.velnevik.icolleague2.emm.browser.plugins;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanretia.base.entity.App;
import com.lanretia.browser.entity.EMMJSMethod;
import com.lanretia.browser.plugin.EMMJSPlugin;
import com.velnevik.icolleague.portal.VoiceManager;
import com.velnevik.icolleague2.actionlog.bean.ICActionBean;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseQRCodeZxingActivity;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.choicedate.CalendarActivity;
import com.velnevik.icolleague2.emm.browser.R;
import com.velnevik.icolleague2.emm.browser.activity.EMMBrowserActivity;
import com.velnevik.icolleague2.emm.browser.util.EMMBrowserUtil;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.FingerprintDialog;
import com.velnevik.ui.pattern.LockCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FingerprintListener so FingerprintDialog can report back; the dialog is built with
 * the pending request as its object, and onConfirmed receives that object again.
 */
public class EMMDataPlugin extends EMMJSPlugin implements
FingerprintDialog.FingerprintListener {

	/**
	 * Pending request for answers that arrive later. The camera, picker and scanner handlers set
	 * it to null after answering, so a repeated result finds nothing and loadsuccessCallback skips
	 * it.
	 */
	private EMMJSMethod mJSMethod;
	/**
	 * Non-null while the missing-permission dialog is on screen; showMissingPermissionDialog uses
	 * it to show at most one such dialog, and the dialog's button clears it.
	 */
	private CustomDialog.Builder customBuilder;
	/**
	 * Shared start time: the base64 save sets it to log how long saving took, and startVoice sets
	 * it to measure the recording length that stopVoice reports.
	 */
	private long startTime = 0l;
	/**
	 * Name chosen by startVoice; stopVoice joins it to the audio folder to report where the
	 * recording is, so stopVoice relies on an earlier startVoice.
	 */
	private String recordFileName;
	/**
	 * Set by pickImage: "yes" returns the file's raw base64, and any other value returns a
	 * compressed image. The camera action does not reset it, so it inherits the last pickImage
	 * value.
	 */
	private String isOriginal;

	/**
	 * Parses {isImage, fileName, content} on a worker thread so decoding and disk writes stay off
	 * the UI thread. Images are base64-decoded into the camera folder and announced to the media
	 * scanner; other content is written as text into the file folder. A fileName that resolves
	 * outside its folder, a missing content key or any parse error leaves result false, and
	 * saveResult then reports failure.
	 */
	private void saveFile(final String content) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				boolean isImage = false;
				String fileName = "";
				String savePath = "";
				boolean result = false;
				try {
					JSONObject json = new JSONObject(content);
					if (json.has("isImage")) {
						isImage = json.getBoolean("isImage");
					}
					if (json.has("fileName")) {
						fileName = json.getString("fileName");
					}
					if (isImage) {
						savePath = FilePathUtil.getInstance().getCameraPath() + fileName;
						// Rejects names such as "../x" that would resolve outside the camera
						// folder; such a path is not written, and the save reports failure.
						if (isInsideFolder(FilePathUtil.getInstance().getCameraPath(), savePath)) {
							result = FileUtil.decoderBase64File(json.getString("content"), savePath);
							if (result) {
								// Asks the media scanner to index the new image so gallery apps
								// list it.
								ctx.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + FilePathUtil.getInstance().getCameraPath() + fileName)));
							}
						}
					} else {
						savePath = FilePathUtil.getInstance().getFilePath() + fileName;
						if (isInsideFolder(FilePathUtil.getInstance().getFilePath(), savePath)) {
							result = FileUtil.saveStrToFile(json.getString("content"), savePath);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the try in every case, so the page gets an answer even when parsing
				// or writing threw.
				saveResult(result, savePath);
			}
		}.start();
	}

	/**
	 * Compares canonical paths, which resolve ".", ".." and symlinks. A separator is appended to
	 * the base so that a sibling sharing the prefix does not pass. With base "/data/cam",
	 * "/data/cam/a.png" passes, "/data/camera/a.png" fails, and "/data/cam/../x.png" becomes
	 * "/data/x.png" and fails. An IOException while resolving counts as outside.
	 */
	private static boolean isInsideFolder(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Posts the answer to the UI thread, since the WebView must be used from there. mJSMethod is
	 * read when the runnable runs, not when the save began.
	 */
	private void saveResult(final boolean result, final String msg) {
		try {
			ctx.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result) {
						loadSuccess(mJSMethod, msg);
					} else {
						loadError(mJSMethod, ctx.getActivity().getString(R.string.base_toast_save_fail));
					}
					// Time elapsed since execute set startTime for this save.
					Log.i("info", "save time = " + (System.currentTimeMillis() - startTime));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works in two passes: the first switch turns the apiname into an action number, and the
	 * second runs that action. A null or unknown name stays -1 and falls to the default, which
	 * does nothing. The return value is true only for actions that set handled (recording,
	 * top-bar, token and user-info actions); the others return false even when they answered. Any
	 * exception escaping a case, such as malformed JSON in getParam, reaches the outer catch and
	 * returns false with no callback.
	 */
	@Override
    public boolean execute(EMMJSMethod mJSMethod) {
		try {
			int action = -1;
			String apiname = mJSMethod.getApiname();
			if (apiname != null) {
				switch (apiname) {
				case "jqChoiceDate"://选择日期
					action = 0;
					break;
				case "jqWriteLog"://写日志
					action = 1;
					break;
				case "jqWriteBase64ToCamera"://保存base64编码的图片或文本内容到sd卡
					action = 2;
					break;
				case "jqGetScannerResult"://获取扫一扫结果
					action = 3;
					break;
				case "jqLaunchApp"://启动应用'{"appCode":""}'
					action = 4;
					break;
				case "jqGetNetworkType"://获取网络类型
					action = 5;
					break;
				case "jqInstalled"://安装
					action = 6;
					break;
				case "jqIsInstalled"://判断是否安装('{"appCode":""}')
					action = 7;
					break;
				case "jqGetLocalAppInfo"://获取应用信息
					action = 8;
					break;
				case "jqGetWidth"://dp转px（按网页缩放）
					action = 9;
					break;
				case "getDeviceInfo":
					action = 10;
					break;
				case "getSSO":
					action = 11;
					break;
				case "getXmasSession"://获取session
					action = 12;
					break;
				case "jqGetActionCode":
					action = 13;
					break;
				case "jqAddActionLog":
					action = 14;
					break;
				case "jqGetData"://获取缓存数据
					action = 15;
					break;
				case "jqSaveData"://缓存存入全局
					action = 16;
					break;
				case "encrypt"://加密
					action = 17;
					break;
				case "decrypt"://解密
					action = 18;
					break;
				case "jqDecrypt"://解密
					action = 19;
					break;
				case "startVoice"://开始录音
					action = 20;
					break;
				case "stopVoice"://停止录音
					action = 21;
					break;
				case "playVoice"://播放录音
					action = 22;
					break;
				case "stopPlayVoice":
					action = 23;
					break;
				case "jqSetBrowserTopBarShow":
					action = 24;
					break;
				case "jqSetBrowserTopBarCloseShow":
					action = 25;
					break;
				case "jqSetBrowserForbidZoomControls":
					action = 26;
					break;
				case "jqSetBrowserTopBarBackShow":
					action = 27;
					break;
				case "jqGetICToken":
					action = 28;
					break;
				case "jqGetUserInfo"://获取用户信息（用户登录名和密码）
					action = 29;
					break;
				case "jqGetEncryptUserInfo"://获取加密后的用户信息（用户登录名和密码）
					action = 30;
					break;
				case "jqGetUserDetailInfo":
					action = 31;
					break;
				case "call":
					action = 32;
					break;
				case "pickImage":
					action = 33;
					break;
				case "camera":
					action = 34;
					break;
				case "jqOpenFingerprint"://打开指纹认证
					action = 35;
					break;
				case "jqHasFingerprint"://判断手机是否有指纹功能
					action = 36;
					break;
				case "jqOpenContactDetail"://打开联系人详情 "{\"userCode\":\"\",\"userId\":\"\"}"
					action = 37;
					break;
				case "jqOpenChat":
					action = 38;
					break;
				case "jqSetWebHeight":
					action = 39;
					break;
				case "jqAlertView":
					action = 40;
					break;
				case "jqOpenPage"://{"url":"","title":"","backRefreshJsName":""}
					action = 41;
					break;
				case "openpage":
					action = 42;
					break;
				case "jqGetCloudDiskToken":// token参数：md5(用户账号_ appCloudDiskKey _session_id)
					action = 43;
					break;
				case "jqCheckPerssimion":
					action = 44;
					break;
					
					
				default:
					break;
				}
			}
			// Holds the text reply for the cases that build one.
			String data;//存储数据结果返回
			boolean handled = false;//该方法是否已处理
			switch (action) {
			case 0:
				// Kept so onActivityResult can answer once CalendarActivity returns under
				// CHOICE_CALENDAR_REQUEST_CODE.
				this.mJSMethod = mJSMethod;
				Intent intent = new Intent(mContext,
						CalendarActivity.class);
				ctx.startActivityForResult(this, intent, CHOICE_CALENDAR_REQUEST_CODE);
				break;
			case 1:
				JSONObject log = new JSONObject(
						mJSMethod.getParam());
				long time = System.currentTimeMillis();
				String content = "";
				String level = "";
				if (log.has("content")) {
					content = log.getString("content");
				}
				if (log.has("level")) {
					level = log.getString("level");
				}
				if (log.has("time")) {
					time = log.getLong("time");
				}
				// Appends the last three digits of the millisecond value as a suffix, so a time
				// ending in 123 gets " 123". A time with fewer than three digits makes substring
				// throw, which ends in the outer catch.
				String logTime = DateUtil.long2String(time,
						"yyyy-MM-dd HH:mm:ss")
						+ " "
						+ ("" + time).substring(("" + time).length() - 3);
				// Only "error", "info" and "debug" are written; any other or missing level drops
				// the entry without a reply.
				switch (level) {
				case "error":
					LogUtil.getInstance().errorLog(
							"jqSaveLogObject h5 log time = "
									+ logTime + "\ncontent = "
									+ content + "\n");
					break;
				case "info":
					LogUtil.getInstance().infoLog(
							"jqSaveLogObject h5 log time = "
									+ logTime + "\ncontent = "
									+ content + "\n");
					break;
				case "debug":
					LogUtil.getInstance().debugLog(
							"jqSaveLogObject h5 log time = "
									+ logTime + "\ncontent = "
									+ content + "\n");
					break;
				default:
					break;
				}
				break;
			case 2:
				// Lets saveResult log how long the save took.
				startTime = System.currentTimeMillis();
				this.mJSMethod = mJSMethod;
				saveFile(mJSMethod.getParam());
				break;
			case 3:
				this.mJSMethod = mJSMethod;
				Intent inten = new Intent(mContext,
						BaseQRCodeZxingActivity.class);
				inten.putExtra("unNeedDealResult", true);
				// The scan text comes back as the "result" extra, which onActivityResult reads
				// under SCANNCER_REQUEST_CODE.
				ctx.startActivityForResult(this, inten, SCANNCER_REQUEST_CODE);
				break;
			case 4:
				log = new JSONObject(
						mJSMethod.getParam());
				// Without appCode nothing is launched and no reply is sent.
				if (log.has("appCode")) {
					PackageUtils.launcherApp(mContext, log.getString("appCode"));
				}
				break;
			case 5:
				// Wi-Fi is checked first, so a device with both links reports "WIFI"; with neither
				// link the reply is "UNKNOW".
				String networkType = "UNKNOW";
				if (NetWorkUtil.isWifiConnected(mContext)) {
					networkType = "WIFI";
				} else if (NetWorkUtil.isMobileConnected(mContext)) {
					networkType = "MOBILE";
				}
				JSONObject result = new JSONObject();
				result.put("result", networkType);
				loadsuccessCallback(mJSMethod, result.toString());
				break;
			case 6:
				log = new JSONObject(
						mJSMethod.getParam());
				if (log.has("url")) {
					PackageUtils.executeInstallApp(log.getString("url"), mContext);
				}
				break;
			case 7:
				log = new JSONObject(
						mJSMethod.getParam());
				// Replies {"install":false} when appCode is absent instead of failing.
				JSONObject resultObj = new JSONObject();
				if (log.has("appCode")) {
					resultObj.put("install", PackageUtils.isInstalled(mContext, log.getString("appCode")));
				} else {
					resultObj.put("install", false);
				}
				loadsuccessCallback(mJSMethod, resultObj.toString());
				break;
			case 8:
				log = new JSONObject(
						mJSMethod.getParam());
				resultObj = new JSONObject();
				if (log.has("appCode")) {
					resultObj.put("install", PackageUtils.isInstalled(mContext, log.getString("appCode")));
					resultObj.put("version", PackageUtils.getVersionName(mContext, log.getString("appCode")));
					// needUpdate is added only when the page passes its own version to compare
					// with the installed version name.
					if (log.has("version")) {
						resultObj.put("needUpdate", PackageUtils.needUpdate(PackageUtils.getVersionName(mContext, log.getString("appCode")), log.getString("version")));
					}
				} else {
					resultObj.put("install", false);
				}
				loadsuccessCallback(mJSMethod, resultObj.toString());
				break;
			case 9:
				JSONObject obj = new JSONObject(
						mJSMethod.getParam());
				// getInt throws if width is missing. For example, if dip2px returns 300 and the
				// WebView scale is 1.5, the page receives "200"; the cast drops any fraction.
				int width = obj.getInt("width");
				loadsuccessCallback(
						mJSMethod,
						(int) (DisplayUtil.dip2px(
								mContext,
								width) / mWebView
								.getScale()) + "");
				break;
			case 10:
				loadsuccessCallback(mJSMethod,
						getDeviceInfo());
				break;
			// getSSO and getXmasSession share one reply holding the cached session.
			case 11:
			case 12:
				loadsuccessCallback(
						mJSMethod,
						"{\"xmas_session\":\""
								+ CacheUtil.getInstance()
										.getSession() + "\"}");
				break;
			case 13:
				loadsuccessCallback(
						mJSMethod,
						CacheUtil.getInstance()
								.getICH5FromActionCode());
				break;
			case 14:
				try {
					// Only the first object of the array param is read; missing fields stay empty,
					// and useTime defaults to the current milliseconds.
					JSONArray jsonArray = new JSONArray(mJSMethod.getParam());
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String fromFunCode = "";
					String funCode = "";
					String appCode = "";
					String timestamp = "" + System.currentTimeMillis();
					if (jsonObject.has("fromFunCode"))
						fromFunCode = jsonObject.getString("fromFunCode");
					if (jsonObject.has("funCode"))
						funCode = jsonObject.getString("funCode");
					if (jsonObject.has("appCode"))
						appCode = jsonObject.getString("appCode");
					if (jsonObject.has("useTime"))
						timestamp = jsonObject.getString("useTime");
					ICActionLogUtil.getInstance().addActionLog(
							new ICActionBean(funCode, fromFunCode, appCode,
									timestamp));
				} catch (Exception e) {
					e.printStackTrace();
				}
			case 15: 
				try {
					// Returns the value that jqSaveData stored under the key in the first array
					// slot; an empty param sends no reply.
					if (!TextUtils.isEmpty(mJSMethod.getParam())) {
						JSONArray ja = new JSONArray(
								mJSMethod.getParam());
						String key = (String) ja.get(0);
						String value = CacheUtil.getInstance().getAppData(key);
						loadsuccessCallback(mJSMethod, value);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 16:
				try {
					// Param is [key, value], and both slots are cast to String, so a number in
					// either slot throws ClassCastException and the catch sends no reply.
					if (!TextUtils.isEmpty(mJSMethod.getParam())) {
						JSONArray ja = new JSONArray(
								mJSMethod.getParam());
						String key = (String) ja.get(0);
						String value = (String) ja.get(1);
						CacheUtil.getInstance().saveAppData(key, value);
						loadsuccessCallback(mJSMethod, mContext.getString(R.string.base_toast_save_success));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 17:
				try {
					// Encrypts the "string" field of the first array object; any failure reports
					// the encrypt-fail text through the error callback.
					JSONArray ja = new JSONArray(mJSMethod.getParam());
					data = JQEncrypt.encrypt(ja.getJSONObject(0).getString("string"));
					loadsuccessCallback(mJSMethod, data);
				} catch (Exception e2) {
					e2.printStackTrace();
					loadErrorCallback(mJSMethod, mContext.getString(R.string.base_toast_encrypt_fail));
				}
				break;
			case 18:
				try {
					JSONArray ja = new JSONArray(mJSMethod.getParam());
					data = JQEncrypt.decrypt(ja.getJSONObject(0).getString("string"));
					loadsuccessCallback(mJSMethod, data);
				} catch (Exception e2) {
					e2.printStackTrace();
					loadErrorCallback(mJSMethod, mContext.getString(R.string.base_toast_decrypt_fail));
				}
				break;
			case 19:
				try {
					// Unlike decrypt, the param is a plain object. The decrypted text goes back as
					// a JSON object through loadSuccessJsonObject when it parses, and as plain
					// text through loadSuccess when it does not.
					JSONObject json = new JSONObject(mJSMethod.getParam());
					String decryDatw = JQEncrypt.decrypt(json.getString("string"));
					try {
						JSONObject decryResult = new JSONObject(decryDatw);
						loadSuccessJsonObject(mJSMethod, decryResult);
					} catch (JSONException e) {
						e.printStackTrace();
						loadSuccess(mJSMethod, decryDatw);
					}
				} catch (Exception e2) {
					e2.printStackTrace();
					loadError(mJSMethod, mContext.getString(R.string.base_toast_decrypt_fail));
				}
				break;
			case 20:
				handled = true;
				// Without the record permission the request is raised with code 1006 and the page
				// gets an error at once; recording starts only on a later call made while the
				// permission is held.
				if (!PermissionUtil.hasPermission(mContext, PermissionUtil.RECORD_AUDIO)) {
					PermissionUtil.requestPermission((Activity)mContext, PermissionUtil.RECORD_AUDIO, 1006);
					loadError(mJSMethod, mContext.getString(R.string.base_dialog_no_record_permission));
					break;
				}
				startTime = System.currentTimeMillis();
				// The success reply is sent before recording starts.
				loadsuccessCallback(mJSMethod, "{\"msg\":\"success\"}");
				recordFileName = FileUtil.getRandomFileName();
				VoiceManager.getInstance().start(recordFileName);
				break;
			case 21:
				handled = true;
				// Whole seconds since startVoice, so 4500 ms gives 4.
				long vTime = (System.currentTimeMillis() - startTime) /1000l;
				VoiceManager.getInstance().stop();
				loadsuccessCallback(
						mJSMethod,
						"{\"filepath\":\"" + FilePathUtil.getInstance().getAudioPath() + recordFileName
								+ "\",\"msg\": \"success\",\"time\": "
								+ vTime + "}");
				break;
			case 22:
				handled = true;
				// Param is [{"filepath": ...}]; an empty param plays nothing.
				if (!TextUtils.isEmpty(mJSMethod.getParam())) {
					JSONArray array = new JSONArray(mJSMethod.getParam());
					JSONObject jsonObject = (JSONObject) array.get(0);
					String filePath = (String) jsonObject.get("filepath");
					VoiceManager.getInstance().startPlay(filePath);
				}
				break;
			case 23:
				VoiceManager.getInstance().stopPlay();
				handled = true;
				break;
			case 24://显示导航栏
				handled = true;
				// Inside EMMBrowserActivity the bar changes directly; in any other host a local
				// broadcast carries the same change. Types 0, 1 and 2 select the bar, the close
				// button and the back button (cases 24, 25 and 27), and "1" in the first slot
				// means show.
				JSONArray array = new JSONArray(mJSMethod.getParam());
				if (ctx.getActivity() instanceof EMMBrowserActivity) {
					((EMMBrowserActivity)ctx.getActivity()).setBrowserTopBarOrZoom("SET_APPBAR_SHOW",0, TextUtils.equals((String) array.get(0), "1"));
				} else {
					Intent broadIntent = new Intent();
					broadIntent.setAction("SET_FRAGMENT_APPBAR_SHOW");
					broadIntent.putExtra("show", TextUtils.equals((String) array.get(0), "1"));
					broadIntent.putExtra("type", 0);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadIntent);
				}
				break;
			case 25://显示关闭按钮
				handled = true;
				array = new JSONArray(mJSMethod.getParam());
				if (ctx.getActivity() instanceof EMMBrowserActivity) {
					((EMMBrowserActivity)ctx.getActivity()).setBrowserTopBarOrZoom("SET_APPBAR_SHOW",1, TextUtils.equals((String) array.get(0), "1"));
				} else {
					Intent broadIntent = new Intent();
					broadIntent.setAction("SET_FRAGMENT_APPBAR_SHOW");
					broadIntent.putExtra("type", 1);
					broadIntent.putExtra("show", TextUtils.equals((String) array.get(0), "1"));
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadIntent);
				}
				break;
			case 26://forbiddenZoom
				// Uses the zoom actions from Constants, and "1" forbids zoom controls. Unlike the
				// bar actions, this case leaves handled false.
				array = new JSONArray(mJSMethod.getParam());
				if (ctx.getActivity() instanceof EMMBrowserActivity) {
					((EMMBrowserActivity)ctx.getActivity()).setBrowserTopBarOrZoom(Constants.getZoomWebActivityAction(mContext),0, TextUtils.equals((String) array.get(0), "1"));
				} else {
					Intent broadIntent = new Intent();
					broadIntent.setAction(Constants.getZoomWebFragmentAction(mContext));
					broadIntent.putExtra("forbidZoomControls", TextUtils.equals((String) array.get(0), "1"));
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadIntent);
				}
				break;
			case 27://显示返回按钮
				handled = true;
				array = new JSONArray(mJSMethod.getParam());
				if (ctx.getActivity() instanceof EMMBrowserActivity) {
					((EMMBrowserActivity)ctx.getActivity()).setBrowserTopBarOrZoom("SET_APPBAR_SHOW",2, TextUtils.equals((String) array.get(0), "1"));
				} else {
					Intent broadIntent = new Intent();
					broadIntent.setAction("SET_FRAGMENT_APPBAR_SHOW");
					broadIntent.putExtra("type", 2);
					broadIntent.putExtra("show", TextUtils.equals((String) array.get(0), "1"));
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadIntent);
				}
				break;
			case 28://获取ic-token
				handled = true;
				loadsuccessCallback(mJSMethod, CacheUtil.getInstance().getToken());
				break;
			case 29://获取用户信息（用户登录名和密码）
				handled = true;
				// Replies with the cached user id, user name and password as JSON text.
				String userId = CacheUtil.getInstance().getUserId();
				String userName = CacheUtil.getInstance().getUserName();
				String pwd = CacheUtil.getInstance().getPwd();
				data = "{\"passWord\": \"" + pwd + "\",\"userId\": \"" + userId + "\",\"userName\": \"" + userName + "\"}";
				loadsuccessCallback(mJSMethod, data);
				break;
			case 30://获取加密后的用户信息（用户登录名和密码）
				handled = true;
				userId = CacheUtil.getInstance().getUserId();
				userName = CacheUtil.getInstance().getUserName();
				pwd = CacheUtil.getInstance().getPwd();
				// Same reply as jqGetUserInfo, except that the password first passes through
				// JQEncrypt.encrypt.
				data = "{\"passWord\": \"" + JQEncrypt.encrypt(pwd) + "\",\"userId\": \"" + userId + "\",\"userName\": \"" + userName + "\"}";
				loadsuccessCallback(mJSMethod, data);
				break;
			case 31://获取用户信息
				handled = true;
				JSONObject dataJson = new JSONObject();
				dataJson.put("xmas-session", CacheUtil.getInstance().getSession());
				dataJson.put("ic-token", CacheUtil.getInstance().getToken());
				// The stored detail must be valid JSON; otherwise the exception reaches the outer
				// catch and no reply is sent.
				dataJson.put("data", new JSONObject(CacheUtil.getInstance().getAppData("ic_user_detail_info")));
				loadSuccess(mJSMethod, dataJson.toString());
				break;
			case 32://打电话
				// Param is [phoneNumber]. ACTION_CALL dials directly and needs the CALL_PHONE
				// permission; without it startActivity throws a SecurityException, which the outer
				// catch absorbs.
				JSONArray params = new JSONArray(mJSMethod.getParam());
				String phoneNum = (String) params.get(0);
				Intent intent2 = new Intent();
				intent2.setAction(Intent.ACTION_CALL);
				intent2.setData(Uri.parse("tel:" + phoneNum));
				mContext.startActivity(intent2);
				break;
			case 33:
				this.mJSMethod = mJSMethod;
				// Param may be an array ["camera", optional photo name] or an object {"type",
				// "isOriginal"}. Only the object form can set isOriginal, which starts as "no" on
				// each call. Any type other than "camera" opens the single-image picker.
				String param = mJSMethod.getParam();
				String selectType = "";
				String cameraName = "";
				isOriginal = "no";
				if (param.startsWith("[")) {
					array = new JSONArray(mJSMethod.getParam());
					selectType = (String) array.get(0);
					if (array.length() > 1) {
						cameraName = (String) array.get(1);
					}
				} else {
					JSONObject json = new JSONObject(param);
					if (json.has("type")) {
						selectType = json.getString("type");
					}
					if (json.has("isOriginal")) {
						isOriginal = json.getString("isOriginal");
					}
				}
				if (TextUtils.equals(selectType, "camera")) {
					gotoCamera(cameraName);
				} else {
					gotoChoiceImage(false);
				}
				break;
			case 34:
				this.mJSMethod = mJSMethod;
				gotoCamera("");
				break;
			case 35://打开指纹认证
				this.mJSMethod = mJSMethod;
				// Below Android M nothing is shown and no answer is sent.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					mFingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
					tryUseFingerprint();
				}
				break;
			case 36://判断手机是否有指纹功能
				// Stays false below Android M.
				boolean hasFingerprint = false;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					mFingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
					hasFingerprint = ICBaseDataUtil.hasFingerprint(mContext);
				}
				loadsuccessCallback(mJSMethod, hasFingerprint + "");
				break;
			case 37://打开联系人详情
				JSONObject mJson = new JSONObject(mJSMethod.getParam());
				Intent commuationIntent = new Intent();
				// The target action is the app's package name plus a fixed suffix, and the param's
				// userId travels as the extra "userid".
				commuationIntent.setAction(mContext.getPackageName() + ".action.CONTACTS_DETAIL_ACTION");
				if (mJson.has("userId")) {
					commuationIntent.putExtra("userid", mJson.getString("userId"));
				}
				if (mJson.has("userCode")) {
					commuationIntent.putExtra("userCode", mJson.getString("userCode"));
				}
				mContext.startActivity(commuationIntent);
				break;
			case 38://打开聊天
				// Recognised but does nothing and returns false.
				break;
			case 39://jqSetWebHeight
				JSONObject json = new JSONObject(mJSMethod.getParam());
				int webH = json.getInt("height");
				ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
				// The page's height is scaled to view pixels plus one, so 500 at scale 2.0 gives
				// 1001.
				layoutParams.height = (int) (webH * mWebView.getScale()) + 1 ;
				mWebView.setLayoutParams(layoutParams);
				break;
			case 40:
				JSONObject jo = new JSONObject(mJSMethod.getParam());
				// All four keys, including the spelling "canCleBtnText", must be present, because
				// getString throws on a missing key.
				showJqAlertViewDialog(mJSMethod, jo.getString("title"), jo.getString("content"), jo.getString("canCleBtnText"), jo.getString("sureBtnText"));
				break;
			case 41:
				JSONObject o = new JSONObject(mJSMethod.getParam());
				String url = "";
				String title = "";
				String backRefreshJsName = "";
				String code = "";
				// Missing keys fall back to empty strings.
				if (o.has("url"))
					url = o.getString("url");
				if (o.has("title"))
					title = o.getString("title");
				if (o.has("backRefreshJsName"))
					backRefreshJsName = o.getString("backRefreshJsName");
				if (o.has("appCode"))
					code = o.optString("appCode");
				com.lanretia.base.entity.App app = new App();
				app.setAppcode(code);
				app.setAppname(title);
				app.setDownloadurl(url);
				// When backRefreshJsName is given, the call also passes 5*1000 as an extra
				// argument; the whole param object is passed in both forms.
				if (TextUtils.isEmpty(backRefreshJsName)) {
					EMMBrowserUtil.openPluginApp(mContext, app, o.toString());
				} else {
					EMMBrowserUtil.openPluginApp(mContext, app, o.toString(),5*1000);
				}
				break;
			case 42:
				// Param is [url, title?, appCode?]; an empty url opens nothing.
				array = new JSONArray(mJSMethod.getParam());
				url = array.get(0).toString();
				title = "";
				if (array.length() > 1) {
					title = array.getString(1);
				}
				code = "";
				if (array.length() > 2) {
					code = array.getString(2);
				}
				if (!TextUtils.isEmpty(url)) {
					app = new App();
					app.setAppcode(code);
					app.setAppname(title);
					app.setDownloadurl(url);
					EMMBrowserUtil.openPluginApp(mContext, app);
				}
				break;
			case 43:
				String name = CacheUtil.getInstance().getUserName();
				String sessionId = CacheUtil.getInstance().getSession();
				// The token is the MD5 of the user name, the configured cloud-disk key and the
				// session id joined with underscores.
				String tempPass = MD5Util.MD5(name + "_" + InitConfig.getInstance().appColudDiskKey + "_" + sessionId);
				data = "{\"token\":\"" + tempPass + "\",\"sessionID\":\"" + sessionId + "\",\"userName\":\"" + name + "\"}";
				loadSuccess(mJSMethod, data);
				break;
			case 44:
				this.mJSMethod = mJSMethod;
				JSONObject pJson = new JSONObject(mJSMethod.getParam());
				String permission = pJson.optString("permission");
				final Activity activity = (Activity)mContext;
				// Only "location" is handled; any other or empty permission gets no reply.
				switch (!TextUtils.isEmpty(permission) ? permission : "") {
				case "location":
					// If already granted, the answer is true at once; otherwise it comes from the
					// request callback below.
					if (PermissionUtil.hasPermission(activity, PermissionUtil.LOCATION)) {
						loadSuccess(mJSMethod, "{\"result\":true}");
					} else {
						PermissionUtil.requestPermission(activity, PermissionUtil.LOCATION, 1003, new ActivityCompat.OnRequestPermissionsResultCallback() {
							
							@Override
							public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
								if (requestCode == 1003) {
									if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
										loadSuccess(EMMDataPlugin.this.mJSMethod, "{\"result\":true}");
									} else {
										loadSuccess(EMMDataPlugin.this.mJSMethod, "{\"result\":false}");
									    for (String p : permissions) {
									        // A denied permission with no rationale to show means
									        // further prompts are blocked, so the settings hint
									        // dialog appears once rather than once per permission.
									        if (!activity.shouldShowRequestPermissionRationale(p)) {
									        	PermissionUtil.showMissingPermissionDialog(activity, activity.getString(R.string.base_dialog_no_localtion_permission) + ",", true, false);
									            break;
									        }
									    }
									}
								}
							}
						});
					}
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
			// Reached after each case's break; see the method comment for which cases return true.
			return handled;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
    }
	
	/**
	 * Skips the answer when the request is gone or the page registered no success callback, which
	 * is why the result handlers can call it after clearing mJSMethod.
	 */
	private void loadsuccessCallback(EMMJSMethod mJSMethod, String result) {
		if (mJSMethod != null && mJSMethod.getOncallback() != null) {
			loadSuccess(mJSMethod, result);
		}
	}

	/**
	 * Skips the answer when the request is gone or the page registered no error callback.
	 */
	private void loadErrorCallback(EMMJSMethod mJSMethod, String result) {
		if (mJSMethod != null && mJSMethod.getErrorcallback() != null) {
			loadError(mJSMethod, result);
		}
	}
	
	/**
	 * Returns "" if building the JSON fails, and the page then receives an empty string.
	 */
	private String getDeviceInfo(){
		String res = "";
		try {
			JSONObject object = new JSONObject();
			object.put("uuid", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
			object.put("version", android.os.Build.VERSION.RELEASE);
			object.put("platform", getPlatform());
			object.put("model", android.os.Build.MODEL);
			object.put("manufacturer", Build.MANUFACTURER);
			res = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Exact, case-sensitive match of Build.MANUFACTURER against AMAZON_DEVICE.
	 */
	public boolean isAmazonDevice(){
		if (Build.MANUFACTURER.equals(AMAZON_DEVICE)) {
			return true;
		}
		return false;
	}
	
	public String getPlatform(){
		return isAmazonDevice()?AMAZON_PLATFORM:ANDROID_PLATFORM;
	}
	
	/**
	 * Opens the picker without its camera tile. false gives single selection (max 1, mode 0), and
	 * true allows up to 9. Request code 5 matches the handler in onActivityResult.
	 */
	private void gotoChoiceImage(boolean isMulti) {
	    Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
        // whether show camera
        intent.putExtra("show_camera", false);
        intent.putExtra("EXTRA_UNCOMPRESS_IMAGE", true);
        if (isMulti) {
        	intent.putExtra("max_select_count", 9);
            intent.putExtra("select_count_mode", 1);
        } else {
        	intent.putExtra("max_select_count", 1);
            intent.putExtra("select_count_mode", 0);
        }
        ctx.startActivityForResult(this, intent, 5);
	}
	
	/**
	 * Builds the capture target in the image temp folder as name+".jpg", or as the current
	 * milliseconds when no name is given. A name that resolves outside the folder is replaced by a
	 * timestamp name. The path is stored in CacheUtil because the camera returns none, and
	 * onActivityResult reads it back under request code 6.
	 */
	private void gotoCamera(String name) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String fileName;
		if (!TextUtils.isEmpty(name)) {
			fileName = name+".jpg";
		} else {
			fileName = System.currentTimeMillis()+".jpg";
		}
		File file = new File(FileUtil.getImageTempPath()+fileName);
		if (!isInsideFolder(FileUtil.getImageTempPath(), file.getPath())) {
			file = new File(FileUtil.getImageTempPath()+System.currentTimeMillis()+".jpg");
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		CacheUtil.getInstance().setCameraPhotoPath(file.getAbsolutePath());
		ctx.startActivityForResult(this, intent, 6);
		ConfigUtil.getInst().isUncheckPin = true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and picker replies are a JSON array [imageData, path]. imageData is the raw
		// base64 when isOriginal is "yes" and the compressed image otherwise.
		switch (requestCode) {
		case 6://拍照
			try {
				JSONArray result = new JSONArray();
				String path = CacheUtil.getInstance().getCameraPhotoPath();
				if (TextUtils.equals(isOriginal, "yes")) {
					result.put(FileUtil.getFileBase64(path));
				} else {
					result.put(BitmapUtil.compressImage(path));
				}
				result.put(path);
				loadsuccessCallback(mJSMethod, result.toString());
				mJSMethod = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 5://选择图片
			if (data != null) {
				ArrayList<String> paths = data.getStringArrayListExtra("select_result");
				if (null != paths && paths.size() > 0) {
					JSONArray result = new JSONArray();
					// Only the first selected path is used; the picker is opened for a single
					// image in any case.
					for (int i = 0; i < 1; i++) {
						try {
							if (TextUtils.equals(isOriginal, "yes")) {
								result.put(FileUtil.getFileBase64(paths.get(i)));
							} else {
								result.put(BitmapUtil.compressImage(paths.get(i)));
							}
							result.put(paths.get(i));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					loadsuccessCallback(mJSMethod, result.toString());
					mJSMethod = null;
				}
			}
			break;
		case SCANNCER_REQUEST_CODE://扫描二维码
			// Replies {"qrcodeInfo": text} and then clears the pending request.
			if (null != data && null != mJSMethod) {
				try {
					JSONObject json = new JSONObject();
					json.put("qrcodeInfo", data.getStringExtra("result"));
					loadsuccessCallback(mJSMethod, json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				mJSMethod = null;
			}
			break;
			case CHOICE_CALENDAR_REQUEST_CODE://选择日期
				if (null != data && null != mJSMethod) {
					try {
						String date = "";
						if (data != null && data.hasExtra("SELECT_DATE")) {
							date = data.getStringExtra("SELECT_DATE");
						}
						// Replies {"date": value}; the date stays empty if the extra is missing.
						String result = "{\"date\":\"" + date + "\"}";
						loadsuccessCallback(mJSMethod, result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		default:
			break;
		}
	}

	/*
	 * 打开自定义Dialog
	 */
	protected void showJqAlertViewDialog(final EMMJSMethod mJSMethod, String title, String message, String nBtnText, String pBtnText) {
		try {
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setTitle(title);
			// Neither an outside touch nor the back key closes the dialog, so one of the two
			// buttons must answer: {"msg":"0"} for the negative button and {"msg":"1"} for the
			// positive.
			builder.setCanceledOnTounchOutside(false);
			builder.setCanceled(false);
			builder.setLayoutId(R.layout.custom_wrap_content_dialog);
			builder.setMessage(message);
			builder.setNegativeButton(
					nBtnText,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadsuccessCallback(mJSMethod, "{\"msg\":\"0\"}");
							dialog.dismiss();
						}
					});

			builder.setPositiveButton(
					pBtnText,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadsuccessCallback(mJSMethod, "{\"msg\":\"1\"}");
							dialog.dismiss();
						}
					});
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set by execute for the fingerprint actions before tryUseFingerprint reads it.
	 */
	private FingerprintManager mFingerprintManager;
    /**
     * Request code for the USE_FINGERPRINT prompt raised by tryUseFingerprint.
     */
    public static final int PERMISSION_REQ_CODE_FP = 1;
	
	/**
	 * Resumes jqOpenFingerprint after the USE_FINGERPRINT prompt. On grant it opens the dialog if
	 * fingerprint data is stored, and otherwise shows a hint. Other request codes, denials and
	 * empty results are ignored.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSION_REQ_CODE_FP && grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			try {
				if (!TextUtils.isEmpty(CacheUtil.getInstance().getFingerprintData())) {
					FingerprintDialog.build(false, mJSMethod, this).show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog_fp");
				} else {
					Toast.makeText(mContext, R.string.base_toast_open_fingerprint, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens the fingerprint dialog only when the lock type is "3", the permission is held,
	 * hardware exists, a fingerprint is enrolled and fingerprint data is cached. A missing lock
	 * type or cached data shows a hint, and missing hardware or enrolment does nothing. Without
	 * the permission it raises a request, and onRequestPermissionsResult continues from there.
	 * Returns true when the dialog opened or the request was made.
	 */
	private boolean tryUseFingerprint() {
		boolean result = false;
		try {
			if (TextUtils.equals("3", LockCache.getLockPwdType(mContext))) {
				if (PermissionUtil.hasPermission(mContext, Manifest.permission.USE_FINGERPRINT)) {
					if (mFingerprintManager.isHardwareDetected()) {
						if (mFingerprintManager.hasEnrolledFingerprints()) {
							if (!TextUtils.isEmpty(CacheUtil.getInstance().getFingerprintData())) {
								FingerprintDialog.build(false, mJSMethod, this).show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog_fp");
								result = true;
							} else {
								Toast.makeText(mContext, R.string.base_toast_open_fingerprint, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} else {
					PermissionUtil.requestPermission((Activity) mContext, new String[] {Manifest.permission.USE_FINGERPRINT}, PERMISSION_REQ_CODE_FP);
					result = true;
				}
			} else {
				Toast.makeText(mContext, R.string.base_toast_open_fingerprint, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public void onConfirmed(boolean withFingerprint, byte[] token, Object obj) {
		// obj is the request passed to FingerprintDialog.build, so the answer goes to the request
		// that was active when the dialog opened.
		if (obj != null) {
			loadsuccessCallback((EMMJSMethod)obj, "true");
		}
	}

	/**
	 * Cancelling sends no reply to the page.
	 */
	@Override
	public void onCanceled(boolean withFingerprint, Object obj) {}
	
	/**
	 * Returns whether the app-op is allowed for the calling uid and the given context's package,
	 * and shows the missing-permission dialog when it is not. Below API 19, or when the check
	 * throws, the op counts as allowed.
	 */
	public boolean checkAppOps(Context context, String permission, String permissionName) {
        int version = Build.VERSION.SDK_INT;
        int classResult = AppOpsManager.MODE_ALLOWED;
        if (version >= 19) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
                classResult = appOpsManager.checkOpNoThrow(permission, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception ex) {
                // 检查失败时按已允许处理
            }
        }
        if (classResult != AppOpsManager.MODE_ALLOWED) {
            showMissingPermissionDialog(permissionName);
        }
        return (classResult == AppOpsManager.MODE_ALLOWED);
    }
	
	/**
	 * Builds the dialog only when none is showing. The message is the generic text, or the
	 * permission name followed by a second text.
	 */
	protected void showMissingPermissionDialog(String permissionName) {
        if (customBuilder == null) {
            customBuilder = new CustomDialog.Builder(mContext);
            customBuilder.setTitle(R.string.base_dialog_warnning);
            customBuilder.setCanceledOnTounchOutside(false);
            customBuilder.setCanceled(false);
            customBuilder.setLayoutId(R.layout.custom_wrap_content_dialog);
            if (TextUtils.isEmpty(permissionName)) {
	            customBuilder.setMessage(R.string.base_dialog_notifyMsg);
            } else {
            	customBuilder.setMessage(permissionName + mContext.getString(R.string.base_dialog_notifyMsg2));
            }

            customBuilder.setPositiveButton(R.string.base_label_sure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                            customBuilder = null;
                        }
                    });
            customBuilder.create().show();
        }
    }
	
	/**
	 * Request codes for the scanner and the date picker, kept apart from the literals 5 and 6 used
	 * for the picker and camera.
	 */
	private final int SCANNCER_REQUEST_CODE = 2001;
	private final int CHOICE_CALENDAR_REQUEST_CODE = 2002;
	/**
	 * Values that getPlatform returns, and the manufacturer string that isAmazonDevice compares
	 * against.
	 */
	private final String ANDROID_PLATFORM = "Android";
	private final String AMAZON_PLATFORM = "amazon-fireos";
	private final String AMAZON_DEVICE = "Amazon";
	
	/**
	 * Unlike a plain string reply, the JSON object is inserted as a literal argument, giving
	 * callback('invokeId',{...}).
	 */
	public void loadSuccessJsonObject(EMMJSMethod method, JSONObject result) {
		if(method != null && method.getOncallback() != null){
			this.mWebView.loadUrl("javascript:" +method.getOncallback()+ "('"+ method.getInvokeID() + "'," + result + ")");
		}
	}
}
