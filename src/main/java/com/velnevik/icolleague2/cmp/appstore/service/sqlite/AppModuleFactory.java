/*
 * Maps one row of a module query into a ModuleVo through transformModuleCursorToVo, reached via
 * the lazily created shared instance from getInstance. Unlike the app table mapping, every column,
 * including flags and the type, is read as text and handed to the setters without conversion.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.database.Cursor;

import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;

/**
 * 应用模块表工厂
 */
public class AppModuleFactory {
	private static AppModuleFactory instance;
	
	private AppModuleFactory() {
		
	}
	
	public static synchronized AppModuleFactory getInstance() {
		if (instance == null) {
			instance = new AppModuleFactory();
		}
		
		return instance;
	}
		
	/**
	 * 将查询到的cursor对象转化为 ModuleVo
	 * @param cursor
	 * @return
	 */
	public ModuleVo transformModuleCursorToVo(Cursor cursor) {
		// Reads the cursor's current row. The column names use module_ and app_ prefixes plus the
		// unprefixed isReceiveMsg, so the query feeding this method must supply all sixteen names
		// exactly as spelled here, including case.
		ModuleVo module = new ModuleVo();
		module.setId(cursor.getString(cursor.getColumnIndex("module_ID"))); 
		module.setCode(cursor.getString(cursor.getColumnIndex("module_code"))); 
		module.setName(cursor.getString(cursor.getColumnIndex("module_NAME"))); 
		module.setIconUrl(cursor.getString(cursor.getColumnIndex("module_icon")));
		module.setStatus(cursor.getString(cursor.getColumnIndex("module_status"))); 
		module.setIsReceiveMsg(cursor.getString(cursor.getColumnIndex("isReceiveMsg"))); 
		module.setAppCode(cursor.getString(cursor.getColumnIndex("app_code"))); 
		module.setInstallUrl(cursor.getString(cursor.getColumnIndex("app_installUrl"))); 
		module.setIsDefaultAttion(cursor.getString(cursor.getColumnIndex("app_DefaultAttion")));  
		module.setType(cursor.getString(cursor.getColumnIndex("app_type"))); 
		module.setVersion(cursor.getString(cursor.getColumnIndex("app_version"))); 
		module.setGatewayKeywords(cursor.getString(cursor.getColumnIndex("app_gatewayKeywords"))); 
		module.setAppTypeName(cursor.getString(cursor.getColumnIndex("app_appTypeName"))); 
		module.setRemark(cursor.getString(cursor.getColumnIndex("app_remark"))); 
		// app_count feeds setIsCont and app_stick feeds setIsStick, so these names differ from the
		// is_cont and is_stick columns that the app table mapping reads.
		module.setIsCont(cursor.getString(cursor.getColumnIndex("app_count"))); 
		module.setIsStick(cursor.getString(cursor.getColumnIndex("app_stick"))); 
		return module;
	} 
}
