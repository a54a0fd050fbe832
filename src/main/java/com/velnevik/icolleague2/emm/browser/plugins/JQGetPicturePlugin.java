/*
 * A JavaScript bridge plugin that dispatches on the call's API name. It can open a file or image
 * viewer, or launch pickers for images, videos, files or contacts, and it turns each picker's
 * activity result into a JSON string sent back through loadSuccess or loadError. execute stores
 * the call in cameraJSMethod, which onActivityResult, the video and image helpers and the upload
 * callbacks read later; a later execute replaces it, and several paths clear it after replying.
 * When the call's parameters hold a fileUpload object, chosen images or videos are first posted to
 * the given url, and the server response, extended with a pics array, is returned. Otherwise paths
 * and optional base64 are returned directly. Base64 work runs on a background thread behind a
 * progress dialog, and the reply is delivered on the UI thread.
 */
package com.velnevik.icolleague2.emm.browser.plugins;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lanretia.browser.entity.EMMJSMethod;
import com.lanretia.browser.plugin.EMMJSPlugin;
import com.lanretia.browser.util.ImageUtil;
import com.google.gson.Gson;
import com.velnevik.base.ui.util.JQBaseOpenFileUtil;
import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.base.LookPicActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emm.browser.R;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.UploadFileProgressRequest;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.sdktools.util.JQFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js选择图片、视频、文件及联系人功能类
 */
public class JQGetPicturePlugin extends EMMJSPlugin {

	/**
	 * The call waiting for a picker or upload result; every result path reads its API name and
	 * parameters from here. The image, camera, video and upload paths set it to null after
	 * replying, but the file and contact paths leave it set.
	 */
	private EMMJSMethod cameraJSMethod;
	/**
	 * Non-null while the missing-permission dialog exists, which stops a second dialog from being
	 * stacked on top of it; the dialog's positive button resets it.
	 */
	private CustomDialog.Builder customBuilder;

	/** 照片 */
	public static final int REQUEST_PICS_CODE = 201;
	/** 照相 */
	public static final int REQUEST_CAMERA_CODE = 203;
	/** 文件 */
	public static final int REQUEST_FILE_CODE = 204;
	/** 联系人 */
	public static final int REQUEST_CONTACTS_CODE = 205;

	//是否需要返回base64编码
	public boolean needBase64 = true;

	// 是否原图
	public String isOriginal = "";

