/*
 * Loads images into ImageViews through Glide. Strings starting with http, and empty strings, go
 * through getGlideUrl, which attaches caller headers plus the cached token. Any other string is
 * treated as a local file path. Full images use the full-size options with a crossfade, and
 * thumbnail and video methods use the 200-pixel options. Overloads fill in null headers, a null
 * listener or the default drawables, then delegate. onResume and onParse pause and resume Glide
 * requests for a context.
 */
package com.velnevik.base.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.velnevik.base.ui.R;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.io.File;
import java.util.Map;

public class JQImageLoaderUtil {

    public static GlideUrl getGlideUrl(String url, Map<String, String> headers){
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        if(headers != null){
            for(Map.Entry<String, String> head: headers.entrySet()){
                // Entries with an empty key or value are dropped rather than sent.
                if(!TextUtils.isEmpty(head.getKey()) && !TextUtils.isEmpty(head.getValue())){
                    builder.addHeader(head.getKey(), head.getValue());
                }
            }
        }
        // Added after the caller's headers and under both spellings, so the token is always
        // present whatever the caller passes.
        builder.addHeader("access-token", CacheUtil.getInstance().getToken());
        //兼容下划线形式的请求头
        builder.addHeader("access_token", CacheUtil.getInstance().getToken());
        return new GlideUrl(url, builder.build());

    }

    public static void onResume(Context context){
        if(context != null) {
            try {
                // A finishing activity is skipped, and exceptions from Glide.with are caught and
                // printed.
                if (context instanceof Activity){
                    if(!((Activity)context).isFinishing()) {
                        Glide.with(context).resumeRequests();
                    }
                }else{
                    Glide.with(context).resumeRequests();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public static void onParse(Context context){
        // No null check or catch here, unlike onResume.
        Glide.with(context).pauseRequests();
    }

    public static void loadImage(Context context, ImageView imageView, String imageUrl){
        loadImage(context, imageView, imageUrl, null, null);

    }

    public static void loadImage(Context context, ImageView imageView, String imageUrl, Map<String, String> headers){
        loadImage(context, imageView, imageUrl, headers, null);
    }

    public static void loadImage(Context context, ImageView imageView, String imageUrl, RequestListener<Drawable> requestListener){
        loadImage(context, imageView, imageUrl, null, requestListener);
    }

    public static void loadImage(Context context, ImageView imageView, String imageUrl, Map<String, String> headers, RequestListener<Drawable> requestListener){
        RequestBuilder<Drawable> builder = null;
        // An empty URL loads a null model, so Glide fails the request and shows the error drawable
        // from the applied options.
        if (TextUtils.isEmpty(imageUrl) || imageUrl.startsWith("http")) {
            builder = Glide.with(context).load(TextUtils.isEmpty(imageUrl) ? null : getGlideUrl(imageUrl, headers));
        } else {
            //本地图片
            builder = Glide.with(context).load(Uri.fromFile(new File(imageUrl)));
        }
        if(requestListener != null) {
            builder.listener(requestListener);
        }
        builder
                .transition(new DrawableTransitionOptions().crossFade(150))
                .apply(JQGlideReuestOptionsUtil.getRequestOptions())
                .thumbnail(0.2f)
                .into(imageView);
    }

    /**
     * Same as the full loadImage, but without the reduced-size preview pass.
     */
    public static void loadOriginalImage(Context context, ImageView imageView, String imageUrl, Map<String, String> headers, RequestListener<Drawable> requestListener){
        RequestBuilder<Drawable> builder = null;
        if (TextUtils.isEmpty(imageUrl) || imageUrl.startsWith("http")) {
            builder = Glide.with(context).load(TextUtils.isEmpty(imageUrl) ? null : getGlideUrl(imageUrl, headers));
        } else {
            //本地图片
            builder = Glide.with(context).load(Uri.fromFile(new File(imageUrl)));
        }
        if(requestListener != null) {
            builder.listener(requestListener);
        }
        builder
                .transition(new DrawableTransitionOptions().crossFade(150))
                .apply(JQGlideReuestOptionsUtil.getRequestOptions())
                .into(imageView);
    }

    /**
     * The Uri is loaded as given, with no headers, using thumbnail options.
     */
    public static void loadImage(Context context, ImageView imageView, Uri uri){
        Glide.with(context)
                .load(uri)
                .transition(new DrawableTransitionOptions().crossFade(150))
                .apply(JQGlideReuestOptionsUtil.getThumbnailRequestOptions())
                .into(imageView);

    }


    public static void loadThumbnailImage(Context context, ImageView imageView, String imageUrl){
        loadThumbnailImage(context, imageView, imageUrl, null);
    }

    public static void loadThumbnailImage(Context context, ImageView imageView, String imageUrl, Map<String, String> headers){
        loadThumbnailImage(context, imageView, imageUrl, headers,  R.drawable.jq_base_image_default, R.drawable.jq_base_image_not_found);
    }

    public static void loadThumbnailImage(Context context, ImageView imageView, String imageUrl, Map<String, String> headers, int placeHolderId){
        // The placeholder doubles as the error drawable.
        loadThumbnailImage(context, imageView, imageUrl, headers, placeHolderId, placeHolderId);
    }

    public static void loadThumbnailImage(Context context, ImageView imageView, String imageUrl, Map<String, String> headers, int placeHolderId, int errorId){
        RequestBuilder<Drawable> builder = null;
        if (TextUtils.isEmpty(imageUrl) || imageUrl.startsWith("http")) {
            builder = Glide.with(context).load(TextUtils.isEmpty(imageUrl) ? null : getGlideUrl(imageUrl, headers));
        } else {
            builder = Glide.with(context).load(Uri.fromFile(new File(imageUrl)));
        }
        builder.transition(new DrawableTransitionOptions().crossFade(150))
                .apply(JQGlideReuestOptionsUtil.getThumbnailRequestOptions(placeHolderId, errorId))
                .into(imageView);


    }


    /**
     * Uses the same loading path and default thumbnail options as loadThumbnailImage.
     */
    public static void loadThumbnailVedio(Context context, ImageView imageView, String imageUrl){
        loadThumbnailVedio(context, imageView, imageUrl, null);
    }

    public static void loadThumbnailVedio(Context context, ImageView imageView, String imageUrl, Map<String, String> headers){
        RequestBuilder<Drawable> builder = null;
        if (TextUtils.isEmpty(imageUrl) || imageUrl.startsWith("http")) {
            builder = Glide.with(context).load(TextUtils.isEmpty(imageUrl) ? null : getGlideUrl(imageUrl, headers));
        } else {
            builder = Glide.with(context).load(Uri.fromFile(new File(imageUrl)));
        }
        builder.transition(new DrawableTransitionOptions().crossFade(150))
                .apply(JQGlideReuestOptionsUtil.getThumbnailRequestOptions())
                .into(imageView);

    }
}
