/*
 * Holds one folder. clear empties it by walking it recursively and deleting each subfolder's
 * contents before the subfolder itself.
 */
package ll.formwork.net.http.imageLoading;

import android.content.Context;

import java.io.File;

/** A folder of cached pictures. */
public class FileCache {
	/** 图片根目录 */
	public static final String DEFAULT_DIR = "/sdcard/liul/LazyList";
	private final File cacheDir;

	/** dir null: the default picture folder */
	public FileCache(Context context, String dir) {
		// A null dir selects DEFAULT_DIR; the folder is not created here.
		cacheDir = new File(dir == null ? DEFAULT_DIR : dir);
	}

	/** Deletes the cached files, the folder stays. */
	public void clear() {
		delete(cacheDir);
	}

	private static void delete(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null when the folder is missing or unreadable, and nothing is deleted
		// then.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delete(f);
			}
			f.delete();
		}
	}
}
