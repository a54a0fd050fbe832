package com.lanretia.base.observer;

import android.content.Context;
import android.os.FileObserver;

import com.lanretia.base.util.EMMFileUtil;

import java.io.File;

/**
 * 监听目录中新写完或移入的文件，把它们移入沙箱。
 */
public class EMMFileObserver extends FileObserver {

    private final String mPath;
    private final Context mContext;

    public EMMFileObserver(String path, int mask, Context context) {
        super(path, mask);
        mPath = path;
        mContext = context.getApplicationContext();
    }

    @Override
    public void onEvent(int event, String path) {
        if (path == null) {
            return;
        }
        int type = event & FileObserver.ALL_EVENTS;
        if (type == FileObserver.CLOSE_WRITE || type == FileObserver.MOVED_TO) {
            EMMFileUtil.putFileToSandbox(mContext, new File(mPath, path));
        }
    }
}
