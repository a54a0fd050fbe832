/*
 * Lists AppInfoVo entries as rows showing a round icon and the app name, using the push-setting
 * row layout with its toggle hidden. The list comes from the constructor or stays the initial
 * empty ArrayList, and there is no setter, so the contents change only through the list object the
 * caller passed in. Icons load asynchronously from their URL and show a placeholder while loading.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

// 用户选择所关注应用的列表适配器
public class AppChoiceAdapter extends BaseAdapter {
	/**
	 * Starts empty, so the one-argument constructor reports a count of zero.
	 */
	private List<AppInfoVo> dataList = new ArrayList<>();
	private Context context;
	private DisplayImageOptions options;
	
	public AppChoiceAdapter(Context context, List<AppInfoVo> data) {
		this.context = context;
		// Held by reference; after changing this list the caller must call notifyDataSetChanged to
		// redraw.
		this.dataList = data;
		// These options set only a loading image, which is why getView sets the placeholder itself
		// when the URL is empty.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.appstore_app_loadfail)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public AppChoiceAdapter(Context context) {
		this.context = context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.appstore_app_loadfail)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public AppInfoVo getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// The cast requires context to be an Activity; any other Context throws
			// ClassCastException here.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.appstore_msg_push_item, null);
			viewHolder = new ViewHolder();
			viewHolder.appPic = (RoundedImageView) convertView
					.findViewById(R.id.app_pic_iv);
			viewHolder.appName = (TextView) convertView
					.findViewById(R.id.app_name_tv);
			viewHolder.toggleButton = (ImageView) convertView
					.findViewById(R.id.setting_toggle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final AppInfoVo app = getItem(position);
		// An empty or null URL shows the placeholder directly, so a recycled row does not keep the
		// previous app's icon.
		if (TextUtils.isEmpty(app.getIconUrl())) {
			viewHolder.appPic.setImageResource(R.drawable.appstore_app_loadfail);
		} else {
		    ImageLoader.getInstance().displayImage(app.getIconUrl(), viewHolder.appPic, options);
		}
		// The shared layout contains a toggle that this list never uses, so it is hidden on every
		// bind.
		viewHolder.toggleButton.setVisibility(View.GONE);
		viewHolder.appName.setText(app.getAppName());
		return convertView;
	}

	class ViewHolder {
		RoundedImageView appPic;
		TextView appName;
		ImageView toggleButton;
	}

}
