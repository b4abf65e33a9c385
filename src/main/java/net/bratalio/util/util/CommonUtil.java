package net.bratalio.util.util;

import android.content.Context;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Toasts and the app's local data files (kept under the app's files directory by name). */
public class CommonUtil {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	/** The path of the local file of that name; with reset, an existing file is deleted first. */
	public static String initFilePath(Context context, String name, boolean reset) {
		File file = new File(context.getFilesDir(), name);
		if (reset) {
			file.delete();
		}
		return file.getAbsolutePath();
	}

	/** The local file's text, or null when it can't be read. */
	public static String fileToString(Context context, String name) {
		try {
			return inputStreamToString(new FileInputStream(initFilePath(context, name, false)));
		} catch (IOException e) {
			return null;
		}
	}

	/** Copies the bundled asset of that name over the local file; false when there is none. */
	public static boolean fileWriteAssets(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			try {
				return fileWriteByte(context, name, readAll(in));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/** Reads the stream to its end as UTF-8 text and closes it. */
	public static String inputStreamToString(InputStream is) throws IOException {
		try {
			return new String(readAll(is), "UTF-8");
		} finally {
			is.close();
		}
	}

	public static boolean fileWriteByte(Context context, String name, byte[] content) {
		try {
			OutputStream out = new FileOutputStream(initFilePath(context, name, false));
			try {
				out.write(content);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}
}
