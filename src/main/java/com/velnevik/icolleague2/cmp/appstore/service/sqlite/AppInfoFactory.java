/*
 * Converts app records between in-memory objects and rows of the local app table.
 * buildAddAppInfoValues turns an AppBean into ContentValues for storing, and the two transform
 * methods read the current cursor row back into an AppInfoVo. Column names written by the builder
 * must match those read by the transforms, so renaming a column means changing both sides. The
 * shared instance from getInstance holds no state, so any caller can reuse it. Flags are stored as
 * integers 1 or 0, and the app type as an integer code from 1 to 5.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;

/**
 * 应用数据库表工厂
 */
public class AppInfoFactory {

	/**
	 * Created lazily by getInstance and then reused for the life of the process.
	 */
	private static AppInfoFactory instance;
	
	private AppInfoFactory() {
		
	}
	
	/**
	 * Synchronized so that two threads calling at once cannot both see null and build two
	 * instances.
	 */
	public static synchronized AppInfoFactory getInstance() {
		if (instance == null) {
			instance = new AppInfoFactory();
		}
		
		return instance;
	}
	
	/**
	 * 构建添加应用所使用的数据库键值对
	 * @param bean
	 * @return
	 */
	public ContentValues buildAddAppInfoValues(AppBean bean) {
		// Builds a fresh map on each call. Each text field is added only when it is non-empty, so
		// a null or empty field leaves its column out of the map rather than writing a blank
		// value.
		ContentValues values = new ContentValues();
		// When the map is used for an update, an omitted column keeps its stored value; when it is
		// used for an insert, the column takes the table default.
		if (!android.text.TextUtils.isEmpty(bean.appCode)) {
			values.put("app_code", bean.appCode);
		}
		if (!android.text.TextUtils.isEmpty(bean.name)) {
			values.put("app_name", bean.name);
		}
		if (!android.text.TextUtils.isEmpty(bean.appTypeName)) {
			values.put("app_type_name", bean.appTypeName);
		}
		// version_code is always written as 1, whatever the bean holds. The bean's version text
		// goes separately into version_name.
		values.put("version_code", 1);
		if (!android.text.TextUtils.isEmpty(bean.version)) {
			values.put("version_name", bean.version);
		}
		if (!android.text.TextUtils.isEmpty(bean.installUrl)) {
			values.put("install_url", bean.installUrl);
		}
		if (!android.text.TextUtils.isEmpty(bean.icoUrl)) {
			values.put("icon_url", bean.icoUrl);
		}
		// size and type are written unconditionally, even when they are zero.
		values.put("size", bean.size);
		if (!android.text.TextUtils.isEmpty(bean.publishTime)) {
			values.put("publish_time", bean.publishTime);
		}
		if (!android.text.TextUtils.isEmpty(bean.moduleId)) {
			values.put("module_ID", bean.moduleId);
		}
		if (!android.text.TextUtils.isEmpty(bean.moduleCode)) {
			values.put("module_code", bean.moduleCode);
		}
		if (!android.text.TextUtils.isEmpty(bean.moduleIco)) {
			values.put("module_icon", bean.moduleIco);
		}
		if (!android.text.TextUtils.isEmpty(bean.moduleName)) {
			values.put("module_NAME", bean.moduleName);
		}
		if (!android.text.TextUtils.isEmpty(bean.remark)) {
			values.put("remark", bean.remark);
		}
		values.put("type", bean.appType);
		// Stored as 1 or 0. The transforms treat only 1 as true, so a bean with isReceiveMsg true
		// reads back with push enabled.
		int isPush = bean.isReceiveMsg ? 1 : 0;
		values.put("is_push", isPush);
		// 默认是关注的
		values.put("is_concerned", 1);
		// Never null: a missing keyword object becomes an empty string, and otherwise its
		// toString() text is stored. The transforms hand that text back to setKeywords without
		// parsing it.
		values.put("gatewayKeywords", bean.gatewayKeywords == null ? "" : bean.gatewayKeywords.toString());
		return values;
	}
	
