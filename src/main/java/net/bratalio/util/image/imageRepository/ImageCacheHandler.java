/*
 * Loads bitmaps into ImageView widgets from a URL or from a local file path, and keeps decoded
 * results in a shared ImageCache keyed by that same string. setImageBitmap and setImageBitmapSD
 * check the cache first. On a miss they put a placeholder drawable that weakly references a new
 * AsyncTask on the view, then run the task. The task decodes off the UI thread; in onPostExecute
 * it caches the bitmap and shows it only if the view still carries that task's drawable. The
 * static lookup and cancel helpers read the task back from the view's current drawable, so a
 * reused view drops a stale load.
 */
package net.bratalio.util.image.imageRepository;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import net.bratalio.util.image.imageFetcher.Utils;

/**
 * Every load and cache method goes through mImageCache. Finishing tasks read that field when they
 * complete, so after setLoadAndSetChahe they write into the new cache.
 */
public class ImageCacheHandler {
	public static final String TAG = ImageCacheHandler.class.getSimpleName();
	/**
	 * Shown inside the placeholder drawable while a load runs; stays null until setDefaultBitmap
	 * is called.
	 */
	private Bitmap mDefaultBitmap = null;
	private ImageCache mImageCache;
	private Context mContext;
	
	public ImageCacheHandler(ImageCache mImageCache){
		super();
		this.mImageCache = mImageCache;
	}
	
	/**
	 * Wraps the download stream so that skip keeps going until n bytes are skipped or the end is
	 * reached, rather than returning early when the wrapped stream skips nothing.
	 */
	public static class FlushedInputStream extends FilterInputStream{
	    public FlushedInputStream(InputStream inputStream) {
	        super(inputStream);
	    }

	    @Override
	    public long skip(long n) throws IOException {
	        long totalBytesSkipped = 0L;
	        while (totalBytesSkipped < n) {
	            long bytesSkipped = in.skip(n - totalBytesSkipped);
	            // A zero from in.skip does not tell a stall apart from the end, so one byte is
	            // read. For n = 100 with skips of 40 and then 0, a successful read counts 41 and
	            // the loop goes on; a read of -1 ends it and returns 40.
	            if (bytesSkipped == 0L) {
	                  int b = read();
	                  if (b < 0) {
	                      break;  // we reached EOF
	                  } else {
	                      bytesSkipped = 1; // we read one byte
	                  }
	           }
	            totalBytesSkipped += bytesSkipped;
	        }
	        return totalBytesSkipped;
	    }
	}

