/*
 * Receives WeChat payment results: handleIntent parses the intent the SDK launches this activity
 * with and calls back onResp. onCreate handles the first intent and onNewIntent handles later
 * ones. Pay results are sent on as a local in-app broadcast, then the activity closes.
 */
package com.velnevik.cnfantasia.portal.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stays empty if the meta-data lookup fails, so the API is still created and the intent
		// still handled.
		String wxAppId = "";
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(this.getPackageName(),  PackageManager.GET_META_DATA);
			wxAppId = appInfo.metaData.getString("IC_WECHAT_PAY_ID");
		} catch (Exception e) {
			e.printStackTrace();
		}

		api = WXAPIFactory.createWXAPI(this, wxAppId);
	    api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return this one instead of the
		// launch intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

        if(resp.getType()== ConstantsAPI.COMMAND_PAY_BY_WX){
        	Intent intent=new Intent();
    		intent.putExtra("resultStatus",resp.errCode);
    		// Receivers must listen for this package-scoped action and read the SDK error code
    		// from the resultStatus extra.
    		intent.setAction(getPackageName()+".WEICHAT_PAY_ACTION");
        	// Codes 0 (success), -1 (error) and -2 (user cancel) each broadcast and close the
        	// screen. Any other code sends nothing and leaves the activity open.
        	if(resp.errCode==0){
        		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        		this.finish();
        		// Zero for both animations suppresses the exit transition.
        		overridePendingTransition(0,0);
        	}
        	if(resp.errCode==-1){
        		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        		this.finish();
        		overridePendingTransition(0,0);
        	}
        	if(resp.errCode==-2){
        		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        		this.finish();
        		overridePendingTransition(0,0);
        	}
      }	
    }
}
