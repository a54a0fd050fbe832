/*
 * Builds Glide RequestOptions in two families: thumbnails, which are center-cropped and sized to
 * 200 by 200, and full images, which are fit-centered at their original size. In each family the
 * shorter overloads fill in DiskCacheStrategy.ALL and the base default drawable for placeholder
 * and error. They then delegate to the four-argument version, which creates a new RequestOptions
 * on every call.
 */
package com.velnevik.icolleague2.baseutil;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velnevik.icolleague2.base.R;

public class JQGlideReuestOptionsUtil {

    public static RequestOptions getThumbnailRequestOptions() {
        return getThumbnailRequestOptions(DiskCacheStrategy.ALL, R.drawable.base_default_img, R.drawable.base_default_img);
    }

    public static RequestOptions getThumbnailRequestOptions(int placeholderId, int errorId) {
        return getThumbnailRequestOptions(DiskCacheStrategy.ALL, placeholderId, errorId);
    }

    public static RequestOptions getThumbnailRequestOptions(DiskCacheStrategy diskCacheStrategy){
        return getThumbnailRequestOptions(diskCacheStrategy, R.drawable.base_default_img, R.drawable.base_default_img);
    }

    /**
     * override(200, 200) makes Glide load to a fixed 200 by 200 size whatever the view size, and
     * centerCrop fills that box and trims the overflow.
     */
    public static RequestOptions getThumbnailRequestOptions(DiskCacheStrategy diskCacheStrategy, int placeholderId, int errorId) {
        return new RequestOptions()
                .diskCacheStrategy(diskCacheStrategy)
                .centerCrop()
                .override(200, 200)
                .placeholder(placeholderId)
                .error(errorId);
    }

    public static RequestOptions getRequestOptions(){
        return getRequestOptions(DiskCacheStrategy.ALL);
    }

    public static RequestOptions getRequestOptions(int placeholderId, int errorId){
        return getRequestOptions(DiskCacheStrategy.ALL, placeholderId, errorId);
    }

    public static RequestOptions getRequestOptions(DiskCacheStrategy diskCacheStrategy){
        return getRequestOptions(diskCacheStrategy, R.drawable.base_default_img, R.drawable.base_default_img);
    }

    /**
     * Target.SIZE_ORIGINAL keeps the source dimensions, so large images load at full resolution;
     * fitCenter scales them without cropping.
     */
    public static RequestOptions getRequestOptions(DiskCacheStrategy diskCacheStrategy, int placeholderId, int errorId){
        return new RequestOptions()
                .diskCacheStrategy(diskCacheStrategy)
                .fitCenter()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .placeholder(placeholderId)
                .error(errorId);
    }
}
