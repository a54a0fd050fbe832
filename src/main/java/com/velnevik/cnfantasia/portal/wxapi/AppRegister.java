/*
 * Registers the app with the WeChat SDK whenever this receiver gets a broadcast, reading the app
 * id from the manifest meta-data key IC_WECHAT_PAY_ID.
 */
package com.velnevik.cnfantasia.portal.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// A failed package lookup or an absent meta-data bundle ends up here: the error is printed
		// and no registration happens.
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),  PackageManager.GET_META_DATA);
			String wxAppId = appInfo.metaData.getString("IC_WECHAT_PAY_ID");
			IWXAPI api = WXAPIFactory.createWXAPI(context, null);
			api.registerApp(wxAppId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
