/*
 * Lazily builds a single shared loader that sends image requests from the network, from resources
 * or from file paths to either an ImageFetcher or an ImageRepository. Construction reads thumbnail
 * dimensions from resources and attaches one cache to the fetcher, so every load made through this
 * instance shares it. Each load method first returns quietly when the target view or path is
 * unusable and only then delegates.
 */
package net.bratalio.util.image;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

import net.bratalio.util.R;
import net.bratalio.util.image.imageFetcher.ImageCache;
import net.bratalio.util.image.imageFetcher.ImageFetcher;
import net.bratalio.util.image.imageRepository.ImageRepository;

/**
 * 이미지를 불러오기 위한 class
 *<p>
 * 1. ImageFetcher ImageCache(LruCache)
 * 2. ImageRepository (SoftReference)
 *</p>
 */
public class ImageFetchUtil {
	private final String TAG="ImageFetchUtil";
	
	private static ImageFetchUtil INSTANCE;
	private Context context=null;
	
	private ImageRepository mImageRepository = null;
	
	private int mImageThumbSize;
	private int mImageThumbSize_Width;
	private int mImageThumbSize_Height;
	private int mImageThumbSpacing;

	private ImageFetcher mImageFetcher = null;
	
	/**
	 * This directory name is handed to the fetcher's cache parameters.
	 */
	private final String IMAGE_CACHE_DIR_FOR_IMAGE_FETCHER = "thumbs";
	
	private ImageFetchUtil(Context context){
		this.context=context;
		init();
	}
	
	/**
	 * There is no synchronization, and the Context from the first caller is kept for the whole
	 * life of the instance.
	 */
	public static ImageFetchUtil getInstance(Context context){
		if(INSTANCE==null)INSTANCE = new ImageFetchUtil(context);
		
		return INSTANCE;
	}
	
	private void init(){
		if(mImageRepository==null)mImageRepository=ImageRepository.getInstance(context);
		if(mImageFetcher==null){
			mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.imagefetcher_image_thumbnail_size);
			mImageThumbSpacing = context.getResources().getDimensionPixelSize(R.dimen.imagefetcher_image_thumbnail_spacing);

			// imagefetcher width & height 선언 
			mImageThumbSize_Width = context.getResources().getDimensionPixelSize(R.dimen.imagefetcher_image_thumbnail_size_w);
			mImageThumbSize_Height = context.getResources().getDimensionPixelSize(R.dimen.imagefetcher_image_thumbnail_size_h);
			
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, IMAGE_CACHE_DIR_FOR_IMAGE_FETCHER);
			// A cache parameter of 0.25 is set before the fetcher exists and is applied when
			// addImageCache runs.
			cacheParams.setMemCacheSizePercent(0.25f);
			
			// The fetcher is sized with the separate width and height dimensions.
			mImageFetcher = new ImageFetcher(context,mImageThumbSize_Width,mImageThumbSize_Height);
			mImageFetcher.addImageCache(cacheParams); 
		}
	}
	/**
	 * ImageFetcher 의 이미지를 지운다
	 */
	public void clearCacheImageFetcher(){
		mImageFetcher.clearCache();
	}
	
	/**
	 * ImageRepository 의 이미지를 지운다
	 */
	public void clearCacheImageRepository(){
		mImageRepository.myClearCache();
	}
	
	public void loadHttpImageFetcher(String path, ImageView target){
		if(target==null)return;
		
		// Blank or whitespace-only paths are skipped, so they never reach the fetcher.
		if(path==null||path.trim().equals(""))return; 
		mImageFetcher.loadImage(path, target);
	}
	
	public void loadHttpImageRepository(String path, ImageView target){
		if(target==null)return;
		
		// Only null is rejected here, so unlike the other path loaders an empty string is still
		// passed to the repository.
		if(path==null)return; 
		mImageRepository.setImageBitmap(path, target);
	}
	
	public void loadResourceImageFetcher(int resource, boolean loadFromCache, ImageView target){
		if(target==null)return;
		
		mImageFetcher.loadBitmap(resource, loadFromCache, target);
	}
	
	public void loadSDImageFetcher(String path, ImageView target){
		if(target==null)return;
		
		if(path==null||path.trim().equals(""))return; 
		
		File imageFile = new File(path);
		// A path to a file that does not exist is dropped silently, and the view keeps whatever it
		// showed before.
		if (!imageFile.exists())return;

		mImageFetcher.loadImage(imageFile, target);
	}
	
	public void loadSDImageRepository(String path, ImageView target){
		if(target==null)return;
		
		if(path==null||path.trim().equals(""))return; 
		mImageRepository.setImageBitmapSD(path, target);
	}
}