	/**
	 * Returns null on any failure, whether a bad URL, an I/O error or data BitmapFactory cannot
	 * decode. The finally block closes the connection stream even when decoding throws.
	 */
	public Bitmap downloadBitmap(String url) {
		try {
			InputStream inputStream = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
			} finally {
				inputStream.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns null when the file does not exist or decoding throws; exceptions are swallowed.
	 */
	public Bitmap downloadBitmapSD(String filePathNm) {
		Bitmap bitmap = null;
		try {
			File file = new File(filePathNm);
			if(file.exists()){
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// A sample size of 1 decodes at full resolution, with no downscaling.
				bmOptions.inSampleSize = 1;
				bmOptions.inPurgeable = true;

				bitmap = BitmapFactory.decodeFile(filePathNm, bmOptions);
			}
		} catch (Exception e) {
		}
		return bitmap;
	}
	
	/**
	 * Background loader for a URL. It is created by setImageBitmap, and the placeholder drawable
	 * links it to its view.
	 */
	public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	    private String downloaderAddress;
	    /**
	     * Held weakly so that a pending download does not keep a discarded view alive.
	     */
	    private final WeakReference<ImageView> imageViewReference;

	    public BitmapDownloaderTask(ImageView mImageView) {
	        imageViewReference = new WeakReference<ImageView>(mImageView);
	    }

	    @Override
	    public Bitmap doInBackground(String... mParams) {
	        // Stored so onPostExecute can use it as the cache key and cancelDownloaderTask can
	        // compare it with a newly requested URL.
	        downloaderAddress = mParams[0];
	        return downloadBitmap(downloaderAddress);
	    }

	    @Override
	    public void onPostExecute(Bitmap mBitmap) {
	        if (mBitmap != null) {
	        	mImageCache.addBitmapToCache(downloaderAddress, mBitmap);
	        	if (imageViewReference != null) {
	                ImageView imageView = imageViewReference.get();
	                // If the view was collected, get returns null, the lookup then returns null
	                // and the identity check below fails, so nothing is set. The bitmap is still
	                // cached.
	                BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

	                // The view may have been given a newer request since this task started; only
	                // the task its current drawable points to may set the image.
	                if (this == bitmapDownloaderTask) {
		            	imageView.setImageBitmap(mBitmap);
	                }
	            }
	        }
	    }
	}
	
	/**
	 * File-path counterpart of BitmapDownloaderTask, using downloadBitmapSD and its own drawable
	 * type.
	 */
	public class BitmapDownloaderTaskSD extends AsyncTask<String, Void, Bitmap> {
	    private String downloaderAddress;
	    private final WeakReference<ImageView> imageViewReferenceSD;
	    
	    public BitmapDownloaderTaskSD(ImageView mImageView) {
	    	imageViewReferenceSD = new WeakReference<ImageView>(mImageView);
	    }


	    @Override
	    public Bitmap doInBackground(String... mParams) {
	        downloaderAddress = mParams[0];
	        return downloadBitmapSD(downloaderAddress);
	    }

	    @Override
	    public void onPostExecute(Bitmap mBitmap) {
	        if (mBitmap != null) {
	        	mImageCache.addBitmapToCache(downloaderAddress, mBitmap);
	        	if (imageViewReferenceSD != null) {
	                ImageView imageView = imageViewReferenceSD.get();
	                BitmapDownloaderTaskSD bitmapDownloaderTaskSD = getBitmapDownloaderTaskSD(imageView);

	                if (this == bitmapDownloaderTaskSD) {
		            	imageView.setImageBitmap(mBitmap);
	                }
	            }
	        }
	    }
	}
	
	/**
	 * Placeholder drawable that ties a view to its in-flight task, so the task can be found again
	 * from the view alone.
	 */
	public static class DownloaderBitmapDrawable extends BitmapDrawable {
	    private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

	    public DownloaderBitmapDrawable(final Bitmap mBitmap,
	            final BitmapDownloaderTask mBmDownloaderTask) {
	        super(mBitmap);
	        bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(mBmDownloaderTask);
	    }

	    public BitmapDownloaderTask getBitmapDownloaderTask() {
	        return bitmapDownloaderTaskReference.get();
	    }
	}
	
	/**
	 * Only getBitmapDownloaderTaskSD recognises this type, so URL and file loads never find or
	 * cancel each other's tasks.
	 */
	public static class DownloaderBitmapDrawableSD extends BitmapDrawable {
	    private final WeakReference<BitmapDownloaderTaskSD> bitmapDownloaderTaskReferenceSD;

	    public DownloaderBitmapDrawableSD(final Bitmap mBitmap,
	            final BitmapDownloaderTaskSD mBmDownloaderTaskSD) {
	        super(mBitmap);
	        bitmapDownloaderTaskReferenceSD = new WeakReference<BitmapDownloaderTaskSD>(mBmDownloaderTaskSD);
	    }

	    public BitmapDownloaderTaskSD getBitmapDownloaderTaskSD() {
	        return bitmapDownloaderTaskReferenceSD.get();
	    }
	}
	
	/**
	 * Returns false when the view already has a task for the same URL, so the caller starts
	 * nothing. Otherwise it cancels any older task and returns true.
	 */
	public static boolean cancelDownloaderTask(String url, ImageView mImageView) {
	    BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(mImageView);
	    if (bitmapDownloaderTask != null) {
	        // downloaderAddress is set only once doInBackground runs, so a task that has not
	        // started yet is cancelled even for the same URL.
	        if (bitmapDownloaderTask.downloaderAddress != null && bitmapDownloaderTask.downloaderAddress.equals(url)) {
	            return false;
	        } else {
	            bitmapDownloaderTask.cancel(true);
	        }
	    }
	    return true;
	}
	
	public static boolean cancelDownloaderTaskSD(String url, ImageView mImageView) {
	    BitmapDownloaderTaskSD bitmapDownloaderTaskSD = getBitmapDownloaderTaskSD(mImageView);
	    if (bitmapDownloaderTaskSD != null) {
	        if (bitmapDownloaderTaskSD.downloaderAddress != null && bitmapDownloaderTaskSD.downloaderAddress.equals(url)) {
	            return false;
	        } else {
	        	bitmapDownloaderTaskSD.cancel(true);
	        }
	    }
	    return true;
	}
	
	/**
	 * Returns null for a null view, for a drawable that is not a DownloaderBitmapDrawable, or when
	 * the weakly held task has been collected.
	 */
	public static BitmapDownloaderTask getBitmapDownloaderTask(ImageView mImageView) {
	    if (mImageView != null) {
	        Drawable drawable = mImageView.getDrawable();
	        if (drawable instanceof DownloaderBitmapDrawable) {
	            DownloaderBitmapDrawable downloaderBitmapDrawable = (DownloaderBitmapDrawable) drawable;
	            return downloaderBitmapDrawable.getBitmapDownloaderTask();
	        }
	    }
	    return null;
	}
	
	public static BitmapDownloaderTaskSD getBitmapDownloaderTaskSD(ImageView mImageView) {
	    if (mImageView != null) {
	        Drawable drawable = mImageView.getDrawable();
	        if (drawable instanceof DownloaderBitmapDrawableSD) {
	        	DownloaderBitmapDrawableSD downloaderBitmapDrawableSD = (DownloaderBitmapDrawableSD) drawable;
	            return downloaderBitmapDrawableSD.getBitmapDownloaderTaskSD();
	        }
	    }
	    return null;
	}
	
	/**
	 * Replaces the backing cache for all later lookups and stores.
	 */
	public void setLoadAndSetChahe(ImageCache mImageCache){
		this.mImageCache = mImageCache;
	}
	
	public void myClearCache(){
		mImageCache.clearCache();
	}
	
	public Bitmap getMyBitmap(String pResName){
		return mImageCache.getBitmapFromCache(pResName);
	}
	
	public String getMyFileTempName(String pPrefix, String pResName){
		return mImageCache.getFileTempNameFromCache(pPrefix, pResName);
	}
	
	public void setDefaultBitmap(Bitmap pBitmap){
		mDefaultBitmap = pBitmap;
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static File getExternalCacheDir(Context context) {
	    // Utils.hasFroyo selects the platform call; otherwise the path is built by hand under the
	    // external storage root.
	    if (Utils.hasFroyo()) {
	        return context.getExternalCacheDir();
	    }
	    final String cacheDir = "/Android/data/"+ context.getPackageName() +"/cache/";
	    return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isExternalStorageRemovable() {
	    if (Utils.hasGingerbread()) {
	        return Environment.isExternalStorageRemovable();
	    }
	    // When the platform check is unavailable, storage is treated as removable, so
	    // getDiskCacheDir then depends only on the mount state.
	    return true;
	}
	
	/**
	 * Uses the external cache when storage is mounted or not removable, and the app's internal
	 * cache otherwise. For example, uniqueName "resource_image.cache" gives that name inside the
	 * chosen directory.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
	    final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable() ?
	    		getExternalCacheDir(context).getPath() : context.getCacheDir().getPath();
	    return new File(cachePath + File.separator + uniqueName);
	}
	
	public ImageCache getImageCache() {
		return mImageCache;
	}
	
	/**
	 * pRefUrl is both the download address and the cache key.
	 */
	public void setImageBitmap(String pRefUrl, ImageView root){
		Bitmap bitmap = mImageCache.getBitmapFromCache(pRefUrl);
	    if (bitmap == null) {
	        // A false result means the same URL is already loading into this view, so no second
	        // task is started.
	        if(cancelDownloaderTask(pRefUrl, root)) {
	            BitmapDownloaderTask bitmapDownloaderTask = new BitmapDownloaderTask(root);
	            DownloaderBitmapDrawable downloaderBitmapDrawable = new DownloaderBitmapDrawable(
	            		mDefaultBitmap, bitmapDownloaderTask);
	            // The drawable must be on the view before execute, so that onPostExecute's lookup
	            // finds this task.
	            root.setImageDrawable(downloaderBitmapDrawable);
	            bitmapDownloaderTask.execute(pRefUrl);
	        }
	    } else {
	    	root.setImageBitmap(bitmap);
	    }

	}
	
	/**
	 * Same flow as setImageBitmap, but pRefUrl is a file path, decoded by BitmapDownloaderTaskSD.
	 */
	public void setImageBitmapSD(String pRefUrl, ImageView root){
		Bitmap bitmap = mImageCache.getBitmapFromCache(pRefUrl);
	    if (bitmap == null) {
	        if(cancelDownloaderTaskSD(pRefUrl, root)) {
	            BitmapDownloaderTaskSD bitmapDownloaderTaskSD = new BitmapDownloaderTaskSD(root);
	            DownloaderBitmapDrawableSD downloaderBitmapDrawableSD = new DownloaderBitmapDrawableSD(
	            		mDefaultBitmap, bitmapDownloaderTaskSD);
	            root.setImageDrawable(downloaderBitmapDrawableSD);
	            bitmapDownloaderTaskSD.execute(pRefUrl);
	        }
	    } else {
	    	root.setImageBitmap(bitmap);
	    }

	}

}
