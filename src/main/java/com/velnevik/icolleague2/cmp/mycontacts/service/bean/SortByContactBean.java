package com.velnevik.icolleague2.cmp.mycontacts.service.bean;

import android.text.TextUtils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders contacts by sortKey using an English Collator, putting entries with an empty sortKey
 * last.
 */
public class SortByContactBean implements Comparator<ContactBean> {
    private Comparator<Object> cpt = Collator.getInstance(Locale.ENGLISH);

    @Override
    public int compare(ContactBean contact1, ContactBean contact2) {
        // Stays 0 if the comparison throws, so that pair counts as equal.
        int flag = 0;
        try {
            if (TextUtils.isEmpty(contact1.sortKey) || TextUtils.isEmpty(contact2.sortKey)) {
                // An empty key on contact1 alone sends it after contact2; two empty keys are equal.
                // Otherwise contact2's key is the empty one, so contact1 goes first.
                flag = TextUtils.isEmpty(contact1.sortKey) ? (TextUtils.isEmpty(contact2.sortKey) ? 0 : 1) : -1;
                return flag;
            }
            flag = cpt.compare(contact1.sortKey, contact2.sortKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
}
