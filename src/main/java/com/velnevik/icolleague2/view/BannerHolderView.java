/*
 * Fills one ConvenientBanner page from a BannerBean. createView inflates the layout and keeps its
 * views; UpdateUI, which relies on those views, then sets the image, the summary text, its color
 * and its placement. The image is a URL or a drawable name, with an optional landscape variant.
 * When a separator and an interval are configured, UpdateUI splits the summary into parts, shows
 * one part, and posts AdSwitchTask on the TextView. The task then shows each following part in a
 * loop. UpdateUI and the task share array and currentTextIndex.
 */
package com.velnevik.icolleague2.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.velnevik.bean.BannerBean;
import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

/**
 * banner自定义View(支持图片文字轮询)
 */
public class BannerHolderView implements Holder<BannerBean> {
    /**
     * Replaced by the resId constructor; the layout must hold rollview_iv and rollview_tv, while
     * rollview_H_iv is optional.
     */
    private int layoutId = R.layout.base_banner_item;
    private RoundedImageView imageView;
    /**
     * Landscape image; null when the layout has no rollview_H_iv, in which case the portrait image
     * is always used.
     */
    private RoundedImageView imageViewH;
    private TextView summaryTv;
    private String textColor;
    /**
     * Read by the gravity switch in UpdateUI; values not listed there fall back to right-bottom.
     */
    private String textPosition;

    //*****************图片文字轮询相关********************

    /**分割符*/
    private String textSplit;

    /**轮询的文字数组*/
    private String[] array = null;
    /**当前展示文字数组下标*/
    private int currentTextIndex = 0;
    /**文字轮询周期（毫秒）*/
    private int textSpeed;
    /**文字大小*/
    private int textSize = 0;
    /**
     * Created only when both a separator and an interval are given; while it is null, the summary
     * is always shown whole.
     */
    private AdSwitchTask adSwitchTask;

    //*************************************************

    /**
     * 图片加载默认图标
     */
    private DisplayImageOptions options;

    /**
     * 构造函数
     *
     * @param textColor     字体颜色
     * @param textPosition  字体位置
     */
    public BannerHolderView(String textColor, String textPosition) {
        // Null or empty values fall back to white text and the bottom-right corner, so UpdateUI's
        // parseColor and switch never get null.
        if(TextUtils.isEmpty(textColor)){
            this.textColor = "#FFFFFF";
        }else {
            this.textColor = textColor;
        }
        if(TextUtils.isEmpty(textPosition)){
            this.textPosition = "right-bottom";
        }else {
            this.textPosition = textPosition;
        }

    }

    /**
     * 构造函数
     *
     * @param textColor     字体颜色
     * @param textPosition  字体位置
     * @param resId     ItemView
     */
    public BannerHolderView(String textColor, String textPosition, int resId) {
        this(textColor,textPosition);
        this.layoutId = resId;
    }

