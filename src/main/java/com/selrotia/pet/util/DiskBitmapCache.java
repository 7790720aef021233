/*
 * Stores Volley image-loader bitmaps on disk in a DiskLruCache under the app cache directory,
 * compressing each with the configured format and quality. putBitmap opens an editor, writeBitmap
 * compresses into its one value stream, and the entry is then committed or aborted. getBitmap and
 * contains read through a snapshot that is always closed afterwards. Every public call maps keys
 * through keyFor and uses the single cache field, which clear swaps for a fresh cache in the same
 * directory.
 */
package com.selrotia.pet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskBitmapCache implements com.android.volley.toolbox.ImageLoader.ImageCache {

	private static int	BUFFER_SIZE	= 8 * 1024;
	private DiskLruCache	cache;
	private static final int	APP_VERSION = 1;
	private static final int	VALUE_COUNT	= 1;

	private Bitmap.CompressFormat	compressFormat	= Bitmap.CompressFormat.JPEG;
	private int				quality			= 70;

	public DiskBitmapCache(Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality) {
		try {
			// VALUE_COUNT of 1 means each entry holds one stream, read and written at index 0
			// elsewhere.
			cache = DiskLruCache.open(cacheFile(context, uniqueName), APP_VERSION, VALUE_COUNT, diskCacheSize);
			this.compressFormat = compressFormat;
			this.quality = quality;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private File cacheFile(Context context, String uniqueName) {
		final String cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	@Override
	public void putBitmap(String key, Bitmap data) {
		DiskLruCache.Editor editor = null;
		try {
			editor = cache.edit(keyFor(key));
			// DiskLruCache returns null while another edit of the same entry is open, so this
			// bitmap is then not stored.
			if (editor == null) {
				return;
			}

			if (writeBitmap(data, editor)) {
				cache.flush();
				editor.commit();
			} else {
				// A failed compress aborts the edit so no partial entry becomes readable.
				editor.abort();
			}
		} catch (IOException e) {
			try {
				if (editor != null) {
					editor.abort();
				}
			} catch (IOException ignored) {
			}
		}
	}

	private boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException, FileNotFoundException {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(editor.newOutputStream(0), BUFFER_SIZE);
			// The finally block closes the stream before the caller commits.
			return bitmap.compress(compressFormat, quality, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	@Override
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = null;
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = cache.get(keyFor(key));
			if (snapshot == null) {
				return null;
			}
			final InputStream in = snapshot.getInputStream(0);
			if (in != null) {
				final BufferedInputStream buffIn = new BufferedInputStream(in, BUFFER_SIZE);
				// decodeStream gives null for undecodable data, which callers see as a miss.
				bitmap = BitmapFactory.decodeStream(buffIn);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}

		return bitmap;
	}

	public boolean contains(String key) {
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = cache.get(keyFor(key));
			return snapshot != null;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}

		return false;
	}

	public void clear() {
		try {
			final File directory = cache.getDirectory();
			final long maxSize = cache.getMaxSize();
			cache.delete();
			// delete removes the directory and closes the cache, so it is reopened with the same
			// location and size limit to stay usable.
			cache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, maxSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public File getDirectory() {
		return cache.getDirectory();
	}

	private String keyFor(String uniqueKey) {
		// Keys become the decimal String.hashCode, e.g. "a" is stored as "97".
		return String.valueOf(uniqueKey.hashCode());
	}
}
