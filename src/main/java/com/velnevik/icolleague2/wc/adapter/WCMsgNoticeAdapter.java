/*
 * Shows notification entries, each with an avatar, titles, emoji-aware content text and a time,
 * plus a red marker on selected rows. Rows reuse a ViewHolder kept in the view tag. Whether a row
 * gets the marker depends on the read flag of the row after it, so item order matters.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.emotion.EmotionUtil;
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

public class WCMsgNoticeAdapter extends BaseAdapter {

	private Context mContext;
	
	private List<WCNoticeMsgVo> items;

	private LayoutInflater inflater;

	private DisplayImageOptions options;

	public WCMsgNoticeAdapter(Context context, List<WCNoticeMsgVo> items) {
		inflater = LayoutInflater.from(context);
		if (items == null) {
			this.items = new ArrayList<WCNoticeMsgVo>();
		} else {
			this.items = items;
		}
		this.mContext = context;
		// Avatars use one placeholder for loading, an empty URL and failure, and are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.base_default_header_img).showImageForEmptyUri(R.drawable.base_default_header_img)
		.showImageOnFail(R.drawable.base_default_header_img).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : this.items.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_wc_msg_notice_list_item, null);

			holder = new ViewHolder();
			holder.mNoticeTitleTv = (TextView) convertView.findViewById(R.id.wc_notice_title_tv);
			holder.mNoticeWcTitleTv = (TextView) convertView.findViewById(R.id.wc_notice_title_tv2);
			holder.mNoticeContentTv = (TextView) convertView.findViewById(R.id.wc_notice_content_tv);
			holder.mNoticeTime = (TextView) convertView.findViewById(R.id.wc_notice_create_time_tv);
			holder.mUserHeadIv = (RoundedImageView) convertView.findViewById(R.id.wc_user_header_iv);
			holder.mContentLayout = (RelativeLayout) convertView.findViewById(R.id.wc_title_layout);
			holder.mWarnningLayout = (RelativeLayout) convertView.findViewById(R.id.wc_notice_new_msg_warnning_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final WCNoticeMsgVo item = getItem(position);
		String url = "" ;
		// Prefers the notice's own image and otherwise builds the creator's contact head URL from
		// createBy.
		if(!TextUtils.isEmpty(item.imgUrl)){
			url = item.imgUrl;
		}else{
			url = ConfigUtil.getInst().getDownloadContactHeadUrl(item.createBy + "");	
		}
		ImageLoader.getInstance().displayImage(url, holder.mUserHeadIv, options);
		

		if(!TextUtils.isEmpty(item.type)){
			
			switch (item.type) {
			// Member add and invite notices hide the content block and show the second title view
			// instead; every other type, known or not, shows the content block.
			case "addWcMember":// 增加群组成员
			case "inviteWcMember":// 邀请群组成员
				holder.mContentLayout.setVisibility(View.GONE);
				holder.mNoticeWcTitleTv.setVisibility(View.VISIBLE);				
				break;
			case "like":// 点赞
			case "comment":// 评论
			case "finish":// 任务完成
			case "modify":// 消息修改
			case "auser":// @人
			default:
				holder.mContentLayout.setVisibility(View.VISIBLE);
				holder.mNoticeWcTitleTv.setVisibility(View.GONE);
				break;
			}
		}
										
		// Both title views get the same text, and the type switch decides which one is visible.
		holder.mNoticeTitleTv.setText(item.title + "");
		holder.mNoticeWcTitleTv.setText(item.title + "");
		// The date is turned into a string before DateUtil formats it.
		holder.mNoticeTime.setText(DateUtil.getStringTimeResult(item.date + ""));
		
		// content 文本内容
		String content = " " + BaseUtil.getFormatUserToName(item.content);
		// The content string starts with one space; emotion parsing runs only when it holds both
		// '[' and ']'.
		SpannableString spannableString = new SpannableString(content);
		if(content.contains("[") && content.contains("]")){
			spannableString = EmotionUtil.getInstance().convertSpannableStringToEmotion(mContext, spannableString, null);
		}
		holder.mNoticeContentTv.setText(spannableString);
		
		// 红色提示
		holder.mWarnningLayout.setVisibility(View.GONE);
		// The marker was first hidden because the row view may be reused. It then shows on an
		// unread row only when that row is the sole item or the next row is read, marking the edge
		// between unread and read entries. With read flags [0, 0, 1], only position 1 shows it;
		// with [0, 0], no row does.
		if(item.read == 0){
			if(position == 0 && getCount() == 1){
				
				holder.mWarnningLayout.setVisibility(View.VISIBLE);
			}else{
				if(position + 1 < getCount() && items.get(position + 1).read == 1){
					
					holder.mWarnningLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated view.
	 */
	class ViewHolder {
		
		public TextView mNoticeTitleTv;
		public TextView mNoticeWcTitleTv;
		public TextView mNoticeContentTv;
		public TextView mNoticeTime;
		public RoundedImageView mUserHeadIv;
		public RelativeLayout mContentLayout;
		public RelativeLayout mWarnningLayout;
	}

}
