package com.velnevik.icolleague2.wcservice.util;

import android.text.TextUtils;

import com.velnevik.icolleague2.wcservice.bean.WCMemberBean;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class SortByPinyin implements Comparator<WCMemberBean> {

    private Comparator<Object> cpt = Collator.getInstance(Locale.ENGLISH);

    @Override
    public int compare(WCMemberBean o1, WCMemberBean o2) {
        try {
            // If either pinyin is null or empty, members lacking pinyin are ordered first without
            // comparing text.
            if (!TextUtils.isEmpty(o1.pinyin) && !TextUtils.isEmpty(o2.pinyin)) {
                // Collator for Locale.ENGLISH compares letters alphabetically a–z, not by raw char
                // codes.
                return cpt.compare(o1.pinyin, o2.pinyin);//指定按a-z的规则比较
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when the collator throws.
        return Boolean.compare(!TextUtils.isEmpty(o1.pinyin), !TextUtils.isEmpty(o2.pinyin));
    }
}
