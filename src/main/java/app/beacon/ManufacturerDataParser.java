/*
 * Decodes a manufacturer data record into public fields. On success the company id and the
 * remaining bytes as hex are always filled, while the iBeacon fields are filled only when the
 * layout matches. The MAC address is used only in the error log.
 */
package app.beacon;

import java.util.Arrays;

import app.beacon2.BeaconLog;
import app.beacon2.DeviceUtils;

/**
 * Reads the Manufacturer Specific Data AD record (type 0xFF): a little-endian company id, then the
 * company's own bytes. An iBeacon carries 02 15, a 16-byte proximity UUID, big-endian major and
 * minor, and the signed RSSI measured at 1 m.
 */
public class ManufacturerDataParser {

	public int companyId = -1;
	public String bleType = null;
	public String uuid = null;
	public int major = -1;
	public int minor = -1;
	public int rssiAt1m = 0;
	public String manufacturerSpecificData = null;

	public String macAddress = null;

	public ManufacturerDataParser(String strMacAddress) {
		macAddress = strMacAddress;
	}

	/**
	 * Returns false when the record is too short to hold a company id.
	 */
	public boolean parse(byte[] data) {
		if (data == null || data.length < 2) {
			BeaconLog.log("ERR", "[ManufacturerDataParser][parse] strMacAddress[" + macAddress + "] no company id");
			return false;
		}
		// Low byte first: the bytes 0x34, 0x12 give 0x1234.
		companyId = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
		manufacturerSpecificData = DeviceUtils.toHex(Arrays.copyOfRange(data, 2, data.length));

		// 25 bytes are needed: 2 id bytes, the 02 15 marker, 16 UUID bytes, 4 bytes for major and
		// minor, and 1 for the RSSI at index 24. With fewer bytes, bleType, uuid, major and minor
		// keep their defaults.
		if (data.length >= 25 && data[2] == 0x02 && data[3] == 0x15) {
			bleType = "iBeacon";
			uuid = DeviceUtils.toUuidString(Arrays.copyOfRange(data, 4, 20));
			major = ((data[20] & 0xFF) << 8) | (data[21] & 0xFF);
			minor = ((data[22] & 0xFF) << 8) | (data[23] & 0xFF);
			rssiAt1m = data[24];
		}
		return true;
	}
}
