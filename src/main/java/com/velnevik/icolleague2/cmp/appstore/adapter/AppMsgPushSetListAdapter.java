/*
 * Shows one row per ModuleVo with its icon, name and a push-message toggle, and turns a tap on the
 * toggle into a network request. The toggle picture follows the module's receive-message flag,
 * where "true" or "1" mean on. A tap shows a progress dialog, reads the user name and token from
 * CacheUtil, and sends a refuse or receive request through AppStoreNetWork with the module
 * attached. The adapter does not change the flag or redraw after the tap; new data arrives through
 * setData.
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

import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.ReceiveLightAppMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.RefuseLightAppMessageRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

// 应用消息推送设置列表适配器
public class AppMsgPushSetListAdapter extends BaseAdapter {
	/**
	 * Starts empty, so a count of zero is reported before any data is set.
	 */
	private List<ModuleVo> dataList = new ArrayList<>();
	private Context context;
	private DisplayImageOptions options;

	public AppMsgPushSetListAdapter(Context context) {
		this.context = context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.appstore_app_loadfail)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public AppMsgPushSetListAdapter(Context context, List<ModuleVo> data) {
		this.context = context;
		this.dataList = data;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.appstore_app_loadfail)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void setData(List<ModuleVo> data) {
		// Held by reference, so edits the caller makes to the list appear on the next redraw.
		this.dataList = data;
		notifyDataSetChanged();
    }
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public ModuleVo getItem(int position) {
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
			// ClassCastException.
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

		final ModuleVo app = getItem(position);
		// The options set only a loading image, so an empty URL gets the placeholder set directly.
		if (TextUtils.isEmpty(app.getIconUrl())) {
			viewHolder.appPic.setImageResource(R.drawable.appstore_app_loadfail);
		} else {
		    ImageLoader.getInstance().displayImage(app.getIconUrl(), viewHolder.appPic, options);
		}
		viewHolder.appName.setText(app.getName());
		// Both "true" and "1" count as receiving; any other value, including an empty string,
		// shows the off picture.
		if (app.getIsReceiveMsg().equals("true") || app.getIsReceiveMsg().equals("1")) {
			viewHolder.toggleButton
					.setBackgroundResource(R.drawable.base_turnon);
		} else {
			viewHolder.toggleButton
					.setBackgroundResource(R.drawable.base_turnoff);
		}

		// A new listener is set on every bind, so a recycled row acts on the module now at its
		// position, which the final app variable captures.
		viewHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Credentials are read when the toggle is tapped, not when the row is bound, so
				// the currently cached user and token are used.
				String userId = CacheUtil.getInstance().getUserName();
				String token = CacheUtil.getInstance().getToken();
				DialogUtil.getInstance().showProgressDialog(context);
                // The flag is read again at tap time, so the request asks for the opposite of the
                // module's current state.
                if (app.getIsReceiveMsg().equals("true") || app.getIsReceiveMsg().equals("1")) {
                    // 拒绝接收应用推送消息
                    AppStoreNetWork.getInstance().sendRequest(new RefuseLightAppMessageRequest(userId, app.getId(), token), null, app);
                } else {
                    // 接收应用推送消息
                    AppStoreNetWork.getInstance().sendRequest(new ReceiveLightAppMessageRequest(userId, app.getId(), token), null, app);
                }
			}
		});

		return convertView;
	}

	class ViewHolder {
		RoundedImageView appPic;
		TextView appName;
		ImageView toggleButton;
	}

}
