/*
 * Shows a received location message as a static map image built from its "lat" and "lng", and a
 * tap opens GaoDeMapOverlyActivity with those coordinates. The map URL takes a web API key from
 * the app manifest meta-data and a signature made by hashing the rest of the query. The address
 * text is always cleared.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.activity.GaoDeMapOverlyActivity;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.MD5Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class ChatLeftMapHolderView extends ChatLeftBaseHolderView {
    TextView addressTv;
    ImageView mapView;
    DisplayImageOptions options1;
    public ChatLeftMapHolderView(Context context, View contentView) {
        super(context, contentView);
        addressTv = (TextView) contentView.findViewById(R.id.address_tv);
        mapView = (ImageView) contentView.findViewById(R.id.mapView);
        // The map thumbnail drawable is shown both while loading and when the load fails.
        options1 = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.chat_map_thumbnail)
                .showImageOnLoading(R.drawable.chat_map_thumbnail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public void refresh() {
        super.refresh();
        if (mMessageUiVo != null) {
            try {
                JSONObject jo = new JSONObject(mMessageUiVo.getContent());
                // getString throws when either key is missing, which skips the image load and both
                // listeners. A reused holder then keeps the listeners it set earlier.
                final String lat = jo.getString("lat");
                final String lng = jo.getString("lng");
                String gdapi = null;
                try {
                    ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                    // A missing meta-data bundle throws a NullPointerException, which the outer
                    // catch handles, not the inner one.
                    String webApiKey = appInfo.metaData.getString("com.amap.api.v2.WebApiKey");
                    // 静态地图地址，带签名参数
                    gdapi = "http://restapi.amap.com/v3/staticmap?location=" + lng + "," + lat + "&scale=2&size=300*150&markers=mid" +
                            ",,A:" + lng + "," + lat + "&zoom=12&key=" + webApiKey + "&sin=" + MD5Util.MD5("location=" + lng + "," + lat + "&scale=2&size=300*150&markers=mid" +
                            ",,A:" + lng + "," + lat + "&zoom=12&key=" + webApiKey);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // If the package lookup failed, gdapi is still null here.
                ImageLoader.getInstance().displayImage(gdapi, mapView, options1);
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The coordinates are passed on as the same strings that were parsed,
                        // under the keys "lat" and "lng".
                        Intent intent = new Intent(mContext, GaoDeMapOverlyActivity.class);
                        intent.putExtra("lat", lat);
                        intent.putExtra("lng", lng);
                        mContext.startActivity(intent);
                    }
                });
                contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showChildQuickActionBar(v, "location");
                        return true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            addressTv.setText("");
        }
    }
}
