package net.bratalio.util.uuid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device's id for the park's server: made once from the device's Android id (a random one when
 * there is none) and kept in the app's preferences, so it stays the same across starts.
 */
public class UUIDUtil {
	private static UUIDUtil instance;
	private final Context context;

	private UUIDUtil(Context context) {
		this.context = context;
	}

	public static synchronized UUIDUtil getInstance(Context context) {
		if (instance == null) {
			instance = new UUIDUtil(context.getApplicationContext());
		}
		return instance;
	}

	public String getUUID() {
		SharedPreferences preferences = context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE);
		String uuid = preferences.getString("uuid", null);
		if (uuid == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			uuid = (androidId == null ? UUID.randomUUID() : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))).toString();
			preferences.edit().putString("uuid", uuid).apply();
		}
		return uuid;
	}
}
