/*
 * Shows an incoming video message as a thumbnail. It loads the scaled download of the message's
 * attachment, then hands taps to the adapter's browser and long presses to the quick-action bar
 * under the "video" key.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

// 视频
public class ChatLeftVedioHolderView extends ChatLeftBaseHolderView {

    private ImageView mImageView;
    private DisplayImageOptions mVedioOptions;

    public ChatLeftVedioHolderView(Context context, View convertView) {
        super(context, convertView);
        mImageView = (ImageView) convertView.findViewById(R.id.video_image);
        // A default video background shows while loading. Thumbnails are cached in memory only,
        // never on disk.
        mVedioOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_video_default_bg)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
    }

    @Override
    public void refresh() {
        super.refresh();
        if (mMessageUiVo != null) {
            // The attachment id is turned into a download URL with the "scale" variant, so a
            // scaled image is fetched rather than the full file.
            ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadUrl(mMessageUiVo.getAttachId(), "scale"), mImageView, mVedioOptions);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while no adapter callback is set.
                    if (mChatAdapterOperate != null) {
                        mChatAdapterOperate.browserImage(mMessageUiVo);
                    }
                }
            });
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    showChildQuickActionBar(arg0, "video");
                    return true;
                }
            });
        }
    }
}
