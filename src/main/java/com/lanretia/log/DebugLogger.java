package com.lanretia.log;

import android.util.Log;

import com.lanretia.log.util.EMMLogContants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * SDK 日志：按级别（android.util.Log 的级别）写入 EMMLogContants.PATH_LOG_DEBUG 下当天的日志文件，
 * 未指定级别时按 INFO 处理。
 */
public class DebugLogger {

    /**
     * 单线程按提交顺序写文件，避免多条日志交错。
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    public static void log(int level, String tag, String msg) {
        write(level, tag, msg, null);
    }

    public static void log(int level, String tag, Throwable e) {
        write(level, tag, null, e);
    }

    public static void log(int level, String tag, String msg, Throwable e) {
        write(level, tag, msg, e);
    }

    public static void log(String tag, String msg, Throwable e) {
        write(Log.INFO, tag, msg, e);
    }

    public static void log(String tag, Throwable e) {
        write(Log.INFO, tag, null, e);
    }

    public static void log(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    /**
     * 将日志目录下的日志文件打包为日志目录上一级的 zipName，返回 zip 路径，失败返回 null。
     */
    public static String zipLog(String zipName) {
        ZipOutputStream zos = null;
        try {
            File dir = new File(EMMLogContants.PATH_LOG_DEBUG);
            File[] files = dir.listFiles();
            File zip = new File(dir.getParentFile(), zipName);
            zos = new ZipOutputStream(new FileOutputStream(zip));
            byte[] buf = new byte[8192];
            if (files != null) {
                for (File f : files) {
                    if (!f.isFile()) {
                        continue;
                    }
                    zos.putNextEntry(new ZipEntry(f.getName()));
                    FileInputStream in = new FileInputStream(f);
                    try {
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            zos.write(buf, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    zos.closeEntry();
                }
            }
            zos.finish();
            return zip.getAbsolutePath();
        } catch (Exception e) {
            log(Log.ERROR, DebugLogger.class.getSimpleName(), "zipLog has error", e);
            return null;
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static void write(final int level, final String tag, final String msg, final Throwable e) {
        if (EMMLogSetting.isShowLogcat()) {
            String text = msg == null ? "" : msg;
            if (e != null) {
                text = text + "\n" + Log.getStackTraceString(e);
            }
            Log.println(level < Log.VERBOSE ? Log.VERBOSE : (level > Log.ASSERT ? Log.ASSERT : level),
                    tag == null ? "DebugLogger" : tag, text);
        }
        if (level < EMMLogSetting.getLogLevel() || EMMLogContants.PATH_LOG_DEBUG.length() == 0) {
            return;
        }
        final Date date = new Date();
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                writeFile(level, tag, msg, e, date);
            }
        });
    }

    private static void writeFile(int level, String tag, String msg, Throwable e, Date date) {
        StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date));
        sb.append("  level:").append(level);
        if (tag != null) {
            sb.append("\ntitle:").append(tag);
        }
        if (msg != null) {
            sb.append("\nmsg:").append(msg);
        }
        if (e != null) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sb.append("\n").append(sw.toString());
        }
        sb.append("\n*************************************************\n");
        Writer writer = null;
        try {
            File dir = new File(EMMLogContants.PATH_LOG_DEBUG);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String fileName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date) + ".txt";
            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(new File(dir, fileName), true), "UTF-8"));
            writer.write(sb.toString());
            writer.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ex) {
                }
            }
        }
    }
}
