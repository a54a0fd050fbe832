package com.nostra13.mutiimageloadder.util;

import java.io.Closeable;
import java.io.IOException;

public class HttpUtils {

	/**
	 * Closes quietly; null is ignored.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
