/*
 * Base class for the database helpers: it holds one SQLCipher handle and an open counter per
 * instance. Subclasses call getSQLiteDatabase before their work and closeDatabase afterwards. Both
 * synchronize on this, and the handle is closed only when the counter drops to zero. Opening
 * passes the sandbox key from JQInitSettingUtil to JQDBHelper.
 */
package com.velnevik.sdktools.db;

import android.content.Context;

import com.velnevik.sdktools.util.JQInitSettingUtil;

import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 所有数据库操作的基类
 */
public class JQDBBaseUtil {

    /**
     * One handle per helper instance, overwritten by each open and set to null after a close.
     */
    protected SQLiteDatabase mDatabase;

    /**
     * 数据库打开计数
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * These values are compared in getSQLiteDatabase, where any value other than READABLE_DATABASE
     * takes the writable branch.
     */
    protected int READABLE_DATABASE = 1;
    protected int WRITABLE_DATABASE = 0;

    /**
     * 要保证线程安全，关闭数据库，并且将 mOpenCounter的数量减1
     */
    public synchronized void closeDatabase() {
        // The close happens only when this decrement brings the counter to exactly 0.
        if (mOpenCounter.decrementAndGet() == 0) {
            try {
                if (null != mDatabase) {
                    mDatabase.close();
                    mDatabase = null;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 通过上下文、是否可读写获取数据库
     *
     * @param mContext
     *            上下文
     * @param args
     *            读写类型
     * @return 数据库
     */
    public SQLiteDatabase getSQLiteDatabase(Context mContext, int args) {
        // Holds the same lock as closeDatabase, so opening and closing never overlap. The 50 ms
        // sleeps below happen while this lock is held.
        synchronized (this) {
            try {
            	JQDBHelper.getInstance(mContext);
                if (args == READABLE_DATABASE) {
                	// When the increment moves the counter from 0 to 1, the loop sleeps 50 ms and
                	// increments again, so it exits with the counter at 2. When the counter was
                	// already 1 or more, the loop exits after a single increment.
                	while (mOpenCounter.incrementAndGet() == 1) {
                		try {
                			Thread.sleep(50);
        				} catch (InterruptedException e) {
        					e.printStackTrace();
        				}
                	}
                    mDatabase = JQDBHelper.getInstance(mContext).getReadableDatabase(JQInitSettingUtil.getInstance()
                            .getJQInitSettings().getmSandboxKey());
                } else {
                	while (mOpenCounter.incrementAndGet() == 1) {
                		try {
                			Thread.sleep(50);
        				} catch (InterruptedException e) {
        					e.printStackTrace();
        				}
                	}
                    mDatabase = JQDBHelper.getInstance(mContext).getWritableDatabase(JQInitSettingUtil.getInstance()
                            .getJQInitSettings().getmSandboxKey());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returned outside the lock. If opening threw, this is the earlier handle or null.
        return mDatabase;
    }

    /**
     * Delegates entirely to JQDBHelper.reset.
     */
    public void reset() {
        JQDBHelper.reset();
    }

}
