/*
 * Serves two page calls. jqGetLocaltionInfo reports the device position to the page, and
 * jqOpenNavigation offers the installed map apps to show a given point. A location call stores the
 * request in emmjsMethod and starts a one-shot fix. The listener answers that stored request and
 * then clears it, so the field links execute to the later result. showResultHint is set on each
 * call and read by the listener to decide whether to show result toasts. When location permission
 * is missing, the request fails at once and permission is asked with code 1003;
 * onRequestPermissionsResult turns a denial into a dialog.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;
import com.velnevik.icolleague2.utils.AMapLocUtils;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.view.ActionSheet;

import org.json.JSONObject;

public class JQGetLocaltionPlugin extends EMMJSPlugin
{
	/**
	 * Request waiting for a location result; execute sets it and the listener resets it to null
	 * after replying, whether the reply succeeded or not.
	 */
	private EMMJSMethod emmjsMethod;

	/**
	 * Receives the fix. Error code 0 means success and yields JSON with lantitude, longitude and
	 * address keys; any other code passes the library's error text to the page instead.
	 */
	AMapLocUtils.LonLatListener lonLatListener = new AMapLocUtils.LonLatListener()
	{

		@Override
		public void getLonLat(AMapLocation dbLocation)
		{
			try
			{
				if(emmjsMethod != null)
				{
					if(dbLocation.getErrorCode() == 0)
					{
						if(showResultHint)
						{
							Toast.makeText(mContext, R.string.base_toast_locat_success, Toast.LENGTH_SHORT).show();
						}
						JSONObject json = new JSONObject();
						json.put("lantitude", dbLocation.getLatitude());
						json.put("longitude", dbLocation.getLongitude());
						json.put("address", dbLocation.getAddress());
						loadSuccess(emmjsMethod, json.toString());
					} else
					{
						if(showResultHint)
						{
							Toast.makeText(mContext, R.string.base_toast_locat_fail, Toast.LENGTH_SHORT).show();
						}
						loadError(emmjsMethod, dbLocation.getErrorInfo());
					}
				} else
				{
					LogUtil.getInstance().errorLog("h5 定位  emmjsMethod = null");
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Cleared even after an exception, so a later fix cannot answer the same request a
			// second time.
			emmjsMethod = null;
		}
	};

	@Override
	public boolean execute(EMMJSMethod emmjsMethod)
	{
		try
		{
			// Stored before the switch so the location listener can reply later; a new call
			// replaces any request that is still waiting.
			this.emmjsMethod = emmjsMethod;
			String pluginName = emmjsMethod.getApiname();// 方法名
			switch (pluginName)
			{
				case "jqGetLocaltionInfo":
					if(!PermissionUtil.hasPermission(mContext, PermissionUtil.LOCATION))
					{
						// The page gets a failure right away instead of waiting for the grant, so
						// it must call again once permission is given.
						PermissionUtil.requestPermission((Activity) mContext, PermissionUtil.LOCATION, 1003);
						loadError(emmjsMethod, ctx.getActivity().getString(R.string.base_toast_locat_fail));
					} else
					{
						// Reset on each call so result toasts only appear when this request's
						// param asks for them.
						showResultHint = false;
						if(!TextUtils.isEmpty(emmjsMethod.getParam()))
						{
							JSONObject json = new JSONObject(emmjsMethod.getParam());
							if(json.has("showStartLocHint") && json.getBoolean("showStartLocHint"))
							{
								Toast.makeText(mContext, R.string.base_toast_locating, Toast.LENGTH_SHORT).show();
							}
							if(json.has("showResultHint"))
							{
								showResultHint = json.getBoolean("showResultHint");
							}
						}
						// The result arrives later through lonLatListener, which reads both
						// emmjsMethod and showResultHint.
						new AMapLocUtils().getLonLat(mContext, lonLatListener);
					}
					break;
				case "jqOpenNavigation":
					if(!TextUtils.isEmpty(emmjsMethod.getParam()))
					{
						JSONObject json = new JSONObject(emmjsMethod.getParam());
						// Missing keys fall back to 0 for the coordinates and an empty address, so
						// a map can still open.
						double mLantitude = 0;
						if(json.has("lantitude"))
							mLantitude = json.getDouble("lantitude");
						double mLongtitude = 0;
						if(json.has("longitude"))
							mLongtitude = json.getDouble("longitude");
						String address = "";
						if(json.has("address"))
							address = json.getString("address");

						showChoiceNaviDialog(mLantitude, mLongtitude, address);

					}
					break;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// Reached when the param JSON is malformed or a call throws; an unknown api name
			// matches neither case and still returns true below.
			return false;
		}
		return true;
	}

	/**
	 * 	打开百度地图、高的地图
	 *
	 * @param mLantitude
	 * @param mLongtitude
	 * @param address
	 */
	private void showChoiceNaviDialog(final double mLantitude, final double mLongtitude, final String address)
	{

		ActionSheet as = new ActionSheet(mContext);
		boolean isHaveMap = false;
		// Each map app is offered only when its package is installed, and isHaveMap records
		// whether any entry was added.
		if(PackageUtils.isInstalled(mContext, "com.baidu.BaiduMap"))
		{
			as.addMenuItem(R.string.base_label_baidu_map, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						// The address is URI-encoded because it sits inside a query string, while
						// the coordinates are appended as plain decimal text.
						Intent intent = Intent.getIntent("intent://map/marker?location="+mLantitude+","+mLongtitude+"&title=我的位置&content="+Uri.encode(address)+"&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
						mContext.startActivity(intent);
					} catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			});
			isHaveMap = true;
		}
		if(PackageUtils.isInstalled(mContext, "com.autonavi.minimap"))
		{
			as.addMenuItem(R.string.base_label_gaode_map, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						Intent intent = Intent.getIntent("androidamap://viewMap?sourceApplication=" + "" + "&poiname=" + Uri.encode(address) + "&lat=" + mLantitude + "&lon=" + mLongtitude + "&dev=0");
						mContext.startActivity(intent);


					} catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			});
			isHaveMap = true;
		}

		if(isHaveMap)
		{
			as.show();
		} else
		{
			// With no supported map app installed, a toast is shown instead and the page gets no
			// callback.
			Toast.makeText(mContext, R.string.base_toast_download_map_apk, Toast.LENGTH_SHORT).show();
		}
	}
	private boolean showResultHint = false;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 1003:
				// Only a denial is handled, by showing the missing-permission dialog; a grant
				// retries nothing, so the page must call jqGetLocaltionInfo again.
				if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
				{
					PermissionUtil.showMissingPermissionDialog((Activity) mContext, mContext.getString(R.string.base_dialog_permission_location_text), true, false);
					return;
				}
		}
	}

}
