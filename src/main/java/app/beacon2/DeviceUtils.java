/*
 * Static helpers for deriving a device identifier, converting an RSSI reading to a gain factor,
 * and formatting bytes as hex or UUID text.
 */
package app.beacon2;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtils {
	public static String getDeviceId(final Context context) {
    	final String tmDevice, tmSerial, androidId;

    	tmDevice = "" + Build.MODEL + Build.VERSION.SDK_INT;

    	tmSerial = Build.SERIAL;

    	androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    	// The ANDROID_ID hash fills the high 64 bits, sign-extended from int. The low 64 bits hold
    	// the model-plus-SDK hash above the serial hash, whose mask stops sign extension from
    	// overwriting the upper half.
    	UUID deviceUuid = new UUID(androidId.hashCode(), (long) tmDevice.hashCode() << 32 | (tmSerial.hashCode() & 0xFFFFFFFFL));

    	return deviceUuid.toString();
    }

	/**
	 * RSSI 기준으로 gain 값을 계산한다.
	 * @param rssi
	 * @param txPower
	 */
	public static float dbToGain(float rssi, int txPower) {
		// For example, txPower -59 and rssi -79 give (-59+79)/20 = 1, so the gain is 10.
		float power = (txPower-rssi)/(10*2f);
		return (float)Math.pow(10f, power);
	}

    /**
     * byte 값을 uuid string 형식으로 변환시킨다.
     *
     * @param bytes
     * @return
     */
    public static String toUuidString(byte[] bytes) {
    	String result = null, hex;

    	try {
    		hex = toHex(bytes);
		    // Needs at least 16 bytes. Shorter or null input throws inside the try, is logged, and
		    // null is returned.
		    result = String.format("%s-%s-%s-%s-%s"
				    ,hex.substring(0,8)
				    ,hex.substring(8,12)
				    ,hex.substring(12,16)
				    ,hex.substring(16,20)
				    ,hex.substring(20,32)
		    );
		} catch(Exception e) {
			BeaconLog.logException(e);
		}

    	return result;
    }

	protected static final String hexChars = "0123456789ABCDEF";

	public static String byteToHex(byte b) {
		StringBuilder sb = new StringBuilder(2);

		sb.append(hexChars.charAt((b & 0xF0) >> 4));
		sb.append(hexChars.charAt(b & 0x0F));

		return sb.toString();
	}

	public static String toHex(byte[] bytes) {
	    if (bytes == null)
	        return null;

	    StringBuilder sb = new StringBuilder(bytes.length*2);
	    for (byte b : bytes) {
	        sb.append(hexChars.charAt((b & 0xF0) >> 4));
	        sb.append(hexChars.charAt(b & 0x0F));
	    }

	    return sb.toString();
	}
}
