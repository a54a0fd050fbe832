/*
 * Comparator that orders LocalContactBean entries by their pinyin text using an English-locale
 * Collator, with entries that have no pinyin placed ahead of the rest.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.bean;

import android.text.TextUtils;

import com.velnevik.bean.LocalContactBean;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class SortByLocalContactBean implements Comparator<LocalContactBean> {
    private Comparator<Object> cpt = Collator.getInstance(Locale.ENGLISH);

    @Override
    public int compare(LocalContactBean file1, LocalContactBean file2) {
        // Returned unchanged when the comparison throws, so file1 is placed first. Contacts
        // lacking pinyin are placed first.
        int flag = -1;
        try {

            if (TextUtils.isEmpty(file1.pinyin) || TextUtils.isEmpty(file2.pinyin)) {
                // Boolean.compare ranks false before true, so an empty pinyin on file1 alone gives
                // -1, an empty pinyin on file2 alone gives 1, and empty pinyin on both gives 0.
                return Boolean.compare(!TextUtils.isEmpty(file1.pinyin), !TextUtils.isEmpty(file2.pinyin));
            }
            // Collator compares by locale rules rather than raw char codes, so "a" sorts before
            // "B" even though 'B' has the lower code.
            flag = cpt.compare(file1.pinyin, file2.pinyin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
}
