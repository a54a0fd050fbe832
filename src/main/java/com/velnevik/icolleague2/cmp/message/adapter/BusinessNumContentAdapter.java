/*
 * Shows the articles of one public-account message as a list with three row layouts. A message
 * with a single article gets the one-item layout with picture, title, date and summary. With more
 * than one article, the first is a header with a large picture and summary, and the rest are
 * compact rows with picture and summary. Each layout has its own holder that finds its views once,
 * keeps the bean set before refresh, and draws from it. Picture URLs not starting with "http" are
 * joined to the contact domain.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.MessagePublicAccountBean;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 公众号消息内容页适配器
 * 
 */
public class BusinessNumContentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mMyAdapterInflater;
	private List<MessagePublicAccountBean> mItemArrayList;
	/**
	 * Picture options for single and compact rows: the default image on failure, caching in memory
	 * and on disk, and exact scaling. Both option sets stay null if the context is null.
	 */
	private DisplayImageOptions options;
	/**
	 * Header picture options, which show the video default background on failure.
	 */
	private DisplayImageOptions optionsTop;
	// 注意此处:getItemViewType()的返回值必须小于VIEW_TYPE_COUNT
	private final int VIEW_TYPE_COUNT = 3;
	private final int VIEW_TYPE_NOR = 0;//一条
	private final int VIEW_TYPE_TOP = 1;//头部
	private final int VIEW_TYPE_RIGHT = 2;//正文
	/**
	 * Message send time in milliseconds, shown as the date of the single-item layout for every
	 * article, not per bean.
	 */
	private long sendTime;

	public BusinessNumContentAdapter(Context context, List<MessagePublicAccountBean> mItemArrayList) {

		this.context = context;

		this.mMyAdapterInflater = LayoutInflater.from(this.context);
		this.mItemArrayList = mItemArrayList;

		if (context != null) {
			options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.base_default_img)
					.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
			optionsTop = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.base_video_default_bg)
					.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
		}
	}

	/**
	 * A null list becomes an empty one. Like setSendTime, this does not redraw the list until
	 * notifyDataSetChanged is called.
	 */
	public void setmItemArrayList(List<MessagePublicAccountBean> list) {
		if (list == null) {
			this.mItemArrayList = new ArrayList<MessagePublicAccountBean>();
		} else {
			this.mItemArrayList = list;
		}
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	@Override
	public int getCount() {
		return mItemArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {

		int type = VIEW_TYPE_TOP;
		// Example: with three articles, positions 0, 1 and 2 get types 1, 2 and 2; with one
		// article, position 0 gets type 0.
		if (mItemArrayList != null && mItemArrayList.size() > 1) {
			if (position == 0) {
				type = VIEW_TYPE_TOP;
			} else {
				type = VIEW_TYPE_RIGHT;
			}
		} else {
			type = VIEW_TYPE_NOR;
		}
		return type;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// Any exception while binding is printed, and contentView is returned as it stands.
		try {
			MessagePublicAccountBean bean = mItemArrayList.get(position);
			int type = getItemViewType(position);

			switch (type) {
			case VIEW_TYPE_NOR:

				ViewHolder mHolder;
				// The list recycles views per view type, so a reused contentView was built for
				// this same type and its tag casts to this holder.
				if (contentView == null) {
					contentView = mMyAdapterInflater.inflate(R.layout.dataline_public_account_inner_item2, null);
					mHolder = new ViewHolder(contentView);
					contentView.setTag(mHolder);
				} else {
					mHolder = (ViewHolder) contentView.getTag();
				}
				mHolder.setBean(bean);
				mHolder.refresh();

				break;
			case VIEW_TYPE_TOP:
				TopViewHolder mTopHolder;
				if (contentView == null) {
					contentView = mMyAdapterInflater.inflate(R.layout.dataline_public_account_inner_item, null);
					mTopHolder = new TopViewHolder(contentView);
					contentView.setTag(mTopHolder);
				} else {
					mTopHolder = (TopViewHolder) contentView.getTag();
				}
				mTopHolder.setBean(bean);
				mTopHolder.refresh();
				break;
			case VIEW_TYPE_RIGHT:
				RightViewHolder mRightHolder;
				if (contentView == null) {
					contentView = mMyAdapterInflater.inflate(R.layout.dataline_public_account_inner_item3, null);
					mRightHolder = new RightViewHolder(contentView);
					contentView.setTag(mRightHolder);
				} else {
					mRightHolder = (RightViewHolder) contentView.getTag();
				}
				mRightHolder.setBean(bean);
				mRightHolder.refresh();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return contentView;
	}

	/**
	 * Returns "" for a zero or negative timestamp. Otherwise it builds month, month label, day and
	 * day label, prefixed with the year and year label only when the year differs from the current
	 * one. For example, a Date in the current year with month index 2 and day 5 gives "3", the
	 * month label, "5" and the day label. Exceptions are swallowed, and the text built so far is
	 * returned.
	 */
	public String getStringDayFormatResult(long timestamp) {
		String ret = "";
		if(timestamp>0){
			
		
		try {
			Date originDate = new Date(timestamp);

			Calendar nowCal  = Calendar.getInstance();
			Calendar originCal = Calendar.getInstance();
			originCal.setTime(originDate);

			if (nowCal.get(Calendar.YEAR) != originCal.get(Calendar.YEAR)) {
				ret += originCal.get(Calendar.YEAR) + (ICContext.getInstance().getAndroidContext().getString(R.string.base_label_pickerview_year));
			}

			// Date.getMonth is zero-based, hence the +1; the labels are string resources read
			// through the application context.
			ret += (originDate.getMonth() + 1) + (ICContext.getInstance().getAndroidContext().getString(R.string.base_label_pickerview_month))
					+ originDate.getDate() + (ICContext.getInstance().getAndroidContext().getString(R.string.base_label_pickerview_day));

		} catch (Exception ex) {

		}
		}
		return ret;
	}

	public class ViewHolder {

		RoundedImageView itemIv;// 图片
		TextView itemTitleTv;// 标题
		TextView itemTimeTv;// 时间
		TextView itemDesTv;// 描述
		private MessagePublicAccountBean bean;

		public void setBean(MessagePublicAccountBean bean) {
			this.bean = bean;
		}

		/**
		 * Requires the adapter's context to be an Activity, because it is cast to read the screen
		 * width.
		 */
		public ViewHolder(View v) {
			itemIv = (RoundedImageView) v.findViewById(R.id.one_image);
			itemTitleTv = (TextView) v.findViewById(R.id.one_title);
			itemTimeTv = (TextView) v.findViewById(R.id.one_time);
			itemDesTv = (TextView) v.findViewById(R.id.one_des);
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemIv.getLayoutParams();
			// The picture height is half of the screen width less dip2px(context, 60). If that
			// gives 180 on a 1080-pixel width, the height is (1080 - 180) / 2 = 450.
			lp.height = (DisplayUtil.getWidthPixel((Activity)context) - DisplayUtil.dip2px(context,60))/2;
			itemIv.setLayoutParams(lp);
		}

		public void refresh() {

			// Nothing is drawn until setBean has supplied a bean.
			if (bean == null)
				return;
			itemTitleTv.setText(bean.title);
			itemTimeTv.setText(getStringDayFormatResult(sendTime));
			itemDesTv.setText(bean.summary);
			String urlPic = bean.picUrl;
			
			// A relative path is prefixed with the contact domain minus its last character, so a
			// domain ending in "/" and a path starting with "/" join with one slash. URLs starting
			// with "http", https ones included, are used as given.
			if(!TextUtils.isEmpty(bean.picUrl) && !bean.picUrl.startsWith("http")){
				String url = ConfigUtil.getInst().getContactDomain();
				url = url.substring(0,url.length()-1);
				urlPic = url+urlPic;
			}
			ImageLoader.getInstance().displayImage(urlPic, itemIv, options);
		}

	}

	/**
	 * 第一条样式
	 */
	public class TopViewHolder {
		RoundedImageView itemIv;// 图片
		TextView itemDesTv;// 描述
		RelativeLayout mLayout;
		private MessagePublicAccountBean bean;

		public void setBean(MessagePublicAccountBean bean) {
			this.bean = bean;
		}

		public TopViewHolder(View v) {
			itemIv = (RoundedImageView) v.findViewById(R.id.image_top);
			itemDesTv = (TextView) v.findViewById(R.id.top_title);
			mLayout = (RelativeLayout) v.findViewById(R.id.top_layout);
			// The header sizes its whole layout, not only the picture, using the same half-width
			// rule as the single-item picture.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayout.getLayoutParams();
			lp.height = (DisplayUtil.getWidthPixel((Activity)context) - DisplayUtil.dip2px(context,60))/2;
			mLayout.setLayoutParams(lp);
		}

		public void refresh() {

			if (bean == null)
				return;
			itemDesTv.setText(bean.summary);
			String urlPic = bean.picUrl;
			if(!TextUtils.isEmpty(bean.picUrl) && !bean.picUrl.startsWith("http")){
				String url = ConfigUtil.getInst().getContactDomain();
				url = url.substring(0,url.length()-1);
				urlPic = url+urlPic;
			}
			// Uses optionsTop, so a failed header picture shows the video default background.
			ImageLoader.getInstance().displayImage(urlPic, itemIv, optionsTop);
		}

	}

	/**
	 * 第二条以后的样式
	 */
	public class RightViewHolder {

		RoundedImageView itemIv;// 图片
		TextView itemDesTv;// 描述
		private MessagePublicAccountBean bean;

		public void setBean(MessagePublicAccountBean bean) {
			this.bean = bean;
		}

		/**
		 * Compact rows keep the picture size from their layout file and do not need the context to
		 * be an Activity.
		 */
		public RightViewHolder(View v) {
			itemIv = (RoundedImageView) v.findViewById(R.id.image_right);
			itemDesTv = (TextView) v.findViewById(R.id.right_des);
		}

		public void refresh() {

			if (bean == null)
				return;
			itemDesTv.setText(bean.summary);
			String urlPic = bean.picUrl;
			if(!TextUtils.isEmpty(bean.picUrl) && !bean.picUrl.startsWith("http")){
				String url = ConfigUtil.getInst().getContactDomain();
				url = url.substring(0,url.length()-1);
				urlPic = url+urlPic;
			}
			ImageLoader.getInstance().displayImage(urlPic, itemIv, options);
		}

	}

}
