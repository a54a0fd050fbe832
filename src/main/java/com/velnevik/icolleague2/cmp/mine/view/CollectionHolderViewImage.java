/*
 * Binds a collected image to a list row: refreshView picks a download URL from the item's JSON
 * content and loads it into the image view. It also sets a tap that opens a full-size viewer on a
 * one-item photo list, and a long press that passes the row position to the adapter callback.
 */
package com.velnevik.icolleague2.cmp.mine.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class CollectionHolderViewImage extends CollectionHolderViewBase{
	/**图片*/
	public ImageView mImageViewIv;
	/**
	 * Unlike the avatar options, these show the default picture, not the header image, while
	 * loading, for an empty URI and on failure.
	 */
	private DisplayImageOptions optionImage;
	private String attachId; //附件ID,也可能是http图片链接
	private int type;
	
	public CollectionHolderViewImage(Context context, View convertView) {
		super(context, convertView);
		mImageViewIv = (ImageView) convertView.findViewById(R.id.content_image_iv);
		optionImage = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.base_default_img)
				.showImageForEmptyUri(R.drawable.base_default_img)
				.showImageOnFail(R.drawable.base_default_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
	
	@Override
	public void refreshView() {
		super.refreshView();
		if (mCollectionBean != null) {
			//判断图片的链接地址
			String imageUrl = null;
			try {
				JSONObject jsonObject = new JSONObject(mCollectionBean.content);
				attachId = jsonObject.getString("attachId");
				type = jsonObject.getInt("type");
				// An id starting with "http" goes through the general download URL; otherwise type
				// 1 uses the contact head URL, 2 the chat head URL and any other value the general
				// one.
				if(attachId == null || attachId.startsWith("http")) {
					imageUrl =  ConfigUtil.getInst().getDownloadUrl(attachId) ;
				} else {

					switch (type){
						case 1:
							imageUrl =  ConfigUtil.getInst().getDownloadContactHeadUrl(attachId) ;
							break;
						case 2:
							imageUrl =  ConfigUtil.getInst().getDownloadChatHeadUrl(attachId) ;
							break;
						default:
							imageUrl =  ConfigUtil.getInst().getDownloadUrl(attachId) ;
							break;
					}

				}
			} catch (Exception e) {
				// If content is not JSON or lacks a key, the whole content string is used as the
				// attachment id. The viewer reads the attachId and type fields, which then hold
				// that content string and the field's initial type.
				attachId = mCollectionBean.content;
				type = 0;
				imageUrl =  ConfigUtil.getInst().getDownloadUrl(mCollectionBean.content) ;
			}
			ImageLoader.getInstance().displayImage(imageUrl, mImageViewIv, optionImage);
			//跳转到大图
			mImageViewIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// The viewer is reached by an implicit intent whose action is the package
						// name plus ".action.SCAN_PHOTO_ACTION", starting at index 0 of a list
						// holding only this image, whose bean carries attachId, type and
						// isNetResource true. If no activity answers the action, startActivity
						// throws and the catch prints it.
						ArrayList<BasePhotoBean> listData  = new ArrayList<>();
						BasePhotoBean bean = new BasePhotoBean();
						bean.userName = mCollectionBean.originatorName;
						bean.userId=mCollectionBean.originatorId;
						bean.attachId = attachId;
						bean.isNetResource = true;
						bean.type = type;
						listData.add(bean);
						Intent intent = new Intent();
						intent.setAction(mContext.getPackageName()+".action.SCAN_PHOTO_ACTION");
						intent.putExtra("image_index",0);
						intent.putExtra("image_urls",(ArrayList)listData);
						mContext.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mImageViewIv.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if(mAdapterOnItemOperate != null) {
						mAdapterOnItemOperate.onItemOperate(position);
					}
					return true;
				}
			});
		}
	}

}
