/*
 * Shared row holder for collected items. The constructor finds the header, name, time and source
 * views and builds the avatar loading options, setCollectionBean stores the item and its list
 * position, and refreshView fills the common views. Subclasses call super.refreshView first, then
 * read the item's content for their own views and pass position to their long-press callbacks.
 */
package com.velnevik.icolleague2.cmp.mine.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velnevik.bean.CollectionBean;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CollectionHolderViewBase {
	public Context mContext;
	public CollectionBean mCollectionBean;
	public int position;
	/**头像*/
	public RoundedImageView mUserHeadIv;

	/**
	 * Loading, empty-URI and failed avatar loads all show the default header image, and loaded
	 * images are cached in memory and on disk.
	 */
	public DisplayImageOptions options;
	/** 姓名 */
	public TextView mUserNameTv;
	/** 时间 */
	public TextView mTimeTv;
	/** 来源 */
	public TextView mFromTv;
	public AdapterOnItemOperate mAdapterOnItemOperate;
	
	public void setmAdapterOnItemOperate(AdapterOnItemOperate mAdapterOnItemOperate) {
		this.mAdapterOnItemOperate = mAdapterOnItemOperate;
	}

	private void initOption() {
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.base_default_header_img)
				.showImageForEmptyUri(R.drawable.base_default_header_img)
				.showImageOnFail(R.drawable.base_default_header_img).cacheInMemory(true).cacheOnDisk(true).build();
	}

	public CollectionHolderViewBase(Context context, View convertView) {
		mContext = context;
		initOption();
		this.mUserHeadIv = (RoundedImageView) convertView.findViewById(R.id.header_iv);
		this.mUserNameTv = (TextView) convertView.findViewById(R.id.name_tv);
		this.mTimeTv = (TextView) convertView.findViewById(R.id.time_tv);
		this.mFromTv = (TextView) convertView.findViewById(R.id.content_from_tv);
	}

	public void setCollectionBean(CollectionBean collectionBean, int position) {
		this.mCollectionBean = collectionBean;
		this.position = position;
	}

	/**
	 * Does nothing until setCollectionBean has supplied an item.
	 */
	public void refreshView() {
		if (mCollectionBean != null) {
			String originatorAttachId= ConfigUtil.getInst().getDownloadContactHeadUrl(mCollectionBean.originatorId);
			ImageLoader.getInstance().displayImage(originatorAttachId, mUserHeadIv, options);
			mTimeTv.setText(DateUtil.getChatTime(mCollectionBean.createTime));
			mUserNameTv.setText(mCollectionBean.originatorName);
			// findViewById returns null when a layout has no such view, so a null view is skipped;
			// an empty source name hides the view so a recycled row does not keep an earlier
			// item's source.
			if(mFromTv == null || TextUtils.isEmpty(mCollectionBean.sourceName)) {
				if(mFromTv != null) {
					mFromTv.setVisibility(View.GONE);
				}
			} else {
				mFromTv.setText(mCollectionBean.sourceName);
				mFromTv.setVisibility(View.VISIBLE);
			}
		}
	}
}
