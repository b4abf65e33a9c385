/*
 * Debug logger that, while debug is true, sends each message to logcat under the tag sampleBeacon
 * and appends it with a timestamp to sampleBeacon.log in logDir. The file writer is opened lazily
 * and kept in the static logWriter across calls. Once the file exceeds 4 MiB it is closed, renamed
 * to sampleBeacon_Bak.log and reopened. Any exception during logging is printed and swallowed.
 */
package app.beacon2;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.GregorianCalendar;

public class BeaconLog {
	public static boolean debug = false;
	/**
	 * Resolved once at class initialization from the external storage root.
	 */
	public static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "sampleBeacon" + "/";
	public static Writer logWriter = null;

	public final static void logException(Exception ex) {
		if (debug == false) // debug enabled 체크
		{
			return;
		}

		try {
			log("ERR", "[" + ex.getLocalizedMessage() + "] " + ex.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logs at most 16 frames, because the loop breaks after index 15.
		for (int i = 0; i < ex.getStackTrace().length; i++) {
			log("ERR", ex.getStackTrace()[i].toString());
			if (i > 14) {
				break;
			}
		}
	}

	public static void log(String type, String logString) {
		if (debug == false) // debug enabled 체크
		{
			return;
		}
		try {
			StackTraceElement[] stackTrace = new Throwable().getStackTrace();
			// Index 0 is this method itself, so index 1 is the frame that called log. Calls made
			// through logException therefore report logException as the caller.
			String caller = stackTrace[1].getClassName() + "." + stackTrace[1].getMethodName() + "." +
					stackTrace[1].getLineNumber();

			String actType = type;
			if (type == null) {
				actType = "INFO";
			}

			// Types other than VER, INFO, DEBUG, WARN and ERR skip logcat but are still written to
			// the file. ERR omits the caller suffix both here and in the file.
			if (actType.equals("VER")) {
				Log.v("sampleBeacon", logString + " <" + caller + ">");
			} else if (actType.equals("INFO")) {
				Log.i("sampleBeacon", logString + " <" + caller + ">");
			} else if (actType.equals("DEBUG")) {
				Log.d("sampleBeacon", logString + " <" + caller + ">");
			} else if (actType.equals("WARN")) {
				Log.w("sampleBeacon", logString + " <" + caller + ">");
			} else if (actType.equals("ERR")) {
				Log.e("sampleBeacon", logString);
			}

			File dir = new File(logDir);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}

			String fileName = "sampleBeacon.log";
			File logFile = new File(dir, fileName);

			FileOutputStream fos = null;

			if (logWriter == null) {
				fos = new FileOutputStream(logFile, true);
				// Appends to any existing file and encodes text as EUC-KR.
				logWriter = new OutputStreamWriter(fos, Charset.forName("EUC-KR"));
			}

			GregorianCalendar curDatTim = new GregorianCalendar();
			// Calendar months are zero-based, hence the +1 to get a month from 01 to 12.
			String curDatTimStr = String.format("%04d", curDatTim.get(GregorianCalendar.YEAR)) + "-" +
					String.format("%02d", curDatTim.get(GregorianCalendar.MONTH) + 1) + "-" +
					String.format("%02d", curDatTim.get(GregorianCalendar.DAY_OF_MONTH)) + " " +
					String.format("%02d", curDatTim.get(GregorianCalendar.HOUR_OF_DAY)) + ":" +
					String.format("%02d", curDatTim.get(GregorianCalendar.MINUTE)) + ":" +
					String.format("%02d", curDatTim.get(GregorianCalendar.SECOND));

			long fileLength = logFile.length();
			if (fileLength > 4 * 1024 * 1024) {
				logWriter.close();
				logWriter = null;
				if (fos != null) fos.close();

				logFile.renameTo(new File(dir, "sampleBeacon_Bak.log"));

				logFile = new File(dir, fileName);
				fos = new FileOutputStream(logFile, true);

				logWriter = new OutputStreamWriter(fos, Charset.forName("EUC-KR"));
			}

			if (!actType.equals("ERR")) {
				logWriter.write("[" + curDatTimStr + "] [" + actType + "] " + logString + " <" + caller + ">" +
						"\r\n");
			} else {
				logWriter.write("[" + curDatTimStr + "] [" + actType + "] " + logString + "\r\n");
			}
			logWriter.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
