/*
 * Binds a video message: loads a thumbnail from the attachment's "scale" download URL, hands a tap
 * to the adapter's browserImage, and opens the "video" quick action bar on long press.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChatRightVedioHolderView extends ChatRightBaseHolderView {
    private ImageView mImageView;
    private DisplayImageOptions mVedioOptions;

    public ChatRightVedioHolderView(Context context, View view) {
        super(context, view);
        mImageView = (ImageView) view.findViewById(R.id.video_image);
        // The placeholder shows while loading; thumbnails are cached in memory only, never on
        // disk.
        mVedioOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.base_video_default_bg).cacheInMemory(true).cacheOnDisk(false).build();
    }

    @Override
    public void refresh() {
        super.refresh();
        // With no message, no image is loaded and no listeners are set.
        if (null == mMessageUiVo) {
            return;
        }
        String vedioImgUrl = ConfigUtil.getInst().getDownloadUrl(mMessageUiVo.getAttachId(), "scale");
        ImageLoader.getInstance().displayImage(vedioImgUrl, mImageView, mVedioOptions);

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter callback is optional; without it, a tap is ignored.
                if (mChatAdapterOperate != null) {
                    mChatAdapterOperate.browserImage(mMessageUiVo);
                }
            }
        });
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showChildQuickActionBar(v, "video");
                return true;
            }
        });
    }
}
