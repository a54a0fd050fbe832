/*
 * Lists, per app category, the apps whose message push can be switched on or off, with one toggle
 * per app. onCreate prepares the image placeholder and options, then requests the installed-app
 * message settings. buildAppsView turns the reply into one container per category name, kept in
 * mAppParents, and filters each entry against the local app-store list, the hidden-app cache and,
 * for publish type "1", the installed packages. Each toggle holds its current on or off value as a
 * Boolean in its view tag; a tap sends the opposite value through switchMessage, and the tag and
 * picture change only when that request succeeds.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.EMMEntity;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.tools.EMMRequest;
import com.lanretia.tools.entity.AppMessageInfoList;
import com.lanretia.tools.entity.AppType;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.impl.EMMCallbackImpl;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMMMessageSettingActivity extends BaseActivity {
	private LayoutInflater mLayoutInflater;// 渲染器
	/**
	 * Maps a category name to its container; a name seen again reuses the same container, so two
	 * categories with one name share a section.
	 */
	private HashMap<String, LinearLayout> mAppParents = new HashMap<>();
	private LinearLayout mAppParent;
	private boolean mLight = false;// 是否亮灯
	private boolean mNative = false;// 是否振动
	private boolean mExtend = false;// 是否预览
	private DisplayImageOptions options;
	private int defaultImgId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emm_activity_message_setting);
		setTitle(getString(R.string.title_activity_setting_message));
		showBackButton();

		//处理图片加载
		defaultImgId = getResources().getIdentifier(getPackageName() + ":drawable/appstore_app_loadfail", null,
				null);
		// getIdentifier returns 0 when no drawable named appstore_app_loadfail exists in this
		// package, so the default header image is used instead.
		if(defaultImgId<=0){
			defaultImgId = R.drawable.base_default_header_img;
		}
		// One placeholder serves for an empty URI, a failed load and the loading phase.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(defaultImgId)
				.showImageOnFail(defaultImgId).showImageOnLoading(defaultImgId)
				.cacheInMemory(true).cacheOnDisk(true).build();

		mAppParent = (LinearLayout) findViewById(R.id.app_message_setting_parent);
		mLayoutInflater = getLayoutInflater();
		getAppsData();
	}

	private void getAppsData() {
		EMMRequest.getInstalledApps(this, new EMMCallbackImpl(this) {
			@Override
			public void onSuccess(EMMEntity emmEntity) {
				super.onSuccess(emmEntity);
				AppMessageInfoList appMessageInfoList = (AppMessageInfoList) emmEntity;
				buildAppsView(appMessageInfoList);
			}
		});
	}

	/**
	 * 获取或创建应用类型容器
	 *
	 * @param apptypename
	 * @return
	 */
	private LinearLayout getOrCreateView(String apptypename) {
		if (mAppParents.containsKey(apptypename)) {
			return mAppParents.get(apptypename);
		}
		LinearLayout parent = (LinearLayout) mLayoutInflater.inflate(R.layout.emm_item_app_message_toggle_parent, null);
		mAppParents.put(apptypename, parent);
		return mAppParents.get(apptypename);
	}

	/**
	 * 创建每种类型下对应的应用列表
	 */
	private void buildAppsView(AppMessageInfoList appMessageInfoList) {
		if (appMessageInfoList == null || appMessageInfoList.getApptype() == null) {
			return;
		}
		//获取应用列表
		List<App> allApps = AppStoreDataUtil.getAppStoreLists(getApplicationContext());
		Map<String,App> apps = new HashMap<String, App>();
		// Store apps are keyed by appcode and kept only for publish types 1, 2, 3, 4 and 6; a
		// later app with the same appcode replaces an earlier one, and apps left out here are
		// skipped below because the lookup returns null.
		if(allApps != null && !allApps.isEmpty()){
			for(App app:allApps){
				if(app.getPublishtype().equals("4") || app.getPublishtype().equals("2") || app.getPublishtype().equals("1") || app.getPublishtype().equals("3")|| app.getPublishtype().equals("6")){
					apps.put(app.getAppcode(), app);
				}
			}
		}
		// 循环应用列表
		for (int i = 0; i < appMessageInfoList.getApptype().size(); i++) {
			AppType appType = appMessageInfoList.getApptype().get(i);
			// 创建一个新节点
			LinearLayout appTypeView = getOrCreateView(appType.getApptypename());
			// 遍历应用所属类型下应用列表
			List<com.lanretia.tools.entity.App> appList = appType.getApplist();
			String apptypename = appType.getApptypename();
			// The heading is added before the empty-list check, so an empty category still puts a
			// heading in its container, which is attached only if some category with that name
			// adds a row.
			if (apptypename != null && !apptypename.isEmpty()) {// 添加应用类型
				LinearLayout titleTagItem = (LinearLayout) mLayoutInflater.inflate(R.layout.emm_title_tag_item, null);
				TextView emm_device_tv_item = (TextView) titleTagItem.findViewById(R.id.emm_device_tv_item);
				emm_device_tv_item.setText(apptypename);
				appTypeView.addView(titleTagItem);
			}
			// A type with no apps is skipped and the loop moves on to the next type.
			if (appList == null || appList.isEmpty()) {
				continue;
			}
			TextView title = (TextView) appTypeView.findViewById(R.id.apps_title);
			//应用列表中是否有数据
			boolean isAppDataShow=false;
			for (int j = 0; j < appList.size(); j++) {
				final com.lanretia.tools.entity.App app = appList.get(j);
				String s = CacheUtil.getInstance().getAppData("ic-appstore-hidden-app");
				// An app counts as hidden when its appcode followed by ";" appears in the cached
				// hidden-app string; for example, with "a1;b2;" the code "b2" is hidden.
				if(s.lastIndexOf(app.getAppcode()+";")==-1){
					//应用不是已隐藏应用
					if(app.getPublishtype().equals("1") && !PackageUtil.isInstalled(getApplicationContext(),app.getAppcode())){
					}else{
						App appStoreInfo = apps.get(app.getAppcode());
						// The app must also be in the store map with an appstatus other than "0";
						// isAppDataShow records that at least one row was added for this category.
						if(appStoreInfo != null && !appStoreInfo.getAppstatus().equals("0")){
							isAppDataShow =true;
							// 渲染item应用布局
							RelativeLayout appsView = (RelativeLayout) mLayoutInflater.inflate(R.layout.emm_item_apps_message_toggle, null);
							// 设置应用名称
							TextView name = (TextView) appsView.findViewById(R.id.installed_app_name);
							name.setText(app.getAppname());
							//获取图标布局
							final RoundedImageView iconView = (RoundedImageView) appsView.findViewById(R.id.app_item_icon);
							RelativeLayout appRelativeLayout = (RelativeLayout) appsView.findViewById(R.id.emm_item_app_icon_layout);
							// The icon frame is 57dp square, with margins of 8dp on the left and
							// 10dp on the right, top and bottom, and the 56dp image is centred
							// inside it.
							RelativeLayout.LayoutParams appLayoutParams = new RelativeLayout.LayoutParams(
									DisplayUtil.dip2px(this, 57), DisplayUtil.dip2px(this, 57));
							appLayoutParams.leftMargin = DisplayUtil.dip2px(this, 8);
							appLayoutParams.rightMargin = DisplayUtil.dip2px(this, 10);
							appLayoutParams.topMargin = DisplayUtil.dip2px(this, 10);
							appLayoutParams.bottomMargin = DisplayUtil.dip2px(this, 10);
							appRelativeLayout.setLayoutParams(appLayoutParams);
							appRelativeLayout.setBackgroundResource(R.drawable.emm_app_gray_round);

							//图标
							RelativeLayout.LayoutParams layoutParamsImage = new RelativeLayout.LayoutParams(
									DisplayUtil.dip2px(this, 56), DisplayUtil.dip2px(this, 56));
							layoutParamsImage.addRule(RelativeLayout.CENTER_IN_PARENT, R.id.emm_app_layout);
							iconView.setLayoutParams(layoutParamsImage);

							//处理图片的加载
							if(!TextUtils.isEmpty(app.getIcourl())) {
								EMMAppStoreUtil.loadImage(this, app.getIcourl(), iconView,options);
							}else{
								EMMAppStoreUtil.loadDefaultImage(this,"drawable://"+defaultImgId, iconView,options);
							}

							final ImageButton toggle = (ImageButton) appsView.findViewById(R.id.installed_app_toggle);
							// Only "t" means on, and any other value means off; the off state
							// keeps the layout's own background.
							boolean receive = app.getReceive().equals("t") ? true : false;
							toggle.setTag(receive);
							if (receive) {
								toggle.setBackgroundResource(R.drawable.base_turnon);
							}
							toggle.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									onToggle(toggle, app);
								}
							});
							appTypeView.addView(appsView);
						}
					}
				}
			}
			// A view may have only one parent, so a container that is already attached, such as
			// one reused for a repeated category name, is not added again.
			if (isAppDataShow && appTypeView.getParent() == null) {
				title.setText(appType.getApptypename());
				mAppParent.addView(appTypeView);
			}
		}
	}

	/**
	 * 处理点击开关事件
	 */
	private void onToggle(ImageButton toggle, com.lanretia.tools.entity.App app) {
		boolean openStatus = (Boolean) toggle.getTag();
		if (!openStatus) {
			switchMessage(toggle, app, true);
		} else {
			switchMessage(toggle, app, false);
		}
	}

	/**
	 * 调用接口处理哪个应用开启/关闭消息的接收
	 */
	private void switchMessage(final ImageButton toggle, com.lanretia.tools.entity.App app, boolean isOpen) {
		boolean isMessage=false;
		// isMessage is true for publish types 2, 3, 4 and 6 and false for all others, including
		// "1".
		if(app.getPublishtype().equals("2") ||app.getPublishtype().equals("3") || app.getPublishtype().equals("4") || app.getPublishtype().equals("6")){
			isMessage=true;
		}
		EMMRequest.switchMessage(this, app.getAppcode(), isMessage, isOpen, new EMMCallbackImpl(this) {
			@Override
			public void onSuccess(EMMEntity emmEntity) {
				super.onSuccess(emmEntity);
				// The tag is read before it is flipped: true gives the off picture and then
				// becomes false, and false gives the on picture and then becomes true. Only
				// onSuccess changes them, so without it the toggle keeps its old look.
				if (!((Boolean) toggle.getTag())) {
					toggle.setBackgroundResource(R.drawable.base_turnon);
				} else {
					toggle.setBackgroundResource(R.drawable.base_turnoff);
				}
				toggle.setTag(!((Boolean) toggle.getTag()));
			}
		});
	}

	/**
	 * 跳转到EMMMessageSettingActivity
	 *
	 * @param context
	 * @param title
	 */
	public static void launch(Context context, String title) {
		Intent intent = new Intent(context, EMMMessageSettingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
}
