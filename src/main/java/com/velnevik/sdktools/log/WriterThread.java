/*
 * Formats one log record and appends it to the current day's file under
 * LogContants.PATH_LOG_DEBUG. run first builds the body from the title, the message and the stack
 * traces. It then opens yyyy-MM-dd.txt in append mode and writes a timestamp line, the level
 * label, the body and a separator line. LoggerWriter hands instances to its single-thread
 * executor, which calls run.
 */
package com.velnevik.sdktools.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志写入任务，将一条日志追加到当天的日志文件中。
 */
public class WriterThread extends Thread {
    private int level;

    private String title;

    private String msg;

    private Throwable ex;

    /**
     * Per-instance formatters mean no SimpleDateFormat is shared across records; the day format
     * names the file and the full format stamps the record.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
            Locale.getDefault());
    private DateFormat formatterTime = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public WriterThread(int level, String title, String msg, Throwable e) {
        this.level = level;
        this.title = title;
        this.msg = msg;
        this.ex = e;
    }

    @Override
    public void run() {
        // Each part is added only when it is non-null, so a record with no title, message or
        // throwable has an empty body.
        StringBuffer sb = new StringBuffer();
        if (title != null) {
            sb.append("\ntitle:");
            sb.append(title);
        }
        if (msg != null) {
            sb.append("\nmsg:");
            sb.append(msg);
            sb.append("\n");
        }
        if (ex != null) {
            sb.append("\n");
            Writer writer = null;
            PrintWriter printWriter = null;
            String stacttrace = "";
            try {
                // 生成缓存追踪信息
                writer = new StringWriter();
                printWriter = new PrintWriter(writer);
                ex.printStackTrace(printWriter);

                // Walks the cause chain and appends each cause's trace to the same buffer after
                // the top-level trace.
                Throwable cause = ex.getCause();
                while (cause != null) {
                    cause.printStackTrace(printWriter);
                    cause = cause.getCause();
                }
                stacttrace = writer.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    writer.close();
                    printWriter.close();
                } catch (Exception e) {
                }
            }

            sb.append(stacttrace);
        }
        // 将信息写入到文件中
        FileOutputStream fos = null;
        Writer writer = null;
        try {
            // 日期
            Date date = new Date();
            // One Date feeds both formats, so the file name and the timestamp line agree even
            // across midnight.
            String dateFormat = formatter.format(date);
            // 时间
            String formatTime = formatterTime.format(date);
            String fileName = dateFormat + ".txt";
            // Creates the debug directory on first write; mkdirs also builds any missing parents.
            File log = new File(LogContants.PATH_LOG_DEBUG);
            if (!log.exists()) {
                log.mkdirs();
            }
            // The true flag opens the file in append mode, so every record of the same day
            // accumulates in one file.
            fos = new FileOutputStream(LogContants.PATH_LOG_DEBUG + fileName,
                    true);
            writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
            // The header line carries both the readable time and the epoch milliseconds.
            writer.write(formatTime + "               " + date.getTime() + "\n");
            // The label has no trailing newline. The body's leading newline before title: or msg:
            // puts those on their own line, and an empty body leaves the separator's newline to
            // end the label.
            writer.write(getLogLevel(level));
            writer.write(sb.toString());
            writer.write("\n*************************************************\n");

            writer.flush();
        } catch (Exception ex) {
            // 打印错误，但不上传
            ex.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps a level to its label, e.g. ERROR gives level:error; an unknown level leaves just
     * level:.
     */
    private static String getLogLevel(int level) {
        StringBuilder sb = new StringBuilder("level:");
        switch (level) {
            case LogLevel.INFO:
                sb.append("info");
                break;
            case LogLevel.ERROR:
                sb.append("error");
                break;
            case LogLevel.DEBUG:
                sb.append("debug");
                break;
            default:
                break;
        }
        return sb.toString();
    }

}
