/*
 * Adds up sizes recursively: a file gives its length and a folder gives the sum of everything
 * beneath it, while a folder whose listing fails counts as 0.
 */
package ll.formwork.util;

import java.io.File;

/** File sizes. */
public class FileService {
	/** Bytes of a file, or of all the files under a folder */
	public static long getFileSize(File file) throws Exception {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFileSize(f);
			}
		}
		return size;
	}
}
