/*
 * Stores and applies locale choices. Locales are serialized to JSON with Gson and kept in a
 * private SharedPreferences file, under separate keys for the user's chosen locale and the last
 * locale, with a plain language string alongside. updateLocale compares the requested locale with
 * the current resources configuration. Only when they differ does it write the locale into the
 * configuration, push it to the resources and save it as the user locale.
 */
package com.velnevik.sdktools.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * 本地化
 */
public class JQLocalUtils {
    /**
     * 存储本地用户默认语言Locale的文件名
     */
    private static final String LOCALE_FILE = "LOCALE_FILE";

    /**
     * 存储文件中的key值
     */
    private static final String LOCALE_KEY = "LOCALE_KEY";

    /**
     * 存储文件中的言语的key值
     */
    private static final String LANGUAGE_KEY = "LANGUAGE_KEY";

    /**
     * 存储上次Locale的key值
     */
    private static final String LAST_LOCALE_KEY = "LAST_LOCALE_KEY";

    private Locale mLastLocal;

    /**
     * 存储上次的Locale
     */
    public static void saveLastLocale(Context context, Locale l) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCALE_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(LAST_LOCALE_KEY, localeToJson(l));
        // apply makes the value visible to later reads right away and writes it to disk in the
        // background.
        editor.apply();
    }

    /**
     * 获取上次的Locale
     */
    public static Locale getLastLocal(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCALE_FILE, Context.MODE_PRIVATE);
        // A missing key reads as an empty string, which jsonToLocale turns into null, so callers
        // get null when nothing was saved.
        String json = sharedPreferences.getString(LAST_LOCALE_KEY, "");
        return jsonToLocale(json);
    }
    /**
     * 获取用户保存的Locale
     */
    public static Locale getUserLocale(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCALE_FILE, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(LOCALE_KEY, "");
        return jsonToLocale(json);
    }

    /**
     * 获取系统上当前的Locale信息
     */
    public static Locale getCurrentLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * 存储当前用户的语言信息
     */
    public static void saveUserLocale(Context context, Locale l) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCALE_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(LOCALE_KEY, localeToJson(l));
        editor.apply();
    }

    /**
     * 国际化样式：中文、英语
     */
    public static final Locale LOCALE_CHINESE = Locale.CHINESE;
    public static final Locale LOCALE_ENGLISH = Locale.ENGLISH;

    private static String localeToJson(Locale l) {
        String s = "";
        // A null locale is stored as an empty string, so reading it back also gives null.
        if(null != l) {
            s = new Gson().toJson(l);
        }
        return s;
    }

    private static Locale jsonToLocale(String json) {
        Locale locale = null;
        try {
            // Empty input skips parsing, and any Gson parse error is printed and swallowed. Both
            // cases return null.
            if (!TextUtils.isEmpty(json)) {
                Type type = new TypeToken<Locale>() {}.getType();
                locale = new Gson().fromJson(json, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locale;
    }

    /**
     * 设置新的语言信息
     */
    public static void updateLocale(Context context, Locale locale) {
        if(needUpdateLocale(context, locale)) {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            // From API 17 setLocale is used; older versions assign the public locale field
            // directly.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The changed configuration takes effect on this context's resources before the choice
            // is persisted.
            context.getResources().updateConfiguration(configuration, dm);
            saveUserLocale(context, locale);
        }
    }

    public static void saveLanguageStr(Context context, String language) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCALE_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(LANGUAGE_KEY, language);
        editor.apply();
    }

    /**
     * Returns an empty string when no language has been saved.
     */
    public static String getLanguageStr(Context context) {
        String language = "";
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCALE_FILE, Context.MODE_PRIVATE);
        language = sharedPreferences.getString(LANGUAGE_KEY, "");
        return language;
    }

    /**
     *判断是否需要更新
     */
    public static boolean needUpdateLocale(Context context, Locale locale) {
        // A null locale never triggers an update. Locale.equals compares language, country and
        // variant, so zh and zh_CN count as different.
        return locale != null && !getCurrentLocale(context).equals(locale);
    }

}
