package com.velnevik.icolleague2.cmp.message.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

/**
 * 异步加载视频缩略图并做内存缓存；ImageView 的 tag 记录所请求的路径，以免列表复用时错位
 */
public class MyVideoThumbLoader {
    private final LruCache<String, Bitmap> cache;

    public MyVideoThumbLoader() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void showThumbByAsynctack(final String path, final ImageView imageView) {
        if (path == null || imageView == null) {
            return;
        }
        imageView.setTag(path);
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result != null) {
                    cache.put(path, result);
                    if (path.equals(imageView.getTag())) {
                        imageView.setImageBitmap(result);
                    }
                }
            }
        }.execute();
    }
}
