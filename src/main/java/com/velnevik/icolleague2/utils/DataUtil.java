package com.velnevik.icolleague2.utils;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串数据处理
 */
public class DataUtil {

    /**
     * 把 content 中匹配 regex 的部分替换为 replacement
     */
    public static String getFormatByKey(String content, String regex, String replacement) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        return content.replaceAll(regex, replacement);
    }

    /**
     * 只保留数字，例如 "138-0000 0000" → "13800000000"
     */
    public static String getNumFromString(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str.replaceAll("[^0-9]", "");
    }

    /**
     * 文本中的各个号码（连续的数字，中间可以有 "-" 或空格）
     */
    public static String[] getNumArrFromString(String str) {
        List<String> nums = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            Matcher matcher = Pattern.compile("\\+?\\d[\\d\\- ]*\\d|\\d").matcher(str);
            while (matcher.find()) {
                nums.add(matcher.group().trim());
            }
        }
        return nums.toArray(new String[0]);
    }

    public static float getTextWidth(String text, float textSize) {
        return HtmlUtil.getTextWidth(text, textSize);
    }

    /**
     * url 中参数 key 的值，没有时返回 ""
     */
    public static String getValueByKeyFromUrl(String url, String key) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return "";
        }
        String value = null;
        try {
            value = Uri.parse(url).getQueryParameter(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value == null ? "" : value;
    }

    /**
     * 汉字转拼音（不带声调）
     *
     * @param separator 各字拼音之间的分隔符
     * @param caseType  "UPPERCASE" 为大写，否则小写
     */
    public static String stringToPinYin(String str, String separator, String caseType) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String pinyin = PinyinUtil.spellNoneTone(str).trim();
        pinyin = pinyin.replaceAll("\\s+", separator == null ? "" : Matcher.quoteReplacement(separator));
        return TextUtils.equals(caseType, "UPPERCASE") ? pinyin.toUpperCase(Locale.getDefault())
                : pinyin.toLowerCase(Locale.getDefault());
    }

    /**
     * 每个字拼音的首字母，例如 "张三" → "zs"
     */
    public static String getPinYinHeadChar(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            String pinyin = PinyinUtil.spellNoneTone(String.valueOf(str.charAt(i))).trim();
            if (pinyin.length() > 0) {
                sb.append(pinyin.charAt(0));
            }
        }
        return sb.toString();
    }

    public static boolean isEmail(String str) {
        return !TextUtils.isEmpty(str)
                && Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", str);
    }

    public static boolean isHasNumber(String str) {
        return !TextUtils.isEmpty(str) && Pattern.compile("[0-9]").matcher(str).find();
    }

    public static boolean isHasAlpha(String str) {
        return !TextUtils.isEmpty(str) && Pattern.compile("[a-zA-Z]").matcher(str).find();
    }

    public static boolean isHasSpecial(String str) {
        return !TextUtils.isEmpty(str) && Pattern.compile("[^a-zA-Z0-9]").matcher(str).find();
    }

    /**
     * 6 位随机数字密码
     */
    public static String getRandomPassword() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * json 字符串中 key 的值，解析失败或没有时返回 ""
     */
    public static String getStringFromJson(String json, String key) {
        try {
            return new JSONObject(json).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
