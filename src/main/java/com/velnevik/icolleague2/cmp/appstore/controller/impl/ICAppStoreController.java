package com.velnevik.icolleague2.cmp.appstore.controller.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.baseutil.InnerAppUtil;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.browserplugin.activity.ICBrowserActivity;
import com.velnevik.icolleague2.browserplugin.entity.EMMBrowserSettings;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.GetPmdRequst;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreTableConfig;
import com.velnevik.icolleague2.cmp.appstore.util.ICAppStoreUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.appstore.IAppStoreController;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.WebGatewayBean;
import com.velnevik.icolleague2.utils.sqlite3.DBOpenHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * 应用商店控制器，ICApplication 通过类名加载后注册到 ICContext。
 * 负责应用商店的建表语句、关注应用与应用消息的本地数据、打开应用和网页插件。
 *
 * 网页插件相关方法的参数按调用方的实际顺序处理：(context, url, appCode, title, type, extendsInfo ...)，
 * type 为 "4" 时在轻应用浏览器（ICBrowserActivity）中打开，其他类型在 WebActivity 中打开。
 */
public class ICAppStoreController implements IAppStoreController {

	/** 轻应用（网页插件）类型 */
	private static final String TYPE_LIGHT_APP = "4";

	@Override
	public void initAppStoreDisplay() {
		requestAttentionAppList();
		// 配置了轮播图地址时，刷新缓存的轮播图数据
		if (InitConfig.getInstance().displayBoard != null
				&& !TextUtils.isEmpty(InitConfig.getInstance().displayBoard.requstUrl)) {
			AppStoreNetWork.getInstance().sendRequest(new GetPmdRequst(), new NetWorkCallback() {
				@Override
				public void success(String responseString, Response response, Object... objects) {
					// 返回内容中含有 err 说明是错误信息
					if (response != null && response.isSuccessful() && !TextUtils.isEmpty(responseString)
							&& !responseString.contains("err")) {
						CacheUtil.getInstance().setPmdMd5Data(responseString);
					}
				}

				@Override
				public void fail(int errType, String errMsg, Object... objects) {
				}
			});
		}
	}

