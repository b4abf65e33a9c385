/*
 * Fetches the device's push token on the IntentService worker thread and reports each stage
 * through local broadcasts inside this app. The token is requested for the sender id in the
 * gcm_defaultSenderId string, with scope "GCM".
 */
package service;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;
import com.tornelin.qualevel.R;

import java.io.IOException;

import net.bratalio.util.logger.WitchesLog;

/**
 * Push registration: gets this device's push token and tells the app through local broadcasts,
 * "RegistrationReady" when it starts, "RegistrationGenerating" while the token is fetched and
 * "RegistrationComplete" with the token as "Token".
 */
public class BeaconService extends IntentService {

	public BeaconService() {
		super("BeaconService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
		broadcaster.sendBroadcast(new Intent("RegistrationReady"));
		try {
			broadcaster.sendBroadcast(new Intent("RegistrationGenerating"));
			String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), "GCM");
			Intent complete = new Intent("RegistrationComplete");
			complete.putExtra("Token", token);
			broadcaster.sendBroadcast(complete);
		} catch (IOException e) {
			WitchesLog.E("push token failed: " + e.getMessage());
		}
	}
}
