/*
 * Formats one log entry and appends it to the current day's file under
 * IMLogContants.PATH_LOG_DEBUG. It extends Thread, but IMLoggerWriter hands it to an executor,
 * whose worker calls run. Each entry has a timestamp line and a level line, then the title,
 * message and stack traces when present, and ends with a star separator.
 */
package com.velnevik.icolleague2.imservice.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IMWriterThread extends Thread {

	private String title;
	private String msg;
	private Throwable ex;
	private int level;

	/**
	 * Formatters are per instance because SimpleDateFormat is not thread-safe; formatter names the
	 * daily file and formatterTime stamps the entry.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private DateFormat formatterTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	public IMWriterThread(int level, String title, String msg, Throwable ex) {
		this.level = level;
		this.title = title;
		this.msg = msg;
		this.ex = ex;
	}

	@Override
	public void run() {
		FileOutputStream fos = null;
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
			StringWriter writer = null;
			PrintWriter pw = null;

			try {
				writer = new StringWriter();
				pw = new PrintWriter(writer);

				// printStackTrace already lists the cause chain, and the loop then prints each
				// cause's full trace again on its own.
				ex.printStackTrace(pw);
				Throwable cause = ex.getCause();
				while (cause != null) {
					cause.printStackTrace(pw);
					cause = cause.getCause();
				}
				String s = writer.toString();
				sb.append(s);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					writer.close();
					pw.close();
				} catch (Exception e2) {

				}
			}
		}

		BufferedWriter bw = null;
		try {
			Date now = new Date();
			String nowDate = formatter.format(now);
			String nowTime = formatterTime.format(now);

			// One file per day, shaped as im_yyyy-MM-dd.txt, which is the name IMLogContants
			// parses when trimming old files.
			String fileName = "im_" + nowDate + ".txt";

			File dir = new File(IMLogContants.PATH_LOG_DEBUG);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Append mode lets a day's entries accumulate; if PATH_LOG_DEBUG is still empty, the
			// name is resolved relative to the working directory.
			fos = new FileOutputStream(IMLogContants.PATH_LOG_DEBUG + fileName, true);
			bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));

			// Wall-clock time, then the same instant in epoch milliseconds.
			bw.write(nowTime + "               " + now.getTime() + "\n");
			// No newline follows the level text; the body starts with a newline only when title,
			// msg or ex is present.
			bw.write(getLogLevel(level));
			bw.write(sb.toString());
			bw.write("\n*************************************************\n");
			bw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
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
	 * An unknown level yields just "level:".
	 */
	private static String getLogLevel(int level) {

		StringBuilder sb = new StringBuilder();
		sb.append("level:");
		switch (level) {
		case IMLogLevel.INFO:
			sb.append("info");
			break;
		case IMLogLevel.DEBUG:
			sb.append("debug");
			break;
		case IMLogLevel.ERROR:
			sb.append("error");
			break;
		}

		return sb.toString();
	}
}
