/*
 * Decodes one Bluetooth LE advertising Flags byte into five booleans. The device's MAC address is
 * kept only to tag error log lines.
 */
package app.beacon;

import app.beacon2.BeaconLog;

/**
 * Reads the Flags AD record (type 0x01): bits 0-4 of its first byte.
 */
public class FlagsParser {

	public boolean flagBit0 = false; // LE Limited Discoverable Mode
	public boolean flagBit1 = false; // LE General Discoverable Mode
	public boolean flagBit2 = false; // BR/EDR Not Supported
	public boolean flagBit3 = false; // Simultaneous LE and BR/EDR (controller)
	public boolean flagBit4 = false; // Simultaneous LE and BR/EDR (host)

	public String macAddress = null;

	public FlagsParser(String strMacAddress) {
		macAddress = strMacAddress;
	}

	/**
	 * Returns false for an empty record; bytes after the first are ignored.
	 */
	public boolean parse(byte[] data) {
		if (data == null || data.length < 1) {
			BeaconLog.log("ERR", "[FlagsParser][parse] strMacAddress[" + macAddress + "] empty flags");
			return false;
		}
		// Each mask isolates one bit, so a first byte of 0x06 sets flagBit1 and flagBit2 and
		// clears the other three. All five fields are written on every successful parse, so no
		// value from an earlier record remains.
		flagBit0 = (data[0] & 0x01) != 0;
		flagBit1 = (data[0] & 0x02) != 0;
		flagBit2 = (data[0] & 0x04) != 0;
		flagBit3 = (data[0] & 0x08) != 0;
		flagBit4 = (data[0] & 0x10) != 0;
		return true;
	}
}
