package com.velnevik.icolleague2.emmmain.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanretia.sandbox.EMMInternalUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 安全相册的大图预览：覆盖在相册页面上，左右滑动浏览，从点击的缩略图位置放大显示，
 * 关闭时缩小回缩略图位置并从父控件移除。图片从沙箱文件容器读取，不落地保存。
 */
public class PreviewLayout extends FrameLayout {

    private static final long ANIMATION_DURATION = 250;

    private final ViewPager mViewPager;
    private List<ThumbViewInfo> mThumbViewInfoList = new ArrayList<>();
    private final List<File> mTempFiles = new ArrayList<>();

    public PreviewLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(true);
    }

    /**
     * @param thumbViewInfoList 相册中的全部缩略图
     * @param position          当前点击的位置
     */
    public void setData(List<ThumbViewInfo> thumbViewInfoList, int position) {
        mThumbViewInfoList = thumbViewInfoList;
        mViewPager.setAdapter(new PreviewAdapter());
        mViewPager.setCurrentItem(position, false);
    }

    /**
     * 从缩略图位置放大到全屏
     */
    public void startScaleUpAnimation() {
        post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = currentBounds();
                if (bounds == null || getWidth() == 0 || getHeight() == 0) {
                    return;
                }
                setPivotX(0);
                setPivotY(0);
                setScaleX(bounds.width() / (float) getWidth());
                setScaleY(bounds.height() / (float) getHeight());
                setTranslationX(bounds.left);
                setTranslationY(bounds.top);
                animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0)
                        .setDuration(ANIMATION_DURATION).start();
            }
        });
    }

    /**
     * 缩小回当前图片的缩略图位置，然后关闭预览
     */
    public void startScaleDownAnimation() {
        Rect bounds = currentBounds();
        if (bounds == null || getWidth() == 0 || getHeight() == 0) {
            close();
            return;
        }
        setPivotX(0);
        setPivotY(0);
        animate().scaleX(bounds.width() / (float) getWidth()).scaleY(bounds.height() / (float) getHeight())
                .translationX(bounds.left).translationY(bounds.top).setDuration(ANIMATION_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }).start();
    }

    private Rect currentBounds() {
        int position = mViewPager.getCurrentItem();
        if (position < 0 || position >= mThumbViewInfoList.size()) {
            return null;
        }
        return mThumbViewInfoList.get(position).getBounds();
    }

    private void close() {
        for (File file : mTempFiles) {
            file.delete();
        }
        mTempFiles.clear();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mThumbViewInfoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String path = mThumbViewInfoList.get(position).getUrl();
            if (path.endsWith("g")) {
                // 图片：直接从容器读出字节显示
                byte[] bytes = EMMInternalUtil.getFileContainer(getContext()).getBytes(path);
                Glide.with(getContext()).load(bytes).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
            } else {
                // 视频：临时解密到私有目录显示画面，关闭预览时删除
                File tempFile = new File(getContext().getFilesDir().getPath() + File.separator + "MediaApp" + path);
                EMMInternalUtil.getFileContainer(getContext()).copyFileOut(path, tempFile.getPath());
                mTempFiles.add(tempFile);
                Glide.with(getContext()).load(Uri.fromFile(tempFile)).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startScaleDownAnimation();
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
