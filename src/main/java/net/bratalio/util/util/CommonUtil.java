package net.bratalio.util.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Common helpers of the app.
 */
public class CommonUtil {

	/** Shows a short toast with the message. */
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
