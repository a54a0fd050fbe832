package com.lanretia.base.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class CommandUtil {

	private CommandUtil() {
	}

	public final static CommandUtil getSingleInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * SystemProperties is hidden from the public SDK, so it is reached by reflection. Any
	 * Throwable, such as a missing class or method, yields null.
	 */
	public String getProperty(String key) {
		String ret = null;
		Class<?> SystemProperties;
		try {
			// 通过反射调用系统API获取SystemProperties 类
			SystemProperties = Class.forName("android.os.SystemProperties");
			Method getMethod = SystemProperties.getMethod("get", new Class<?>[] { String.class });
			Object ao = getMethod.invoke(null, key);
			if (ao != null) {
				ret = (String) ao;
			}
		} catch (Throwable e) {
			ret = null;
		}
		return ret;
	}

	public String exec(String cmd) {
		Process process = null;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		try {
			// The command goes to a fresh sh on stdin. The trailing newline makes it run, and
			// closing stdin lets sh exit. Stdout is read to its end before waitFor, so a long
			// output cannot fill the pipe and block sh; stderr is not read, so sh sends it to
			// /dev/null.
			process = Runtime.getRuntime().exec("sh");
			bos = new BufferedOutputStream(process.getOutputStream());
			bis = new BufferedInputStream(process.getInputStream());
			bos.write("exec 2>/dev/null\n".getBytes());
			bos.write(cmd.getBytes());
			bos.write('\n');
			bos.flush();
			bos.close();
			String result = getStrFromBufferInputSteam(bis);
			process.waitFor();
			return result;
		} catch (Exception e) {
		} finally {
			if (null != bos) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != bis) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != process) {
				process.destroy();
			}
		}
		return null;
	}

	/**
	 * Reads until the stream ends, so the whole output of the command is returned. Returns an
	 * empty string for a null stream.
	 */
	private static String getStrFromBufferInputSteam(BufferedInputStream bufferedInputStream) {
		if (null == bufferedInputStream) {
			return "";
		}
		int BUFFER_SIZE = 512;
		byte[] buf = new byte[BUFFER_SIZE];
		StringBuilder sb = new StringBuilder();
		try {
			int readSize;
			while ((readSize = bufferedInputStream.read(buf)) > 0) {
				sb.append(new String(buf, 0, readSize));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * The instance is created on the first getSingleInstance call, under the JVM's
	 * class-initialisation lock.
	 */
	private static class SingletonHolder {
		private final static CommandUtil INSTANCE = new CommandUtil();
	}
}
