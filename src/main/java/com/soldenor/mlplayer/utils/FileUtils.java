/*
 * Gives the paths of the app's named folders and reads a stream into a string. Each call to getDir
 * resolves the folder again, preferring external app storage, and creates it if it is missing.
 * CMGlobal.mApp must already be set, because the Context is taken from it.
 */
package com.soldenor.mlplayer.utils;

import android.content.Context;

import com.soldenor.mlplayer.CMGlobal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's folders and a stream helper. Folders live under the app's external files dir when
 * external storage is available, under its internal files dir otherwise, and are created on
 * demand.
 */
public class FileUtils {

	private FileUtils() {
	}

	/** Folder of the image loader's disc cache and of taken or compressed pictures. */
	public static String getImageCacheDir() {
		return getDir("imagecache");
	}

	/** Folder of downloaded packages and content. */
	public static String getDownloadDir() {
		return getDir("download");
	}

	private static String getDir(String name) {
		Context context = CMGlobal.mApp;
		// Null when external storage is unavailable, which triggers the internal fallback below.
		File dir = context.getExternalFilesDir(name);
		if (dir == null) {
			dir = new File(context.getFilesDir(), name);
		}
		if (!dir.exists()) {
			// The result of mkdirs is not checked; the path is returned whether or not the folder
			// could be made.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String readStringFromInputStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Decodes all of the bytes in one pass, so a multi-byte UTF-8 character split across
			// two 4096-byte reads still comes out whole.
			return out.toString("UTF-8");
		} finally {
			// Closes the stream on success and on failure alike; the caller hands over ownership
			// of it.
			in.close();
		}
	}
}
