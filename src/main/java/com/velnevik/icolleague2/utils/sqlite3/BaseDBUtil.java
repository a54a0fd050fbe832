/*
 * Hands out an encrypted SQLCipher database for the signed-in user. On first use, init() builds
 * one static DBOpenHelper and a password, both taken from CacheUtil and shared by every instance.
 * getSQLiteDatabase opens the database in read or write mode and bumps a per-instance counter.
 * closeDatabase lowers that counter and closes the handle only when it reaches zero. reset()
 * clears the shared state so the next init() rebuilds it for whichever user is cached then.
 */
package com.velnevik.icolleague2.utils.sqlite3;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;

/**DB 操作工具（sqlcipher）*/
public class BaseDBUtil {
    /**
     * Static password shared by all instances; init() fills it lowercased from the cache, and
     * after reset() sets it to null, TextUtils.isEmpty makes init() fetch it again.
     */
    protected static String mDBPwd = "";
    /**
     * Static helper bound to the user name cached at creation time; it stays until reset().
     */
    protected static DBOpenHelper helper;
    /**
     * Cleared by reset() together with helper.
     */
    protected static DBOpenHelper appStoreHelper;
    /**
     * Per-instance open count; closeDatabase uses it to decide when the handle may really be
     * closed.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    protected SQLiteDatabase mDatabase;

    public BaseDBUtil() {

    }

    /**
     * 关闭数据库
     * @param tableName
     */
    public synchronized void closeDatabase(String tableName) {
        // Closes only when the count drops to zero; any exception from close is swallowed, and the
        // field is nulled so the next open fetches a new handle.
        if (mOpenCounter.decrementAndGet() == 0) {
            try {
                if(null != mDatabase) {
                    mDatabase.close();
                    mDatabase = null;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获取DB
     * @param isRead 为1时获取只读DB，否则获取可写DB
     * @param tableName
     * @return
     */
    public SQLiteDatabase getSQLiteDatabase(int isRead, String tableName) {
        // Locks the instance so init and opening cannot interleave with closeDatabase, which uses
        // the same lock.
        synchronized (this) {
            try {
                // Must run first so getHelper() and mDBPwd are set before the open below.
                init();
                if (isRead == 1) {
                    while (mOpenCounter.incrementAndGet() == 1) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // getHelper() is the override point for subclasses that target a different
                    // database file.
                    mDatabase = getHelper().getReadableDatabase(mDBPwd);
                } else {
                    while (mOpenCounter.incrementAndGet() == 1) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mDatabase = getHelper().getWritableDatabase(mDBPwd);
                }
            } catch (Exception e) {
                // On failure the method still returns mDatabase, which holds the previous handle
                // or null.
                e.printStackTrace();
            }
        }
        return mDatabase;
    }

    /**
     * The method lock covers one instance only, so the helper is also created under the class
     * lock; two instances then cannot build two helpers.
     */
    public synchronized void init() {
        if (helper  == null) {
            synchronized (BaseDBUtil.class) {
                if (helper  == null) {
                    // DBOpenHelper turns the user name into the file name, so each user gets a
                    // separate database file.
                    helper = new DBOpenHelper(ICContext.getInstance().getAndroidContext(), CacheUtil.getInstance().getUserName());
                }
            }
        }
        if (TextUtils.isEmpty(mDBPwd)) {
            mDBPwd = CacheUtil.getInstance().getDataBaseUnClear().toLowerCase();
        }
    }

    /**
     * 本工具所用的库
     */
    protected DBOpenHelper getHelper() {
        return helper;
    }

    /**
     * Call this when the cached user changes; existing instances keep their open mDatabase until
     * they close it.
     */
    public static void reset() {
        helper = null;
        appStoreHelper = null;
        mDBPwd = null;
    }

}
