/*
 * Wraps the server's single sign-on endpoints as static calls, each returning the AsyncTask from
 * EMMHttpsUtil.post. Each call posts a form built from EMMInternalUtil's username, token and
 * sometimes device ID to URLBuilder's address plus a fixed path. Each reply goes to an anonymous
 * ResponseCallbackImpl subclass whose onSuccess runs the base handling, parses the JSON into an
 * entity and picks one callback. Status 2000 with ssostatus true calls onSuccess with a per-method
 * value, status 2000 with ssostatus false calls onFailure, and any other status passes the
 * server's status and msg to onFailure. getSSOToken, QRCodelogin and getSoftPwd return null
 * without posting when a required input is empty.
 */
package com.lanretia.sso;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanretia.config.constant.Constants;
import com.lanretia.config.util.URLBuilder;
import com.lanretia.https.EMMHttpsUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sso.model.AccountMappingEntity;
import com.lanretia.sso.model.SSOTokenEntity;
import com.lanretia.sso.model.SoftPwdEntity;
import com.lanretia.sso.callback.SSOCallback;
import com.lanretia.sso.entity.SSOEntity;
import com.lanretia.sso.impl.ResponseCallbackImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 单点登录
 */
public class SSOUtil {

	/**
	 * 获取动态密码
	 * 
	 * @param context
	 * @param ssoCallBack
	 */
	public static AsyncTask<String, Integer, Boolean> getDynamicCode(
			Context context, final SSOCallback ssoCallBack) {
		String url = URLBuilder.buildURL(context)
				+ "/emm-api/xapp/getDynamicCode.json";
		Map<String, String> map = new HashMap<String, String>();
		// The stored username goes out as both userAccount and loginname, beside the token; most
		// methods here send the same trio.
		map.put("userAccount", EMMInternalUtil.getUsername(context));
		map.put("loginname", EMMInternalUtil.getUsername(context));
		map.put("tokenid", EMMInternalUtil.getToken(context));

		return EMMHttpsUtil.post(context, url, map,
				new ResponseCallbackImpl(ssoCallBack) {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						SSOEntity ssoEntity = new SSOEntity();
						// Fields are read in order, and the first missing or mistyped key throws,
						// so later fields keep whatever the new entity started with; the exception
						// is only logged, and the status check below still runs.
						try {
							JSONObject jo = new JSONObject(content);
							ssoEntity
									.setSsostatus(jo.getBoolean("ssostatus"));
							ssoEntity.msg = jo.getString("msg");
							ssoEntity.status = jo.getInt("status");
						} catch (Exception e) {
							DebugLogger.log(SSOUtil.class.getSimpleName(), e);
						}
						// rawResult is set after the try block, so it holds the reply text even
						// when parsing failed.
						ssoEntity.rawResult = content;
						// Success carries an empty string here; a 2000 reply with ssostatus false
						// becomes code -1 with a fixed message rather than the server's msg.
						if (ssoEntity.status == 2000) {
							if (ssoEntity.isSsostatus()) {
								if (ssoCallBack != null) {
									ssoCallBack.onSuccess("");
								}
							} else {
								if (ssoCallBack != null) {
									DebugLogger.log(3,SSOUtil.class.getSimpleName()+" onFailure","getDynamicCode content:"+content);
									ssoCallBack.onFailure(-1, "获取动态密码失败");
								}
							}
						} else {
							DebugLogger.log(3,SSOUtil.class.getSimpleName()+" onFailure","getDynamicCode content:"+content);
							if (ssoCallBack != null) {
								ssoCallBack.onFailure(ssoEntity.status,
										ssoEntity.msg);
							}
						}
					}
				});
	}

	/**
	 * 验证动态密码
	 * 
	 * @param context
	 * @param dynamicCode
	 * @param ssoCallBack
	 */
	public static AsyncTask<String, Integer, Boolean> verifyDynamicCode(
			Context context, String dynamicCode, final SSOCallback ssoCallBack) {
		String url = URLBuilder.buildURL(context)
				+ "/emm-api/xapp/authenticateDynamicCode.json";
		// Unlike getDynamicCode, this request also sends the typed code and the device ID.
		String deviceId = EMMInternalUtil.getDeviceID(context);
		Map<String, String> map = new HashMap<String, String>();
		map.put("userAccount", EMMInternalUtil.getUsername(context));
		map.put("dynamicCode", dynamicCode);
		map.put("loginname", EMMInternalUtil.getUsername(context));
		map.put("tokenid", EMMInternalUtil.getToken(context));
		map.put("uidmobiledevid", deviceId);
		return EMMHttpsUtil.post(context, url, map,
				new ResponseCallbackImpl(ssoCallBack) {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						SSOEntity ssoEntity = new SSOEntity();
						try {
							JSONObject jo = new JSONObject(content);
							ssoEntity
									.setSsostatus(jo.getBoolean("ssostatus"));
							ssoEntity.msg = jo.getString("msg");
							ssoEntity.status = jo.getInt("status");
						} catch (Exception e) {
							DebugLogger.log(SSOUtil.class.getSimpleName(), e);
						}
						ssoEntity.rawResult = content;

						// Same three-way outcome as getDynamicCode, differing only in the fixed -1
						// message.
						if (ssoEntity.status == 2000) {
							if (ssoEntity.isSsostatus()) {
								if (ssoCallBack != null) {
									ssoCallBack.onSuccess("");
								}
							} else {
								if (ssoCallBack != null) {
									DebugLogger.log(3,SSOUtil.class.getSimpleName()+" onFailure","verifyDynamicCode content:"+content);
									ssoCallBack.onFailure(-1, "SSO系统验证失败");
								}
							}
						} else {
							DebugLogger.log(3,SSOUtil.class.getSimpleName()+" onFailure","verifyDynamicCode content:"+content);
							if (ssoCallBack != null) {
								ssoCallBack.onFailure(ssoEntity.status,
										ssoEntity.msg);
							}
						}
					}
				});
	}

	/**
	 * 获取SSO单点登录Token
	 * 
	 * @param context
	 * @param owner
	 * @param ssoCallBack
	 */
	public static AsyncTask<String, Integer, Boolean> getSSOToken(
			Context context, String owner, final SSOCallback ssoCallBack) {
		String url = URLBuilder.buildURL(context)
				+ "/emm-api/xapp/getSsoToken.json";
		// tokenid and loginname are read once and reused in the map, so the check and the request
		// see the same values.
		String tokenid = EMMInternalUtil.getToken(context);
		String loginname = EMMInternalUtil.getUsername(context);
		// Unlike the other guarded methods, this one tells the caller through onError before
		// returning null, so a caller that only watches the returned task still learns of the
		// refusal.
		if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(loginname)
				|| TextUtils.isEmpty(owner)) {
			ssoCallBack.onError(-1, "ISAID参数为空");
			// the token value itself is not logged, only whether it is missing
			DebugLogger.log(3,SSOUtil.class.getSimpleName()+" onFailure","getSSOToken tokenid:"+(TextUtils.isEmpty(tokenid) ? tokenid : "***")+",loginname:"+loginname+",ISAID:"+owner);
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("userAccount", loginname);
		// owner is sent as ISAID, the parameter the error message names.
		map.put("ISAID", owner);
		map.put("loginname", loginname);
		map.put("tokenid", tokenid);
		return EMMHttpsUtil.post(context, url, map,
                new ResponseCallbackImpl(ssoCallBack) {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						SSOTokenEntity ssoEntity = new SSOTokenEntity();
						try {
							JSONObject jo = new JSONObject(content);
							// Here msg and status are read before token and ssostatus, so a reply
							// lacking token still has its status set but ssostatus left as
							// initialised, which decides which branch runs.
							ssoEntity.msg = jo.getString("msg");
							ssoEntity.status = jo.getInt("status");
							ssoEntity.setToken(jo.getString("token"));
							ssoEntity
									.setSsostatus(jo.getBoolean("ssostatus"));
						} catch (Exception e) {
							DebugLogger.log(SSOUtil.class.getSimpleName(), e);
						}
						if (ssoEntity.status == 2000) {
							if (ssoEntity.isSsostatus()) {
								if (ssoCallBack != null) {
									ssoCallBack.onSuccess(ssoEntity.getToken());
								}
							} else {
								if (ssoCallBack != null) {
									DebugLogger.log(3,SSOUtil.class.getSimpleName()+" onFailure","getSSOToken content:"+content);
									// When ssostatus is false, the token field, if non-empty,
									// becomes the failure text; otherwise a fixed message is used.
									ssoCallBack.onFailure(-1, TextUtils.isEmpty(ssoEntity.getToken()) ? "SSO系统错误" : ssoEntity.getToken());
								}
							}
						} else {
							DebugLogger.log(3,SSOUtil.class.getSimpleName()+" onFailure","getSSOToken content:"+content);
							if (ssoCallBack != null) {
								ssoCallBack.onFailure(ssoEntity.status,
										ssoEntity.msg);
							}
						}
					}
				});
	}

	/**
	 * 验证软件帐号是否正确/验证SSO单点登录
	 * 
	 * @param context
	 * @param ISAID
	 * @param publicAccount
	 * @param publicAccountPassword
	 * @param ssoCallBack
	 */
	public static AsyncTask<String, Integer, Boolean> verifyPublishAccount(
			Context context, String ISAID, String publicAccount,
			String publicAccountPassword, final SSOCallback ssoCallBack) {
		String url = URLBuilder.buildURL(context)
				+ "/emm-api/xapp/authenticatePublicUser.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("userAccount", EMMInternalUtil.getUsername(context));
		map.put("ISAID", ISAID);
		map.put("publicAccount", publicAccount);
		map.put("publicAccountPassword", publicAccountPassword);
		map.put("loginname", EMMInternalUtil.getUsername(context));
		map.put("tokenid", EMMInternalUtil.getToken(context));

		return EMMHttpsUtil.post(context, url, map,
				new ResponseCallbackImpl(ssoCallBack) {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// Token is read last, so a reply without token but with status 2000 and
						// ssostatus true still reaches onSuccess, carrying whatever token the
						// entity started with.
						SSOTokenEntity ssoEntity = new SSOTokenEntity();
						try {
							JSONObject jo = new JSONObject(content);
							ssoEntity
									.setSsostatus(jo.getBoolean("ssostatus"));
							ssoEntity.msg = jo.getString("msg");
							ssoEntity.status = jo.getInt("status");
							ssoEntity.setToken(jo.getString("token"));
						} catch (Exception e) {
							DebugLogger.log(SSOUtil.class.getSimpleName(), e);
						}
						ssoEntity.rawResult = content;
						if (ssoEntity.status == 2000) {
							if (ssoEntity.isSsostatus()) {
								if (ssoCallBack != null) {
									ssoCallBack.onSuccess(ssoEntity.getToken());
								}
							} else {
								DebugLogger.log(3,SSOUtil.class.getSimpleName()+" onFailure","verifyPublishAccount content:"+content);
								if (ssoCallBack != null) {
									// As in getSSOToken, a non-empty token field is the failure
									// text, with a fixed message as fallback.
									ssoCallBack.onFailure(-1, TextUtils.isEmpty(ssoEntity.getToken()) ? "SSO系统错误" : ssoEntity.getToken());
								}
							}
						} else {
							DebugLogger.log(3,SSOUtil.class.getSimpleName()+" onFailure","verifyPublishAccount content:"+content);
							if (ssoCallBack != null) {
								ssoCallBack.onFailure(ssoEntity.status,
										ssoEntity.msg);
							}
						}
					}
				});
	}

	/**
	 * 获取帐号关联信息
	 * 
	 * @param context
	 * @param ssoCallBack
	 */
	public static AsyncTask<String, Integer, Boolean> getRelatedPublishAccounts(
			Context context, final SSOCallback ssoCallBack) {
		String url = URLBuilder.buildURL(context)
				+ "/emm-api/xapp/getAccountMapping.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("userAccount", EMMInternalUtil.getUsername(context));
		map.put("loginname", EMMInternalUtil.getUsername(context));
		map.put("tokenid", EMMInternalUtil.getToken(context));

		return EMMHttpsUtil.post(context, url, map,
				new ResponseCallbackImpl(ssoCallBack) {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						AccountMappingEntity ssoEntity = new AccountMappingEntity();
						try {
							JSONObject jo = new JSONObject(content);
							ssoEntity
									.setSsostatus(jo.getBoolean("ssostatus"));
							ssoEntity.msg = jo.getString("msg");
							ssoEntity.status = jo.getInt("status");
							// accountMapping is kept as the raw string from the reply, and the
							// callback receives it in that form.
							ssoEntity.setAccountMapping(jo
									.getString("accountMapping"));
						} catch (Exception e) {
							DebugLogger.log(SSOUtil.class.getSimpleName(), e);
						}
						ssoEntity.rawResult = content;
						if (ssoEntity.status == 2000) {
							if (ssoEntity.isSsostatus()) {
								if (ssoCallBack != null) {
									ssoCallBack.onSuccess(ssoEntity
											.getAccountMapping());
								}
							} else {
								if (ssoCallBack != null) {
									DebugLogger.log(3,SSOUtil.class.getSimpleName()+" onFailure","getRelatedPublishAccounts content:"+content);
									// A non-empty mapping string is reused as the failure text
									// when ssostatus is false.
									ssoCallBack.onFailure(-1, TextUtils.isEmpty(ssoEntity.getAccountMapping()) ? "SSO系统错误" : ssoEntity.getAccountMapping());
								}
							}
						} else {
							DebugLogger.log(3,SSOUtil.class.getSimpleName()+" onFailure","getRelatedPublishAccounts content:"+content);
							if (ssoCallBack != null) {
								ssoCallBack.onFailure(ssoEntity.status,
										ssoEntity.msg);
							}
						}
					}
				});
	}

	/**
	 * 二维码登录
	 * 
	 * @param context
	 * @param code
	 * @param ssoCallBack
	 */
	public static AsyncTask<String, Integer, Boolean> QRCodelogin(
			Context context, String code, final SSOCallback ssoCallBack) {
		String url = URLBuilder.buildURL(context)
				+ "/emm-api/xapp/QRCodelogin.json";
		String tokenid = EMMInternalUtil.getToken(context);
		String loginname = EMMInternalUtil.getUsername(context);
		// A missing token, username or code ends the call with null and no callback at all, so the
		// caller must check the return value itself.
		if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(loginname)
				|| TextUtils.isEmpty(code)) {
			// the token value itself is not logged, only whether it is missing
			DebugLogger.log(3,SSOUtil.class.getSimpleName()+" onFailure","QRCodelogin tokenid:"+(TextUtils.isEmpty(tokenid) ? tokenid : "***")+",loginname:"+loginname+",code:"+code);
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("tokenid", tokenid);
		map.put("loginname", loginname);
		// The username is sent as both loginname and account; this endpoint takes account instead
		// of userAccount.
		map.put("account", loginname);
		map.put("code", code);
		return EMMHttpsUtil.post(context, url, map,
                new ResponseCallbackImpl(ssoCallBack) {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						SSOTokenEntity ssoEntity = new SSOTokenEntity();
						try {
							JSONObject jo = new JSONObject(content);
							ssoEntity.msg = jo.getString("msg");
							ssoEntity.status = jo.getInt("status");
							 ssoEntity.ssostatus = jo.getBoolean("ssostatus");
						} catch (Exception e) {
							DebugLogger.log(SSOUtil.class.getSimpleName(), e);
						}
						ssoEntity.rawResult = content;
						if (ssoEntity.status == 2000) {
							if (ssoEntity.isSsostatus()) {
								if (ssoCallBack != null) {
									// Success passes the text "true", since this branch only runs
									// when ssostatus is true; no token is handed over.
									ssoCallBack.onSuccess(String.valueOf(ssoEntity.ssostatus));
								}
							} else {
								DebugLogger.log(3,SSOUtil.class.getSimpleName()+" onFailure","QRCodelogin content:"+content);
								if (ssoCallBack != null) {
									ssoCallBack.onFailure(-1, TextUtils.isEmpty(ssoEntity.getToken()) ? "SSO系统错误" : ssoEntity.getToken());
								}
							}
						} else {
							DebugLogger.log(3,SSOUtil.class.getSimpleName()+" onFailure","QRCodelogin content:"+content);
							if (ssoCallBack != null) {
								ssoCallBack.onFailure(ssoEntity.status,
										ssoEntity.msg);
							}
						}
					}
				});
	}
	/**
	 * 软令牌配置
	 * @param context
	 * @param callBack
	 */
	public static AsyncTask<String, Integer, Boolean> getSoftPwd(
			Context context, final SSOCallback callBack) {
		String serverUrl = URLBuilder.buildURL(context) + "/emm-api/xapp/getMsgTokenPwdByUserEx.json";
		String tokenId = EMMInternalUtil.getToken(context);
		String loginName = EMMInternalUtil.getUsername(context);
		String uidmobiledevid = EMMInternalUtil.getDeviceID(context);
		// The device ID is required too; any empty value returns null without a callback.
		if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(tokenId)
				|| TextUtils.isEmpty(uidmobiledevid)) {
			// the token value itself is not logged, only whether it is missing
			DebugLogger.log(3,SSOUtil.class.getSimpleName()+" onFailure","getSoftPwd loginname:"+loginName+",uidmobiledevid"+uidmobiledevid+",tokenid"+(TextUtils.isEmpty(tokenId) ? tokenId : "***"));
			return null;
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userAccount", loginName);
		paramMap.put("loginname", loginName);
		paramMap.put("uidmobiledevid", uidmobiledevid);
		paramMap.put("tokenid", tokenId);
		// devicetype comes from Constants.EMMPhoneType.PHONE_TYPE, and phonenumber is always sent
		// as an empty string.
		paramMap.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
		paramMap.put("phonenumber", "");
		return EMMHttpsUtil.post(context, serverUrl, paramMap,
                new ResponseCallbackImpl(callBack) {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						SoftPwdEntity entity = new SoftPwdEntity();
						try {
							JSONObject jsonObject = new JSONObject(content);
							entity.msg = jsonObject.getString("msg");
							entity.status = jsonObject.getInt("status");
							entity.ssostatus = jsonObject.getBoolean("ssostatus");
							// retcode, retdesc and responsecode are optional and checked with has,
							// so their absence does not abort parsing; a missing key leaves that
							// field as the entity started.
							if (jsonObject.has("retcode")) {
								entity.retcode = jsonObject.getString("retcode");
							}
							if (jsonObject.has("retdesc")) {
								entity.retdesc = jsonObject.getString("retdesc");
							}
							if (jsonObject.has("responsecode")) {
								entity.responsecode = jsonObject.getString("responsecode");
							}
						} catch (Exception e) {
							DebugLogger.log(3,"getSoftPwd",e);
						}
						entity.rawResult = content;
						if (entity.status == 2000) {
							if (entity.isSsostatus()) {
								if (callBack != null) {
									// Success delivers responsecode, which stays at the entity's
									// starting value when the reply omitted it.
									callBack.onSuccess(entity.responsecode);
								}
							} else {
								DebugLogger.log(3,SSOUtil.class.getSimpleName()+" onFailure","getSoftPwd"+content);
								if (callBack != null) {
									// Unlike the other methods, a 2000 reply with ssostatus false
									// reports the server's own status and msg, not -1.
									callBack.onFailure(entity.status, entity.msg);
								}
							}
						} else {
							DebugLogger.log(3,SSOUtil.class.getSimpleName()+" onFailure","getSoftPwd"+content);
							if (callBack != null) {
								callBack.onFailure(entity.status, entity.msg);
							}
						}
					}
				});
	}

	
}
