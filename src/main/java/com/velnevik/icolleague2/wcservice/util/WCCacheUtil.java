/*
 * Keeps the current work circle's id, name and a "needs refresh" flag in the private
 * SharedPreferences file "iColleague2_cache.jq", and reads the user id from CacheUtil. Each stored
 * value uses a key made by passing a fixed label through JQEncrypt.encrypt and then MD5Util.MD5. A
 * getter finds its setter's value only because both hash the same label, so a label must be
 * changed in both places together.
 */
package com.velnevik.icolleague2.wcservice.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.context.ICContext;

public class WCCacheUtil {

    private static WCCacheUtil instance;

    protected WCCacheUtil() {}

    /**
     * Creates the single instance on the first call. The method is synchronized, so two threads
     * calling it for the first time at once still get one object.
     */
    public synchronized static WCCacheUtil getInstance() {
        if (null == instance) {
            instance = new WCCacheUtil();
        }
        return instance;
    }

    /**
     * Parses the cached user id as an int. Any exception is caught and 0 is returned; for example,
     * a null id or "abc" gives 0.
     */
    public int getWcUserId() {
        int ret = 0;
        try {
            ret = Integer.parseInt(CacheUtil.getInstance().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * commit() writes to disk before returning. Uses the same "wc_Id" label as getWCId.
     */
    public void setWCid(int id) {
        String newkey = MD5Util.MD5(JQEncrypt.encrypt("wc_Id"));
        ICContext.getInstance().getAndroidContext().getSharedPreferences("iColleague2_cache.jq", Context.MODE_PRIVATE)
                .edit().putInt(newkey, id).commit();
    }

    public void setWCName(String name) {
        String newkey = MD5Util.MD5(JQEncrypt.encrypt("wc_name"));
        ICContext.getInstance().getAndroidContext().getSharedPreferences("iColleague2_cache.jq", Context.MODE_PRIVATE)
                .edit().putString(newkey, name).commit();
    }

    /**
     * Returns -1 when no id has been stored.
     */
    public int getWCId() {
        String newkey = MD5Util.MD5(JQEncrypt.encrypt("wc_Id"));
        int ret = ICContext.getInstance().getAndroidContext()
                .getSharedPreferences("iColleague2_cache.jq", Context.MODE_PRIVATE).getInt(newkey, -1);
        return ret;
    }

    /**
     * Returns "All" when no name has been stored.
     */
    public String getWCName() {
        String newkey = MD5Util.MD5(JQEncrypt.encrypt("wc_name"));
        String ret = ICContext.getInstance().getAndroidContext()
                .getSharedPreferences("iColleague2_cache.jq", Context.MODE_PRIVATE).getString(newkey, "All");
        return ret;
    }

    public void setNeedRefreshData(boolean flag) {
        //需要刷新
        SharedPreferences sp = ICContext.getInstance().getAndroidContext()
                .getSharedPreferences("iColleague2_cache.jq", Context.MODE_PRIVATE);
        String needRefreshKey = MD5Util.MD5(JQEncrypt.encrypt("wc_main_data_need_refresh"));
        sp.edit().putBoolean(needRefreshKey, flag).commit();
    }

    /**
     * Returns false until setNeedRefreshData has stored a value.
     */
    public boolean getNeedRefreshData() {
        String needRefreshKey = MD5Util.MD5(JQEncrypt.encrypt("wc_main_data_need_refresh"));
        return ICContext.getInstance().getAndroidContext()
                .getSharedPreferences("iColleague2_cache.jq", Context.MODE_PRIVATE).getBoolean(needRefreshKey, false);
    }
}
