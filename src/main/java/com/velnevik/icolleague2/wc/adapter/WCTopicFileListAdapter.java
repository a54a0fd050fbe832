/*
 * Lists topic attachments. Each row shows a thumbnail chosen by the attachment's type, the name, a
 * size text from FileUtil and a video overlay for videos. Thumbnails load through the shared
 * ImageLoader, using URLs that ConfigUtil builds from each attachment's url. Rows are recycled
 * through a ViewHolder kept in the row's tag, so getView resets the image and the overlay every
 * time it binds a row.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wcservice.bean.AttachBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 圈子话题文件列表
 */
public class WCTopicFileListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<AttachBean> dataList;
	private DisplayImageOptions options;
	/**
	 * Built with the same settings as options, so videos and images load the same way but can be
	 * tuned apart.
	 */
	private DisplayImageOptions vedioOptions;
	
	public WCTopicFileListAdapter (Context context, List<AttachBean> datas) {
		this.mInflater = LayoutInflater.from(context);
		this.dataList = datas;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.base_default_img)
				.showImageOnFail(R.drawable.base_default_img) // 图片加载失败的
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		
		vedioOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.base_default_img)
				.showImageOnFail(R.drawable.base_default_img) // 图片加载失败的
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
	
	public void setData(List<AttachBean> datas) {
		this.dataList = datas;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public AttachBean getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.wc_topic_filelist_item, null);
			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.wc_topic_filelist_image_iv);
			holder.video = (RelativeLayout) convertView.findViewById(R.id.wc_topic_filelist_video_layout);
			holder.fileNameTv = (TextView) convertView.findViewById(R.id.wc_topic_filelist_filename_tv);
			holder.fileSizeTv =(TextView) convertView.findViewById(R.id.wc_topic_filelist_filesize_tv);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		//设置图标
		AttachBean bean = dataList.get(position);
	
		// type must not be null, because a switch on a null String throws NullPointerException.
		// "1" loads the file URL, "2" asks for the "scale" form, and any other type clears
		// the image view.
		switch (bean.type) {
			case "1"://图片
				// The thumbnail is the downloaded file itself, loaded through ConfigUtil's
				// download URL.
				String imgUrl = ConfigUtil.getInst().getDownloadUrl(getItem(position).url);
				ImageLoader.getInstance().displayImage(imgUrl, holder.image, options);
				break;
			case "2"://视频
				String vedioUrl = ConfigUtil.getInst().getDownloadUrl(getItem(position).url, "scale");
				ImageLoader.getInstance().displayImage(vedioUrl, holder.image, vedioOptions);
				break;
			default:
				// Cancelling first stops an image load started for this row's earlier item from
				// finishing after the image is cleared.
				ImageLoader.getInstance().cancelDisplayTask(holder.image);
				holder.image.setImageDrawable(null);
				break;
		}
		
		// A null or empty name shows as an empty text.
		holder.fileNameTv.setText(TextUtils.isEmpty(bean.name) ? "" : bean.name);
		holder.fileSizeTv.setText(FileUtil.getFolderSize(bean.size));
		// The overlay is hidden first and shown only for type "2", so a recycled video row does
		// not carry it over to another file.
		holder.video.setVisibility(View.GONE);
		if ("2".equals(bean.type)) {
			holder.video.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder{
		ImageView image;
		RelativeLayout video;
		TextView fileNameTv,fileSizeTv;
	}
}
