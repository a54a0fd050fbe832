/*
 * Builds and shows the grid of modules the user follows. loadData merges modules from
 * ICAppStoreDbUtil with installed local apps described in a cached string, orders them by the id
 * list saved in CacheUtil, appends an "add" tile outside edit mode, and records the resulting
 * order. getView draws each module with an unread badge, an icon taken from the package manager
 * for local apps (type "1") or from a URL, an update marker, and in edit state a delete area whose
 * taps go to OnItemOperate. Leaving edit state through setIsEditState saves the order if it
 * differs from tempOrder.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.cmp.appstore.util.OnItemOperate;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppStoreAdapter extends BaseAdapter {
	private List<ModuleVo> moduleVos;
	private Context mContext;
	/**
	 * When false, getView draws the last position as the add tile instead of a module.
	 */
	private Boolean isEditState = false;
	private PackageManager pm; // 生成供管理包的包管理器
	/**
	 * Holds a JSON array of module ids. saveAppListByObject writes only when the new order differs
	 * from this value, and loadData clears it when no order was cached, so the first save then
	 * always writes.
	 */
	private String tempOrder = "";// 临时保存的应用顺序
	private int layoutId = R.layout.fragment_appstore_ic_item;
	/**
	 * Maximum number of lines for the name; a value of zero or less skips setMaxLines.
	 */
	private int textLine = 1;

	private OnItemOperate mOnItemOperate;

	/**
	 * Ids parsed from the cached order. loadData replaces this list only when a cached order
	 * exists; otherwise it keeps its previous contents.
	 */
	public List<String> appList = new ArrayList<>();

	public AppStoreAdapter(Context context, int id) {
		mContext = context;
		pm = context.getPackageManager();
		this.layoutId = id;
	}

	public AppStoreAdapter(Context context) {
		mContext = context;
		pm = context.getPackageManager();
	}

	public void setTextLine(int textLines) {
		this.textLine = textLines;
	}

	public String getTempOrder() {
		return tempOrder;
	}

	public boolean getIsEditState() {
		return isEditState;
	}

	public void setIsEditState(Boolean state) {
		if (isEditState != state) {// 编辑状态不相等重新保存
			isEditState = state;
			if (!isEditState) {// 退出编辑状态时保存应用顺序
				saveAppListByObject();
			}
		}
		// Redraws even when the state did not change.
		notifyDataSetChanged(); // 刷新列表
	}

	public void setOnItemOperate(OnItemOperate operate) {
		mOnItemOperate = operate;
	}

	// 加载数据，获取应用中心、本地应用
	public void loadData() {
		try {
			// A fresh list is built on every call, so entries moved through add and remove are
			// lost unless they were saved first.
			moduleVos = new ArrayList<>();
			// 应用排序规则顺序
			String order = CacheUtil.getInstance().getAppList();
			if (!TextUtils.isEmpty(order)) {
				Type type = new TypeToken<ArrayList<String>>() {
				}.getType();
				// Gson parses the cached JSON array of id strings, for example ["12","7"].
				appList = new Gson().fromJson(order, type);
			}

			// 应用中心
			List<ModuleVo> list = ICAppStoreDbUtil.getInstance()
					.queryAllConcernedModules();
			// APK 应用
			String localVisibleApps = CacheUtil.getInstance().getAppData(
					"appstore_apk_info");
			// 如果缓存中apk信息不为空
			if (!TextUtils.isEmpty(localVisibleApps)) {
				// 分割应用数据，并拿到对应的应用列表
				String[] localVisibleAppStrs = localVisibleApps.split(";");
				// Each record is pipe-separated, and its first eight fields go to setId,
				// setAppCode, setName, setIconUrl, setVersion, setIsCont, setIsStick and
				// setAppTypeName in that order.
				for (int i = 0; i < localVisibleAppStrs.length; i++) {
					// 判空处理
					try {
						// Empty pieces, such as the one after a trailing semicolon, are skipped.
						if (TextUtils.isEmpty(localVisibleAppStrs[i])) {
							continue;
						}
						// A record with fewer than eight fields throws
						// ArrayIndexOutOfBoundsException and is skipped silently; the other
						// records still load.
						String[] localVisibleApp = localVisibleAppStrs[i]
								.split("\\|");
						String appCode = localVisibleApp[1];
						if (PackageUtils.isInstalled(mContext, appCode)) {// 本地未安装的应用不显示在界面上
							ModuleVo moduleVo = new ModuleVo();
							moduleVo.setId(localVisibleApp[0]);
							moduleVo.setAppCode(appCode);
							moduleVo.setName(localVisibleApp[2]);
							moduleVo.setIconUrl(localVisibleApp[3]);
							moduleVo.setVersion(localVisibleApp[4]);
							moduleVo.setIsCont(localVisibleApp[5]);
							moduleVo.setIsStick(localVisibleApp[6]);
							moduleVo.setAppTypeName(localVisibleApp[7]);
							// Type "1" marks a local app, which getView draws with its installed
							// icon and update marker.
							moduleVo.setType("1");
							// The installed version name is compared with the cached version to
							// set the update flag.
							moduleVo.setUpdate(AppManagerUtil.needUpdate(
									PackageUtils.getVersionName(mContext,
											moduleVo.getAppCode()),
									moduleVo.getVersion()));
							list.add(moduleVo);
						}
					} catch (Exception e) {
					}
				}
			}

			// Modules whose id appears in the saved order come first, in that order, followed by
			// every remaining module in merged order. For example, saved ["7","3"] with modules 3,
			// 5, 7 gives 7, 3, 5. A module is added once per match, so an id repeated in the saved
			// list, or shared by two modules, produces repeated entries.
			if (appList != null && appList.size() > 0) {
				moduleVos.clear();
				for (int i = 0; i < appList.size(); i++) {
					for (int j = 0; j < list.size(); j++) {
						// Ids are compared as strings through + "", so a null id becomes "null".
						if (appList.get(i).equals(list.get(j).getId() + "")) {
							moduleVos.add(list.get(j));
						}
					}
				}
				for (int j = 0; j < list.size(); j++) {
					String id = list.get(j).getId() + "";
					if (appList.indexOf(id) == -1) {
						moduleVos.add(list.get(j));
					}
				}
			} else {
				// With no saved order the merged list is used as is: database modules first, then
				// local apps.
				moduleVos = list;
			}

			if (!isEditState) {// 非编辑状态进行添加
				ModuleVo moduleVo = new ModuleVo();
				moduleVo.setId("add");
				moduleVo.setName(mContext
						.getString(R.string.appstore_label_add_app));
				// The add tile goes last, the position that getView treats as the add tile and
				// that the order helpers leave out.
				moduleVos.add(moduleVos.size(), moduleVo);
			}

			// The recorded order leaves out the last entry, which here is the add tile.
			tempOrder = getAppListOrder(moduleVos);
		} catch (Exception e) {
			LogUtil.getInstance().errorLog(
					"IC AppStore 数据解析出错 " + Log.getStackTraceString(e));
		}
		// This also runs after a logged failure, showing whatever moduleVos holds at that point.
		notifyDataSetChanged();

		// Without a cached order tempOrder is cleared so the next save writes; otherwise the
		// normalised order is written back, dropping saved ids that no longer match any module.
		if (TextUtils.isEmpty(CacheUtil.getInstance().getAppList())) {
			tempOrder = "";
		} else {// 保存应用公共模块顺序
			CacheUtil.getInstance().setAppList(tempOrder);
		}

	}

	@Override
	public int getCount() {
		if (moduleVos == null) {
			return 0;
		} else {
			return moduleVos.size();
		}
	}

	@Override
	public ModuleVo getItem(int position) {
		return moduleVos.get(position);
	}

	public void remove(ModuleVo vo) {
		if (moduleVos != null) {
			moduleVos.remove(vo);
		}
	}

	public void remove(int index) {
		// An index at or past the size is ignored, but a negative index still throws. Neither
		// remove method redraws.
		if (moduleVos != null && index < moduleVos.size()) {
			moduleVos.remove(index);
		}
	}

	/**
	 * There is no bounds check, so an index above the size throws IndexOutOfBoundsException; the
	 * caller must call notifyDataSetChanged afterwards.
	 */
	public void add(int index, ModuleVo vo) {
		if (moduleVos != null) {
			moduleVos.add(index, vo);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// The cast requires mContext to be an Activity; any other Context throws
			// ClassCastException.
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.fragment_appstore_portal_item, null);
			viewHolder = new ViewHolder();
			viewHolder.modulePicAddIv = (ImageView) convertView
					.findViewById(R.id.module_piv_add_iv);
			viewHolder.moduleUpdateIv = (ImageView) convertView
					.findViewById(R.id.module_update_iv);
			viewHolder.modulePicIv = (ImageView) convertView
					.findViewById(R.id.module_piv_iv);
			viewHolder.moduleNameTv = (TextView) convertView
					.findViewById(R.id.module_name_tv);
			viewHolder.moduleUnReadTv = (TextView) convertView
					.findViewById(R.id.module_unread_num_tv);
			viewHolder.moduleIsDelLayout = (RelativeLayout) convertView
					.findViewById(R.id.edit_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (textLine > 0) {
			viewHolder.moduleNameTv.setMaxLines(textLine);
		}
		final ModuleVo module = getItem(position);
		// The update marker is reset on every bind because a recycled row may have shown it.
		viewHolder.moduleUpdateIv.setVisibility(View.GONE);
		// 最后一项为添加应用，不属于应用展示范畴
		if (position == getCount() - 1 && !isEditState) {
			viewHolder.moduleUnReadTv.setVisibility(View.GONE);
			viewHolder.modulePicAddIv.setVisibility(View.VISIBLE);
			viewHolder.modulePicIv.setVisibility(View.GONE);
		} else {// 其他项为应用显示
			viewHolder.modulePicAddIv.setVisibility(View.GONE);
			viewHolder.modulePicIv.setVisibility(View.VISIBLE);
			// 应用未读数，有的话直接展示，没有隐藏
			if (!TextUtils.isEmpty(module.getUnRead())) {
				// An unread value of "-1" shows the badge with no text.
				if (TextUtils.equals(module.getUnRead(), "-1")) {
					viewHolder.moduleUnReadTv.setText("");
				} else {
					viewHolder.moduleUnReadTv.setText(module.getUnRead());
				}
				viewHolder.moduleUnReadTv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.moduleUnReadTv.setVisibility(View.GONE);
			}

			// Local apps take their icon from the installed package; if the lookup throws, the
			// error is only printed.
			if (TextUtils.equals(module.getType(), "1")) {
				ApplicationInfo applicationInfo;
				try {
					applicationInfo = pm.getApplicationInfo(
							module.getAppCode(),
							PackageManager.GET_META_DATA);
					Drawable icon = pm.getApplicationIcon(applicationInfo);
					viewHolder.modulePicIv.setImageDrawable(icon);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (module.isUpdate()) {
					viewHolder.moduleUpdateIv.setVisibility(View.VISIBLE);
				}
			} else {
				// The options are rebuilt on every bind; an empty URL, a failure and the loading
				// state all show the same placeholder.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.appstore_app_loadfail)
						.showImageOnFail(R.drawable.appstore_app_loadfail)
						.showImageOnLoading(R.drawable.appstore_app_loadfail)
						.cacheInMemory(true).cacheOnDisk(true).build();
				// 采用异步加载显示图片
				ImageLoader.getInstance().displayImage(module.getIconUrl(),
						viewHolder.modulePicIv, options);
			}
		}
		viewHolder.moduleNameTv.setText(module.getName());
		if (isEditState) {
			// The add tile is recognised here by its localized name rather than by its id.
			if (TextUtils.equals(module.getIsDefaultAttion(), "true")
					|| TextUtils
							.equals(mContext
									.getString(R.string.appstore_label_add_app),
									module.getName())) {
				// 默认关注的应用及添加项，隐藏删除按钮
				viewHolder.moduleIsDelLayout.setVisibility(View.GONE);
			} else {
				viewHolder.moduleIsDelLayout.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.moduleIsDelLayout.setVisibility(View.GONE);
		}

		// The listener is set on every bind, so a recycled row reports the module now at its
		// position; the deletion itself is left to OnItemOperate.
		viewHolder.moduleIsDelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemOperate != null) {
					mOnItemOperate.onDelete(module);
				}
			}
		});
		convertView.setVisibility(View.VISIBLE);
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout moduleIsDelLayout;
		ImageView modulePicAddIv, modulePicIv, moduleUpdateIv;
		TextView moduleNameTv, moduleUnReadTv;
	}

	// 根据包名Map表更新未读数
	public void updateUnReadNumByAppCode(Map<String, Integer> packageNameNumsMap) {
		if (packageNameNumsMap != null) {
			if (moduleVos != null) {
				// The loop stops before the last entry, which after loadData outside edit state is
				// the add tile. A count of 150 becomes "99+", 5 becomes "5", and 0 or less becomes
				// an empty string, which getView hides. Modules missing from the map keep their
				// previous count.
				for (int i = 0; i < moduleVos.size() - 1; i++) {
					String parkageName = moduleVos.get(i).getAppCode();
					if (null != packageNameNumsMap.get(parkageName)) {
						int num = packageNameNumsMap.get(parkageName);
						String unReadStr = "";
						if (num > 99) {
							unReadStr = "99+";
						} else if (num > 0) {
							unReadStr += num;
						}
						moduleVos.get(i).setUnRead(unReadStr);
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the ids of all but the last entry as a JSON array: modules 7 and 3 followed by the
	 * add tile give ["7","3"], and a null or one-item list gives [].
	 */
	private String getAppListOrder(List<ModuleVo> mList) {
		String order = "";
		List<String> list = new ArrayList<String>();

		if (mList != null) {
			for (int i = 0; i < mList.size() - 1; i++) {
				list.add(mList.get(i).getId() + "");
			}
		}

		try {
			order = new Gson().toJson(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}

	// 保存应用顺序到本地
	public void saveAppListByObject() {
		// Builds the same id array as getAppListOrder, leaving out the last entry. It writes the
		// array to CacheUtil only when the text is non-empty and differs from tempOrder, and
		// tempOrder then takes the new value.
		List<String> list = new ArrayList<String>();
		String order = "";
		if (moduleVos != null) {
			for (int i = 0; i < moduleVos.size() - 1; i++) {
				list.add(moduleVos.get(i).getId() + "");
			}
		}
		try {

			order = new Gson().toJson(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(order) && !TextUtils.equals(order, tempOrder)) {
			tempOrder = order;
			CacheUtil.getInstance().setAppList(order);
		}
	}

}
