/*
 * A PhotoView that loads an image by URL or file path while a separate loading view is shown, and
 * then sets its zoom limits from the image and view size. setImageUri stores the URL and loading
 * view, shows the loading view, hides itself, and hands the load to JQImageLoaderUtil with a
 * listener. Whether the load succeeds or fails, the listener makes this view visible again and
 * hides the loading view; on success it also computes the maximum zoom. Static helpers downscale
 * bitmaps and query the largest OpenGL texture size, creating a throwaway EGL context when needed.
 */
package com.velnevik.icolleague2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.opengl.GLES10;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velnevik.icolleague2.baseutil.JQImageLoaderUtil;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import uk.co.senab.photoview.PhotoView;

public class MyPhotoView extends PhotoView {
    private int defaultImgId = com.velnevik.icolleague2.base.R.drawable.base_default_img;
    /**
     * Kept in fields so the listener and reload act on the most recent request.
     */
    protected View loadingLayout;
    protected String url;
    protected int topHeight;

    public MyPhotoView(Context context) {
        this(context, null);
    }

    public MyPhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public MyPhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }
    public void setTopHeight(int topHeight) {
        this.topHeight = topHeight;
    }

    public void setImageUri(String url, View loadingLayout) {
        setImageUri(url, loadingLayout, false);
    }

    public void setImageUri(String url, View loadingLayout, boolean needRefresh) {
        this.loadingLayout = loadingLayout;
        this.url = url;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        setVisibility(View.GONE);


        // Both callbacks return false, which under Glide's RequestListener contract lets the
        // target still handle the result, so the drawable is set on this view normally.
        JQImageLoaderUtil.loadOriginalImage(getContext(), this, url, null, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                setVisibility(View.VISIBLE);
                if (MyPhotoView.this.loadingLayout != null) {
                    MyPhotoView.this.loadingLayout.setVisibility(View.GONE);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                setVisibility(View.VISIBLE);
                if (MyPhotoView.this.loadingLayout != null) {
                    MyPhotoView.this.loadingLayout.setVisibility(View.GONE);
                }

                // 获取图片宽高
                int picWidth = resource.getMinimumWidth();
                int picHeight = resource.getMinimumHeight();
                // 获取屏幕宽度与控件高度
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // getHeight() is the height from the last layout pass; before any layout it is 0,
                // so the screen height is used instead.
                int screenHeight = getHeight();
                if (screenHeight <= 0) {
                    screenHeight = getResources().getDisplayMetrics().heightPixels;
                }

                // Picks a zoom that lets the image's limiting side reach about twice the view's
                // size. E.g. a 1080×1920 view and a 1000×500 picture: 1.78 > 0.5 and 1920 > 500,
                // so the scale is 1920*2/500 = 7.68. A 500×4000 picture: 8 > 1.78, so the else
                // branch runs; 1080 ≥ 500 and 4000 > 1920, giving 4000*2/1920 ≈ 4.17.
                float maximumScale;
                // Compares the view's aspect ratio with the picture's aspect ratio in double
                // arithmetic to avoid integer division.
                if ((screenHeight * 1.0/screenWidth) > (picHeight * 1.0/picWidth)) {
                    if (screenHeight > picHeight) {
                        maximumScale = screenHeight * 2.0f / picHeight;
                    } else {
                        maximumScale = picWidth * 2.0f / screenWidth;
                    }
                } else {
                    if (screenWidth >= picWidth) {
                        if (picHeight > screenHeight) {
                            maximumScale = picHeight * 2.0f / screenHeight;
                        } else {
                            maximumScale = screenWidth * 2.0f / picWidth;
                        }
                    } else {
                        maximumScale = picWidth * 2.0f / screenWidth;
                    }
                }
                setMaximumScale(maximumScale);
                // Allows zooming out to half size below the fitted scale.
                setMinimumScale(0.5f);
                return false;
            }
        });


    }

    public void setDefaultImg(int imgId) {
        defaultImgId = imgId;
    }

    public void setImageFilePath(String filePath) {
        try {
            String url = "file://" + filePath;
            setImageUri(url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImageFilePath(String filePath, View loadingLayout) {
        String url = "file://" + filePath;
        setImageUri(url, loadingLayout);
    }

    /**
     * Repeats the last request with the stored URL and loading view.
     */
    private void reload() {
        setImageUri(this.url, loadingLayout, true);
    }

    private Bitmap getRefreshBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            // Images taller than 1096 pixels are scaled to that height, keeping the aspect ratio;
            // e.g. 2192×4384 gives a width of 2192*1096/4384 = 548.
            int refreshHeight = 1096;
            if (height > refreshHeight) {
                int refreshWidth = width * refreshHeight / height;
                bitmap = decodeSampledBitmap(bitmap, refreshWidth, refreshHeight);
            }
        }

        return bitmap;
    }

    /**
     * Resizes by matrix scaling with filtering to exactly refreshWidth×refreshHeight rather than
     * by decoding with a sample size, so the full-size source must already be in memory.
     */
    public static Bitmap decodeSampledBitmap(Bitmap bitmap, int refreshWidth, int refreshHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        //设置缩放Matrix
        matrix.postScale((float)refreshWidth / width, (float)refreshHeight / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * A result of 0 from either probe falls back to 4096.
     */
    public static int getOpenglRenderLimitValue() {
        int openglRenderLimit;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             openglRenderLimit = getOpenglRenderLimitEqualAboveLollipop();
        }else {
            openglRenderLimit = getOpenglRenderLimitBelowLollipop();
        }
        if(openglRenderLimit == 0) {
            openglRenderLimit = 4096;
        }
        return openglRenderLimit;
    }

    private static int getOpenglRenderLimitBelowLollipop() {
        // The array starts at 0, so a query that writes nothing returns 0 and the caller falls
        // back.
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        return maxTextureSize[0];
    }

    /**
     * Sets up a temporary EGL display, config, 64×64 pbuffer surface and context only so that a GL
     * context is current while GL_MAX_TEXTURE_SIZE is read, then tears them all down.
     */
    private static int getOpenglRenderLimitEqualAboveLollipop() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(display, version);
        // Asks for an RGB config with no caveat that supports pbuffer surfaces; only one config is
        // requested.
        int[] configAttribs =
                {
                        EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                        EGL10.EGL_CONFIG_CAVEAT, 0,
                        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                        EGL10.EGL_NONE
                };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        egl.eglChooseConfig(display, configAttribs, configs, configs.length,
                numConfigs);
        int numConfig = numConfigs[0];
        EGLConfig eglConfig = configs[0];

        // 创建离屏表面和上下文以读取最大纹理尺寸
        EGLSurface surface =
                egl.eglCreatePbufferSurface(display, eglConfig, new int[]{
                        EGL10.EGL_WIDTH, 64,
                        EGL10.EGL_HEIGHT, 64,
                        EGL10.EGL_NONE
                });

        int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        // Requests a client version 1 context to match the GLES10 query below.
        EGLContext context =
                egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, new int[]{
                        EGL_CONTEXT_CLIENT_VERSION, 1,
                        EGL10.EGL_NONE
                });

        egl.eglMakeCurrent(display, surface, surface, context);
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // Releases the context from the thread before destroying the surface and context and
        // terminating the display.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
        return maxTextureSize[0];
    }
}
