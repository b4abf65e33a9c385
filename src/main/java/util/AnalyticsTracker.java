/*
 * Wraps a context and turns each report into a ProgressAsyncTask, which send() silences and starts
 * with the address read from a string resource.
 */
package util;

import android.content.Context;

import com.tornelin.qualevel.R;

import app.json.BeaconUploadTask;
import app.json.DeviceRegisterTask;
import app.json.ProgressAsyncTask;

/**
 * Reports to the park server in the background: the device's push registration (DeviceRegisterTask,
 * to url_register) and each beacon it sees (BeaconUploadTask, to url_beacon).
 */
public class AnalyticsTracker {
	/**
	 * send() resolves addresses and the tasks get this context; create() stores whatever it is
	 * given.
	 */
	public final Context context;

	private AnalyticsTracker(Context context) {
		this.context = context;
	}

	public static AnalyticsTracker create(Context context) {
		return new AnalyticsTracker(context);
	}

	public void sendRegistrationInfo(String deviceType, String spotCodeName, String uuid, String token, String date) {
		// All five values pass unchanged, in the order given, to DeviceRegisterTask.
		send(new DeviceRegisterTask(context, deviceType, spotCodeName, uuid, token, date), R.string.url_register);
	}

	/**
	 * The upload names the beacon by its MAC address; the uuid is not part of it.
	 */
	public void sendBeaconInfo(String uuid, String mac, String battery) {
		send(new BeaconUploadTask(context, mac, battery), R.string.url_beacon);
	}

	/**
	 * Runs quietly, with no progress dialog, error dialog or toast: the context is the application's.
	 */
	public void send(ProgressAsyncTask task, int urlResId) {
		// The flags are set before executeParallel starts the task; the resource id is turned into
		// its string through the stored context.
		task.setShowProgress(false);
		task.setShowDialogOnFailure(false);
		task.setShowToastOnFailure(false);
		task.executeParallel(context.getString(urlResId));
	}
}
