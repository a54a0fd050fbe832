/*
 * Shows an image message by loading its attachment's download URL into an UploadImageView. While
 * the message is still sending, the same view is also registered with ResourceMessageSubject under
 * the attachment and message ids. A tap opens the image browser through the adapter operator, and
 * a long press opens the quick action bar.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;

import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChatRightImageHolderView extends ChatRightBaseHolderView{
	
	private UploadImageView img;
	DisplayImageOptions imageOptions;
	
	public ChatRightImageHolderView(Context context, View v) {
		super(context, v);
		img = (UploadImageView) v.findViewById(R.id.image);
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.base_default_img)//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.base_default_img)//设置图片加载或解码过程中发生错误显示的图片							
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中		
				.build();		  
	}

	@Override
	public void refresh() {
		super.refresh();

		if (mMessageUiVo != null) {

			// Only messages in SENDING state register an observer; messages already sent or failed
			// are just displayed.
			if (mMessageUiVo.getSendStatus() == SendStatus.SENDING) {
				ResourceMessageSubject.getInstance().addObserver(img, mMessageUiVo.getAttachId(), mMessageUiVo.getMessageId());
			}

			contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mChatAdapterOperate != null)
						mChatAdapterOperate.browserImage(mMessageUiVo);
				}
			});

			contentLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showChildQuickActionBar(v, "image");
					return true;
				}
			});
			
			// The image is always loaded from the server download URL for the attachment id, with
			// the memory and disk cache enabled in the constructor.
			ImageLoader.getInstance().displayImage(
					ConfigUtil.getInst().getDownloadUrl(mMessageUiVo.getAttachId()),img, imageOptions);
		
		}

	}
}
