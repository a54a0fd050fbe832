package com.nostra13.mutiimageloadder.cache;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Disk cache of a bounded size. Each entry holds valueCount files named "key.index" in the cache
 * directory; an edit writes "key.index.tmp" files that commit renames into place. When the
 * directory grows over maxSize the least recently used entries are deleted.
 */
public final class MutiDiskLruCache implements Closeable {
	private static final String TMP_SUFFIX = ".tmp";

	private final File directory;
	private final int valueCount;
	private final long maxSize;
	private final List<String> editing = new ArrayList<String>();

	private MutiDiskLruCache(File directory, int valueCount, long maxSize) {
		this.directory = directory;
		this.valueCount = valueCount;
		this.maxSize = maxSize;
	}

	public static MutiDiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
			throws IOException {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		if (valueCount <= 0) {
			throw new IllegalArgumentException("valueCount <= 0");
		}
		directory.mkdirs();
		if (!directory.isDirectory()) {
			throw new IOException("not a directory: " + directory);
		}
		// Half-written files of an earlier run are dropped.
		File[] files = directory.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith(TMP_SUFFIX)) {
					f.delete();
				}
			}
		}
		return new MutiDiskLruCache(directory, valueCount, maxSize);
	}

	private File getCleanFile(String key, int index) {
		return new File(directory, key + "." + index);
	}

	private File getDirtyFile(String key, int index) {
		return new File(directory, key + "." + index + TMP_SUFFIX);
	}

	/**
	 * Returns a snapshot of the entry, or null if it is absent or being written.
	 */
	public synchronized Snapshot get(String key) throws IOException {
		if (editing.contains(key)) {
			return null;
		}
		InputStream[] ins = new InputStream[valueCount];
		long now = System.currentTimeMillis();
		for (int i = 0; i < valueCount; i++) {
			File clean = getCleanFile(key, i);
			try {
				ins[i] = new FileInputStream(clean);
			} catch (FileNotFoundException e) {
				for (int j = 0; j < i; j++) {
					ins[j].close();
				}
				return null;
			}
			clean.setLastModified(now);
		}
		return new Snapshot(ins);
	}

	/**
	 * Returns an editor for the entry, or null if another edit is in progress.
	 */
	public synchronized Editor edit(String key) throws IOException {
		if (editing.contains(key)) {
			return null;
		}
		editing.add(key);
		return new Editor(key);
	}

	private synchronized void completeEdit(String key, boolean success) throws IOException {
		for (int i = 0; i < valueCount; i++) {
			File dirty = getDirtyFile(key, i);
			if (success && dirty.exists()) {
				File clean = getCleanFile(key, i);
				clean.delete();
				if (!dirty.renameTo(clean)) {
					throw new IOException("rename failed: " + dirty);
				}
			} else {
				dirty.delete();
			}
		}
		editing.remove(key);
		if (success) {
			trimToSize();
		}
	}

	public synchronized void flush() throws IOException {
		trimToSize();
	}

	public synchronized void close() throws IOException {
		trimToSize();
	}

	private void trimToSize() {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File f : files) {
			size += f.length();
		}
		if (size <= maxSize) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long d = a.lastModified() - b.lastModified();
				return d < 0 ? -1 : (d > 0 ? 1 : 0);
			}
		});
		for (File f : files) {
			if (size <= maxSize) {
				break;
			}
			if (f.getName().endsWith(TMP_SUFFIX)) {
				continue;
			}
			long len = f.length();
			if (f.delete()) {
				size -= len;
			}
		}
	}

	/** The values of an entry as it was when get was called. */
	public final class Snapshot implements Closeable {
		private final InputStream[] ins;

		private Snapshot(InputStream[] ins) {
			this.ins = ins;
		}

		public InputStream getInputStream(int index) {
			return ins[index];
		}

		@Override
		public void close() {
			for (InputStream in : ins) {
				try {
					in.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}

	/** Writes the values of an entry; commit publishes them, abort drops them. */
	public final class Editor {
		private final String key;

		private Editor(String key) {
			this.key = key;
		}

		public OutputStream newOutputStream(int index) throws IOException {
			return new FileOutputStream(getDirtyFile(key, index));
		}

		public void commit() throws IOException {
			completeEdit(key, true);
		}

		public void abort() throws IOException {
			completeEdit(key, false);
		}
	}
}
