/*
 * Binds notice messages to list rows, each showing the sender's avatar, a title on one or two
 * lines depending on the message type, formatted content, a formatted time and a new-message
 * marker. The constructor keeps the given list by reference and builds one set of image options
 * that shows the default header image while loading, for an empty URL and on failure. Rows are
 * recycled through a ViewHolder stored in the row's tag, so getView sets each state it relies on
 * every time it binds a row.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.cmp.workingcircle.WCNoticeMsgVo;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.velnevik.icolleague2.wc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WCNoticeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<WCNoticeMsgVo> items;
	private Context mContext;
	private boolean flag;
	private DisplayImageOptions options;

	public WCNoticeAdapter(Context context, List<WCNoticeMsgVo> items) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		// A null list is swapped for an empty one, so getCount returns 0 and no later call has to
		// check for null.
		if (items == null)
			this.items = new ArrayList<WCNoticeMsgVo>();
		else
			this.items = items;

		// 初始化图片加载
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.base_default_header_img).showImageForEmptyUri(R.drawable.base_default_header_img).showImageOnFail(R.drawable.base_default_header_img).cacheInMemory(true).cacheOnDisk(true).build();
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public WCNoticeMsgVo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_wc_notice_list_item, null);
			holder = new ViewHolder();
			holder.mNoticeTitleTv = (TextView) convertView.findViewById(R.id.wc_notice_title_tv);
			holder.mNoticeWcTitleTv = (TextView) convertView.findViewById(R.id.wc_notice_title_tv2);
			holder.mNoticeContentTv = (TextView) convertView.findViewById(R.id.wc_notice_content_tv);
			holder.mNoticeTime = (TextView) convertView.findViewById(R.id.wc_notice_create_time_tv);
			holder.mUserHeadIv = (RoundedImageView) convertView.findViewById(R.id.wc_user_header_iv);
			holder.mContentLayout=(RelativeLayout) convertView.findViewById(R.id.wc_title_layout);
			holder.mWarnningLayout=(RelativeLayout) convertView.findViewById(R.id.wc_notice_new_msg_warnning_layout);
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		WCNoticeMsgVo item = this.getItem(position);
		String imgUrl = "";//头像
		// The avatar URL comes from the message when it has one; otherwise ConfigUtil builds a
		// contact-head URL from createBy turned into a string.
		if (!TextUtils.isEmpty(item.imgUrl)) {//传递过来的头像
			imgUrl = item.imgUrl;
		} else {
			imgUrl = ConfigUtil.getInst().getDownloadContactHeadUrl("" + item.createBy);
		}
		//显示头像
		ImageLoader.getInstance().displayImage(imgUrl, holder.mUserHeadIv, options);
		//如果是邀请入群和加入新成员的消息，标题要换行
		if (!TextUtils.isEmpty(item.type)) {
			// Only runs for a non-empty type, so an empty type leaves both title views as they
			// are.
			switch (item.type) {
				// Falls through, so both invite and new-member notices hide the one-line title
				// layout and show the separate title view.
				case "inviteWcMember":
					//被邀请入群
				case "addWcMember":
					//加入新成员
					holder.mContentLayout.setVisibility(View.GONE);
					holder.mNoticeWcTitleTv.setVisibility(View.VISIBLE);
					break;
				default:
					//标题和内容在一行显示
					holder.mContentLayout.setVisibility(View.VISIBLE);
					holder.mNoticeWcTitleTv.setVisibility(View.GONE);
					break;
			}
		}
		// Both title views get the same text, and whichever is hidden has no effect. The "" +
		// turns a null title into the text "null".
		holder.mNoticeTitleTv.setText("" + item.title);
		holder.mNoticeWcTitleTv.setText("" + item.title);
		holder.mNoticeContentTv.setText(BaseUtil.getFormatUserToName(item.content));
		holder.mNoticeTime.setText(DateUtil.getStringTimeResult("" + item.date));
		// The marker is hidden first and only turned back on below, because a recycled row may
		// still be showing it.
		holder.mWarnningLayout.setVisibility(View.GONE);
		// The marker goes on the last unread row before the first read one. For read flags [0, 0,
		// 1, 1] only position 1 shows it. A single unread item shows it, while for [0, 0] no row
		// does, since position 1 has no next item.
		if (0 == item.read) {//消息未读显示最新消息提醒
			if (0 == position && 1 == getCount()) {
				holder.mWarnningLayout.setVisibility(View.VISIBLE);
			} else {
				//判断下一条是否为已读消息,如果已读显示新消息提醒
				int nextPosition = position + 1;
				if ((nextPosition < getCount()) && items.get(nextPosition).read == 1) {//已读
					holder.mWarnningLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's views so getView can reach them without searching the layout again.
	 */
	class ViewHolder {
		public TextView mNoticeTitleTv, mNoticeContentTv, mNoticeTime,mNoticeWcTitleTv;
		public RoundedImageView mUserHeadIv;
		public RelativeLayout mWarnningLayout;
		public RelativeLayout mContentLayout;
	}
}
