/*
 * Stores strings as UTF-8 files inside one directory, each named by the decimal hashCode of its
 * key, through a process-wide singleton. get builds the instance, or rebuilds it when the cache
 * directory path changes, and put, getAsString and remove are synchronized on that instance so its
 * reads and writes don't interleave.
 */
package com.welritra.quhao.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import android.content.Context;

/**
 * 简单的磁盘缓存：每个 key 一个文件，放在应用缓存目录的 ACache 下。
 */
public class ACache {

	private static ACache instance;

	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public static synchronized ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		// Paths are compared with equals, so a Context with the same cache dir reuses the
		// instance, while a different dir gets a fresh one.
		if (instance == null || !instance.cacheDir.equals(dir)) {
			instance = new ACache(dir);
		}
		return instance;
	}

	private File newFile(String key) {
		// Keys with equal hashCode share a file name, e.g. "Aa" and "BB" both give 2112; a null
		// key throws NullPointerException.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	public synchronized void put(String key, String value) {
		Writer out = null;
		try {
			// FileOutputStream replaces any earlier value for this key; an IOException is only
			// printed, so put gives the caller no sign of failure.
			out = new OutputStreamWriter(new FileOutputStream(newFile(key)), "UTF-8");
			out.write(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * 没有缓存时返回 null。
	 */
	public synchronized String getAsString(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		Reader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[1024];
			int len;
			// Reads 1024-char chunks until read returns -1; an existing empty file yields ""
			// rather than null.
			while ((len = in.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	public synchronized boolean remove(String key) {
		return newFile(key).delete();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
