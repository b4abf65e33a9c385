package net.bratalio.util.image.imageRepository;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * SoftReference cache of bitmaps for ImageRepository, with the temp file names it handed out.
 * Saved and read through ObjectRepository: the names are kept, the bitmaps are not.
 */
public class ImageCache implements Serializable {
	private static final long serialVersionUID = 1L;

	private transient HashMap<String, SoftReference<Bitmap>> mBitmaps;
	private HashMap<String, String> mFileTempNames = new HashMap<String, String>();

	public ImageCache() {
		super();
	}

	public static ImageCache toImageCache(String path) {
		try {
			return (ImageCache) ObjectRepository.readObject(path);
		} catch (Exception e) {
			return new ImageCache();
		}
	}

	public static void fromImageCache(String path, ImageCache imageCache) {
		try {
			ObjectRepository.saveObject(imageCache, path);
		} catch (Exception e) {
		}
	}

	private synchronized HashMap<String, SoftReference<Bitmap>> bitmaps() {
		if (mBitmaps == null) mBitmaps = new HashMap<String, SoftReference<Bitmap>>();
		return mBitmaps;
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		bitmaps().put(key, new SoftReference<Bitmap>(bitmap));
	}

	public Bitmap getBitmapFromCache(String key) {
		SoftReference<Bitmap> reference = bitmaps().get(key);
		return reference == null ? null : reference.get();
	}

	/** The temp file name for name, the same on every call: prefix and a number unique in this cache. */
	public synchronized String getFileTempNameFromCache(String prefix, String name) {
		String tempName = mFileTempNames.get(prefix + name);
		if (tempName == null) {
			tempName = prefix + mFileTempNames.size();
			mFileTempNames.put(prefix + name, tempName);
		}
		return tempName;
	}

	public void clearCache() {
		bitmaps().clear();
	}
}