	/**
	 * 将查询得到的Cursor对象转化为 AppInfoVo 类
	 * @param cursor
	 * @return
	 */
	public AppInfoVo transformAppInfoCursorToVo(Cursor cursor) {
		// Reads the row the cursor currently points at, so the caller must first move it onto a
		// valid row. Every named column must be in the query's projection, because getColumnIndex
		// returns -1 for a name that is absent.
		AppInfoVo info = new AppInfoVo();
		info.setAppCode(cursor.getString(cursor.getColumnIndex("app_code")));
		info.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
		info.setAppTypeName(cursor.getString(cursor.getColumnIndex("app_type_name")));
		info.setVersionCode(cursor.getInt(cursor.getColumnIndex("version_code")));
		info.setVersionName(cursor.getString(cursor.getColumnIndex("version_name")));
		info.setInstallUrl(cursor.getString(cursor.getColumnIndex("install_url")));
		info.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
		info.setModuleId(cursor.getString(cursor.getColumnIndex("module_ID")));
		info.setModuleCode(cursor.getString(cursor.getColumnIndex("module_code")));
		info.setModuleName(cursor.getString(cursor.getColumnIndex("module_NAME")));
		info.setModuleIco(cursor.getString(cursor.getColumnIndex("module_icon")));
		info.setSize(cursor.getLong(cursor.getColumnIndex("size")));
		info.setPublishTime(cursor.getString(cursor.getColumnIndex("publish_time")));
		// Codes 1 to 5 map in order to the five AppType constants. Any other code, such as 7,
		// falls through to default and leaves the type as AppInfoVo initialised it.
		int appTypeNum = cursor.getInt(cursor.getColumnIndex("type"));
		switch (appTypeNum) {
		case 1:
			info.setType(AppInfoVo.AppType.APP_APK);
			break;
		case 2:
			info.setType(AppInfoVo.AppType.APP_ON_LINE);
			break;
		case 3:
			info.setType(AppInfoVo.AppType.APP_OFF_LINE);
			break;
		case 4:
			info.setType(AppInfoVo.AppType.APP_THIRT);
			break;
		case 5:
			info.setType(AppInfoVo.AppType.APP_INNER);
			break;
		default:
			break;
		}
		
		int isPushEnable = cursor.getInt(cursor.getColumnIndex("is_push"));
		info.setIsPushEnable(isPushEnable == 1);
		
		// buildAddAppInfoValues never writes has_red_dot, latest_msg, is_cont or is_stick, so
		// their values here come only from other writes to the row.
		int hasRedDot = cursor.getInt(cursor.getColumnIndex("has_red_dot"));
		info.setHasRedDot(hasRedDot == 1);
		
		String latestMsgId = cursor.getString(cursor.getColumnIndex("latest_msg"));
		info.setLatestMsgID(latestMsgId);
		
		int isConcerned = cursor.getInt(cursor.getColumnIndex("is_concerned"));
		info.setIsConcerned(isConcerned == 1 ? true : false);
		String gatewayKeywords = cursor.getString(cursor.getColumnIndex("gatewayKeywords"));
		info.setKeywords(gatewayKeywords);
		
		String remark = cursor.getString(cursor.getColumnIndex("remark"));
		info.setRemark(remark);
		
		// is_cont and is_stick are passed through as raw ints rather than being reduced to
		// booleans like the flags above.
		int isCont = cursor.getInt(cursor.getColumnIndex("is_cont"));
		info.setIsCont(isCont);
		
		int isStick = cursor.getInt(cursor.getColumnIndex("is_stick"));
		info.setIsStick(isStick);
		return info;
	}
	
	/**
	 * 将查询得到的Cursor对象转化为 AppInfoVo 类
	 * @param cursor
	 * @return
	 */
	public AppInfoVo transformAppInfoByTimeCursorToVo(Cursor cursor) {
		// Reads the same columns and applies the same type mapping as transformAppInfoCursorToVo,
		// so the two methods must be edited together to stay in step.
		AppInfoVo info = new AppInfoVo();
		info.setAppCode(cursor.getString(cursor.getColumnIndex("app_code")));
		info.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
		info.setAppTypeName(cursor.getString(cursor.getColumnIndex("app_type_name")));
		info.setVersionCode(cursor.getInt(cursor.getColumnIndex("version_code")));
		info.setVersionName(cursor.getString(cursor.getColumnIndex("version_name")));
		info.setInstallUrl(cursor.getString(cursor.getColumnIndex("install_url")));
		info.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
		info.setModuleId(cursor.getString(cursor.getColumnIndex("module_ID")));
		info.setModuleCode(cursor.getString(cursor.getColumnIndex("module_code")));
		info.setModuleName(cursor.getString(cursor.getColumnIndex("module_NAME")));
		info.setModuleIco(cursor.getString(cursor.getColumnIndex("module_icon")));
		info.setSize(cursor.getLong(cursor.getColumnIndex("size")));
		info.setPublishTime(cursor.getString(cursor.getColumnIndex("publish_time")));
		int appTypeNum = cursor.getInt(cursor.getColumnIndex("type"));
		switch (appTypeNum) {
		case 1:
			info.setType(AppInfoVo.AppType.APP_APK);
			break;
		case 2:
			info.setType(AppInfoVo.AppType.APP_ON_LINE);
			break;
		case 3:
			info.setType(AppInfoVo.AppType.APP_OFF_LINE);
			break;
		case 4:
			info.setType(AppInfoVo.AppType.APP_THIRT);
			break;
		case 5:
			info.setType(AppInfoVo.AppType.APP_INNER);
			break;
		default:
			break;
		}
		
		int isPushEnable = cursor.getInt(cursor.getColumnIndex("is_push"));
		info.setIsPushEnable(isPushEnable == 1);
		
		int hasRedDot = cursor.getInt(cursor.getColumnIndex("has_red_dot"));
		info.setHasRedDot(hasRedDot == 1);
		
		String latestMsgId = cursor.getString(cursor.getColumnIndex("latest_msg"));
		info.setLatestMsgID(latestMsgId);
		
		int isConcerned = cursor.getInt(cursor.getColumnIndex("is_concerned"));
		info.setIsConcerned(isConcerned == 1 ? true : false);
		String gatewayKeywords = cursor.getString(cursor.getColumnIndex("gatewayKeywords"));
		info.setKeywords(gatewayKeywords);
		
		String remark = cursor.getString(cursor.getColumnIndex("remark"));
		info.setRemark(remark);
		
		int isCont = cursor.getInt(cursor.getColumnIndex("is_cont"));
		info.setIsCont(isCont);
		
		int isStick = cursor.getInt(cursor.getColumnIndex("is_stick"));
		info.setIsStick(isStick);
		return info;
	}
}
