/*
 * Applies server responses to local app-store state, choosing the action by the request's class. A
 * successful app-list body is hashed with MD5 and compared with the cached hash. If the hash
 * changed, or no concerned modules are stored, the new hash and a change flag are cached and the
 * list is flattened into category, module and app lists. Those lists are written to the database,
 * and moduletbl observers are then notified. Message and attention responses flip one module flag,
 * looked up by app code or by module id.
 */
package com.velnevik.icolleague2.cmp.appstore.service.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.velnevik.icolleague2.cmp.appstore.service.bean.ModuleBean;
import com.velnevik.icolleague2.cmp.appstore.service.request.AppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.CancelAttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.ReceiveLightAppMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.RefuseLightAppMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.StringMd5Util;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.lanretia.https.callback.NetWorkRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetWorkProcesser {
	private static NetWorkProcesser instance = null;

	private NetWorkProcesser() {
	}

	public static synchronized NetWorkProcesser getInstance() {
		if (instance == null) {
			instance = new NetWorkProcesser();
		}
		return instance;
	}

	/**
	 * Null data is ignored, and so is any request type not listed here. Every exception, including
	 * parse failures raised inside updateAppStoreData, is printed and swallowed. For the message
	 * and attention requests the body is never inspected, so any non-null response applies the
	 * change.
	 */
	public void process(NetWorkRequest request, String data) {
		if (data != null) {
			try {
				if (request instanceof AppListRequest) {
					// 请求关注应用列表
					if (!data.contains("success")) {
						return;
					}
					boolean isNeedUpdate = false;
					// An identical body gives the same hash, so the database rewrite is skipped.
					// An empty concerned-module table forces the rewrite anyway.
					String newSignmd5Str = StringMd5Util.md5(data);
					String oldSignmd5Str = CacheUtil.getInstance().getAttentionAppList();
					if (!TextUtils.equals(newSignmd5Str, oldSignmd5Str) || ICAppStoreDbUtil.getInstance().queryAllConcernedModules().size() <= 0) {
						isNeedUpdate = true;
						CacheUtil.getInstance().setAttentionAppList(StringMd5Util.md5(data));
						CacheUtil.getInstance().saveAppData("ic_appinfo_list_change", "true");
					}

					// Called even when nothing changed, because the installed-apk summary is
					// refreshed on every successful response. Only the database write depends on
					// isNeedUpdate.
					updateAppStoreData(data, isNeedUpdate);
				} else if (request instanceof ReceiveLightAppMessageRequest) {
					// 接收消息请求
					ReceiveLightAppMessageRequest rq = (ReceiveLightAppMessageRequest) request;
					// Marks this app code's module as receiving messages. The refuse branch sets
					// the same flag to false.
					ICAppStoreDbUtil.getInstance().updateModuleIsReceiveMsg(rq.getAppcode(), true);
				} else if (request instanceof RefuseLightAppMessageRequest) {
					// 拒绝消息请求
					RefuseLightAppMessageRequest rq = (RefuseLightAppMessageRequest) request;
					ICAppStoreDbUtil.getInstance().updateModuleIsReceiveMsg(rq.getAppcode(), false);
				} else if (request instanceof AttentionAppRequest) {
					// 关注
					AttentionAppRequest rq = (AttentionAppRequest) request;
					ICAppStoreDbUtil.getInstance().updateModuleStauts(rq.getModuleId(), true);
				} else if (request instanceof CancelAttentionAppRequest) {
					// 取消关注
					CancelAttentionAppRequest rq = (CancelAttentionAppRequest) request;
					ICAppStoreDbUtil.getInstance().updateModuleStauts(rq.getModuleId(), false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Synchronized, so concurrent responses cannot interleave the summary and the insert. Within
	 * one response the first entry wins for each app code and for each module id. An app listed
	 * under two categories therefore keeps the first category's name.
	 */
	private synchronized void updateAppStoreData(String data, boolean isupdate) {
		AllAppListBean bean = new Gson().fromJson(data, AllAppListBean.class);
		List<AllAppListBean.CategoryListEntity> categoryList = new ArrayList<>();
		List<AppBean> appInfoList = new ArrayList<>();
		List<ModuleBean> moduleInfoList = new ArrayList<>();
		Map<String, AppBean> appinfoMap = new HashMap<>();
		Map<String, ModuleBean> moduleinfoMap = new HashMap<>();
		StringBuffer buffer = new StringBuffer();
		List<AllAppListBean.CategoryListEntity> categoryListEntities = null;
		// The choice of field follows the configured URL, not the body. A body that uses the other
		// field gives a null list, and then only an empty summary is saved.
		if (ConfigUtil.getInst().getApplist().endsWith("getAppList-v1.do")) {
			categoryListEntities = bean.data;
		} else {
			categoryListEntities = bean.categoryList;
		}
		if (categoryListEntities != null) {
			for (AllAppListBean.CategoryListEntity categoryListEntity : categoryListEntities) {
				categoryList.add(categoryListEntity);
				for (AllAppListBean.CategoryListEntity.OneLevelAppListEntity oneLevelAppListEntity : categoryListEntity
						.oneLevelAppList) {
					// Only entries with appType 1 whose appCode is an installed package on the
					// device join the summary.
					if (oneLevelAppListEntity.appType == 1) {
						if (PackageUtils.isInstalled(ICContext.getInstance().getAndroidContext(), oneLevelAppListEntity.appCode)) {
							// Eight pipe-separated fields end in a semicolon. For example, id 7,
							// code c, name N, icon i, version 2, isCont 0, isStick 1 and category
							// K give "7|c|N|i|2|0|1|K;".
							String appInfo = oneLevelAppListEntity.moduleId + "|" + oneLevelAppListEntity.appCode + "|"
									+ oneLevelAppListEntity.moduleName + "|" + oneLevelAppListEntity.appIco
									+ "|" + oneLevelAppListEntity.version
									+ "|" + oneLevelAppListEntity.isCont
									+ "|" + oneLevelAppListEntity.isStick
									+ "|" + categoryListEntity.name + ";";
							buffer.append(appInfo);
						}
					}
					// 得到onelevelappbean中的app实体类
					StringBuffer gatewaybuff = new StringBuffer();
					if (oneLevelAppListEntity.gatewayKeywords != null) {
						for (int i = 0; i < oneLevelAppListEntity.gatewayKeywords.length; i++) {
							if (i == oneLevelAppListEntity.gatewayKeywords.length - 1) {
								gatewaybuff.append(oneLevelAppListEntity.gatewayKeywords[i]);
							} else {
								gatewaybuff.append(oneLevelAppListEntity.gatewayKeywords[i] + ";");
							}
						}
					}
					AppBean appBean = new AppBean();
					appBean.appTypeName = categoryListEntity.name;
					appBean.appCode = oneLevelAppListEntity.appCode;
					appBean.appType = oneLevelAppListEntity.appType;
					appBean.icoUrl = oneLevelAppListEntity.moduleIco;
					appBean.installUrl = oneLevelAppListEntity.installUrl;
					appBean.name = oneLevelAppListEntity.appName;
					appBean.clientAppVersion = oneLevelAppListEntity.clientAppVersion;
					appBean.version = oneLevelAppListEntity.version;
					appBean.publishTime = oneLevelAppListEntity.publishTime;
					appBean.isReceiveMsg = oneLevelAppListEntity.isReceiveMsg;
					appBean.moduleCode = oneLevelAppListEntity.moduleCode;
					appBean.moduleIco = oneLevelAppListEntity.moduleIco;
					appBean.moduleName = oneLevelAppListEntity.moduleName;
					appBean.moduleId = "" + oneLevelAppListEntity.moduleId;
					appBean.size = oneLevelAppListEntity.size;
					appBean.remark = oneLevelAppListEntity.remark;
					appBean.isCont = oneLevelAppListEntity.isCont;
					appBean.isStick = oneLevelAppListEntity.isStick;
					appBean.gatewayKeywords = gatewaybuff.toString();
					ModuleBean moduleBean = new ModuleBean();
					moduleBean.id = "" + oneLevelAppListEntity.moduleId;
					if (!TextUtils.isEmpty(oneLevelAppListEntity.moduleCode)) {
						moduleBean.code = oneLevelAppListEntity.moduleCode;
					}

					moduleBean.ico = oneLevelAppListEntity.moduleIco;
					moduleBean.name = oneLevelAppListEntity.moduleName;
					moduleBean.remark = oneLevelAppListEntity.remark;
					moduleBean.installUrl = oneLevelAppListEntity.installUrl;
					moduleBean.isReceiveMsg = oneLevelAppListEntity.isReceiveMsg + "";
					moduleBean.status = oneLevelAppListEntity.status + "";
					moduleBean.appCode = oneLevelAppListEntity.appCode + "";
					moduleBean.appType = oneLevelAppListEntity.appType;
					moduleBean.isDefaultAttion = oneLevelAppListEntity.isDefaultAttion;
					moduleBean.version = oneLevelAppListEntity.version;
					moduleBean.isCont = oneLevelAppListEntity.isCont + "";
					moduleBean.isStick = oneLevelAppListEntity.isStick + "";
					moduleBean.appTypeName = categoryListEntity.name;
					moduleBean.gatewayKeywords = gatewaybuff.toString();
					if (appinfoMap.get(appBean.appCode) == null) {
						appInfoList.add(appBean);
						appinfoMap.put(appBean.appCode, appBean);
					}
					if (moduleinfoMap.get(moduleBean.id) == null) {
						moduleinfoMap.put(moduleBean.id, moduleBean);
						moduleInfoList.add(moduleBean);
					}
				}
			}
		}
		// Drops the final semicolon, so two records read "r1;r2".
		if (buffer.length() > 0) {
			buffer.deleteCharAt(buffer.length() - 1);
		}
		// Saved on every successful response, so apps that have been uninstalled drop out even
		// when the database is not rewritten.
		CacheUtil.getInstance().saveAppData("appstore_apk_info", buffer.toString());

		if (isupdate) {
			ICAppStoreDbUtil.getInstance().insertAppStoreInfos(categoryList, moduleInfoList, appInfoList);
			// Sent only after the insert, so observers read the new rows.
			AppStoreDBObserver.getInstance().notifyObserver("moduletbl");
		}
	}
}
