package com.velnevik.icolleague2.utils;

import android.icu.text.Transliterator;
import android.text.TextUtils;

/**
 * 汉字转拼音（ICU 的 Han-Latin 转换），非汉字原样保留
 */
public class PinyinUtil {

    private static Transliterator withTone;

    private static Transliterator noneTone;

    private static synchronized Transliterator getWithTone() {
        if (withTone == null) {
            withTone = Transliterator.getInstance("Han-Latin");
        }
        return withTone;
    }

    private static synchronized Transliterator getNoneTone() {
        if (noneTone == null) {
            noneTone = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return noneTone;
    }

    /**
     * 带声调的拼音，例如 "张三" → "zhāng sān"
     */
    public static String spellWithTone(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return getWithTone().transliterate(str);
    }

    /**
     * 不带声调的拼音，例如 "张三" → "zhang san"
     */
    public static String spellNoneTone(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return getNoneTone().transliterate(str);
    }
}
