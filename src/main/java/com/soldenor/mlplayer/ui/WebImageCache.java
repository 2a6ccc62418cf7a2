/*
 * Holds a lazily made singleton for showing web images, plus static helpers that turn local
 * pictures into file paths. loadBitmap hands each request to ImageLoader with memory and disk
 * caching. getBitmapFromFile decodes a file at reduced size. compressBitmap and selectPhotoPath
 * write JPEG files into FileUtils' image cache folder under names built from the current time.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldenor.mlplayer.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image helpers. Web images go through universal-image-loader's ImageLoader, which CMMPlayer
 * configures; local pictures are decoded, scaled and compressed here.
 */
public class WebImageCache {

	/** Longest side of a picture decoded from a file, in pixels. */
	private static final int MAX_SIDE = 1024;

	private static WebImageCache sInstance;

	/**
	 * Synchronized, so two threads can't both create the instance.
	 */
	public static synchronized WebImageCache getInstance() {
		if (sInstance == null) {
			sInstance = new WebImageCache();
		}
		return sInstance;
	}

	/**
	 * Shows the image at url in view. defResId (0 for none) is shown while loading and when the
	 * url is empty or fails.
	 */
	public void loadBitmap(ImageView view, String url, int defResId) {
		if (view == null) {
			return;
		}
		// RGB_565 uses half the memory per pixel of ARGB_8888 but drops transparency.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defResId)
				.showImageForEmptyUri(defResId)
				.showImageOnFail(defResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// An empty url is passed as null so that ImageLoader treats it as empty and shows
		// defResId.
		ImageLoader.getInstance().displayImage(TextUtils.isEmpty(url) ? null : url, view, options);
	}

	/** Decodes the picture at path, scaled down to at most MAX_SIDE pixels; null if it can't be read. */
	public static Bitmap getBitmapFromFile(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first pass reads only the picture's size and decodes no pixels.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The sample doubles until both sides fit. Example: for a 3000 by 2000 picture, sample 2
		// still leaves 1500 too wide, so the sample becomes 4 and the picture decodes at 750 by
		// 500.
		while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Writes bitmap as a JPEG into the image cache folder and gives its path, or "" on failure. */
	public static String compressBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		File file = new File(FileUtils.getImageCacheDir(), "c" + System.currentTimeMillis() + ".jpg");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality is 80 of 100. A false return from compress gives "", the same as an
			// exception.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
				return "";
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Errors on close are ignored, because the result was already decided.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Gives a file path for the picture an album pick returned: the file itself, the media
	 * store's path, or else a copy in the image cache folder. "" when there is none.
	 */
	public static String selectPhotoPath(Intent data, Context context) {
		Uri uri = data == null ? null : data.getData();
		if (uri == null || context == null) {
			return "";
		}
		// A file uri already names a path, so that path is returned as is.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath() == null ? "" : uri.getPath();
		}
		Cursor cursor = null;
		try {
			// A content uri is looked up for the media store's file path, which is used only if
			// that file can be read.
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
					return path;
				}
			}
		} catch (Exception e) {
			// No DATA column: the picture is copied below.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Without a readable path, the picture's bytes are copied through the content resolver
		// into a new cache file.
		File copy = new File(FileUtils.getImageCacheDir(), "a" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return "";
			}
			out = new FileOutputStream(copy);
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return copy.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
