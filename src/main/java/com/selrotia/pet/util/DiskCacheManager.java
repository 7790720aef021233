/*
 * Holds one shared Volley ImageLoader over a bitmap cache picked at setup, either a disk bitmap
 * cache or an in-memory LRU bounded by bytes. initDiskCache must run before any other call; until
 * then getBitmap and putBitmap throw IllegalStateException. Direct get and put reduce keys to
 * their hash code, while requests made through the loader pass the loader's own keys to the cache.
 */
package com.selrotia.pet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.selrotia.pet.AppController;

import java.io.File;

public class DiskCacheManager {
	private static DiskCacheManager instance;

    private com.android.volley.toolbox.ImageLoader imageLoader;
    private com.android.volley.toolbox.ImageLoader.ImageCache diskCache;
    private File cacheDir;
	
	/**
	 * Created lazily on the first call and shared afterwards.
	 */
	public static DiskCacheManager getInstance() {
		if (instance == null)
			instance = new DiskCacheManager();
		return instance;
	}

    public static enum CacheType {
        DISK,
        MEMORY
    }

    /**
     * CacheType.DISK creates a disk cache. For MEMORY, diskCache holds an in-memory cache bounded
     * by diskCacheSize bytes.
     */
    public void initDiskCache(Context context, String uniqueName, int diskCacheSize,
                              Bitmap.CompressFormat compressFormat, int quality, CacheType cacheType) {

        // Only the DISK branch sets cacheDir, which clearDiskCache needs; every other type, MEMORY
        // included, takes the in-memory path.
        switch (cacheType) {
            case DISK:
                cacheDir = getCacheFile(context, uniqueName);
                this.diskCache = new DiskBitmapCache(context, uniqueName, diskCacheSize, compressFormat, quality);
                break;
            default:
                this.diskCache = createMemoryCache(diskCacheSize);
                break;
        }
        // Each call builds a fresh loader bound to the app's request queue and the cache just
        // chosen.
        imageLoader = new com.android.volley.toolbox.ImageLoader(AppController.getInstance().getRequestQueue(), diskCache);
    }

    public Bitmap getBitmap(String key) {
        try {
            // Keys are hashed the same way as in putBitmap, so a bitmap stored under a key is
            // found again with that key.
            return diskCache.getBitmap(hashKey(key));
        } catch (NullPointerException ne) {
            throw new IllegalStateException("Disk Cache Not initialized");
        }
    }

    public void putBitmap(String key, Bitmap data) {
        try{
            diskCache.putBitmap(hashKey(key), data);
        }catch (NullPointerException ne){
            throw  new IllegalStateException("Disk Cache Not initialized");
        }

    }

    public void loadImage(String key, com.android.volley.toolbox.ImageLoader.ImageListener listener) {
        imageLoader.get( key, listener);
    }


    public com.android.volley.toolbox.ImageLoader getImageLoader() {
        return imageLoader;
    }

    public com.android.volley.toolbox.ImageLoader.ImageCache getDiskCache() {
        return diskCache;
    }

    /**
     * sizeOf returns each bitmap's byte count, so maxSize is a byte budget; a 1000 by 1000
     * ARGB_8888 bitmap counts as 4,000,000.
     */
    private static com.android.volley.toolbox.ImageLoader.ImageCache createMemoryCache(int maxSize) {
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        return new com.android.volley.toolbox.ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        };
    }

    /**
     * Reduces a key to the decimal text of String.hashCode; "a" becomes "97".
     */
    private String hashKey(String key) {
        return String.valueOf(key.hashCode());
    }
    
    /**
     * Deletes only files directly inside cacheDir; listFiles returns null when the directory does
     * not exist, and that case is skipped.
     */
    public void clearDiskCache() {
		File[] files = cacheDir.listFiles();
		if(files != null) {
			for(int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}
    
    /**
     * Resolves name inside the app's internal cache directory without creating it.
     */
    public File getCacheFile(Context context, String name) {
		final String cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + name);
	}
 
}
