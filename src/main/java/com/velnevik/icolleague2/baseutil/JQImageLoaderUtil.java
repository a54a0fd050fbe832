package com.velnevik.icolleague2.baseutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.velnevik.base.ui.util.JQGlideReuestOptionsUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 图片加载：在 base.ui.util.JQImageLoaderUtil 的基础上，加上指定占位图的原图加载和缓存清除
 */
public class JQImageLoaderUtil extends com.velnevik.base.ui.util.JQImageLoaderUtil {

	/**
	 * 加载原图，placeHolderId / errorId 为加载中和失败时显示的图片
	 */
	public static void loadOriginalImage(Context context, ImageView imageView, String imageUrl, Map<String, String> headers,
			int placeHolderId, int errorId, RequestListener<Drawable> requestListener) {
		RequestBuilder<Drawable> builder;
		if (TextUtils.isEmpty(imageUrl) || imageUrl.startsWith("http")) {
			builder = Glide.with(context).load(TextUtils.isEmpty(imageUrl) ? null : getGlideUrl(imageUrl, headers));
		} else {
			builder = Glide.with(context).load(Uri.fromFile(new File(imageUrl)));
		}
		if (requestListener != null) {
			builder.listener(requestListener);
		}
		builder.transition(new DrawableTransitionOptions().crossFade(150))
				.apply(JQGlideReuestOptionsUtil.getRequestOptions(DiskCacheStrategy.ALL, placeHolderId, errorId))
				.into(imageView);
	}

	public static void clearDiskFile(Context context, String url, boolean clearMemory) {
		clearDiskFile(context, Collections.singletonList(url), clearMemory);
	}

	/**
	 * 清除这些地址的图片缓存，之后重新从网络加载：图片加载器中对应的磁盘文件，以及 Glide 的磁盘缓存；
	 * clearMemory 为 true 时同时清除内存缓存
	 */
	public static void clearDiskFile(final Context context, List<String> urls, final boolean clearMemory) {
		if (context == null || urls == null) {
			return;
		}
		if (ImageLoader.getInstance().isInited()) {
			for (String url : urls) {
				DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
				if (clearMemory) {
					MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
				}
			}
		}
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		new Thread() {
			@Override
			public void run() {
				Glide.get(appContext).clearDiskCache();
			}
		}.start();
		if (clearMemory) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Glide.get(appContext).clearMemory();
				}
			});
		}
	}
}
