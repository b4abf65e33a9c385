package net.bratalio.util.image.imageFetcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from an http address (String), a file (File) or a resource id (Integer) into ImageViews in the
 * background, scaled down to the requested size, through the memory cache and, for downloads, the disk cache.
 */
public class ImageFetcher {
	private Resources mResources;
	private int mImageWidth;
	private int mImageHeight;
	private ImageCache mImageCache;
	/** The data each view waits for; a view asked for other data since then ignores the older result. */
	private final Map<ImageView, Object> mPending = new WeakHashMap<ImageView, Object>();

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		mResources = context.getResources();
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	public void clearCache() {
		if (mImageCache != null) mImageCache.clearCache();
	}

	public void loadImage(Object data, ImageView imageView) {
		load(data, true, imageView);
	}

	public void loadBitmap(int resId, boolean loadFromCache, ImageView imageView) {
		load(Integer.valueOf(resId), loadFromCache, imageView);
	}

	private void load(Object data, boolean loadFromCache, ImageView imageView) {
		Bitmap bitmap = loadFromCache && mImageCache != null ? mImageCache.getBitmapFromMemCache(String.valueOf(data)) : null;
		if (bitmap != null) {
			mPending.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		mPending.put(imageView, data);
		new BitmapWorkerTask(data, imageView).execute();
	}

	private Bitmap processBitmap(Object data) throws Exception {
		if (data instanceof Integer) {
			BitmapFactory.Options options = sizeOptions();
			BitmapFactory.decodeResource(mResources, (Integer) data, options);
			return BitmapFactory.decodeResource(mResources, (Integer) data, sampled(options));
		}
		File file;
		if (data instanceof File) {
			file = (File) data;
		} else {
			file = mImageCache.getDiskCacheFile(String.valueOf(data));
			if (!file.exists()) download(String.valueOf(data), file);
		}
		BitmapFactory.Options options = sizeOptions();
		BitmapFactory.decodeFile(file.getPath(), options);
		return BitmapFactory.decodeFile(file.getPath(), sampled(options));
	}

	private static void download(String urlString, File target) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
		File part = new File(target.getPath() + ".part");
		try {
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) out.write(buffer, 0, n);
			out.close();
			in.close();
			part.renameTo(target);
		} finally {
			connection.disconnect();
			part.delete();
		}
	}

	private static BitmapFactory.Options sizeOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		return options;
	}

	/** The largest power-of-two sample size that keeps the image at least the requested size. */
	private BitmapFactory.Options sampled(BitmapFactory.Options options) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= mImageWidth && options.outHeight / (inSampleSize * 2) >= mImageHeight)
			inSampleSize *= 2;
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return options;
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final Object data;
		private final ImageView imageView;

		BitmapWorkerTask(Object data, ImageView imageView) {
			this.data = data;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				return processBitmap(data);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null) return;
			if (mImageCache != null) mImageCache.addBitmapToMemCache(String.valueOf(data), bitmap);
			if (mPending.get(imageView) == data) {
				mPending.remove(imageView);
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
