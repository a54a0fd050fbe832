/*
 * Shows a location message as a static map thumbnail built from the lat and lng in the message
 * content, and opens GaoDeMapOverlyActivity with those coordinates when tapped. The thumbnail URL
 * is an AMap static map request signed with an MD5 of its own query string and the web API key
 * read from the app's manifest metadata.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.content.Intent;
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

public class ChatRightMapHolderView extends ChatRightBaseHolderView {

	TextView addressTv;
	ImageView mapView;

	DisplayImageOptions options1;

	public ChatRightMapHolderView(Context context, View view) {
		super(context, view);

		addressTv = (TextView) view.findViewById(R.id.address_tv);

		mapView = (ImageView) view.findViewById(R.id.mapView);

		options1 = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.chat_map_thumbnail)//设置图片加载或解码过程中发生错误显示的图片
				.showImageOnLoading(R.drawable.chat_map_thumbnail)// 设置图片在等待加载显示的图片
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
				.build();
	}

	@Override
	public void refresh() {
		super.refresh();

		if (mMessageUiVo != null) {
			try {
				JSONObject object = new JSONObject(mMessageUiVo.getContent());
				// getString throws when either coordinate is missing, which skips the map image
				// and both listeners; only the address text is still cleared.
				final String lat = object.getString("lat");
				final String lng = object.getString("lng");
				String url = null;


				try {
					String apiKey = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.amap.api.v2.WebApiKey");
					// The query puts longitude before latitude, as AMap expects, and asks for a
					// 300*150 image at scale 2 and zoom 12 with a marker labelled A. The sin value
					// is the MD5 of that exact query up to and including the key, so any change to
					// the parameters has to be made in both strings.
					url = "http://restapi.amap.com/v3/staticmap?location="+lng+","+lat+"&scale=2&size=300*150&markers=mid,,A:"+lng+","+lat+"&zoom=12&key="+apiKey+"&sin="+MD5Util.MD5("location="+lng+","+lat+"&scale=2&size=300*150&markers=mid,,A:"+lng+","+lat+"&zoom=12&key="+apiKey);//高德静态地图
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				// url stays null when the package lookup fails, and the loader is still called
				// with it.
				ImageLoader.getInstance().displayImage(url, mapView, options1);
				contentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(mContext, GaoDeMapOverlyActivity.class);
						// Coordinates are passed on as the strings read from the JSON, not parsed
						// into numbers.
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
			addressTv.setText("");// 先清空文字。
		}

	}
}
