/*
 * Full-screen image preview opened through launch with a file path and a title in the intent
 * extras. onCreate sets the layout and binds the views, then setData chooses a viewer by file
 * extension. A gif goes to a GifImageView. Any other file is loaded through JQImageLoaderUtil into
 * a zoomable PhotoView, whose maximum zoom is worked out once the image is ready. Tapping the
 * image or the surrounding layout finishes the activity, and launch and finish apply the same pair
 * of transition animations.
 */
package com.velnevik.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velnevik.base.ui.util.JQImageLoaderUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.sdktools.util.JQFileUtil;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 类描述：图片预览Activity
 */
public class JQBasePhotoActivity extends BaseActivity {

    private PhotoView mImageView;// 图片控件
    private GifImageView gifImageView;
    private ProgressBar mProgressBar;// 进度条控件

    private String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jq_base_photo);
        setSwipeBackEnable(false); // 禁用侧滑功能
        showBackButton();
        initView();
        setData();
    }

    /**
     * 描述：初始化layout控件
     */
    private void initView() {
        mImageView = (PhotoView) findViewById(R.id.photo_view);
        gifImageView = (GifImageView) findViewById(R.id.bigGifView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    /**
     * 加载本地图片
     */
    private void setData() {
        Bundle bundle = getIntent().getExtras();
        // A missing filePath extra becomes an empty string rather than null, so the extension
        // check below still has a string to work with.
        path = bundle.getString("filePath", "");
        String title = bundle.getString("fileName");
        setTitle(title);
        String fileName = JQFileUtil.getExtentionName(path);
        // The comparison ignores case, so both .gif and .GIF use the GIF view.
        if (!TextUtils.isEmpty(fileName) && fileName.equalsIgnoreCase("gif")) {
            mProgressBar.setVisibility(View.GONE);
            gifImageView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            gifImageView.setImageURI(Uri.fromFile(new File(path)));
            gifImageView.destroyDrawingCache();
            gifImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } else {
            mImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            JQImageLoaderUtil.loadOriginalImage(this, mImageView, path, null, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    mProgressBar.setVisibility(View.GONE);
                    // Returning false lets Glide carry on with its default failure handling; the
                    // progress bar is hidden in both callbacks.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    mProgressBar.setVisibility(View.GONE);
                    // The drawable's intrinsic pixel size is compared with the screen width and
                    // the view's current height to choose the zoom limit.
                    int imgWidth = resource.getMinimumWidth();
                    int imgHeight = resource.getMinimumHeight();
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int screenWidth = dm.widthPixels;
                    int viewHeight = mImageView.getHeight();
                    float max;
                    // 比较视图与图片的高宽比，据此计算最大缩放比例
                    double imgProportion = imgHeight * 1.0 / imgWidth;
                    double viewProportion = viewHeight * 1.0 / screenWidth;
                    // A view ratio larger than the image ratio means the image is relatively wide:
                    // an 800x600 image in a 1080x1920 view gives 1.78 > 0.75, and since 1920 > 600
                    // the maximum is 1920*2/600 = 6.4.
                    if (viewProportion > imgProportion) {
                        if (viewHeight > imgHeight) {
                            max = viewHeight * 2 / (float) imgHeight;
                        } else {
                            max = 2 * imgWidth / (float) screenWidth;
                        }
                    } else {
                        // Here the image is relatively tall: a 2000-wide, 4000-high image gives
                        // 2.0 >= 1.78, and since 1080 < 2000 the maximum is 2*2000/1080, about
                        // 3.7.
                        if (screenWidth < imgWidth) {
                            max = 2 * imgWidth / (float) screenWidth;
                        } else {
                            // 根据高宽比例设置最大显示比例
                            if (imgHeight > viewHeight) {
                                max = 2 * imgHeight / (float) viewHeight;
                            } else {
                                max = 2 * screenWidth / (float) imgWidth;
                            }
                        }
                    }
                    // The minimum is fixed at 0.5 whatever the image size, and returning false
                    // lets Glide still place the drawable into the view.
                    mImageView.setMaximumScale(max);
                    mImageView.setMinimumScale(0.5f);
                    return false;
                }
            });
            // The PhotoView is shown at once while the load runs; the progress bar is hidden only
            // by the callbacks above.
            mImageView.setVisibility(View.VISIBLE);
            gifImageView.setVisibility(View.GONE);

            // Taps on the drawn photo and taps elsewhere in the view both close the preview.
            mImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                }
            });

            mImageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });
        }

        // Tapping the root content layout closes the preview in both branches.
        findViewById(R.id.contentLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 跳转文件浏览
     *
     * @param context
     * @param filePath
     * @param fileName
     */
    public static void launch(Context context, String filePath, String fileName) {
        // The extras are keyed filePath and fileName, the same keys setData reads back.
        Intent intent = new Intent(context, JQBasePhotoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("fileName", fileName);
        intent.putExtras(bundle);
        context.startActivity(intent);
        // Only an Activity can override its transition, so other contexts just start the screen
        // with the default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.jq_face_in, R.anim.jq_face_out);
        }
    }

    /**
     * 关闭方法重写加载退出的动画
     *
     */
    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition must follow finish to apply to the closing transition.
        overridePendingTransition(R.anim.jq_face_in, R.anim.jq_face_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs on every destroy, even when the GIF view stayed hidden.
        gifImageView.destroyDrawingCache();
    }
}