	/**
	 * Routes the call by API name and always returns true, even when parsing fails; errors are
	 * only printed.
	 */
	@Override
	public boolean execute(final EMMJSMethod jsMethod) {
		// Stored before the switch so that onActivityResult and the upload callbacks know which
		// API and parameters started the picker.
		cameraJSMethod = jsMethod;
		//获取和拍照相关的参数
		String param = jsMethod.getParam();
		try {
			switch (jsMethod.getApiname()) {
				// A missing filePath or malformed JSON leaves filePath as "", which is still
				// passed to the viewer or reader below.
				case "jqOpenFile": {
					String filePath = "";
					try {
						JSONObject jo = new JSONObject(jsMethod.getParam());
						if (jo.has("filePath"))
							filePath = jo.getString("filePath");
					} catch (JSONException e) {

					}
					if (TextUtils.equals(jsMethod.getApiname(), "jqOpenFile")) {
						if (BaseUtil.isImage(filePath)) {
							ArrayList<BasePhotoBean> pictures = new ArrayList<>();
							BasePhotoBean bean = new BasePhotoBean();
							bean.url = filePath;
							// Any value beginning with "http" (which also matches "https") is
							// treated as a network image; everything else is treated as a local
							// path.
							if (bean.url.startsWith("http")) {
								bean.isNetResource = true;
							} else {
								bean.isNetResource = false;
							}
							pictures.add(bean);
							// Opens the picture viewer on a one-item list, starting at index 0.
							LookPicActivity.luanch(mContext, pictures, 0, true);
						} else {
							JQBaseOpenFileUtil.openFileByJQReader(mContext, filePath, JQFileUtil.getFileName(filePath), false);
						}
					}
					break;
				}
				// The param must be a JSON object; without a getPicture key nothing is launched
				// and the page gets no callback.
				case "jqImageChoiceUpload": {
					JSONObject jo = new JSONObject(param);
					if (jo.has("getPicture"))
						choicImage(jo.getJSONObject("getPicture"));
					break;
				}
				// needBase64 is a field, so a call that omits it reuses whatever value the
				// previous call left.
				case "jqVideoChoiceUpload": {
					JSONObject jo = new JSONObject(param);
					if (jo.has("needBase64"))
						needBase64 = jo.getBoolean("needBase64");
					choicVideo();
					break;
				}
				case "jqChoiceFile": {
					Intent intent = new Intent();
					// The action is built from the host package name, so the receiving activity
					// must declare an action with that package prefix.
					intent.setAction(ctx.getActivity().getPackageName() + ".action.CHOICE_FILE_ACTION");
					int max = 1;
					try {

						// Expects a JSON array whose first element holds maxNum; any parse failure
						// keeps the limit at 1.
						JSONArray array = new JSONArray(param);
						max = ((JSONObject) array.get(0)).getInt("maxNum");
					} catch (Exception e) {
						e.printStackTrace();
					}
					intent.putExtra("max_select_count", max);
					intent.putExtra("sure_label_text", mContext.getString(R.string.base_label_sure));
					// The selection returns to onActivityResult under REQUEST_FILE_CODE.
					ctx.startActivityForResult(this, intent, REQUEST_FILE_CODE);
					break;
				}
				case "jqChoiceContacts": {
					Intent intent = new Intent();
					try {
						JSONObject json = new JSONObject(param);
						intent.putExtra("Mode", 35);
						if (json.has("isSingleChoice")) {
							intent.putExtra("isSingleChoice", json.getBoolean("isSingleChoice"));
						}
						if (json.has("choiceSelf")) {
							intent.putExtra("choiceSelf", json.getBoolean("choiceSelf"));
						}

						// isDept is required: getBoolean throws when it is absent, and the catch
						// below then leaves the action and every later extra unset.
						if (json.getBoolean("isDept")) {
							intent.setAction(ctx.getActivity().getPackageName() + ".action.CONTACT_CHOICE_DEPT_ACTION");
						} else {
							intent.setAction(ctx.getActivity().getPackageName() + ".action.CONTACT_CHOICE_MEMBER_ACTION");
						}
						// Preselected contacts are copied key by key; a key that is absent leaves
						// that ContactVo field at its default.
						if (json.has("list")) {
							//显示已选择的列表
							ArrayList<ContactVo> returnList = new ArrayList<ContactVo>();
							JSONArray array = json.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								ContactVo vo = new ContactVo();
								JSONObject object = array.getJSONObject(i);
								if (object.has("name")) vo.contactName = object.getString("name");
								if (object.has("id")) vo.contactId = object.getString("id");
								if (object.has("fdId")) vo.fdId = object.getString("fdId");
								if (object.has("userCode")) vo.contactCode = object.getString("userCode");
								if (object.has("deptId")) vo.departmentId = object.getString("deptId");
								if (object.has("deptName")) vo.department = object.getString("deptName");

								returnList.add(vo);
							}
							intent.putExtra("list", returnList);
							// unshow is only read when a preselected list is present.
							if (json.has("unshow")) intent.putExtra("unshow", json.getBoolean("unshow"));
						}
						if (json.has("title"))
							intent.putExtra("title",
									json.getString("title"));

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Launched even when parsing stopped part-way, carrying whatever extras were
					// set before the exception.
					ctx.startActivityForResult(this, intent, REQUEST_CONTACTS_CODE);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Offers recording (request 53) or picking from the media library (request 61); both results
	 * are handled in onActivityResult and then passed to dealVedio.
	 */
	protected void choicVideo() {
		ActionSheet actionSheet = new ActionSheet(mContext);
		actionSheet.addMenuItem(R.string.base_label_camera,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 判断是否有相机权限
						if (!checkAppOps(mContext, AppOpsManager.OPSTR_CAMERA, mContext.getString(R.string.base_dialog_no_camara_permission)))
							return;
						// Reached only when checkAppOps reports the camera op as allowed;
						// otherwise the warning dialog shows and nothing is launched.
						try {
							Intent intent = new Intent();
							intent.setAction(ctx.getActivity().getPackageName() + ".action.IC_VIDEO_ACTION");
							ctx.startActivityForResult(JQGetPicturePlugin.this, intent, 53);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		actionSheet.addMenuItem(R.string.base_label_media_libary,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setType("video/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						ctx.startActivityForResult(JQGetPicturePlugin.this, intent, 61);
					}
				});
		actionSheet.show();
	}

	/**
	 * sourceType and maxNum are both required: a missing one throws JSONException, which is logged
	 * and no picker opens. sourceType values other than 0 or 1 do nothing.
	 */
	private void choicImage(JSONObject jo) {
		if (jo != null) {
			try {
				//sourceType (0照片  1相机)
				int sourceType = jo.getInt("sourceType");
				//最多选择数量
				int count = jo.getInt("maxNum");
				//是否返回base64编码
				if (jo.has("needBase64"))
					needBase64 = jo.getBoolean("needBase64");
				// yes no isOriginal 默认不传为no
				if (jo.has("isOriginal"))
					isOriginal = jo.getString("isOriginal");

				if (sourceType == 0) {
					Intent intent = ctx.getPictureIntent();
					intent.putExtra("show_camera", false);
					intent.putExtra("EXTRA_UNCOMPRESS_IMAGE", true);
					// A maxNum above 1 selects multi mode with that limit; 0 or 1 (or a negative
					// value) falls through to single mode with a limit of 1.
					if (count > 1) {
						intent.putExtra("max_select_count", count);
						intent.putExtra("select_count_mode", 1);
					} else {
						intent.putExtra("max_select_count", 1);
						intent.putExtra("select_count_mode", 0);
					}
					ctx.startActivityForResult(this, intent, REQUEST_PICS_CODE);
				} else if (sourceType == 1) {
					//照相
					Intent it = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					// The temp directory is created first so the camera app has somewhere to write
					// the output file.
					File file = new File(FileUtil.getImageTempPath());
					if (!file.exists()) {
						file.mkdirs();
					}
					// The name is the current time in milliseconds plus ".jpg", so each capture
					// gets a new file.
					String pathName = System.currentTimeMillis() + ".jpg";
					File out = new File(FileUtil.getImageTempPath() + pathName);
					it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
					// The result intent does not carry the output path, so it is kept in CacheUtil
					// and read back in the REQUEST_CAMERA_CODE case.
					CacheUtil.getInstance().setCameraPhotoPath(out.getAbsolutePath());
					ctx.startActivityForResult(this, it, REQUEST_CAMERA_CODE);
					ConfigUtil.getInst().isUncheckPin = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Matches the request codes used when launching the pickers; any other code is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// resultCode is not checked here; a cancelled picker is detected only by missing data
			// or a missing select_result list.
			case REQUEST_PICS_CODE:
				if (data != null) {
					//返回相册图片
					final ArrayList<String> pics = data.getStringArrayListExtra("select_result");
					if (pics == null) break;
					try {
						// The stored parameters are parsed again to choose between upload and
						// direct return; an exception here is swallowed and the page gets no
						// reply.
						JSONObject jo = new JSONObject(cameraJSMethod.getParam());
						if (TextUtils.equals(cameraJSMethod.getApiname(), "jqImageChoiceUpload") && jo.has("fileUpload")) {
							List<File> files = new ArrayList<>();
							for (int i = 0; i < pics.size(); i++) {
								File file = new File(pics.get(i));
								files.add(file);
							}
							uploadFile(cameraJSMethod.getParam(), files);
						} else {
							// The progress dialog opens on the UI thread before compression
							// starts, and dealImageCallback closes it.
							ctx.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogUtil.getInstance().showProgressDialog(mContext);
									dealImageCompress(pics);
								}
							});
						}
					} catch (Exception ex) {

					}
				}
				break;
			case REQUEST_CAMERA_CODE:
				if (resultCode == Activity.RESULT_OK) {
					try {
						// Reads the path saved in choicImage, because the camera result does not
						// include it.
						String cameraPhotoPath = CacheUtil.getInstance().getCameraPhotoPath();
						File file = new File(cameraPhotoPath);
						JSONObject jo = new JSONObject(cameraJSMethod.getParam());
						if (TextUtils.equals(cameraJSMethod.getApiname(), "jqImageChoiceUpload") && jo.has("fileUpload")) {
							if (file.exists()) {
								List<File> files = new ArrayList<>();
								files.add(file);
								uploadFile(cameraJSMethod.getParam(), files);
							}
						} else {
							// If the photo file is missing, the reply is still sent as an empty
							// JSON array, "[]".
							List<Map<String, String>> returnList = new ArrayList<Map<String, String>>();
							if (file.exists()){
								Map<String, String> map = new HashMap<>();
								//回调APP代码增加path字段
								map.put("path", file.getPath());
								if (needBase64) {
									// Only the exact string "yes" returns the whole file as
									// base64; any other value, including the default "", returns a
									// pixel-compressed version.
									if (TextUtils.equals(isOriginal, "yes")) {
										map.put("base64", FileUtil.getFileBase64(file.getPath()));
									} else {
										map.put("base64", ImageUtil.compressImageByPixel(file.getPath()));
									}
								}
								returnList.add(map);
							}
							Gson gson = new Gson();
							String returnValue = gson.toJson(returnList);
							loadSuccess(cameraJSMethod, returnValue);
							cameraJSMethod = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 53:
				// 录制视频
				if (resultCode == Activity.RESULT_OK) {
					// The recorded file's path is the video directory joined with the file name
					// that CacheUtil holds.
					String videoName = CacheUtil.getInstance().getVideoFileName();
					String videoPath = FilePathUtil.getInstance().getVideoPath() + videoName;
					dealVedio(videoPath);
				}
				break;
			case 61:
				// 本地视频
				if (resultCode == Activity.RESULT_OK) {
					Uri vedio = data.getData();
					String path = FileUtil.getFilePathByUri(mContext, vedio);
					File f = new File(path);
					// 50 * 1024 * 1024 = 52,428,800 bytes; a larger file only shows a toast, and
					// the page gets no callback.
					if (FileUtil.getFileSize(f) > 50 * 1024 * 1024) {
						Toast.makeText(mContext, R.string.base_toast_file_too_largest, Toast.LENGTH_SHORT).show();
					} else {
						dealVedio(path);
					}
				}
				break;
			case REQUEST_FILE_CODE:
				if (data != null) {
					List<String> listPath = data.getStringArrayListExtra("SELECT_FILE");
					if (listPath != null && !listPath.isEmpty()) {
						// List.toString produces a bracketed, comma-separated form such as
						// "[/a.pdf, /b.txt]" with unquoted paths, not a JSON array.
						String path = listPath.toString();
						if (!TextUtils.isEmpty(path)) {
							loadSuccess(cameraJSMethod, path);
						}
					}
				}
				break;
			case REQUEST_CONTACTS_CODE:
				if (data != null) {
					// Fields that are null become "", so every contact object carries all six
					// keys.
					ArrayList<ContactVo> contacts = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
					if (contacts != null && contacts.size() > 0) {
						JSONArray array = new JSONArray();
						try {
							for (int i = 0; i < contacts.size(); i++) {
								JSONObject value = new JSONObject();
								value.put("id", contacts.get(i).getContactId() == null ? "" : contacts.get(i).getContactId());
								value.put("userCode", contacts.get(i).getContactCode() == null ? "" : contacts.get(i).getContactCode());
								value.put("name", contacts.get(i).getContactName() == null ? "" : contacts.get(i).getContactName());
								value.put("deptName", contacts.get(i).department == null ? "" : contacts.get(i).department);
								value.put("deptId", contacts.get(i).departmentId == null ? "" : contacts.get(i).departmentId);
								value.put("fdId", contacts.get(i).fdId == null ? "" : contacts.get(i).fdId);
								array.put(value);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// If an exception stops the loop, the contacts converted so far are still
						// sent.
						loadSuccess(cameraJSMethod, array.toString());
					}
				}
				break;
		}
	}

	/**
	 * 处理视频
	 *
	 * @param videoPath
	 */
	private void dealVedio(String videoPath) {
		// Uploads only when the call was jqVideoChoiceUpload with fileUpload and the file exists.
		// Otherwise it replies with the path and, if needBase64 is set, a base64 string from
		// BitmapUtil.parseVideoPictureBase64; a missing file gives "[]".
		try {
			File file = new File(videoPath);
			JSONObject jo = new JSONObject(cameraJSMethod.getParam());
			if (TextUtils.equals(cameraJSMethod.getApiname(), "jqVideoChoiceUpload") && jo.has("fileUpload")) {
				if (file.exists()) {
					List<File> files = new ArrayList<>();
					files.add(file);
					uploadFile(cameraJSMethod.getParam(), files);
				}
			} else {
				List<Map<String, String>> returnList = new ArrayList<Map<String, String>>();
				if (file.exists()){
					Map<String, String> map = new HashMap<>();
					//回调APP代码增加path字段
					map.put("path", file.getPath());
					if (needBase64) {
						map.put("base64", BitmapUtil.parseVideoPictureBase64(file.getPath(), 200));
					}
					returnList.add(map);
				}
				Gson gson = new Gson();
				String returnValue = gson.toJson(returnList);
				loadSuccess(cameraJSMethod, returnValue);
				cameraJSMethod = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the base64 encoding on a new thread so it stays off the UI thread; dealImageCallback
	 * hands the result back.
	 */
	private void dealImageCompress(ArrayList<String> pics) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String content = getImageBase64(pics);
				dealImageCallback(content);
			}
		}.start();
	}

	/**
	 * Posts the reply to the UI thread, clears the pending call and closes the progress dialog
	 * opened before compression or upload.
	 */
	private void dealImageCallback(final String content) {
		try {
			ctx.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadSuccess(cameraJSMethod, content);
					cameraJSMethod = null;
					DialogUtil.getInstance().cancelProgressDialog();
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * A null or empty list returns "" rather than "[]". Missing files are skipped, so three paths
	 * with one missing give two entries.
	 */
	private String getImageBase64(List<String> pics) {
		String content = "";
		if (pics != null && !pics.isEmpty()) {
			List<Map<String, String>> returnList = new ArrayList<Map<String, String>>();
			for (String path : pics) {
				File f = new File(path);
				if (f.exists()) {
					Map<String, String> map = new HashMap<String, String>();
					//回调APP代码增加path字段
					map.put("path", path);
					if (needBase64) {
						if (TextUtils.equals(isOriginal, "yes")) {
							map.put("base64", FileUtil.getFileBase64(f.getPath()));
						} else {
							map.put("base64", BitmapUtil.compressImage(path));
						}
					}
					returnList.add(map);
				}
			}
			content = new Gson().toJson(returnList);
		}
		return content;
	}

	/**
	 * Used after a successful upload: the server's response object gains a pics array and is
	 * returned as a whole. On failure only the dialog is closed, and the page gets no callback.
	 */
	private void dealImageCompressByJson(List<String> pics, JSONObject jsonObject) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					JSONArray array = getImageBase64Json(pics);
					jsonObject.put("pics", array);
					dealImageCallback(jsonObject.toString());
				} catch (Exception e) {
					e.printStackTrace();
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.getInstance().cancelProgressDialog();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Unlike getImageBase64, every entry gets a base64 value whatever needBase64 says. Video calls
	 * use BitmapUtil.parseVideoPictureBase64, and images follow the isOriginal rule. An exception
	 * stops the loop and returns the entries gathered so far.
	 */
	private JSONArray getImageBase64Json(List<String> pics) {
		JSONArray array = new JSONArray();
		try {
			if (pics == null || pics.isEmpty()) {
				return array;
			}
			for (String path : pics) {
				File f = new File(path);
				if (f.exists()) {
					JSONObject object = new JSONObject();
					object.put("path", path);
					if (TextUtils.equals(cameraJSMethod.getApiname(), "jqVideoChoiceUpload")) {
						object.put("base64", BitmapUtil.parseVideoPictureBase64(path, 200));
					} else if (TextUtils.equals(isOriginal, "yes")) {
						object.put("base64", FileUtil.getFileBase64(path));
					} else {
						object.put("base64", BitmapUtil.compressImage(path));
					}
					array.put(object);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * 上传文件信息
	 *
	 * @param param
	 */
	private void uploadFile(String param, List<File> pics) {
		// Builds headers and form params from the fileUpload object. A missing url throws, the
		// exception is swallowed, and no dialog or callback follows.
		try {
			JSONObject jsonObject = new JSONObject(param);
			if (jsonObject.has("fileUpload")) {
				JSONObject file = jsonObject.getJSONObject("fileUpload");
				if (file != null) {
					Map<String, String> headers = new HashMap<String, String>();
					LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
					String url = file.getString("url");
					final List<String> paths = new ArrayList<>();
					if (pics != null && pics.size() > 0) {
						// The File list goes in first under "filename", so the LinkedHashMap keeps
						// it ahead of the requestParam entries; a requestParam key named
						// "filename" would replace it.
						params.put("filename", pics);
						for (int i = 0; i < pics.size(); i++) {
							paths.add(pics.get(i).getPath());
						}
					}
					if (file.has("requestHeaders")) {
						JSONObject jheader = file.getJSONObject("requestHeaders");
						// JSONObject.getString coerces numbers and booleans to text, so a header
						// given as 5 is sent as "5".
						Iterator iterator = jheader.keys();
						while (iterator.hasNext()) {
							String key = (String) iterator.next();
							String value = jheader.getString(key);
							headers.put(key, value);
						}

					}
					if (file.has("requestParam")) {
						JSONObject jparams = file.getJSONObject("requestParam");
						Iterator iterator = jparams.keys();
						while (iterator.hasNext()) {
							String key = (String) iterator.next();
							String value = jparams.getString(key);
							params.put(key, value);
						}

					}
					uploadFile(url, headers, params, paths);
				}
			}
		} catch (Exception e) {

		}
	}

	private void uploadFile(String url, Map<String, String> headers,
							LinkedHashMap<String, Object> params, final List<String> pics) {
		// Offline, only a toast appears; the page gets no callback and cameraJSMethod stays set.
		if (NetWorkUtil.isNetworkConnected(mContext)) {
			DialogUtil.getInstance().showProgressDialog(mContext);
			NetWork.getInstance().sendRequest(
					new UploadFileProgressRequest(headers, params, url), new NetWorkCallback() {
						@Override
						public void success(String response, Response response1, Object... args) {
							try {
								JSONObject responseObj = new JSONObject(response);
								// The response counts as successful only when its code, read as
								// text, equals "1000"; anything else, or unparsable JSON, sends
								// loadError with the server-exception text.
								if (responseObj.has("code") && TextUtils.equals(responseObj.getString("code"), "1000")) {
									dealImageCompressByJson(pics, responseObj);
								} else {
									loadError(cameraJSMethod, mContext.getString(R.string.base_toast_server_exception));
									cameraJSMethod = null;
									((Activity) mContext).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											DialogUtil.getInstance().cancelProgressDialog();
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
								loadError(cameraJSMethod, mContext.getString(R.string.base_toast_server_exception));
								cameraJSMethod = null;
								((Activity) mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DialogUtil.getInstance().cancelProgressDialog();
									}
								});
							}
						}

						@Override
						public void fail(int code, String msg, Object... exObj) {
							// All failure handling runs on the UI thread: the dialog is closed, a
							// toast is shown, and loadError is sent before the pending call is
							// cleared.
							try {
								((Activity) mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DialogUtil.getInstance().cancelProgressDialog();
										Toast.makeText(mContext, R.string.base_toast_upload_fail, Toast.LENGTH_SHORT).show();
										loadError(cameraJSMethod, mContext.getString(R.string.base_toast_upload_fail));
										cameraJSMethod = null;
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * result starts at 0, the value of MODE_ALLOWED, so below KitKat or when the lookup throws,
	 * the op counts as allowed. Any other mode shows the dialog and returns false.
	 */
	public boolean checkAppOps(Context context, String op, String noPermissionMsg) {
		boolean canUse = true;
		int result = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
				result = appOpsManager.checkOpNoThrow(op, Binder.getCallingUid(), context.getPackageName());
			} catch (Exception e) {

			}
		}
		if (result != AppOpsManager.MODE_ALLOWED) {
			showMissingPermissionDialog(noPermissionMsg);
		}

		canUse = (result == AppOpsManager.MODE_ALLOWED);

		return canUse;
	}

	/**
	 * 显示提示信息
	 */
	protected void showMissingPermissionDialog(String noPermissionMsg) {
		// The message is fixed when the builder is first created; later calls made while the
		// dialog is up change nothing.
		if (customBuilder == null) {
			customBuilder = new CustomDialog.Builder(mContext);
			customBuilder.setTitle(R.string.base_dialog_warnning);
			customBuilder.setCanceledOnTounchOutside(false);
			customBuilder.setCanceled(false);
			customBuilder.setLayoutId(R.layout.custom_wrap_content_dialog);
			// An empty message uses the generic notice; otherwise the given message is followed by
			// the second notice string.
			if (TextUtils.isEmpty(noPermissionMsg)) {
				customBuilder.setMessage(R.string.base_dialog_notifyMsg);
			} else {
				customBuilder.setMessage(noPermissionMsg + mContext.getString(R.string.base_dialog_notifyMsg2));
			}
			customBuilder.setPositiveButton(R.string.base_label_sure,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Resetting the builder lets the next permission failure build and
							// show a new dialog.
							customBuilder = null;
						}
					}).create().show();
		}
	}
}
