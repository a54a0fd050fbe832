/*
 * Builds Glide RequestOptions in two styles, thumbnail and full-size. Each overload fills in
 * missing arguments with DiskCacheStrategy.ALL and the default placeholder and not-found
 * drawables, then delegates to the fully parameterized version. Every call returns a new instance.
 */
package com.velnevik.base.ui.util;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velnevik.base.ui.R;

public class JQGlideReuestOptionsUtil {

    public static RequestOptions getThumbnailRequestOptions(){
        return getThumbnailRequestOptions(DiskCacheStrategy.ALL, R.drawable.jq_base_image_default, R.drawable.jq_base_image_not_found);
    }

    public static RequestOptions getThumbnailRequestOptions(int placeHolderId, int errorId){
        return getThumbnailRequestOptions(DiskCacheStrategy.ALL, placeHolderId, errorId);
    }

    public static RequestOptions getThumbnailRequestOptions(DiskCacheStrategy diskCacheStrategy){
        return getThumbnailRequestOptions(diskCacheStrategy, R.drawable.jq_base_image_default, R.drawable.jq_base_image_not_found);
    }

    /**
     * Thumbnails are center-cropped and decoded at 200 by 200 pixels.
     */
    public static RequestOptions getThumbnailRequestOptions(DiskCacheStrategy diskCacheStrategy, int placeHolderId, int errorId){
        return new RequestOptions()
                .diskCacheStrategy(diskCacheStrategy)
                .centerCrop()
                .override(200, 200)
                .placeholder(placeHolderId)
                .error(errorId);
    }


    public static RequestOptions getRequestOptions(){
        return getRequestOptions(DiskCacheStrategy.ALL);
    }

    public static RequestOptions getRequestOptions(DiskCacheStrategy diskCacheStrategy){
        return getRequestOptions(diskCacheStrategy, R.drawable.jq_base_image_default, R.drawable.jq_base_image_not_found);
    }

    /**
     * fitCenter with SIZE_ORIGINAL keeps the source size, scaling only to fit the target view.
     */
    public static RequestOptions getRequestOptions(DiskCacheStrategy diskCacheStrategy, int placeHolderId, int errorId){
        return new RequestOptions()
                .diskCacheStrategy(diskCacheStrategy)
                .fitCenter()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .placeholder(placeHolderId)
                .error(errorId);
    }

}
