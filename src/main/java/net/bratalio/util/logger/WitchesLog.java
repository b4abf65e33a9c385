package net.bratalio.util.logger;

import android.util.Log;

/** The app's debug log: one tag, the message or the exception. */
public class WitchesLog {
	private static final String TAG = "WitchesLog";

	public static void E(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void Exception(Throwable e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
