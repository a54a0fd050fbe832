/*
 * Runs SQL on Tbl_VirusBaseInfo through EMMDBHelperUtil with the application context taken in the
 * constructor; query rows come back as maps keyed by the lowercase aliases in each SELECT, the
 * same keys updateSoftware reads.
 */
package com.lanretia.secure.scan;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lanretia.secure.db.EMMDBHelperUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class VirusDao {

	private Context mContext;
	
	public VirusDao(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * 查询库中存储的软件个数
	 */
	protected int querySoftwareCount() {
		int count = 0;
		String sql = "SELECT COUNT(1) \"count\" FROM Tbl_VirusBaseInfo";
		List<Map<String, String>> results = EMMDBHelperUtil.select(mContext, sql, null);
		if(results != null && !results.isEmpty()) {
			// COUNT is aliased as count so the row map can be read by that key; no rows or an
			// empty value give 0.
			String countText = results.get(0).get("count");
			if(!TextUtils.isEmpty(countText)) {
				count = Integer.parseInt(countText);
			}
		}
		return count;
	}

	/**
	 * 查询相应CODE PACKAGE 的软件
	 */
	protected List<Map<String, String>> querySoftwareByFeatureCode(String strFeatureCode, String strAppPackage) {
		// A row matches only when both feature code and package are equal, each bound as an
		// argument.
		String sql = "SELECT t.strAppPackage \"strapppackage\" , t.uidVirusID \"uidvirusid\" , t.iVirusType \"ivirustype\" FROM Tbl_VirusBaseInfo t WHERE t.strFeatureCode = ? AND t.strAppPackage=?";
		String args [] = new String[] { strFeatureCode, strAppPackage };
		return EMMDBHelperUtil.select(mContext, sql, args);
	}

	/**
	 * 获取所有软件
	 */
	protected List<Map<String, String>> getAllSoftware() {
		String sql = "SELECT t.strAppPackage \"strapppackage\" , t.uidVirusID \"uidvirusid\" , t.iVirusType \"ivirustype\" , t.strFeatureCode \"strfeaturecode\" FROM Tbl_VirusBaseInfo t";
		String args[] = new String[] {};
		return EMMDBHelperUtil.select(mContext, sql, args);
	}

	/**
	 * 新增软件信息
	 */
	protected void insertSoftware(Map<String,String> map) {
		ContentValues cv = new ContentValues();
		Set<String> keys = map.keySet();
		for (String key : keys){
			// Keys are used verbatim as column names, so callers must pass real column names.
			cv.put(key, map.get(key));
		}
		EMMDBHelperUtil.insert(mContext, "Tbl_VirusBaseInfo", null, cv);
	}

	/**
	 * 修改软件信息
	 */
	protected void updateSoftware(Map<String,String> map) {
		ContentValues cv = new ContentValues();
		if (!TextUtils.isEmpty(map.get("strapppackage")))
			cv.put("strAppPackage", map.get("strapppackage"));
		if (!TextUtils.isEmpty(map.get("ivirustype")))
			cv.put("iVirusType", map.get("ivirustype"));
		// Only non-empty strapppackage and ivirustype are written. whereArgs must be present and
		// is split on commas, so a,b binds two arguments.
		EMMDBHelperUtil.update(mContext,"Tbl_VirusBaseInfo", cv, map.get("whereClause"), map.get("whereArgs").split(","));
	}
}
