/*
 * Creates the image fetcher on the first load, from the view's application context, and routes
 * every later load and the cache clear through it.
 */
package loader;

import android.widget.ImageView;

import net.bratalio.util.image.ImageFetchUtil;

/**
 * Loads the animal images of a spot page through the image repository, and lets them go with clear().
 */
public class AnimalImageLoader {
	private ImageFetchUtil imageFetchUtil;

	public void loadImage(String url, ImageView imageView) {
		if (imageView == null) return;
		if (imageFetchUtil == null) imageFetchUtil = ImageFetchUtil.getInstance(imageView.getContext().getApplicationContext());
		imageFetchUtil.loadHttpImageRepository(url, imageView);
	}

	public void clear() {
		// Before any load there is no fetcher and nothing to clear.
		if (imageFetchUtil != null) imageFetchUtil.clearCacheImageRepository();
	}
}
