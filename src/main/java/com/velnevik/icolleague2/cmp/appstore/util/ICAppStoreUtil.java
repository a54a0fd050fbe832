/*
 * Static helpers for the app store screen: opening a ModuleVo and building the home page layout
 * from server JSON. openApp switches on the module's type string. Type "1" launches a native
 * package, detouring through showUpdateWarningDialog when the module is flagged for update. Type
 * "5" opens an inner H5 app, type "4" opens an embedded light-app browser, and any other type
 * opens WebActivity. refreshAppStoreMainData first clears the WebView cache when h5Version
 * changes. It then syncs a LinearLayout's children to the sortKeys array, using each section's key
 * as its view tag so later calls find and refresh the same view. Both public methods catch and
 * print every exception instead of throwing.
 */
package com.velnevik.icolleague2.cmp.appstore.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.InnerAppUtil;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.activity.AllAppActivity;
import com.velnevik.icolleague2.cmp.appstore.view.CustomBannerView;
import com.velnevik.icolleague2.cmp.appstore.view.CustomBulletinView;
import com.velnevik.icolleague2.cmp.appstore.view.CustomHorizontalWeightView;
import com.velnevik.icolleague2.cmp.appstore.view.CustomNewsView;
import com.velnevik.icolleague2.cmp.appstore.view.CustomTodoEmailView;
import com.velnevik.icolleague2.cmp.appstore.view.CustomWorkDynamicView;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.WebGatewayBean;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ICAppStoreUtil {
	/***
	 * 打开应用
	 * 
	 * @param vo
	 */
	public static void openApp(final Context context, final ModuleVo vo) {
		// A null module does nothing. A null type makes the string switch throw, and the outer
		// catch absorbs that.
		if (vo != null) {
			try {
				switch (vo.getType()) {
				// 原生应用
				case "1":
					try {
						// Native apps flagged for update ask the user first instead of launching
						// directly.
						if (vo.isUpdate()) {
							showUpdateWarningDialog(context, vo);
						} else {
							try {
								// The launch intent is resolved from the package name held in
								// appCode. Any failure resolving or starting it ends in the
								// download-first toast.
								Intent intent = context.getPackageManager()
										.getLaunchIntentForPackage(
												vo.getAppCode());
								context.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(context, R.string.appstore_toast_download_app_first,
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
					}

					break;
				// 内部H5应用
				case "5":
					InnerAppUtil.openInnerAppByKeyword(context,
							vo.getInstallUrl(), vo.getGatewayKeywords());
					break;
				// 在线轻应用-轻应用内嵌容器
				case "4":
					// Records the app store main page action code before opening, as the default
					// branch also does.
					CacheUtil.getInstance().setICH5FromActionCode(
							ICActionLogUtil.getInstance().getActionCodeByKey(
									"appstoreMainPageAction"));
					// Unless both a tunnel host and a tunnel port are configured, the light app
					// opens in the EMM browser; otherwise it goes through the app store
					// controller.
					if (TextUtils.isEmpty(InitConfig.getInstance().appTunnelHost)
							|| TextUtils.isEmpty(InitConfig.getInstance().appTunnelPort)) {
						EMMBrowserUtil.openOnlineLightApp(context,
								vo.getAppCode(), vo.getName(),
								vo.getInstallUrl(),
								InnerAppUtil.getTopStyle("listStyle", vo.getRemark()));
					} else {
						// If no controller is registered, nothing opens and no message is shown.
						if (ICContext.getInstance().getEMMICAppStoreController() != null) {
							List<WebGatewayBean> urlKeywordList = new ArrayList<WebGatewayBean>();
							if (!TextUtils.isEmpty(vo.getGatewayKeywords())) {
								// Each semicolon-separated keyword becomes one http gateway entry;
								// for example "a;b" yields two beans with identity keys a and b.
								// An empty keyword string leaves the list empty.
								String[] keywords = vo.getGatewayKeywords().split(";");
								for (String str:keywords){
									WebGatewayBean webBean = new WebGatewayBean();
									webBean.iprotocoltype = "http";
									webBean.stridentitykey = str;
									urlKeywordList.add(webBean);
								}
							}
							ICContext.getInstance().getEMMICAppStoreController().openICAppBrowserActivity(context, vo.getInstallUrl(),
									vo.getAppCode(), vo.getName(), urlKeywordList);
						}
					}
					break;
				// 在线轻应用
				default:
					// Opens only with a network connection; otherwise a toast asks the user to
					// check the network.
					if (NetWorkUtil.isNetworkConnected(context)) {
						CacheUtil.getInstance().setICH5FromActionCode(
								ICActionLogUtil.getInstance().getActionCodeByKey(
										"appstoreMainPageAction"));
						// Pending requests on the shared HTTP client are cancelled before the web
						// page takes over.
						ICHttpClient.getInstance().cancelAllRequest();
						Intent it = new Intent(context, WebActivity.class);
						it.putExtra("OA_NAME", vo.getName());
						it.putExtra("OA_APPCODE", vo.getAppCode());
						// The install URL is passed both as the page to load and as the install
						// URL.
						it.putExtra("OA_URL", vo.getInstallUrl());
						it.putExtra("OA_INSTALL_URL", vo.getInstallUrl());
						it.putExtra("topStyle", InnerAppUtil.getTopStyle("listStyle", vo.getRemark()));
						context.startActivity(it);
					} else {
						Toast.makeText(context, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更新提醒
	 *
	 * @param context
	 * @param module
	 */
	private static void showUpdateWarningDialog(final Context context,
												final ModuleVo module) {
		// The negative button launches the installed version anyway, and the positive one opens
		// AllAppActivity. Both buttons dismiss the dialog after acting.
		CustomDialog.Builder dialog = new CustomDialog.Builder(context);
		dialog.setTitle(
				context.getString(R.string.appstore_dialog_has_new_version, module.getName()))
				.setMessage(
						context.getString(R.string.appstore_dialog_update_from_appstore, module.getName()))
				.setNegativeButton(R.string.appstore_label_cancel_update,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								try {
									// Same launch-or-toast path as the non-update branch of
									// openApp.
									Intent intent = context
											.getPackageManager()
											.getLaunchIntentForPackage(
													module.getAppCode());
									context.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(context, R.string.appstore_toast_download_app_first,
											Toast.LENGTH_SHORT).show();
								}
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.base_label_sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								context.startActivity(new Intent(context,
										AllAppActivity.class));
								dialog.dismiss();
							}
						});
		dialog.create().show();
	}

	public static void refreshAppStoreMainData(Context context, LinearLayout layout, JSONObject data, int margin, Map<String, Integer> dataMap){
		try {
			if (data != null && data.has("h5Version")){
				String h5VersionNum = data.getString("h5Version");
				String cacheVersionNum = CacheUtil.getInstance().getAppData("ic_h5_version_num");
				// A first run with no cached version also counts as a change, so the cache is
				// cleared once and the version is stored.
				if (!TextUtils.equals(cacheVersionNum,h5VersionNum)){
					ICBaseDataUtil.clearWebViewCache(ICContext.getInstance().getAndroidContext());
					CacheUtil.getInstance().saveAppData("ic_h5_version_num",h5VersionNum);
					LogUtil.getInstance().errorLog("h5 version change clear cache");
				}
			}
			if (data == null || !data.has("sortKeys")) return;
			JSONArray array = data.getJSONArray("sortKeys");

			//删除不存在的View
			for (int i = layout.getChildCount() - 1; i > -1; i--) {
				View child = layout.getChildAt(i);
				Object tag = child.getTag();
				// Untagged children, such as the spacers added below, are skipped here.
				if (tag == null){
					continue;
				}
				boolean isExist = false;
				for (int j = 0; j < array.length(); j++) {
					String key = array.getString(j);
					if (TextUtils.equals(key, (String) tag)) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					// After a section is removed, the child that slid into index i, normally its
					// following spacer, is removed too when more than one child remains. Example:
					// [Banner, spacer, News] with sortKeys [News] ends as [News].
					layout.removeViewAt(i);
					if (layout.getChildCount() > 1 && i < layout.getChildCount()){
						layout.removeViewAt(i);
					}
				}
			}
			// Sections are visited in sortKeys order, but only new views are appended at the end.
			// Existing ones keep their place, so a reordered sortKeys does not move them.
			for (int i = 0; i < array.length(); i++) {
				boolean isAddViewToLayout = false;
				String key = array.getString(i);
				// Keys without a matching object in data are skipped.
				if (!data.has(key)) continue;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Keys not handled by this switch create no view.
				switch (key) {
					case "HorizontalWeightView":
						CustomHorizontalWeightView customHorizontalWeightView;
						// The key doubles as the view tag, which is how later refreshes and the
						// removal loop find this section.
						if (layout.findViewWithTag(key) == null){
							customHorizontalWeightView = new CustomHorizontalWeightView(context);
							customHorizontalWeightView.setTag(key);
							layout.addView(customHorizontalWeightView, layoutParams);
							isAddViewToLayout = true;
						}else {
							customHorizontalWeightView = layout.findViewWithTag(key);
						}
						customHorizontalWeightView.refreshData(data.getJSONObject(key), DisplayUtil.dip2px(context, 12));
						break;
					case "BannerView":
						CustomBannerView customBannerView;
						if (layout.findViewWithTag(key) == null){
							customBannerView = new CustomBannerView(context);
							customBannerView.setTag(key);
							layout.addView(customBannerView, layoutParams);
							isAddViewToLayout = true;
						}else {
							customBannerView = layout.findViewWithTag(key);
						}
						customBannerView.refreshData(data.getJSONObject(key), DisplayUtil.dip2px(context, 24));
						break;
					case "BulletinView":
						CustomBulletinView customBulletinView;
						if (layout.findViewWithTag(key) == null) {
							customBulletinView = new CustomBulletinView(context);
							customBulletinView.setTag(key);
							layout.addView(customBulletinView, layoutParams);
							isAddViewToLayout = true;
						}else{
							customBulletinView = layout.findViewWithTag(key);
						}
						customBulletinView.refreshData(data.getJSONObject(key));
						break;
					case "TodoEmailView":
						CustomTodoEmailView customTodoEmailView;
						if (layout.findViewWithTag(key) == null) {
							customTodoEmailView = new CustomTodoEmailView(context);
							customTodoEmailView.setTag(key);
							layout.addView(customTodoEmailView, layoutParams);
							isAddViewToLayout = true;
						}else {
							customTodoEmailView = layout.findViewWithTag(key);
						}
						customTodoEmailView.refreshData(data.getJSONObject(key));
						// Unread counts come from dataMap rather than from the JSON section.
						customTodoEmailView.refreshUnReadNum(dataMap);
						break;
					case "WorkDynamicView":
						CustomWorkDynamicView customWorkDynamicView;
						if (layout.findViewWithTag(key) == null){
							customWorkDynamicView = new CustomWorkDynamicView(context);
							customWorkDynamicView.setTag(key);
							layout.addView(customWorkDynamicView, layoutParams);
							isAddViewToLayout = true;
						}else {
							customWorkDynamicView = layout.findViewWithTag(key);
						}
						customWorkDynamicView.refreshData(data.getJSONObject(key));
						break;
					case "NewsView":
						CustomNewsView customNewsView;
						if (layout.findViewWithTag(key) == null) {
							customNewsView = new CustomNewsView(context);
							customNewsView.setTag(key);
							layout.addView(customNewsView, layoutParams);
							isAddViewToLayout = true;
						}else {
							customNewsView = layout.findViewWithTag(key);
						}
						customNewsView.refreshData(data.getJSONObject(key));
						break;
				}
				//添加间隔View
				if (isAddViewToLayout && i < array.length() - 1 && i < array.length() - 1){
					View v = new View(context);
					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, margin);
					layout.addView(v,layoutParams2);
				}
			}
		}catch (Exception e){
			// A JSON or cast error stops the refresh part way, and sections already handled stay
			// updated.
			e.printStackTrace();
		}
	}
}
