package com.lanretia.watermark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lanretia.base.util.EMMCallbackController;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.watermark.entity.Watermark;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 页面水印：按安全策略下发的水印在页面上平铺绘制文字。
 * 水印内容模板中的 {username}、{realname}、{mobile}、{department}、{deviceid}、{date} 替换为当前用户信息。
 */
public class EMMWatermarkUtil {

    private static final String WATERMARK_VIEW_TAG = "emm_watermark_view";

    private static EMMWatermarkUtil mInstance;

    public static synchronized EMMWatermarkUtil getInstance() {
        if (mInstance == null) {
            mInstance = new EMMWatermarkUtil();
        }
        return mInstance;
    }

    /**
     * 水印相关设置（是否所有页面显示、需要/不需要水印的页面）。
     */
    public EMMCallbackController getSettings() {
        return EMMInitSettingUtil.getInstance().getInitSettings();
    }

    public String formatWatermarkText(Context context, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            return "";
        }
        String text = pattern;
        text = text.replace("{username}", nonNull(EMMInternalUtil.getUsername(context)));
        text = text.replace("{realname}", nonNull(EMMInternalUtil.getRealName(context)));
        text = text.replace("{mobile}", nonNull(EMMInternalUtil.getUserMobile(context)));
        text = text.replace("{department}", nonNull(EMMInternalUtil.getDepartment(context)));
        text = text.replace("{deviceid}", nonNull(EMMInternalUtil.getDeviceID(context)));
        text = text.replace("{date}", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        return text;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * 按缓存的水印在页面上加水印。
     */
    public void createWatermark(Activity activity) {
        createWatermark(activity, (View) null);
    }

    /**
     * 在 touch（为 ViewGroup 时）或页面内容区上加水印。
     */
    public void createWatermark(Activity activity, View touch) {
        if (activity == null) {
            return;
        }
        Watermark watermark = EMMWatermarkDataUtil.getInstance(activity).getWatermark();
        if (watermark != null) {
            addWatermarkView(activity, touch, watermark);
        }
    }

    public void createWatermark(Activity activity, Watermark watermark) {
        if (activity != null && watermark != null) {
            addWatermarkView(activity, null, watermark);
        }
    }

    private void addWatermarkView(Activity activity, View touch, Watermark watermark) {
        ViewGroup parent;
        if (touch instanceof ViewGroup) {
            parent = (ViewGroup) touch;
        } else {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        if (parent == null) {
            return;
        }
        View old = parent.findViewWithTag(WATERMARK_VIEW_TAG);
        if (old != null) {
            parent.removeView(old);
        }
        WatermarkView view = new WatermarkView(activity, watermark,
                formatWatermarkText(activity, watermark.getStrContentPattern()));
        view.setTag(WATERMARK_VIEW_TAG);
        view.setClickable(false);
        view.setFocusable(false);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 平铺绘制水印文字，不拦截触摸。
     */
    private static class WatermarkView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Watermark watermark;
        private final String text;

        WatermarkView(Context context, Watermark watermark, String text) {
            super(context);
            this.watermark = watermark;
            this.text = text;
            float density = context.getResources().getDisplayMetrics().density;
            int fontSize = watermark.getiFontSize() > 0 ? watermark.getiFontSize() : 14;
            paint.setTextSize(fontSize * density);
            int alpha = (int) ((100 - Math.max(0, Math.min(100, watermark.getiWatermarkTransparent()))) / 100f * 255);
            paint.setColor(parseColor(watermark.getStrColor(), alpha));
            paint.setTypeface(Typeface.defaultFromStyle(watermark.getiFontStyle()));
        }

        private static int parseColor(String rgb, int alpha) {
            try {
                String[] parts = rgb.split(",");
                return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()));
            } catch (Exception e) {
                return Color.argb(alpha, 128, 128, 128);
            }
        }

        @Override
        public boolean onTouchEvent(android.view.MotionEvent event) {
            return false;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (TextUtils.isEmpty(text)) {
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            float textWidth = paint.measureText(text);
            float stepX = (watermark.getiWidth() > 0 ? watermark.getiWidth() * density : textWidth)
                    + watermark.getiColumnSpacing() * density + 20 * density;
            float stepY = (watermark.getiHeight() > 0 ? watermark.getiHeight() * density : paint.getTextSize())
                    + watermark.getiLineSpacing() * density + 40 * density;
            canvas.save();
            canvas.rotate(-30, getWidth() / 2f, getHeight() / 2f);
            int diagonal = (int) Math.hypot(getWidth(), getHeight());
            for (float y = -diagonal / 2f + watermark.getiYStart() * density; y < diagonal; y += stepY) {
                for (float x = -diagonal / 2f + watermark.getiXStart() * density; x < diagonal; x += stepX) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            canvas.restore();
        }
    }
}
