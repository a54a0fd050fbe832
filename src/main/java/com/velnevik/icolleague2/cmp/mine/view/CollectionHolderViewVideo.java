/*
 * Binds a video collection item. It parses the attachment id, file name and size from the item's
 * JSON content and loads a scaled thumbnail for that id. A tap launches the video player with
 * those values, and a long press hands the row position to the adapter callback.
 */
package com.velnevik.icolleague2.cmp.mine.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.base.BasePlayVideoActivity;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class CollectionHolderViewVideo extends CollectionHolderViewBase {

    private ImageView mImageView;
    public RelativeLayout mVideoLayout;
    /**
     * Only a loading placeholder is set, and disk caching is off, so thumbnails are cached in
     * memory only.
     */
    private DisplayImageOptions mVedioOptions;

    public String videoId;
    public String videoName;
    public long videoSize;

    public CollectionHolderViewVideo(Context context, View view) {
        super(context, view);
        mImageView = (ImageView)view.findViewById(R.id.video_image);
        mVideoLayout = (RelativeLayout)view.findViewById(R.id.video_layout);

        mVedioOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_video_default_bg)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();


    }

    @Override
    public void refreshView() {
        super.refreshView();
        if (mCollectionBean != null){
            // Fields are reset first because the holder is reused; after a parse failure videoId
            // is null rather than the previous row's id.
            videoId = null;
            videoName = null;
            videoSize = 0;
            try{
                JSONObject jsonObject = new JSONObject(mCollectionBean.content);
                // attachId is required: getString throws when it is missing, and the catch then
                // skips both listener assignments below.
                videoId = jsonObject.getString("attachId");
                // fileName and fileSize are optional and stay null and 0 when absent.
                if (jsonObject.has("fileName")){
                    videoName = jsonObject.getString("fileName");
                }
                if (jsonObject.has("fileSize")){
                    videoSize = jsonObject.getLong("fileSize");
                }

                // The click handler reads the fields when tapped, so it uses whatever the most
                // recent refreshView parsed.
                mVideoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            BasePhotoBean bean = new BasePhotoBean();
                            bean.attachId = videoId;
                            bean.name = videoName;
                            bean.fileSize = videoSize;
                            bean.isVideo = true;
                            BasePlayVideoActivity.launch(mContext, bean);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                // Returning true consumes the long press, so no click follows it.
                mVideoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mAdapterOnItemOperate != null) {
                            mAdapterOnItemOperate.onItemOperate(position);
                        }
                        return true;
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
            // This runs outside the try, so a thumbnail request is made even after a parse
            // failure, possibly with a null videoId; "scale" is passed through to
            // ConfigUtil.getDownloadUrl.
            ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadUrl(videoId,"scale"), mImageView, mVedioOptions);
        }
    }
}
