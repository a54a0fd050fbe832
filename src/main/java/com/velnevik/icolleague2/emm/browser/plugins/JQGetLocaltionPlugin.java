/*
 * Serves three page calls by name. jqGetLocaltionInfo asks AMapLocUtils for a location and answers
 * through lonLatListener. jqOpenNavigation offers the installed map apps in an ActionSheet.
 * jqGetLocationFromNear opens a nearby-place picker whose choice returns through onActivityResult.
 * execute stores each call in mEMMJSMethodMap keyed by its API name; the asynchronous paths look
 * the call up there, answer it and remove it. A new call with the same name replaces a pending
 * one, so only the latest gets the answer.
 */
package com.velnevik.icolleague2.emm.browser.plugins;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.lanretia.browser.entity.EMMJSMethod;
import com.lanretia.browser.plugin.EMMJSPlugin;
import com.velnevik.icolleague2.emm.browser.R;
import com.velnevik.icolleague2.utils.AMapLocUtils;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.view.ActionSheet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 地图的通用接口
 */
public class JQGetLocaltionPlugin extends EMMJSPlugin {
    /**
     * Runs when a location result arrives. Error code 0 sends lantitude, longitude, address and
     * mainAddress (the AOI name) as a JSON string to the stored call. Any other code sends the
     * error text through loadError. If no call is stored, only a log line is written.
     */
    AMapLocUtils.LonLatListener lonLatListener = new AMapLocUtils.LonLatListener() {
        @Override
        public void getLonLat(AMapLocation aMapLocation) {
            try {
                if (mEMMJSMethodMap != null && mEMMJSMethodMap.get("jqGetLocaltionInfo") != null
                ) {
                    if (0 == aMapLocation.getErrorCode()) {
                        // showResultHint holds the value set by the most recent jqGetLocaltionInfo
                        // call at the moment the result arrives.
                        if (showResultHint) {
                            Toast.makeText(mContext, R.string.base_toast_locat_success, Toast.LENGTH_SHORT).show();
                        }

                        JSONObject resultJson = new JSONObject();
                        resultJson.put("lantitude", aMapLocation.getLatitude());
                        resultJson.put("longitude", aMapLocation.getLongitude());
                        resultJson.put("address", aMapLocation.getAddress());
                        resultJson.put("mainAddress", aMapLocation.getAoiName());
                        String result = resultJson.toString();
                        loadSuccess(mEMMJSMethodMap.get("jqGetLocaltionInfo"), result);

                    } else {
                        if (showResultHint) {
                            Toast.makeText(mContext, R.string.base_toast_locat_fail, Toast.LENGTH_SHORT).show();
                        }
                        loadError(mEMMJSMethodMap.get("jqGetLocaltionInfo"), aMapLocation.getErrorInfo());
                    }
                } else {
                    LogUtil.getInstance().errorLog("h5 定位  emmjsMethod = null");
                }

                //xCallback请求回调完成要删除记录  防止一次回调完成后再次回调
                mEMMJSMethodMap.remove("jqGetLocaltionInfo");
            } catch (Exception e) {
                // Exceptions here are only printed, and the page then gets no answer.
                e.printStackTrace();
            }
        }
    };
    /**
     * Whether toasts report the location outcome; reset to false at the start of each
     * jqGetLocaltionInfo call.
     */
    private boolean showResultHint = false;
    /**
     * Pending calls by API name; the map is created on the first execute.
     */
    private Map<String, EMMJSMethod> mEMMJSMethodMap;
    /**
     * Request code that onActivityResult matches to pick out the nearby-location result.
     */
    final private int NEARBY_LOCATION_REQUEST_CODE = 1000;

