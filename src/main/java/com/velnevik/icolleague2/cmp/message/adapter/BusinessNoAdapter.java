/*
 * Supplies rows for a side list of public accounts, each with a name, a description, a round
 * avatar and, when the bean asks for it, a sort-key header above the row. The data list is never
 * null, since both the constructor and setDataList replace null with an empty list. Avatars are
 * loaded by Universal Image Loader from a URL built out of the account id, using one shared set of
 * display options.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.bean.PublicAccountBean;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 公众号侧边选择条目
 *
 */
public class BusinessNoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PublicAccountBean> mDataList;

	private DisplayImageOptions options;

	public BusinessNoAdapter(Context context, List<PublicAccountBean> list) {
		this.inflater = LayoutInflater.from(context);
		if (list == null) {
			this.mDataList = new ArrayList<PublicAccountBean>();
		} else {
			this.mDataList = list;
		}
		// The default header image is shown while loading, for an empty URL and on failure, and
		// loaded images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.base_default_header_img)
				.showImageForEmptyUri(R.drawable.base_default_header_img).showImageOnFail(R.drawable.base_default_header_img)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Only swaps the list reference; the list redraws only after notifyDataSetChanged is called.
	 */
	public void setDataList(List<PublicAccountBean> list) {
		if (list == null) {
			this.mDataList = new ArrayList<PublicAccountBean>();
		} else {
			this.mDataList = list;
		}
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {

		ViewHolder holder;
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.activity_business_no_item, null);
			holder = new ViewHolder();
			holder.personalIndex = (TextView) contentView.findViewById(R.id.personal_index);
			holder.itemSortLl = (LinearLayout) contentView.findViewById(R.id.item_contact_sort_ll);
			holder.headPicIv = (RoundedImageView) contentView.findViewById(R.id.item_contact_head_img);
			holder.contentTv = (TextView) contentView.findViewById(R.id.message_fragment_content_tv);
			holder.titleTv = (TextView) contentView.findViewById(R.id.message_fragment_title_tv);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		PublicAccountBean bean = mDataList.get(position);
		String title = bean.name;
		if (!TextUtils.isEmpty(title)) {
			holder.titleTv.setText(title);
		}
		// When showIndex is set, the header holding the sortKey text is shown above this row;
		// otherwise the header is removed from the layout.
		if (bean.showIndex) {
			holder.personalIndex.setText(bean.sortKey);
			holder.itemSortLl.setVisibility(View.VISIBLE);
		} else {
			holder.itemSortLl.setVisibility(View.GONE);
		}
		
		String crmId = bean.id;
		// The avatar URL is derived from the account id alone, so rows for the same id load the
		// same image.
		String url = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(crmId);
		
		ImageLoader.getInstance().displayImage(url, holder.headPicIv, options);
		
		// An empty description clears the text, so a recycled row does not keep the previous
		// account's description.
		if (!TextUtils.isEmpty(bean.des)) {
			holder.contentTv.setText(bean.des);
		}else{
			holder.contentTv.setText("");
		}
		return contentView;
	}

	class ViewHolder {
		TextView personalIndex;
		LinearLayout itemSortLl;
		TextView titleTv;
		TextView contentTv;
		RoundedImageView headPicIv;
	}

}
