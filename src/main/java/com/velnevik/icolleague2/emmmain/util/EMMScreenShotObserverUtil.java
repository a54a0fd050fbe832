package com.velnevik.icolleague2.emmmain.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.velnevik.icolleague2.utils.log.LogUtil;

import java.util.Locale;

/**
 * 安全审计：监听系统相册中新增的截屏图片，并记录到审计日志
 */
public class EMMScreenShotObserverUtil {

    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screencapture", "截屏"};

    private static EMMScreenShotObserverUtil instance;
    private final Context mContext;
    private long mStartTime;

    private EMMScreenShotObserverUtil(Context context) {
        mContext = context.getApplicationContext();
        mStartTime = System.currentTimeMillis();
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkNewScreenShot();
            }
        };
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    /**
     * 首次调用时开始监听
     */
    public static synchronized EMMScreenShotObserverUtil getInstance(Context context) {
        if (instance == null) {
            instance = new EMMScreenShotObserverUtil(context);
        }
        return instance;
    }

    private void checkNewScreenShot() {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED},
                    MediaStore.Images.Media.DATE_ADDED + ">=?", new String[]{String.valueOf(mStartTime / 1000)},
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String name = cursor.getString(0);
            long dateAdded = cursor.getLong(1);
            if (name != null && isScreenShot(name)) {
                // 同一张截图只记录一次
                mStartTime = dateAdded * 1000 + 1000;
                LogUtil.getInstance().infoLog("EMM security audit: screenshot " + name + " at " + dateAdded);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static boolean isScreenShot(String name) {
        String lower = name.toLowerCase(Locale.getDefault());
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
