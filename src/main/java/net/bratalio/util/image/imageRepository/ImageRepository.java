/*
 * Lazily created single handler whose cache is stored in one file under the disk cache directory.
 * The first getInstance call computes the path and loads an existing file or starts empty; save
 * writes the cache back.
 */
package net.bratalio.util.image.imageRepository;

import android.content.Context;

import java.io.File;

public class ImageRepository extends ImageCacheHandler {
	private static String FILE_NAME = "resource_image.cache";

	private static ImageRepository INSTANCE;
	private static String FILE_FULLPATH;
	
	public static ImageRepository getInstance(Context mContext) {
		if(INSTANCE==null) {
			// Must be set before the constructor runs, because the constructor reads it. Later
			// calls ignore their Context.
			FILE_FULLPATH = getDiskCacheDir(mContext, FILE_NAME).getAbsolutePath();
			INSTANCE = new ImageRepository();
		}
		return INSTANCE;
	}

	private ImageRepository() {
		super(new File(FILE_FULLPATH).exists()
				? ImageCache.toImageCache(FILE_FULLPATH):new ImageCache());
	}
	
	public void save() {
		File file = new File(FILE_FULLPATH).getParentFile();
		// mkdir creates only the last missing directory level.
		if(!file.isDirectory()) file.mkdir();
		ImageCache.fromImageCache(FILE_FULLPATH, getImageCache());
	}
	
}
