/*
 * Runs every image path of ImageFetchUtil and AnimalImageLoader against a local HTTP server and a
 * temporary PNG file. It waits for each bitmap by polling the view and idling Robolectric's main
 * looper. A second call must then put the identical bitmap on the view at once. After the caches
 * are cleared, a new load must fail. The order matters: the cache checks run only after every
 * first load, and the clears only after the server stops serving the image, so a hit can only come
 * from memory.
 */
package net.bratalio.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import loader.AnimalImageLoader;
import stubserver.StubServer;

import java.net.InetSocketAddress;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageFetchUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsFromNetworkResourcesAndStorageThenFromTheCache() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 400x300 image gives the two expected sizes: the repository keeps 400x300, and the
		// fetcher's 200x150 is one halving of it.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 lets the system pick a free port, read back from getAddress() below. A backlog of
		// 0 means the default.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.start();
		// A path that is new on every run keeps an image cached earlier under the same URL from
		// answering the first load.
		String path = "/util-image-" + System.nanoTime() + ".png";
		server.createContext(path, ex -> StubServer.send(ex, 200, png.toByteArray(), "image/png"));
		String url = "http://localhost:" + server.getAddress().getPort() + path;
		// The same PNG bytes on disk feed both SD paths below.
		File file = tmp.newFile("sd.png");
		Files.write(file.toPath(), png.toByteArray());

		// The same util object serves the first loads and the cached ones, so its caches carry
		// over between them.
		ImageFetchUtil util = ImageFetchUtil.getInstance(RuntimeEnvironment.getApplication());
		AnimalImageLoader animals = new AnimalImageLoader();
		// The fetcher scales down to the thumbnail size (100dp) by powers of two; the repository keeps the full image.
		Bitmap fetched = load(v -> util.loadHttpImageFetcher(url, v), 200, 150);
		Bitmap repository = load(v -> animals.loadImage(url, v), 400, 300);
		// Width -1: only the presence of a bitmap is checked, since a drawable resource's decoded
		// size is not fixed by this test.
		Bitmap resource = load(v -> util.loadResourceImageFetcher(android.R.drawable.btn_star_big_on, true, v), -1, -1);
		Bitmap sd = load(v -> util.loadSDImageFetcher(file.getPath(), v), 200, 150);
		// Same file as the fetcher above, but kept at full size, so the two paths cache different
		// bitmaps for one path.
		Bitmap sdRepository = load(v -> util.loadSDImageRepository(file.getPath(), v), 400, 300);

		// From the memory caches: shown at once, with the server gone.
		server.removeContext(path);
		// assertSame, not equals: the cached Bitmap instance itself must be set on the view before
		// the call returns, with no looper idling.
		assertSame(fetched, shown(v -> util.loadHttpImageFetcher(url, v)));
		assertSame(repository, shown(v -> animals.loadImage(url, v)));
		assertSame(resource, shown(v -> util.loadResourceImageFetcher(android.R.drawable.btn_star_big_on, true, v)));
		assertSame(sd, shown(v -> util.loadSDImageFetcher(file.getPath(), v)));
		assertSame(sdRepository, shown(v -> util.loadSDImageRepository(file.getPath(), v)));

		// Cleared (memory and disk), both have to download again, which now fails.
		animals.clear();
		// Width 0: a short wait, and null is expected because the download can no longer succeed.
		assertNull(load(v -> animals.loadImage(url, v), 0, 0));
		// Cleared only after the loader check, so the two clears are tested one at a time.
		util.clearCacheImageFetcher();
		assertNull(load(v -> util.loadHttpImageFetcher(url, v), 0, 0));
	}

	/**
	 * No polling or looper work: returns only what the call put on the view before it returned,
	 * otherwise null.
	 */
	private static Bitmap shown(Consumer<ImageView> call) {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		call.accept(view);
		Drawable drawable = view.getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/** Loads into a new view and waits for the bitmap; width/height -1: any size, 0: expects none. */
	private static Bitmap load(Consumer<ImageView> call, int width, int height) throws InterruptedException {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		call.accept(view);
		Bitmap bitmap = null;
		// 500 polls of 10 ms give a load up to about five seconds. When no bitmap is expected only
		// 50 are made, so a failure case does not wait the full time.
		for (int i = 0; i < (width == 0 ? 50 : 500) && bitmap == null; i++) {
			Thread.sleep(10);
			// Runs what the loads posted to the main thread. Without this, a result posted there
			// would never reach the view.
			shadowOf(Looper.getMainLooper()).idle();
			Drawable drawable = view.getDrawable();
			bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		}
		// For width 0 the caller judges the result itself, so nothing is asserted here.
		if (width == 0) return bitmap;
		assertNotNull(bitmap);
		if (width > 0) {
			assertEquals(width, bitmap.getWidth());
			assertEquals(height, bitmap.getHeight());
		}
		return bitmap;
	}
}
