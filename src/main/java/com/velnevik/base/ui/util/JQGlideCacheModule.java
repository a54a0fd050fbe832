package com.velnevik.base.ui.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.velnevik.sdktools.util.JQEMMSdkUtil;

/**
 * Sets Glide's disk cache to a 100 MiB LRU cache in the SDK's image cache directory.
 */
public class JQGlideCacheModule implements GlideModule  {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //自定义缓存路径
        String cacheDir = JQEMMSdkUtil.getDefaultImageCachePath(context);
        // 100 × 1024 × 1024 = 104,857,600 bytes.
        int diskCache = 100 * 1024 * 1024;
        builder.setDiskCache(new DiskLruCacheFactory(cacheDir, diskCache));
    }

    /**
     * Leaves Glide's default loaders in place.
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }

}
