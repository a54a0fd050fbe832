/*
 * Shows a received image message by loading the attachment's download URL into a rounded image
 * view. A tap asks the adapter to browse the image, and a long press opens the quick action bar
 * tagged "image". The loading callbacks put back a placeholder so a reused holder does not show
 * another message's picture.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ChatLeftImageHolderView extends ChatLeftBaseHolderView {
    private RoundedImageView img;
    DisplayImageOptions imageOptions;
    public ChatLeftImageHolderView(Context context, View contentView) {
        super(context, contentView);
        img = (RoundedImageView) contentView.findViewById(R.id.image);
        // A failed load shows the default image, and loaded images are cached in memory and on
        // disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.base_default_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public void refresh() {
        super.refresh();
        if (mMessageUiVo != null) {
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mChatAdapterOperate != null) {
                        mChatAdapterOperate.browserImage(mMessageUiVo);
                    }
                }
            });
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showChildQuickActionBar(v, "image");
                    return true;
                }
            });
            ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadUrl(mMessageUiVo.getAttachId()), img, imageOptions, new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Clears the previous picture while the new one loads.
                    img.setImageResource(R.drawable.base_default_img);
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The holder may have been rebound to another message while this load ran.
                    // When the current message's URL no longer equals the loaded URI, the
                    // placeholder is shown instead.
                    if(!TextUtils.equals(ConfigUtil.getInst().getDownloadUrl(mMessageUiVo.getAttachId()),imageUri)){
                        img.setImageResource(R.drawable.base_default_img);
                    }
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }
}
