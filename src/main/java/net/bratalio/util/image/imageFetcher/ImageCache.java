package net.bratalio.util.image.imageFetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

import net.bratalio.util.image.imageRepository.ImageCacheHandler;

/**
 * Memory cache (LruCache) of decoded bitmaps and disk cache directory of downloaded files for ImageFetcher.
 */
public class ImageCache {
	private LruCache<String, Bitmap> mMemoryCache;
	private File mDiskCacheDir;

	public ImageCache(ImageCacheParams cacheParams) {
		mDiskCacheDir = cacheParams.diskCacheDir;
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public void addBitmapToMemCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) mMemoryCache.put(key, bitmap);
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/** The file that holds the downloaded data of key. */
	public File getDiskCacheFile(String key) {
		if (!mDiskCacheDir.isDirectory()) mDiskCacheDir.mkdirs();
		return new File(mDiskCacheDir, Integer.toHexString(key.hashCode()) + "_" + key.length());
	}

	public void clearCache() {
		mMemoryCache.evictAll();
		File[] files = mDiskCacheDir.listFiles();
		if (files != null) for (File file : files) file.delete();
	}

	public static class ImageCacheParams {
		public File diskCacheDir;
		/** in kilobytes */
		public int memCacheSize = 5 * 1024;

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = ImageCacheHandler.getDiskCacheDir(context, uniqueName);
		}

		/** Sets the memory cache to this share (0.01 - 0.8) of the app's maximum memory. */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