    @Override
    public boolean execute(EMMJSMethod emmjsMethod) {
        try {
            if (mEMMJSMethodMap == null) {
                mEMMJSMethodMap = new HashMap<String, EMMJSMethod>();
            }
            // The call is stored before the switch, so even an API name no branch handles is kept
            // in the map.
            mEMMJSMethodMap.put(emmjsMethod.getApiname(), emmjsMethod);
            switch (emmjsMethod.getApiname()) {
                case "jqGetLocaltionInfo":
                    showResultHint = false;
                    // An empty param leaves both hints off but still starts location.
                    if (!TextUtils.isEmpty(emmjsMethod.getParam())) {
                        JSONObject json = new JSONObject(emmjsMethod.getParam());
                        if (json.has("showStartLocHint") && json.getBoolean("showStartLocHint")) {
                            Toast.makeText(mContext, R.string.base_toast_locating, Toast.LENGTH_SHORT).show();
                        }
                        if (json.has("showResultHint")) {
                            showResultHint = json.getBoolean("showResultHint");
                        }
                    }

                    // Each call creates a new AMapLocUtils and passes the shared listener.
                    new AMapLocUtils().getLonLat(mContext, lonLatListener);
                    break;
                case "jqOpenNavigation":
                    if (!TextUtils.isEmpty(emmjsMethod.getParam())) {
                        JSONObject json = new JSONObject(emmjsMethod.getParam());
                        // Missing keys default to 0 and an empty address, so {"address":"X"}
                        // passes 0, 0 and "X" to the menu items.
                        double mLantitude = json.has("lantitude") ? json.getDouble("lantitude") : 0;
                        double mLongtitude = json.has("longitude") ? json.getDouble("longitude") : 0;
                        String address = json.has("address") ? json.getString("address") : "";
                        showChoiceNaviDialog(mLantitude, mLongtitude, address);
                    }
                    break;
                case "jqGetLocationFromNear":
                    if (!TextUtils.isEmpty(emmjsMethod.getParam())) {
                        JSONObject json = new JSONObject(emmjsMethod.getParam());
                        // optInt gives 0 and optDouble gives NaN for missing keys, and those
                        // values go into the Intent unchanged.
                        int distance = json.optInt("distance");
                        double latitude = json.optDouble("lantitude");
                        double longitude = json.optDouble("longitude");
                        Intent in = new Intent();
                        // The action string is the package name plus
                        // ".action.NEARBY_LOCATION_ACTION"; an activity must handle it for the
                        // picker to open.
                        in.setAction(mContext.getPackageName() + ".action.NEARBY_LOCATION_ACTION");
                        in.putExtra("latitude", latitude);
                        in.putExtra("longitude", longitude);
                        in.putExtra("distance", distance);
                        // Passing this plugin to ctx.startActivityForResult routes the result back
                        // to onActivityResult below.
                        ctx.startActivityForResult(this, in, NEARBY_LOCATION_REQUEST_CODE);
                    }
                    break;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as malformed JSON, makes execute return false.
            return false;
        }
    }

    /**
     * 调用第三方导航
     *
     * @param mLantitude
     * @param mLongtitude
     * @param address
     */
    private void showChoiceNaviDialog(final double mLantitude, final double mLongtitude, final String address) {
        // Becomes true once at least one installed map app has added a menu item.
        boolean isExist = false;
        ActionSheet actionSheet = new ActionSheet(mContext);

        /***************** 判断百度地图是否存在 ************************/
        if (PackageUtils.isInstalled(mContext, "com.baidu.BaiduMap")) {
            isExist = true;
            actionSheet.addMenuItem(R.string.base_label_baidu_map, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent;

                    try {
                        // The location parameter carries lantitude then longitude, and the address
                        // is URI-encoded into content; a parse or launch failure is printed and
                        // nothing opens.
                        intent = Intent
                                .getIntent("intent://map/marker?location="
                                        + mLantitude
                                        + ","
                                        + mLongtitude
                                        + "&title=我的位置&content="
                                        + Uri.encode(address)
                                        + "&src=yourCompanyName|yourAppName#Intent;" +
                                        "scheme=bdapp;" +
                                        "package=com.baidu.BaiduMap;end");
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }

        /***************** 判断高德地图是否存在 ************************/
        if (PackageUtils.isInstalled(mContext, "com.autonavi.minimap")) {
            isExist = true;

            actionSheet.addMenuItem(R.string.base_label_gaode_map, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        String url =
                                "androidamap://viewMap?sourceApplication="
                                        + "&poiname=" + Uri.encode(address)
                                        + "&lat="
                                        + mLantitude
                                        + "&lon="
                                        + mLongtitude
                                        + "&dev=0";

                        // Intent.getIntent parses the URI string into an Intent; any failure is
                        // printed and nothing opens.
                        Intent in = Intent.getIntent(url);
                        mContext.startActivity(in); // 启动调用
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        
        // With neither app installed, the sheet is not shown and a toast appears instead.
        if (isExist) {
            actionSheet.show();
        } else {
            Toast.makeText(mContext, R.string.base_toast_download_map_apk, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 选择好地址后把json数据返回给h5
        if (requestCode == NEARBY_LOCATION_REQUEST_CODE && data != null && mEMMJSMethodMap != null && mEMMJSMethodMap.get("jqGetLocationFromNear") != null) {
            try {
                JSONObject addressObj = new JSONObject();
                // Missing numeric extras default to 0. A missing address string leaves its key
                // out, since JSONObject.put with a null value removes the key.
                addressObj.put("lantitude", data.getDoubleExtra("latitude", 0));
                addressObj.put("longitude", data.getDoubleExtra("longitude", 0));
                addressObj.put("distance", data.getIntExtra("distance", 0));
                addressObj.put("mainAddress", data.getStringExtra("mainAddress"));
                addressObj.put("address", data.getStringExtra("address"));
                loadSuccess(mEMMJSMethodMap.get("jqGetLocationFromNear"), addressObj.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }

            //xCallback请求回调完成要删除记录  防止一次回调完成后再次回调
            mEMMJSMethodMap.remove("jqGetLocationFromNear");
        }
    }
}