	@Override
	public void openApp(Context context, AppInfoVo iAppInfoVO, Map<String, String> params) {
		if (iAppInfoVO == null || iAppInfoVO.getType() == null) {
			return;
		}
		switch (iAppInfoVO.getType().getValue()) {
			// 原生应用
			case 1:
				try {
					Intent intent = context.getPackageManager().getLaunchIntentForPackage(iAppInfoVO.getAppCode());
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, R.string.appstore_toast_download_app_first, Toast.LENGTH_SHORT).show();
				}
				break;
			// 内部H5应用
			case 5:
				InnerAppUtil.openInnerAppByKeyword(context, iAppInfoVO.getInstallUrl(), iAppInfoVO.getKeywords(), params);
				break;
			// 在线轻应用
			case 4:
				openLightApp(context, iAppInfoVO, iAppInfoVO.getInstallUrl(),
						InnerAppUtil.getTopStyle("listStyle", iAppInfoVO.getRemark()));
				break;
			default:
				context.startActivity(getWebActivityIntent(context, iAppInfoVO.getInstallUrl(), iAppInfoVO.getAppCode(),
						iAppInfoVO.getAppName(), InnerAppUtil.getTopStyle("listStyle", iAppInfoVO.getRemark())));
				break;
		}
	}

	@Override
	public void openApp(Context context, String appCode) {
		ModuleVo moduleVo = queryAppModuleByAppCode(appCode);
		if (moduleVo != null) {
			ICAppStoreUtil.openApp(context, moduleVo);
		} else {
			openApp(context, queryAppInfoByCode(appCode), null);
		}
	}

	@Override
	public ModuleVo queryAppModuleByAppCode(String appCode) {
		return ICAppStoreDbUtil.getInstance().queryAppModuleByCode(appCode);
	}

	@Override
	public AppInfoVo queryAppInfoByCode(String appCode) {
		return ICAppStoreDbUtil.getInstance().queryAppInfoByCode(appCode);
	}

	@Override
	public List<AppInfoVo> getAllAttentionApps() {
		return ICAppStoreDbUtil.getInstance().queryAllAttentionApps();
	}

	@Override
	public void requestAttentionAppList() {
		// 返回结果由 NetWorkProcesser 写入本地数据库
		AppStoreNetWork.getInstance().sendRequest(new AppListRequest());
	}

	@Override
	public void updateAppRedDotStatus(String appCode, boolean canDataCount) {
		ICAppStoreDbUtil.getInstance().updateAppRedDotStatus(appCode, canDataCount);
	}

	@Override
	public int processAppMsg(AppMsgVo iAppMsgVO) {
		int count = ICAppStoreDbUtil.getInstance().addAppNoticeMessage(iAppMsgVO);
		AppStoreDBObserver.getInstance().notifyObserver("messagetbl");
		return count;
	}

	/**
	 * 按消息的隐藏字段 {action, link, appCode} 打开对应的应用页面
	 *
	 * @return false 表示没有可打开的应用，由调用方显示消息内容
	 */
	@Override
	public boolean openPushMessage(Context context, AppMsgVo msgVo) {
		if (msgVo == null) {
			return false;
		}
		try {
			AppInfoVo appInfo = queryAppInfoByCode(msgVo.getAppCode());
			String link = "";
			String remark = appInfo != null ? appInfo.getRemark() : "";
			if (!TextUtils.isEmpty(msgVo.getHidden())) {
				JSONObject jsonObject = new JSONObject(msgVo.getHidden());
				int action = jsonObject.optInt("action", 0);
				link = jsonObject.optString("link", "");
				String appCode = jsonObject.optString("appCode", "");
				if (action == 1) {
					if (!TextUtils.isEmpty(appCode)) {
						appInfo = queryAppInfoByCode(appCode);
					}
					if (appInfo != null) {
						link = appInfo.getInstallUrl() + link;
						remark = appInfo.getRemark();
					}
				} else if (action != 0) {
					// 未知的动作，只显示消息内容
					return false;
				}
			}
			if (appInfo == null || appInfo.getType() == null || TextUtils.isEmpty(appInfo.getInstallUrl())
					|| CacheUtil.getInstance().getAppData("ic-appstore-hidden-app").lastIndexOf(appInfo.getAppCode() + ";") > -1) {
				return false;
			}
			switch (appInfo.getType().getValue()) {
				case 1:
					openApp(context, appInfo, null);
					break;
				case 5:
					Map<String, String> params = new HashMap<String, String>();
					params.put("uniqueId", msgVo.getDetailId());
					openApp(context, appInfo, params);
					break;
				case 4:
					if (TextUtils.isEmpty(link)) {
						link = appInfo.getInstallUrl();
						if (!TextUtils.isEmpty(msgVo.getDetailId())) {
							link = link + "#/detail/" + msgVo.getDetailId();
						}
					}
					openLightApp(context, appInfo, link, InnerAppUtil.getTopStyle("pushStyle", remark));
					break;
				default:
					if (TextUtils.isEmpty(link)) {
						link = msgVo.buildTargetUrl(appInfo.getInstallUrl());
					}
					context.startActivity(getWebActivityIntent(context, link, appInfo.getAppCode(), appInfo.getAppName(),
							InnerAppUtil.getTopStyle("pushStyle", remark)));
					break;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public int getUnReadCountMsg() {
		return ICAppStoreDbUtil.getInstance().getUnReadCountMsg();
	}

	@Override
	public void setAllAppMsgRead() {
		ICAppStoreDbUtil.getInstance().updateAllAppMsgRead();
	}

	@Override
	public void updateAppMsgReadStatus(String messageId, boolean isRead) {
		ICAppStoreDbUtil.getInstance().updateAppMsgReadStatus(messageId, isRead);
	}

	@Override
	public List<AppMsgVo> queryAllAppMsg() {
		return ICAppStoreDbUtil.getInstance().queryAllAppMsg();
	}

	@Override
	public List<AppMsgVo> queryAppMsgByAppCode(String appCode) {
		return ICAppStoreDbUtil.getInstance().queryAppMsgByAppCode(appCode);
	}

	@Override
	public AppMsgVo getAppMsgByMessageId(String messageId) {
		return ICAppStoreDbUtil.getInstance().queryMessageByMessageId(messageId);
	}

	@Override
	public AppMsgVo queryLastMsg() {
		return ICAppStoreDbUtil.getInstance().queryLastMsg();
	}

	@Override
	public void clearAppMsg() {
		ICAppStoreDbUtil.getInstance().deleteAllMsg();
	}

	@Override
	public void deleteAppMsg(String messageId) {
		ICAppStoreDbUtil.getInstance().deleteAppMsg(messageId);
	}

	@Override
	public List<AppInfoVo> queryAppInfoByPushEnableAndHasMsgApps() {
		return ICAppStoreDbUtil.getInstance().queryPushEnableAndHasMsgApps();
	}

	// ----------------------------- 网页插件 -----------------------------
	// 调用方传参顺序：url, appCode, title, type, extendsInfo(导航栏样式)

	@Override
	public void openWebViewPluginActivity(Context activity, String url, String appCode, String title,
										  String type, String extendsInfo) {
		activity.startActivity(getWebViewPluginIntent(activity, url, appCode, title, type, extendsInfo));
	}

	@Override
	public Intent getWebViewPluginIntent(Context context, String url, String appCode, String title,
										 String type, String extendsInfo, String url2) {
		return getWebViewPluginIntent(context, url, appCode, title, type, extendsInfo, url2, false);
	}

	@Override
	public Intent getWebViewPluginIntent(Context context, String url, String appCode, String title,
										 String type, String extendsInfo) {
		return getWebViewPluginIntent(context, url, appCode, title, type, extendsInfo, "", false);
	}

	@Override
	public void openWebViewPluginActivity(Context activity, String url, String appCode, String title,
										  String type, String extendsInfo, boolean addBridge) {
		activity.startActivity(getWebViewPluginIntent(activity, url, appCode, title, type, extendsInfo, addBridge));
	}

	/**
	 * @param h5TextZoom 轻应用页面文字是否跟随系统字体缩放
	 */
	@Override
	public Intent getWebViewPluginIntent(Context context, String url, String appCode, String title,
										 String type, String extendsInfo, String url2, boolean h5TextZoom) {
		if (TextUtils.equals(type, TYPE_LIGHT_APP)) {
			EMMBrowserSettings settings = EMMBrowserUtil.getEMMBrowserSettings(context, appCode, title, url, extendsInfo, h5TextZoom);
			return ICBrowserActivity.getICBrowserIntent(context, settings);
		}
		return getWebActivityIntent(context, url, appCode, title, extendsInfo);
	}

	@Override
	public Intent getWebViewPluginIntent(Context context, String url, String appCode, String title,
										 String type, String extendsInfo, boolean h5TextZoom) {
		return getWebViewPluginIntent(context, url, appCode, title, type, extendsInfo, "", h5TextZoom);
	}

	@Override
	public void openWebViewPluginActivity(Context activity, String url, String appCode, String title,
										  String type, String extendsInfo, String executeJs) {
		openWebViewPluginActivity(activity, url, appCode, title, type, extendsInfo, executeJs, false);
	}

	@Override
	public void openWebViewPluginActivity(Context activity, String url, String appCode, String title,
										  String type, String extendsInfo, String executeJs, boolean addBridge) {
		// executeJs 不是 url2，addBridge 也不是文字缩放：二者都不传给浏览器设置
		activity.startActivity(getWebViewPluginIntent(activity, url, appCode, title, type, extendsInfo));
	}

	@Override
	public List<String> getSQLStrList(int type) {
		List<String> sqlStrList = new ArrayList<String>();
		if (type == DBOpenHelper.SQL_CREATE) {
			sqlStrList.add(ICAppStoreTableConfig.SQL_CREATE_APP_INFO_TABLE);
			sqlStrList.add(ICAppStoreTableConfig.SQL_CREATE_APP_TYPE_TABLE);
			sqlStrList.add(ICAppStoreTableConfig.SQL_CREATE_MODULE_TABLE);
			sqlStrList.add(ICAppStoreTableConfig.SQL_CREATE_APP_MESSAGE_TABLE);
		} else if (type == DBOpenHelper.SQL_DELETE) {
			sqlStrList.add(ICAppStoreTableConfig.SQL_DROP_APP_INFO_TABLE);
			sqlStrList.add(ICAppStoreTableConfig.SQL_DROP_APP_TYPE_TABLE);
			sqlStrList.add(ICAppStoreTableConfig.SQL_DROP_APP_MODULE_TABLE);
			sqlStrList.add(ICAppStoreTableConfig.SQL_DROP_APP_MESSAGE_TABLE);
		}
		return sqlStrList;
	}

	/**
	 * 在线轻应用：配置了网关（appTunnelHost/appTunnelPort）时经 EMM 网关打开，否则在轻应用浏览器中打开
	 */
	private void openLightApp(Context context, AppInfoVo appInfo, String url, String topStyle) {
		CacheUtil.getInstance().setICH5FromActionCode(
				ICActionLogUtil.getInstance().getActionCodeByKey("appstoreMainPageAction"));
		if (!TextUtils.isEmpty(InitConfig.getInstance().appTunnelHost)
				&& !TextUtils.isEmpty(InitConfig.getInstance().appTunnelPort)) {
			if (ICContext.getInstance().getEMMICAppStoreController() != null) {
				List<WebGatewayBean> list = new ArrayList<WebGatewayBean>();
				if (!TextUtils.isEmpty(appInfo.getKeywords())) {
					for (String keyword : appInfo.getKeywords().split(";")) {
						WebGatewayBean webGatewayBean = new WebGatewayBean();
						webGatewayBean.iprotocoltype = "http";
						webGatewayBean.stridentitykey = keyword;
						list.add(webGatewayBean);
					}
				}
				ICContext.getInstance().getEMMICAppStoreController().openICAppBrowserActivity(context, url,
						appInfo.getAppCode(), appInfo.getAppName(), list);
			}
		} else {
			EMMBrowserUtil.openOnlineLightApp(context, appInfo.getAppCode(), appInfo.getAppName(), url, topStyle);
		}
	}

	private Intent getWebActivityIntent(Context context, String url, String appCode, String title, String topStyle) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("OA_NAME", title);
		intent.putExtra("OA_APPCODE", appCode);
		intent.putExtra("OA_URL", url);
		intent.putExtra("topStyle", topStyle);
		return intent;
	}
}
