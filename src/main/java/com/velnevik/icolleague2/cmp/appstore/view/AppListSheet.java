/*
 * Shows a bottom sheet dialog with the user's followed apps in two horizontal rows: apps whose
 * type name equals the personal-center label, and all others, with an extra "add" entry at the end
 * of the second row. setData builds one combined list from the database's concerned modules plus
 * installed native apps parsed from a cached string, orders it by a cached id order, and
 * getSortAppList splits it into the two adapters. Long-pressing a row puts that row into edit
 * mode. In edit mode a tap uninstalls a native app or asks to unfollow it, which chageStatus sends
 * to the server. Outside edit mode a tap opens the app according to its type and records a visit
 * count in a cached JSON list.
 */
package com.velnevik.icolleague2.cmp.appstore.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.InnerAppUtil;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.activity.AllAppActivity;
import com.velnevik.icolleague2.cmp.appstore.adapter.APPListAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.CancelAttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.TopItem;
import com.velnevik.icolleague2.utils.initdata.WebGatewayBean;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.HorizontalListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

public class AppListSheet extends Dialog {

	private ImageView closeIv;
	private LinearLayout sheetLy;

	private HorizontalListView myAppListView;
	private HorizontalListView otherAppListView;

	private APPListAdapter myAppAdapter;
	private APPListAdapter otherAppAdapter;

	private Context context;
	/**
	 * Combined, ordered list that both rows are split from; setData may replace it with the list
	 * returned by the database query itself rather than filling it.
	 */
	private List<ModuleVo> mAllAppList = new ArrayList<>();
	private List<ModuleVo> mMyAppList = new ArrayList<>();
	private List<ModuleVo> mOtherAppList = new ArrayList<>();
	/**
	 * Per-row edit-mode flags: a long press sets them, and cancelEdit clears both, on dismiss or
	 * on a tap on the sheet background.
	 */
	private boolean isMyAppEdit = false;
	private boolean isOtherEdit = false;

	public AppListSheet(Context context) {
		super(context, R.style.ActionSheetDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The sheet is anchored to the bottom, and the content view is later given the full
		// display width so it spans the screen.
		getWindow().setGravity(Gravity.BOTTOM);
		DisplayMetrics d = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(d);
		int width = d.widthPixels;
		View view = LayoutInflater.from(context).inflate(
				R.layout.sheet_app_list, null);
		myAppListView = (HorizontalListView) view
				.findViewById(R.id.my_app_lv);
		otherAppListView = (HorizontalListView) view
				.findViewById(R.id.other_app_lv);

		closeIv = (ImageView) view.findViewById(R.id.close_iv);
		sheetLy = (LinearLayout) view.findViewById(R.id.app_sheet_layout);

		myAppAdapter = new APPListAdapter(context);
		otherAppAdapter = new APPListAdapter(context);
		// Runs after both adapters exist, because getSortAppList hands the split lists to them.
		setData();
		myAppListView.setAdapter(myAppAdapter);
		otherAppListView.setAdapter(otherAppAdapter);
		setListener();
		setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setListener() {
		myAppListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Returning true consumes the long press, so the same touch does not also fire the
				// item click that would open the app.
				if (!isMyAppEdit) {
					isMyAppEdit = true;
					myAppAdapter.setShowDelete(isMyAppEdit);
				} 
				return true;
			}
		});

		otherAppListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						if (!isOtherEdit) {
							isOtherEdit = true;
							otherAppAdapter.setShowDelete(true);
						} 
						return true;
					}
				});

		myAppListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ModuleVo vo = myAppAdapter.getItem(position);
				if (!isMyAppEdit) {
					openAPP(vo);
				} else {
					// The first row has no synthetic entry, so every valid position passes this
					// check.
					if (position < myAppAdapter.getCount()) {
						// Type "1" marks a native package, which is uninstalled directly; any
						// other type asks for confirmation before unfollowing.
						if (TextUtils.equals(vo.getType(), "1")) {
							PackageUtils.uninstall(context, vo.getAppCode());
						} else {
							showDialog(vo);
						}

					} 
				}
			}
		});
		otherAppListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ModuleVo vo = otherAppAdapter.getItem(position);
				if (!isOtherEdit) {
					openAPP(vo);
				} else {
					// The "- 1" excludes the trailing "add" entry. For example, with three apps
					// plus "add" the count is 4, so positions 0–2 act and position 3 is ignored in
					// edit mode.
					if (position < otherAppAdapter.getCount() - 1) {
						if (TextUtils.equals(vo.getType(), "1")) {
							PackageUtils.uninstall(context, vo.getAppCode());
						} else {
							showDialog(vo);
						}
					} 
				}
			}
		});
		closeIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// A tap on the sheet background leaves edit mode in both rows.
		sheetLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelEdit();
			}
		});
	}

	/**
	 * 隐藏删除按钮
	 */
	public void cancelEdit() {
		if (isMyAppEdit) {
			isMyAppEdit = false;
			myAppAdapter.setShowDelete(isMyAppEdit);
		}
		if (isOtherEdit) {
			isOtherEdit = false;
			otherAppAdapter.setShowDelete(isOtherEdit);
		}
	}

	private void openAPP(ModuleVo vo) {
		// "add" is the synthetic id created in getSortAppList; it leads to the full app list
		// instead of an app.
		if (TextUtils.equals(vo.getId(), "add")) {
			Intent intent = new Intent(context, AllAppActivity.class);
			context.startActivity(intent);
		} else {
			// When the cached flag is "1", the whole item is handed to the business message
			// controller, if one exists, and no visit is recorded. Otherwise the visit is counted
			// and the item is dispatched by its type.
			if(TextUtils.equals(CacheUtil.getInstance().getAppData("ic_appstore_appOpenByThird"), "1")){ // 处理应用打开方式
				if(ICContext.getInstance().getIcBizMessageController() != null){
					ICContext.getInstance().getIcBizMessageController().processBiz(vo);
				}
			}else{
				// 记录应用使用次数
				saveVisitCount(vo.getAppCode());
				switch (vo.getType()) {
				case "1": // 原生应用
					try {
						// An app flagged for update asks first. Any exception while launching,
						// such as a missing launch intent, is caught and shown as a "download
						// first" toast.
						if (vo.isUpdate()) {
							showUpdateWarningDialog(vo);
						} else {
							try {
								Intent intent = context.getPackageManager()
										.getLaunchIntentForPackage(vo.getAppCode());
								context.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
    							Toast.makeText(context,
    									R.string.appstore_toast_download_app_first,
    									Toast.LENGTH_SHORT).show();
    						}
    					}
    				} catch (Exception e) {
    				}
    				break;
    			// Inner H5 apps open through InnerAppUtil using the install URL and gateway
    			// keywords.
    			case "5":
    				// 内部H5应用
    				InnerAppUtil.openInnerAppByKeyword(context, vo.getInstallUrl(),
    						vo.getGatewayKeywords());
    				break;
    			case "2":
    				// 外部H5应用
    				if (NetWorkUtil.isNetworkConnected(context)) {
    					Intent intent = new Intent(context, WebActivity.class);
    					intent.putExtra("OA_NAME", vo.getName());
    					// 应用id
    					intent.putExtra("OA_APPID", vo.getId());
    					// 应用编码
    					intent.putExtra("OA_APPCODE",
    							vo.getAppCode());
    					intent.putExtra("OA_URL", vo.getInstallUrl());
    					// 应用安装地址
    					intent.putExtra("OA_INSTALL_URL",
    							vo.getInstallUrl());
    					// 顶部式样
    					intent.putExtra("topStyle", InnerAppUtil
    							.getTopStyle("listStyle", vo.getRemark()));
    					context.startActivity(intent);
    				} else {
    					Toast.makeText(context,
    							R.string.base_toast_check_network,
    							Toast.LENGTH_SHORT).show();
    				}
    				break;
    			case "4":
    				//在线中打开关联H5应用
    				if (TextUtils.isEmpty(InitConfig.getInstance().appTunnelHost) || TextUtils
    						.isEmpty(InitConfig.getInstance().appTunnelPort)) { //未配置应用隧道
    					EMMBrowserUtil.openOnlineLightApp(context, vo.getAppCode(), vo.getName(),
    							vo.getInstallUrl(), InnerAppUtil.getTopStyle("listStyle", vo.getRemark()));
    				} else {
    					if (ICContext.getInstance().getEMMICAppStoreController() != null) {
    						List<WebGatewayBean> gatewayBeans = new ArrayList<WebGatewayBean>();
    						if (!TextUtils.isEmpty(vo.getGatewayKeywords())) {
    							String[] keywordArr = vo.getGatewayKeywords().split(";");
    							for (String keyWork : keywordArr) {
    								WebGatewayBean bean = new WebGatewayBean();
    								bean.iprotocoltype = "http";
    								bean.stridentitykey = keyWork;
    								gatewayBeans.add(bean);
    							}
    						}
    						ICContext.getInstance().getEMMICAppStoreController().openICAppBrowserActivity(context, vo.getInstallUrl(),vo.getAppCode(),vo.getName(), gatewayBeans);
    					}
    				}
    				break;
    			default:
    				Toast.makeText(context,
    						R.string.appstore_toast_unknow_app_type,
    						Toast.LENGTH_SHORT).show();
    				break;
				}
			}
		}
		// Reached on every path, including the "add" entry and the toast cases, so any tap outside
		// edit mode closes the sheet.
		dismiss();
	}

	/**
	 * @param appCode
	 * @Description: 保存应用打开次数
	 * @return void
	 */
	private void saveVisitCount(String appCode) {
		// Apps in the configured top list are not counted, and neither is the one fixed app code
		// below.
		if (InitConfig.getInstance().appStoreTopList != null
				&& InitConfig.getInstance().appStoreTopList.size() > 0) {
			for (TopItem item : InitConfig.getInstance().appStoreTopList) {
				if (TextUtils.equals(item.appcode, appCode)) {
					return;
				}
			}
		}
		if (TextUtils.equals("com.cnfantasia.newsNotice", appCode)) {
			return;
		}
		try {
			ModuleVo vo = new ModuleVo();
			vo.setAppCode(appCode);
			Gson gson = new Gson();
			// The cache holds a JSON array of items carrying appCode and visitCount. When it is
			// empty, the array is started by wrapping the single serialized item in brackets.
			if (TextUtils.isEmpty(CacheUtil.getInstance().getAppData("ic_app_visit_count"))) {
				vo.setVisitCount(1);
				String json = gson.toJson(vo);
				CacheUtil.getInstance().saveAppData("ic_app_visit_count", "[" + json + "]");
			} else {
				List<ModuleVo> list = gson.fromJson(CacheUtil.getInstance().getAppData("ic_app_visit_count"), new TypeToken<List<ModuleVo>>() {
				}.getType());
				boolean isInList = true;
				// Finds the matching entry, increments its count, then moves it toward the front
				// while its count exceeds that of its predecessor. For example, counts [5,3,3]
				// with the third visited become [5,3,4]: 4 > 3 moves it to index 1, then 4 is not
				// > 5, so the loop stops with [5,4,3].
				for (int i = 0; i < list.size(); i++) {
					ModuleVo vo2 = list.get(i);
					ModuleVo vo1 = list.get(i);
					if (TextUtils.equals(list.get(i).getAppCode(), vo.getAppCode())) {
						vo2.setVisitCount(vo1.getVisitCount() + 1);
						int a;
						for (a = i - 1; a >= 0; a--) {
							if (vo2.getVisitCount() > list.get(a).getVisitCount()) {
								list.remove(vo2);
								list.add(a, vo2);
							} else {
								break;
							}
						}
						isInList = false;
					}
				}
				// isInList is still true only when no entry matched; the app is then appended with
				// a count of 1.
				if (isInList) {
					vo.setVisitCount(1);
					list.add(vo);
				}
				String json = gson.toJson(list);
				CacheUtil.getInstance().saveAppData("ic_app_visit_count", json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the first cached visit entry with this app code. If the cache is empty, nothing
	 * happens.
	 */
	private void clearVisitCount(String appCode) {
		if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("ic_app_visit_count"))) {
			try {
				Gson gson = new Gson();
				List<ModuleVo> list = gson.fromJson(CacheUtil.getInstance().getAppData("ic_app_visit_count"), new TypeToken<List<ModuleVo>>() {
				}.getType());
				for (ModuleVo vo : list) {
					if (TextUtils.equals(vo.getAppCode(), appCode)) {
						// The break right after removing stops the for-each loop before it touches
						// the modified list again, which would otherwise throw a
						// ConcurrentModificationException.
						list.remove(vo);
						break;
					}
				}
				String json = gson.toJson(list);
				CacheUtil.getInstance().saveAppData("ic_app_visit_count", json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The negative button still launches the installed version; the positive button goes to
	 * AllAppActivity so the app can be updated there.
	 */
	private void showUpdateWarningDialog(final ModuleVo vo) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(
				context.getString(R.string.appstore_dialog_has_new_version,
						vo.getName()))
				.setMessage(
						context.getString(
								R.string.appstore_dialog_update_from_appstore,
								vo.getName()))
				.setNegativeButton(
						R.string.appstore_label_cancel_update,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									Intent intent = context
											.getPackageManager()
											.getLaunchIntentForPackage(
													vo.getAppCode());
									context.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(
											context,
											R.string.appstore_toast_download_app_first,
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
								Intent intent = new Intent(context,
										AllAppActivity.class);
								context.startActivity(intent);
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	/**
	 * Confirmation before unfollowing; only the positive button calls chageStatus.
	 */
	private void showDialog(final ModuleVo vo) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(R.string.base_dialog_warnning)
				.setMessage(
						context.getString(
								R.string.appstore_dialog_delete_or_not,
								vo.getName()))
				.setNegativeButton(R.string.base_label_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.base_menu_bottom_delete,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								chageStatus(vo);
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	/**
	 * The cached order is a JSON list of app id strings from an earlier sort.
	 */
	private void setData() {
		try {
			List<String> appOrderInfo = new ArrayList<>();
			//获取上次排 序的应用组合
			String appInfos = CacheUtil.getInstance().getAppList();
			//增加本地应用排序
			if (!TextUtils.isEmpty(appInfos)) {
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<String>>() {
				}.getType();
				appOrderInfo = gson.fromJson(appInfos, type);
			}
			//获取已关注的应用
			List<ModuleVo> appList = ICAppStoreDbUtil.getInstance().queryAllConcernedModules();
			String apkInfoStr = CacheUtil.getInstance().getAppData("appstore_apk_info");
			if (!TextUtils.isEmpty(apkInfoStr)) {
				// Each ';'-separated record holds '|'-separated fields: id, code, name, icon,
				// version, isCont, isStick and type name. A record is added, as type "1", only if
				// its package is installed. A record with too few fields throws on indexing and is
				// skipped by the inner catch.
				String[] apkInfos = apkInfoStr.split(";");
				for (int i = 0; i < apkInfos.length; i++) {
					try {
						if (!TextUtils.isEmpty(apkInfos[i])) {
							String[] itemInfo = apkInfos[i].split("\\|");
							if (PackageUtils.isInstalled(context, itemInfo[1])) {
								ModuleVo vo = new ModuleVo();
								vo.setId(itemInfo[0]);
								vo.setAppCode(itemInfo[1]);
								vo.setName(itemInfo[2]);
								vo.setIconUrl(itemInfo[3]);
								vo.setVersion(itemInfo[4]);
								vo.setIsCont(itemInfo[5]);
								vo.setIsStick(itemInfo[6]);
								vo.setAppTypeName(itemInfo[7]);
								vo.setType("1");
								appList.add(vo);
							}
						}
					} catch (Exception e) {
						// 跳过格式不完整的记录
					}
				}
			}
			//根据上次排序进行排序
			if (appOrderInfo != null && appOrderInfo.size() > 0) {
				this.mAllAppList.clear();
				for (int j = 0; j < appOrderInfo.size(); j++) {
					for (int i = 0; i < appList.size(); i++) {
						if (appOrderInfo.get(j).equals(appList.get(i).getId() + "")) {
							this.mAllAppList.add(appList.get(i));
						}
					}
				}
				for (int j = 0; j < appList.size(); j++) {
					if (appOrderInfo.indexOf(appList.get(j).getId() + "") == -1)
						this.mAllAppList.add(appList.get(j));
				}
			} else {
				this.mAllAppList = appList;
			}
		} catch (Exception e) {
			LogUtil.getInstance().errorLog("IC AppStore 数据解析出错 " + Log.getStackTraceString(e));
		}
		getSortAppList();
	}

	/**
	 * 拆分出两组数据：个人中心应用和其他应用。
	 */
	private void getSortAppList() {
		mMyAppList.clear();
		mOtherAppList.clear();
		// Grouping compares against the localized label text, so only an exact match to that
		// string resource lands in the first row.
		for (ModuleVo module : mAllAppList) {
			if (TextUtils.equals(module.getAppTypeName(),
					context.getString(R.string.appstore_label_personal_center_app))) {
				mMyAppList.add(module);
			} else {
				mOtherAppList.add(module);
			}
		}

		// A fresh "add" entry is appended on every split, so after any reload or removal it stays
		// last in the second row.
		ModuleVo addVo = new ModuleVo();
		addVo.setId("add");
		addVo.setName(context.getString(R.string.appstore_label_add_app));
		mOtherAppList.add(mOtherAppList.size(), addVo);
		myAppAdapter.setData(mMyAppList);
		otherAppAdapter.setData(mOtherAppList);
	}

	/**
	 * 将无需关注的应用从应用列表中移除
	 * 
	 * @param vo
	 */
	public void chageStatus(final ModuleVo vo) {
		// Unfollows on the server using the cached user name and the app id.
		AppStoreNetWork
				.getInstance()
				.sendRequest(
						new CancelAttentionAppRequest(CacheUtil.getInstance()
								.getUserName(), vo.getId() + ""),
						new NetWorkCallback() {

							@Override
							public void success(final String responseString, Response response,
									Object... object) {
								((Activity) context).runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {
											JSONObject jsonObject = new JSONObject(responseString);
											// A result of 2000 counts as success. The app's follow
											// flag is cleared in the database, every entry with
											// the same app code is removed, the rows are re-split,
											// its visit count is dropped and edit mode ends.
											if (jsonObject.get("result") != null
													&& jsonObject.getInt("result") == 2000) {
												ICAppStoreDbUtil.getInstance().updateModuleStauts(vo.getId() + "", false);
												Iterator<ModuleVo> iterator = mAllAppList.iterator();
												while (iterator.hasNext()) {
													if (TextUtils.equals(vo.getAppCode(), iterator.next().getAppCode())) {
														iterator.remove();
													}
												}
												getSortAppList();
												clearVisitCount(vo.getAppCode());
												cancelEdit();
											} else {
												DialogUtil.showToast(context,
														context.getString(R.string.base_toast_request_fail));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								
							}

							@Override
							public void fail(int code, String msg, Object... object) {
								DialogUtil.showToast(context, context.getString(R.string.base_toast_request_fail));
							}
						});
	}
	
	
	@Override
	public void show() {
		// The adapters are null until onCreate runs on the first show, which loads the data
		// itself. Later shows reload the data here so that follows and installs made meanwhile
		// appear.
		if (myAppAdapter != null && otherAppAdapter != null ) {
			setData();
		} 
		super.show();
	}
	
	@Override
	public void dismiss() {
		// Leaving edit mode on close means the next show starts in normal mode.
		cancelEdit();
		super.dismiss();
	}
}
