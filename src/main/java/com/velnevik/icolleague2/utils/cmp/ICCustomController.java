package com.velnevik.icolleague2.utils.cmp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * 客制化接口
 */
public interface ICCustomController {
	/**
	 * 功能描述：应用帮助类初始化
	 *@param application
	 *@return void
	 */
	void initApplicationHelp(Application application);

	/**
	 * 功能描述：更改webview设置
	 *@param wv
	 *@return void
	 */
	void initWebviewSetting(Object wv);

	/**
	 * 功能描述：自定义设置操作方法
	 *@return void
	 */
	void customOperate(Context context,String button_info,Object... param);
	
	/**
	 * 功能描述：应用退出登录操作
	 *@return void
	 */
	void appLogout();

	/**
	 * 功能描述：<p>加载url</p>
	 *@param url
	 *@return boolean是否使用本基类的url加载
	 */
	boolean loadUrl(String url,Object... param);

	/**
	 * 功能描述：处理scanner信息
	 *@param context
	 *@param result
	 *@return boolean 基类的逻辑是否需要走
	 */
	boolean dealScanner(Context context, String result);
	/**
	 * 功能描述：跳转回掉
	 *@param requestCode
	 *@param resultCode
	 *@param data
	 *@return void
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);

}
