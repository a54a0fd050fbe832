package com.velnevik.icolleague2.utils.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.UploadCrashLogRequest;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import okhttp3.Response;

/**
 * 未捕获异常处理：把崩溃信息写入崩溃日志目录，下次启动（已登录时）上传后删除
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private Context mContext;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveCrashInfo(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private String getCrashDir() {
        LogConfig config = LogUtil.getInstance().getLogConfig();
        if (config == null || config.getRootLogPath() == null) {
            return null;
        }
        return config.getCrashLogPath();
    }

    private void saveCrashInfo(Throwable ex) throws Exception {
        String dir = getCrashDir();
        if (dir == null) {
            return;
        }
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        StringWriter stackWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stackWriter);
        ex.printStackTrace(printWriter);
        printWriter.close();

        LogConfig config = LogUtil.getInstance().getLogConfig();
        Date now = new Date();
        StringBuilder sb = new StringBuilder();
        sb.append("time=").append(config.getTimeSdf().format(now)).append("\n");
        if (mContext != null) {
            sb.append("versionName=").append(PackageUtils.getVersionName(mContext)).append("\n");
        }
        sb.append("model=").append(Build.MODEL).append("\n");
        sb.append("osVersion=").append(Build.VERSION.RELEASE).append("\n");
        sb.append(stackWriter.toString());

        File file = new File(dirFile, "crash_" + now.getTime() + ".log");
        FileWriter writer = new FileWriter(file);
        writer.write(sb.toString());
        writer.close();
        LogUtil.getInstance().errorLog(stackWriter.toString());
    }

    /**
     * 上传之前保存的崩溃日志，上传成功后删除
     */
    public void uploadLog() {
        String dir = getCrashDir();
        if (dir == null) {
            return;
        }
        File[] files = new File(dir).listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        final ArrayList<File> logFiles = new ArrayList<>();
        for (File file : files) {
            if (file.isFile()) {
                logFiles.add(file);
            }
        }
        if (logFiles.isEmpty()) {
            return;
        }
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("file", logFiles);
        NetWork.getInstance().sendRequest(new UploadCrashLogRequest(params), new NetWorkCallback() {
            @Override
            public void success(String param, Response response, Object... obj) {
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    if (TextUtils.equals(jsonObject.optString("code"), "1000")) {
                        for (File file : logFiles) {
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(int state, String param, Object... obj) {
                LogUtil.getInstance().errorLog("upload crash log fail: " + param);
            }
        });
    }
}
