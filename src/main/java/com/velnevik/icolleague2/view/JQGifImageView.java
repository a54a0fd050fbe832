/*
 * Shows an animated GIF fetched from a URL, keeping a copy on disk so later loads skip the
 * network. The cache file name is the MD5Util hash of the URL under a cache folder at FileUtil's
 * root path, so the same URL always maps to the same file. A cache hit is displayed at once on the
 * calling thread; a miss starts a download through NetWork, saves the body to that file and posts
 * the display to the UI thread. An optional second view is made visible once the image is set.
 */
package com.velnevik.icolleague2.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.net.DownloadRequest;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import java.io.File;
import java.io.InputStream;

import okhttp3.Response;

import pl.droidsonroids.gif.GifImageView;

/**
 * 自定义的Gif图片类型
 */
public class JQGifImageView extends GifImageView {
    private boolean mFreezesAnimation;

    public JQGifImageView(Context context) {
        super(context);
    }

    public JQGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JQGifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public JQGifImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * 通过url获取图片，优先使用本地缓存
     * @param url   图片地址
     * @param view  图片加载完成后设为可见的控件，可为null
     */
    public void setUrl(final String url, final View view) {
        final String name = MD5Util.MD5(url);
        final String path = FileUtil.getRootPath(getContext()) + "cache/" + name;
        //缓存文件
        final File cacheFile = new File(path);
        // Any existing file counts as a hit; it is not checked for size or age.
        if (cacheFile.exists()) {
            destroyDrawingCache();
            setImageURI(Uri.fromFile(cacheFile));
            if (view != null) {
                view.setVisibility(VISIBLE);
            }
        } else {
            //缓存不存在时下载gif图片
            DownloadRequest downloadRequest = new DownloadRequest(url);
            NetWork.getInstance().sendDownloadRequest(downloadRequest, new NetWorkCallback() {
                @Override
                public void success(String url, Response response, Object... objects) {
                    // The callback's extra arguments carry the HTTP status in slot 0 and the body
                    // stream in slot 1; only status 200 writes and shows the file, and fail does
                    // nothing, so the extra view stays as it was.
                    if (objects != null) {
                        int code = (Integer) objects[0];
                        if (code == 200) {
                            //删除旧文件，创建文件目录结构
                            cacheFile.delete();
                            cacheFile.getParentFile().mkdirs();
                            InputStream in = (InputStream) objects[1];
                            //将inputStream保存到path
                            FileUtil.saveInputStream(in, path);
                            //下载成功后显示图片
                            downloadSuccess(path, view);
                        }
                    }
                }

                @Override
                public void fail(int error, String msg, Object... objects) {

                }
            });
        }
    }

    /**
     * Needs the view's context to be an Activity so the update can run on its UI thread; if the
     * cast or posting throws, the exception is only printed and the image is not shown.
     */
    public void downloadSuccess(final String path, final View view) {
        try {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //显示返回的gif图片，直接设置图片路径
                    setImageURI(Uri.fromFile(new File(path)));
                    if (view != null) {
                        view.setVisibility(VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
