package net.bratalio.util.image.imageFetcher;

import android.os.Build;

/**
 * Platform version checks for the image classes.
 */
public class Utils {

	public static boolean hasFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
