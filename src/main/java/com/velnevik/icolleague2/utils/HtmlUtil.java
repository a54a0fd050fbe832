package com.velnevik.icolleague2.utils;

import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;

import com.velnevik.bean.HtmlAMatch;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML 文本处理
 */
public class HtmlUtil {

    private static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z!/][^>]*>");

    private static final Pattern HTML_A = Pattern.compile(
            "<a\\s[^>]*?href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * 去掉标签、转换实体后的纯文本
     */
    public static String getTextFromHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        return Html.fromHtml(html).toString().trim();
    }

    /**
     * 是否含有 HTML 标签
     */
    public static boolean isContainHtml(String str) {
        return !TextUtils.isEmpty(str) && HTML_TAG.matcher(str).find();
    }

    /**
     * 文字按给定字号绘制时的宽度（px）
     */
    public static float getTextWidth(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    /**
     * 文本中的每个 &lt;a href="..."&gt;内容&lt;/a&gt;：href 与去掉标签后的内容
     */
    public static List<HtmlAMatch> getMatchHtmlContent(String html) {
        List<HtmlAMatch> list = new ArrayList<>();
        if (TextUtils.isEmpty(html)) {
            return list;
        }
        Matcher matcher = HTML_A.matcher(html);
        while (matcher.find()) {
            HtmlAMatch match = new HtmlAMatch();
            match.href = matcher.group(1);
            match.content = getTextFromHtml(matcher.group(2));
            list.add(match);
        }
        return list;
    }
}