    /**
     * 构造函数
     *  @param textColor     字体颜色
     * @param textPosition  字体位置
     * @param textSizeStr   字体大小
     * @param textSpeedStr  字体展示间隔时间
     * @param textSplit     字体分割符
     */
    public BannerHolderView(String textColor, String textPosition, String textSizeStr, String textSpeedStr, String textSplit) {
        this(textColor, textPosition);
        // If the size is not a valid number, textSize stays 0 and the layout's own text size is
        // kept.
        if (!TextUtils.isEmpty(textSizeStr)) {
            try{
                textSize = Integer.parseInt(textSizeStr);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        this.textSplit = textSplit;
        try{
            //必填项
            if(!TextUtils.isEmpty(textSplit)&&!TextUtils.isEmpty(textSpeedStr)){
                // The interval counts only together with a separator; if it fails to parse,
                // textSpeed stays 0 and no task is created.
                textSpeed = Integer.parseInt(textSpeedStr);
                adSwitchTask = new AdSwitchTask(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public BannerHolderView(String textColor, String textPosition, String textSizeStr, String textSpeedStr, String textSplit, int errorDrawableId) {
        this(textColor, textPosition, textSizeStr, textSpeedStr, textSplit);
        // The same drawable serves for empty URIs, failed loads and the loading state; images are
        // cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(errorDrawableId) // resource or drawable
                .showImageOnFail(errorDrawableId) // resource or drawable
                .showImageOnLoading(errorDrawableId) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public View createView(Context context) {
        View ll = null;
        try {
            // Failures are only logged; the method returns the inflated view, or null if inflation
            // itself failed.
            ll = LayoutInflater.from(context).inflate(layoutId, null);
            imageView = (RoundedImageView) ll.findViewById(R.id.rollview_iv);
            imageViewH = (RoundedImageView) ll.findViewById(R.id.rollview_H_iv);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageViewH != null) {
                imageViewH.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            summaryTv = (TextView) ll.findViewById(R.id.rollview_tv);
            //如果设置了文字大小，则设置文字大小
            if(textSize > 0){
                // The size is applied in sp, so it scales with the user's font setting.
                summaryTv.setTextSize(TypedValue.COMPLEX_UNIT_SP , textSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ll;
    }

    @Override
    public void UpdateUI(Context context, final int position, BannerBean data) {
        if (data != null) {
            try {
                try {
                    // When only an attachment id is present, the download URL is built from it and
                    // written back into the bean, so later updates reuse it.
                    if (TextUtils.isEmpty(data.imgUrl) && !TextUtils.isEmpty(data.attachId)) {
                        data.imgUrl = ConfigUtil.getInst().getDownloadUrl(data.attachId);
                    }
                    // Cleared on every update so a page without separators does not rotate the
                    // previous page's parts.
                    array = null;
                    //如果有文字轮询时间、有文字打散符,则解析文字集合数组
                    if(textSpeed > 0 && !TextUtils.isEmpty(data.summary)){
                        int splitLastIndex = data.summary.lastIndexOf(textSplit);
                        // The split happens only if the separator occurs after the first
                        // character, e.g. with "," the text "A,B,C" gives ["A","B","C"], while
                        // text with no "," stays whole.
                        if(splitLastIndex > 0){
                            array = data.summary.split(textSplit);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cancels any pending rotation from an earlier bind, so one holder never runs two
                // rotation chains at once.
                summaryTv.removeCallbacks(adSwitchTask);
                //如果轮询时间大于0，则进入逻辑
                if(null != adSwitchTask && textSpeed > 0 && array != null && array.length>0){
                    // The index is not reset per page; when the new array is shorter it wraps,
                    // e.g. index 3 with 2 parts restarts at 0.
                    if(currentTextIndex >= array.length){
                        currentTextIndex = 0;
                    }
                    //更新轮询中文字（第一条文字）
                    summaryTv.setText(array[currentTextIndex]);
                    // Now points to the part the task will show next.
                    currentTextIndex ++;
                    //轮循当前文字
                    summaryTv.postDelayed(adSwitchTask, textSpeed);
                }else {
                    //更新文字
                    if (data.summary != null) {
                        summaryTv.setText(data.summary);
                    } else {
                        summaryTv.setText("");
                    }
                }
                try {
                    //优先取新闻自增的字体颜色
                    if(!TextUtils.isEmpty(data.textColor) && data.textColor.startsWith("#")){
                        summaryTv.setTextColor(Color.parseColor(data.textColor));
                    }else{
                        summaryTv.setTextColor(Color.parseColor(textColor));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (textPosition) {
                    case "left-top":
                        summaryTv.setGravity(Gravity.LEFT | Gravity.TOP);
                        break;
                    case "left-mid":
                        summaryTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        break;
                    case "left-bottom":
                        summaryTv.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                        break;
                    case "right-top":
                        summaryTv.setGravity(Gravity.RIGHT | Gravity.TOP);
                        break;
                    case "right-mid":
                        summaryTv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        break;
                    case "right-bottom":
                        summaryTv.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                        break;
                    case "center":
                        summaryTv.setGravity(Gravity.CENTER);
                        break;
                    //其他特殊情况：写默认的右下角
                    default:
                        summaryTv.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                        break;
                }
                Configuration mConfiguration = context.getResources()
                        .getConfiguration();
                int ori = mConfiguration.orientation; // 获取屏幕方向
                // Switches to the landscape image only when the device is in landscape and the
                // layout provides that view.
                if (imageViewH != null && ori == Configuration.ORIENTATION_LANDSCAPE) {
                    imageViewH.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    //如果没有imgHurl,则取imgUrl
                    if (TextUtils.isEmpty(data.imgHUrl)) {
                        // Falls back to the portrait URL; this also writes it into the bean.
                        data.imgHUrl = data.imgUrl;
                    }
                    // Values starting with "http" load through ImageLoader; anything else is taken
                    // as a drawable name in the app package, e.g. "banner_1" becomes
                    // "<package>:drawable/banner_1". getIdentifier returns 0 when no such drawable
                    // exists.
                    if (data.imgHUrl.startsWith("http")) {
                        if (options != null) {
                            ImageLoader.getInstance().displayImage(data.imgHUrl, imageViewH, options);
                        } else {
                            ImageLoader.getInstance().displayImage(data.imgHUrl, imageViewH);
                        }


                    } else {
                        int imageResId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + data.imgHUrl, null, null);
                        imageViewH.setImageResource(imageResId);
                    }
                } else {
                    if (imageViewH != null) {
                        imageViewH.setVisibility(View.GONE);
                    }
                    imageView.setVisibility(View.VISIBLE);
                    // An empty URL hides the portrait image entirely.
                    if (TextUtils.isEmpty(data.imgUrl)) {
                        imageView.setVisibility(View.GONE);

                    } else if (data.imgUrl.startsWith("http")) {
                        if (options != null) {
                            ImageLoader.getInstance().displayImage(data.imgUrl, imageView, options);
                        } else {
                            ImageLoader.getInstance().displayImage(data.imgUrl, imageView);
                        }
                    } else {
                        int imageResId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + data.imgUrl, null, null);
                        imageView.setImageResource(imageResId);
                    }
                }
            } catch (Exception es) {
            }
        }
    }


    /**
     * 图片文字轮询任务
     * */
    static class AdSwitchTask implements Runnable{

        /**
         * A weak reference, so a task still queued on the TextView does not keep the holder alive.
         */
        private final WeakReference<BannerHolderView> reference;

        AdSwitchTask(BannerHolderView bannerHolderView) {
            this.reference = new WeakReference<BannerHolderView>(bannerHolderView);
        }

        @Override
        public void run() {
            // If the holder was collected, the task simply ends, because nothing posts it again.
            BannerHolderView bannerHolderView = reference.get();
            if (bannerHolderView != null && bannerHolderView.summaryTv!=null) {

                // Wraps the same way UpdateUI does; with 3 parts the shown index cycles 0, 1, 2, 0
                // and so on.
                if (bannerHolderView.currentTextIndex >= bannerHolderView.array.length) {
                    bannerHolderView.currentTextIndex = 0;
                }
                //更新轮询中文字
                bannerHolderView.summaryTv.setText(bannerHolderView.array[bannerHolderView.currentTextIndex]);
                bannerHolderView.currentTextIndex++;
                //轮循当前文字
                bannerHolderView.summaryTv.postDelayed(bannerHolderView.adSwitchTask, bannerHolderView.textSpeed);
            }
        }
    }
}
