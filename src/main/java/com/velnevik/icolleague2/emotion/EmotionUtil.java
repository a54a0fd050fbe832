package com.velnevik.icolleague2.emotion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：消息文字中的 "[名称]" 标记显示为对应的表情符号；以及关键字高亮
 */
public class EmotionUtil {

    private static EmotionUtil instance;

    /** 表情标记 → 显示的表情符号，顺序即表情面板中的顺序 */
    private final Map<String, String> mEmotions = new LinkedHashMap<>();

    private final Pattern mPattern = Pattern.compile("\\[[^\\[\\]]{1,8}\\]");

    /** 关键字高亮的默认颜色 */
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#2F7FEB");

    private EmotionUtil() {
        String[][] table = {
                {"[微笑]", "\uD83D\uDE42"}, {"[大笑]", "\uD83D\uDE04"}, {"[呲牙]", "\uD83D\uDE01"}, {"[偷笑]", "\uD83E\uDD2D"},
                {"[可爱]", "\uD83D\uDE0A"}, {"[色]", "\uD83D\uDE0D"}, {"[亲亲]", "\uD83D\uDE18"}, {"[得意]", "\uD83D\uDE0E"},
                {"[调皮]", "\uD83D\uDE1C"}, {"[憨笑]", "\uD83D\uDE06"}, {"[害羞]", "\u263A\uFE0F"}, {"[惊讶]", "\uD83D\uDE2E"},
                {"[疑问]", "\uD83E\uDD14"}, {"[嘘]", "\uD83E\uDD2B"}, {"[困]", "\uD83D\uDE2A"}, {"[睡]", "\uD83D\uDE34"},
                {"[流汗]", "\uD83D\uDE05"}, {"[尴尬]", "\uD83D\uDE2C"}, {"[难过]", "\uD83D\uDE1E"}, {"[流泪]", "\uD83D\uDE22"},
                {"[大哭]", "\uD83D\uDE2D"}, {"[发怒]", "\uD83D\uDE20"}, {"[抓狂]", "\uD83D\uDE2B"}, {"[晕]", "\uD83D\uDE35"},
                {"[再见]", "\uD83D\uDC4B"}, {"[强]", "\uD83D\uDC4D"}, {"[弱]", "\uD83D\uDC4E"}, {"[握手]", "\uD83E\uDD1D"},
                {"[胜利]", "\u270C\uFE0F"}, {"[OK]", "\uD83D\uDC4C"}, {"[鼓掌]", "\uD83D\uDC4F"}, {"[抱拳]", "\uD83D\uDE4F"},
                {"[爱心]", "\u2764\uFE0F"}, {"[心碎]", "\uD83D\uDC94"}, {"[玫瑰]", "\uD83C\uDF39"}, {"[凋谢]", "\uD83E\uDD40"},
                {"[礼物]", "\uD83C\uDF81"}, {"[蛋糕]", "\uD83C\uDF82"}, {"[咖啡]", "\u2615"}, {"[啤酒]", "\uD83C\uDF7A"},
                {"[太阳]", "\u2600\uFE0F"}, {"[月亮]", "\uD83C\uDF19"}, {"[炸弹]", "\uD83D\uDCA3"}, {"[庆祝]", "\uD83C\uDF89"},
        };
        for (String[] item : table) {
            mEmotions.put(item[0], item[1]);
        }
    }

    public static synchronized EmotionUtil getInstance() {
        if (instance == null) {
            instance = new EmotionUtil();
        }
        return instance;
    }

    /**
     * 全部表情标记，顺序即表情面板中的顺序
     */
    public List<String> getEmotionKeys() {
        return Collections.unmodifiableList(new ArrayList<>(mEmotions.keySet()));
    }

    /**
     * 标记对应的表情符号，不是表情标记时返回 null
     */
    public String getEmotion(String key) {
        return mEmotions.get(key);
    }

    public SpannableString convertStringToSpannableString(Context context, String content, EmotionType type) {
        return convertSpannableStringToEmotion(context, new SpannableString(content == null ? "" : content), type);
    }

    public Spannable convertStringToSpannable(Context context, String content, EmotionType type) {
        return convertStringToSpannableString(context, content, type);
    }

    /**
     * 在 spannableString 上把表情标记替换显示为表情（文字本身不变），type 为 null 时按 CHAT_LIST 大小
     */
    public SpannableString convertSpannableStringToEmotion(Context context, SpannableString spannableString, EmotionType type) {
        if (spannableString == null) {
            return null;
        }
        EmotionType emotionType = type == null ? EmotionType.CHAT_LIST : type;
        Matcher matcher = mPattern.matcher(spannableString);
        while (matcher.find()) {
            String emotion = mEmotions.get(matcher.group());
            if (emotion != null) {
                spannableString.setSpan(new EmotionSpan(emotion, emotionType.getScale()), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * content 中的关键字（不区分大小写）以高亮色显示
     */
    public SpannableString getTextStringHightLight(String content, String keyWord) {
        return getTextStringHightLight(content, new SpannableString(content == null ? "" : content), keyWord, HIGHLIGHT_COLOR);
    }

    /**
     * 在 spannableString（内容为 content）上把关键字标为 color 色
     */
    public SpannableString getTextStringHightLight(String content, SpannableString spannableString, String keyWord, int color) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(keyWord)) {
            return spannableString;
        }
        String lower = content.toLowerCase(Locale.getDefault());
        String key = keyWord.toLowerCase(Locale.getDefault());
        int index = lower.indexOf(key);
        while (index >= 0 && index + key.length() <= spannableString.length()) {
            spannableString.setSpan(new ForegroundColorSpan(color), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lower.indexOf(key, index + key.length());
        }
        return spannableString;
    }

    /**
     * 把一段文字（表情标记）绘制为表情符号
     */
    static class EmotionSpan extends ReplacementSpan {

        private final String mEmotion;

        private final float mScale;

        EmotionSpan(String emotion, float scale) {
            this.mEmotion = emotion;
            this.mScale = scale;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            float old = paint.getTextSize();
            paint.setTextSize(old * mScale);
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            int width = (int) Math.ceil(paint.measureText(mEmotion));
            paint.setTextSize(old);
            return width;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            float old = paint.getTextSize();
            paint.setTextSize(old * mScale);
            canvas.drawText(mEmotion, x, y, paint);
            paint.setTextSize(old);
        }
    }
}
