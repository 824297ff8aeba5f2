/*
 * Copies an input stream to an output stream in 8 KB chunks and reports the running byte total to
 * an optional listener, which can stop the copy; neither stream is closed.
 */
package com.dratania.ofa.clog.core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具
 */
public class IoUtils {
	private static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * 复制流，不关闭流
	 * @param listener 进度监听，可为null
	 * @return 是否复制完成（监听器返回false时中止）
	 */
	public static boolean copyStream(InputStream in, OutputStream out, CopyListener listener) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		long copied = 0;
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
			copied += count;
			// A false from the listener returns at once, before the flush, so bytes already
			// written may still be in out's buffer.
			if (listener != null && !listener.onBytesCopied(copied)) {
				return false;
			}
		}
		out.flush();
		return true;
	}

	/**
	 * 复制进度监听
	 */
	public interface CopyListener {
		/**
		 * @param copied 已复制的字节数
		 * @return false表示中止复制
		 */
		public boolean onBytesCopied(long copied);
	}
}
