/*
 * Turns a raw advertising payload into named entries of one shared JSONObject, and renders those
 * entries as readable text. parseStructure walks the payload record by record and, based on each
 * record's type byte, does one of several things. It stores the data as a string from DeviceUtils,
 * decodes it as a name or a number, or hands it to putLittleEndian, parseServiceData, FlagsParser
 * or ManufacturerDataParser, which add keys of their own. toString reads only that JSONObject, so
 * it shows whatever earlier parse calls left there, in a fixed key order. Parse failures are
 * logged with the MAC address given to the constructor and reported as false rather than thrown.
 */
package app.beacon;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.beacon2.BeaconLog;
import app.beacon2.DeviceUtils;

import org.json.JSONObject;

/**
 * Instances keep state between calls: values is never cleared, so parsing a second payload with
 * the same instance adds to and overwrites the keys left by the first.
 */
public class ADRecordParser {
	
	/**
	 * Holds every decoded entry under the string constants used below. A later put with the same
	 * key replaces the earlier value, except UNKNOWN_VALUE, which parseStructure extends by
	 * concatenation.
	 */
	public JSONObject values = new JSONObject(); 
	/**
	 * Null until a type 0x01 record is met. Each such record replaces it with a new FlagsParser,
	 * assigned before parse runs, so it is set even when that parse fails.
	 */
	public FlagsParser flags = null; 
	/**
	 * Null until a type 0xFF record is met. Each such record replaces it, so it reflects only the
	 * last manufacturer record, and it is set even when that record failed to parse.
	 */
	public ManufacturerDataParser manufacturerData = null; 

	
	/**
	 * In the shown code it only tags error log messages. It is not checked, so a null address is
	 * accepted and appears as "null" in the logs.
	 */
	public String macAddress = null;
	
	/**
	 * Only stores the address; each instance starts with its own empty values from the field
	 * initializer.
	 */
	public ADRecordParser(String strMacAddress) {
		
		macAddress = strMacAddress;
		
	}

	
    /**
     * Swaps the first two bytes and stores the string DeviceUtils.toHex gives for the swapped
     * pair, so a record holding 0x0F 0x18 is stored as the string for 0x18 0x0F. Bytes past index
     * 1 are ignored, so of a longer UUID list only the first entry is kept. With fewer than two
     * bytes the array access throws, and the catch logs it and returns false, which parseStructure
     * turns into rc false.
     */
    public final boolean putLittleEndian(String key, byte[] bytes) {
        try {
            byte[] byteOrder = new byte[2];
            byteOrder[0] = bytes[1];
            byteOrder[1] = bytes[0];
            values.put(key, DeviceUtils.toHex(byteOrder));
            return true;
        } catch (Exception e) {
            // The exception stops here: it is logged and the method falls through to return false,
            // leaving values unchanged for this key.
            BeaconLog.log("ERR", "[ADRecordParser][getLittleEndian] strMacAddress[" + macAddress + "] e.getLocalizedMessage[" + e.getLocalizedMessage() + "]");
            BeaconLog.logException(e);
        }
        return false;

    }

    
    
    /**
     * Reads a service data record body as a two-byte UUID followed by optional fixed-size fields.
     * Each field is stored only if the body is long enough to hold it and every field before it.
     * All keys written here are shared with toString through values.
     */
    public final boolean parseServiceData(byte[] bytes) {
        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            // This byte order affects only getShort below; the UUID bytes are swapped by hand and
            // the single-byte reads are unaffected.
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            byte[] byteOrder = new byte[2];
            // The first byte goes to index 1 and the second to index 0, so bytes 0xAA 0xFE become
            // the pair 0xFE 0xAA before toHex. A body shorter than two bytes throws
            // BufferUnderflowException here, and the catch returns false with nothing stored.
            byteOrder[1] = byteBuffer.get();
            byteOrder[0] = byteBuffer.get();


            // Service Data UUID
            values.put("SERVICE_DATA_UUID", DeviceUtils.toHex(byteOrder));

            // Model
            int remaining = 0;
            // remaining is taken once, after the UUID, and every check below compares this fixed
            // count with the running total of field sizes 1, 5, 1, 2, 1, 1. For 9 bytes after the
            // UUID, the model, product, TX power and period are stored. Battery needs 10 and
            // status needs 11, so both are skipped.
            remaining = byteBuffer.remaining();

            String strModel = null;
            if (remaining >= (1)) {
                byte model = byteBuffer.get();
                // Only 0xFF, 0x01 and 0x02 get a name. Any other byte leaves strModel null, and
                // the byte is stored through byteToHex instead.
                switch (model) {
                    case (byte) 0xFF:
                        strModel = "UNKNOWN";
                        break;

                    case (byte) 0x01:
                        strModel = "BU200";
                        break;

                    case (byte) 0x02:
                        strModel = "BU300";
                        break;
                }

                if (strModel != null) values.put("SERVICE_DATA_MODEL", strModel);
                else values.put("SERVICE_DATA_MODEL", DeviceUtils.byteToHex(model));
            }


            // Product
            if (remaining >= (1 + 5)) {
                byte[] product = new byte[5];
                byteBuffer.get(product);
                // The five bytes are decoded with the platform default charset and no terminator
                // is looked for, so padding bytes become characters in the stored string.
                values.put("SERVICE_DATA_PRODUCT", "" + new String(product));
            }


            // TX Power Level
            if (remaining >= (1 + 5 + 1)) {
                // The byte widens to a signed int in JSONObject.put, so 0xF4 is stored as -12, not
                // 244.
                values.put("TX_POWER_LEVEL", byteBuffer.get());
            }


            // Advertisement period
            if (remaining >= (1 + 5 + 1 + 2)) {
                // getShort follows the little-endian order set above, so bytes 0xE8 0x03 give
                // 1000. The result is signed, so 0xFF 0xFF gives -1.
                values.put("ADVERTISING_PERIOD", byteBuffer.getShort());
            }

            // Battery
            if (remaining >= (1 + 5 + 1 + 2 + 1)) {
                // Stored signed like the TX power: a byte of 0xC8 becomes -56, not 200.
                values.put("SERVICE_DATA_BATTERY", byteBuffer.get());
            }


            // Device Status
            if (remaining >= (1 + 5 + 1 + 2 + 1 + 1)) {
                // The last field read. Any bytes beyond the eleven counted above are left unread
                // and not reported.
                values.put("DEVICE_STATUS", byteBuffer.get());
            }


            // true only means no exception was thrown, not that every field was present. A body of
            // exactly two bytes stores only SERVICE_DATA_UUID and still returns true.
            return true;
        } catch (Exception e) {
            BeaconLog.log("ERR", "[ADRecordParser][getServiceData] strMacAddress[" + macAddress + "] e.getLocalizedMessage[" + e.getLocalizedMessage() + "]");
            BeaconLog.logException(e);
        }
        return false;

    }

    
    
    
    
    

    // Each AD structure: one length byte (covering type and data), one type byte, then the data.
    public boolean parseStructure(byte[] bytes) {
        // rc turns false when a flags, 0x03, service data or manufacturer record fails to parse,
        // or when an exception thrown in the loop ends the scan.
        boolean rc = true;
        try {
            // The buffer keeps the default big-endian order, but only single bytes and byte arrays
            // are read from it, so the order has no effect here.
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);

            while (byteBuffer.remaining() > 0) {
                // The length byte is signed, so a value of 0x80 or above reads as negative. The
                // array size below then goes negative, new byte[] throws, and the scan ends
                // through the catch.
                int length = byteBuffer.get();

                // A zero length ends parsing even when bytes follow, so trailing zero padding is
                // skipped, but any records after a zero byte are never read.
                if (length == 0) {
                    break;
                }

                // If the buffer ends right after a length byte, this get throws and the catch sets
                // rc false.
                byte type = byteBuffer.get();

                // The length counted the type byte, so one is taken off. A length of 1 gives an
                // empty data array, which most cases store as the toHex string of no bytes.
                length -= 1;

                byte[] data = new byte[length];

                // If fewer bytes remain than the length claims, this throws. The catch below logs
                // it, stops the scan and sets rc false. Records parsed so far stay in values.
                byteBuffer.get(data);

                // Each case stores under its own key, so a second record of the same type replaces
                // the first. A failing case sets rc false, but its break only leaves the switch,
                // so later records are still parsed.
                switch (type) {
                    case (byte) 0x01: // GAP_KEY_FLAG
                        this.flags = new FlagsParser(macAddress);

                        // On failure, none of the five bit keys are written for this record,
                        // though flags already points at the failed parser.
                        if (!this.flags.parse(data)) {
                            rc = false;
                            break;
                        }

                        // toString reads these keys back with getBoolean, so changing the type of
                        // the values stored here has to be matched there.
                        values.put("GAP_KEY_FLAG_BIT_4", this.flags.flagBit4);
                        values.put("GAP_KEY_FLAG_BIT_3", this.flags.flagBit3);
                        values.put("GAP_KEY_FLAG_BIT_2", this.flags.flagBit2);
                        values.put("GAP_KEY_FLAG_BIT_1", this.flags.flagBit1);
                        values.put("GAP_KEY_FLAG_BIT_0", this.flags.flagBit0);
                        break;

                    case (byte) 0x02: // GAP_KEY_INCOMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS
                        values.put("GAP_KEY_INCOMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x03: // GAP_KEY_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS
                        // Goes through putLittleEndian, so only the first two bytes are kept,
                        // byte-swapped. The 32- and 128-bit lists keep all their bytes in record
                        // order.
                        if (!putLittleEndian("GAP_KEY_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS", data)) rc = false;
                        break;

                    case (byte) 0x04: // GAP_KEY_INCOMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS
                        values.put("GAP_KEY_INCOMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x05: // GAP_KEY_COMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS
                        values.put("GAP_KEY_COMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x06: // GAP_KEY_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS
                        values.put("GAP_KEY_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x07: // GAP_KEY_COMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS
                        values.put("GAP_KEY_COMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x08: // GAP_KEY_SHORTENED_LOCAL_NAME
                        // Decoded with the platform default charset; the bytes are not checked for
                        // validity.
                        values.put("GAP_KEY_SHORTENED_LOCAL_NAME", new String(data));
                        break;

                    case (byte) 0x09: // GAP_KEY_COMPLETE_LOCAL_NAME
                        values.put("GAP_KEY_COMPLETE_LOCAL_NAME", new String(data));
                        break;

                    case (byte) 0x0A: // GAP_KEY_TX_POWER_LEVEL
                        // Only the first byte is kept, as a signed int. An empty record makes
                        // data[0] throw, which ends the whole scan in the catch rather than just
                        // this record.
                        values.put("GAP_KEY_TX_POWER_LEVEL", data[0]);
                        break;

                    case (byte) 0x0D: // GAP_KEY_CLASS_OF_DEVICE
                        values.put("GAP_KEY_CLASS_OF_DEVICE", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x0E: // GAP_KEY_SIMPLE_PAIRING_HASH_C_192
                        values.put("GAP_KEY_SIMPLE_PAIRING_HASH_C_192", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x0F: // GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_192
                        values.put("GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_192", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x10: // GAP_KEY_SECURITY_MANAGER_TK_VALUE
                        values.put("GAP_KEY_SECURITY_MANAGER_TK_VALUE", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x11: // GAP_KEY_SECURITY_MANAGER_OUT_OF_BAND_FLAGS
                        values.put("GAP_KEY_SECURITY_MANAGER_OUT_OF_BAND_FLAGS", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x12: // GAP_KEY_SLAVE_CONNECTION_INTERVAL_RANGE
                        values.put("GAP_KEY_SLAVE_CONNECTION_INTERVAL_RANGE", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x14: // GAP_KEY_LIST_OF_16_BIT_SERVICE_SOLICITATION_UUIDS
                        values.put("GAP_KEY_LIST_OF_16_BIT_SERVICE_SOLICITATION_UUIDS", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x15: // GAP_KEY_LIST_OF_128_BIT_SERVICE_SOLICITATION_UUIDS
                        values.put("GAP_KEY_LIST_OF_128_BIT_SERVICE_SOLICITATION_UUIDS", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x16: // GAP_KEY_SERVICE_DATA
                        // Service data fills the SERVICE_DATA_UUID, model, product, TX power,
                        // period, battery and status keys rather than a single GAP key. A failure
                        // here leaves whatever fields it stored before the exception.
                        if (!parseServiceData(data)) {
                            rc = false;
                            break;
                        }
                        break;

                    case (byte) 0x17: // GAP_KEY_PUBLIC_TARGET_ADDRESS
                        values.put("GAP_KEY_PUBLIC_TARGET_ADDRESS", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x18: // GAP_KEY_RANDOM_TARGET_ADDRESS
                        values.put("GAP_KEY_RANDOM_TARGET_ADDRESS", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x19: // GAP_KEY_APPEARANCE
                        values.put("GAP_KEY_APPEARANCE", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x1A: // GAP_KEY_ADVERTISING_INTERVAL
                        values.put("GAP_KEY_ADVERTISING_INTERVAL", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x1B: // GAP_KEY_LE_BLUETOOTH_DEVICE_ADDRESS
                        values.put("GAP_KEY_LE_BLUETOOTH_DEVICE_ADDRESS", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x1C: // GAP_KEY_LE_ROLE
                        values.put("GAP_KEY_LE_ROLE", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x1D: // GAP_KEY_SIMPLE_PAIRING_HASH_C_256
                        values.put("GAP_KEY_SIMPLE_PAIRING_HASH_C_256", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x1E: // GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_256
                        values.put("GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_256", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x1F: // GAP_KEY_LIST_OF_32_BIT_SERVICE_SOLICITATION_UUIDS
                        values.put("GAP_KEY_LIST_OF_32_BIT_SERVICE_SOLICITATION_UUIDS", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x20: // GAP_KEY_SERVICE_DATA_32_BIT_UUID
                        values.put("GAP_KEY_SERVICE_DATA_32_BIT_UUID", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x21: // GAP_KEY_SERVICE_DATA_128_BIT_UUID
                        values.put("GAP_KEY_SERVICE_DATA_128_BIT_UUID", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0x3D: // GAP_KEY_3D_INFORMATION_DATA
                        values.put("GAP_KEY_3D_INFORMATION_DATA", DeviceUtils.toHex(data));
                        break;

                    case (byte) 0xFF: // GAP_MANUFACTURER_SPECIFIC_DATA
                        // A new parser is created for each 0xFF record. Keys copied from an
                        // earlier record stay in values unless this record overwrites them.
                        this.manufacturerData = new ManufacturerDataParser(macAddress);

                        if (manufacturerData.parse(data)) {

                            // companyId and the three nullable fields are copied only when set.
                            // major, minor and rssiAt1m are always copied on success, and toString
                            // later hides a negative major or minor and a zero RSSI.
                            if (this.manufacturerData.companyId > -1) values.put("COMPANY_ID", this.manufacturerData.companyId);
                            if (this.manufacturerData.bleType != null) values.put("BLE_TYPE", this.manufacturerData.bleType);
                            if (this.manufacturerData.uuid != null) values.put("UUID", this.manufacturerData.uuid);
                            values.put("MAJOR", this.manufacturerData.major);
                            values.put("MINOR", this.manufacturerData.minor);
                            values.put("RSSIAt1M", this.manufacturerData.rssiAt1m);

                            if (this.manufacturerData.manufacturerSpecificData != null) values.put("GAP_MANUFACTURER_SPECIFIC_DATA", this.manufacturerData.manufacturerSpecificData);

                        } else {
                            rc = false;
                            break;
                        }
                        break;

                    default:
                        // Unknown types are appended rather than replaced. Each adds the type
                        // string from byteToHex followed by the data string from toHex, with no
                        // separator, so several unknown records come out as one run of text.
                        StringBuffer buffer = new StringBuffer();

                        if (values.has("UNKNOWN_VALUE")) buffer.append(values.getString("UNKNOWN_VALUE"));

                        buffer.append("" + DeviceUtils.byteToHex(type) + DeviceUtils.toHex(data));
                        values.put("UNKNOWN_VALUE", buffer.toString());
                        break;
                }
            }
        } catch (Exception e) {
            // Reached on any exception in the loop. values keeps what earlier records stored, and
            // records after the failing one are not read.
            BeaconLog.log("ERR", "[ADRecordParser][structParser] strMacAddress[" + macAddress + "] e.getLocalizedMessage[" + e.getLocalizedMessage() + "]");
            BeaconLog.logException(e);
            rc = false;
        }

        // false can come from a failed sub-parse with the scan completed, or from an exception
        // with the scan cut short; callers cannot tell which.
        return rc;

    }
    
    

    /**
     * Builds one CRLF-terminated line for each key present in values, in the fixed order below
     * rather than the order records were parsed. Keys holding DeviceUtils strings are shown after
     * a 0x prefix. The flag bits are read with getBoolean and GAP TX power with getInt, so a value
     * of another type makes the getter throw, and the catch then returns null instead of a partial
     * string. An empty values gives an empty string.
     */
    @Override
    public String toString() {
        try {
            StringBuffer buffer = new StringBuffer();

            if (values.has("GAP_KEY_FLAG_BIT_4")) {
                buffer.append("Simultaneous LE and BR/EDR to Same Device Capable (Host) : [");
                buffer.append(values.getBoolean("GAP_KEY_FLAG_BIT_4"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_FLAG_BIT_3")) {
                buffer.append("Simultaneous LE and BR/EDR to Same Device Capable (controller) : [");
                buffer.append(values.getBoolean("GAP_KEY_FLAG_BIT_3"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_FLAG_BIT_2")) {
                buffer.append("BR/EDR Not Supported : [");
                buffer.append(values.getBoolean("GAP_KEY_FLAG_BIT_2"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_FLAG_BIT_1")) {
                buffer.append("LE General Discoverable Mode : [");
                buffer.append(values.getBoolean("GAP_KEY_FLAG_BIT_1"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_FLAG_BIT_0")) {
                buffer.append("LE Limited Discoverable Mode : [");
                buffer.append(values.getBoolean("GAP_KEY_FLAG_BIT_0"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_INCOMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS")) {
                buffer.append("Incomplete List of 16-bit Service Class UUIDs : [0x");
                buffer.append(values.getString("GAP_KEY_INCOMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS")) {
                buffer.append("Complete List of 16-bit Service Class UUIDs : [0x");
                buffer.append(values.getString("GAP_KEY_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_INCOMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS")) {
                buffer.append("Incomplete List of 32-bit Service Class UUIDs : [0x");
                buffer.append(values.getString("GAP_KEY_INCOMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_COMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS")) {
                buffer.append("Complete List of 32-bit Service Class UUIDs : [0x");
                buffer.append(values.getString("GAP_KEY_COMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS")) {
                buffer.append("Incomplete List of 128-bit Service Class UUIDs : [0x");
                buffer.append(values.getString("GAP_KEY_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_COMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS")) {
                buffer.append("Complete List of 128-bit Service Class UUIDs : [0x");
                buffer.append(values.getString("GAP_KEY_COMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_SHORTENED_LOCAL_NAME")) {
                buffer.append("Shortened Local Name : [");
                buffer.append(values.getString("GAP_KEY_SHORTENED_LOCAL_NAME"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_COMPLETE_LOCAL_NAME")) {
                buffer.append("Complete Local Name : [");
                buffer.append(values.getString("GAP_KEY_COMPLETE_LOCAL_NAME"));
                buffer.append("]\r\n");
            }

            // Read with getInt, so the signed value stored by parseStructure prints as a decimal,
            // for example -12 for a byte of 0xF4.
            if (values.has("GAP_KEY_TX_POWER_LEVEL")) {
                buffer.append("TX Power Level : [");
                buffer.append(values.getInt("GAP_KEY_TX_POWER_LEVEL"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_CLASS_OF_DEVICE")) {
                buffer.append("Class of Device : [0x");
                buffer.append(values.getString("GAP_KEY_CLASS_OF_DEVICE"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_SIMPLE_PAIRING_HASH_C_192")) {
                buffer.append("Simple Pairing Hash C-192 : [0x");
                buffer.append(values.getString("GAP_KEY_SIMPLE_PAIRING_HASH_C_192"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_192")) {
                buffer.append("Simple Pairing Randomizer R-192 : [0x");
                buffer.append(values.getString("GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_192"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_SECURITY_MANAGER_TK_VALUE")) {
                buffer.append("Security Manager TK Value : [0x");
                buffer.append(values.getString("GAP_KEY_SECURITY_MANAGER_TK_VALUE"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_SECURITY_MANAGER_OUT_OF_BAND_FLAGS")) {
                buffer.append("Security Manager Out of Band Flags : [0x");
                buffer.append(values.getString("GAP_KEY_SECURITY_MANAGER_OUT_OF_BAND_FLAGS"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_SLAVE_CONNECTION_INTERVAL_RANGE")) {
                buffer.append("Slave Connection Interval Range : [0x");
                buffer.append(values.getString("GAP_KEY_SLAVE_CONNECTION_INTERVAL_RANGE"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_LIST_OF_16_BIT_SERVICE_SOLICITATION_UUIDS")) {
                buffer.append("List of 16-bit Service Solicitation UUIDs : [0x");
                buffer.append(values.getString("GAP_KEY_LIST_OF_16_BIT_SERVICE_SOLICITATION_UUIDS"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_LIST_OF_32_BIT_SERVICE_SOLICITATION_UUIDS")) {
                buffer.append("List of 32-bit Service Solicitation UUIDs : [0x");
                buffer.append(values.getString("GAP_KEY_LIST_OF_32_BIT_SERVICE_SOLICITATION_UUIDS"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_LIST_OF_128_BIT_SERVICE_SOLICITATION_UUIDS")) {
                buffer.append("List of 128-bit Service Solicitation UUIDs : [0x");
                buffer.append(values.getString("GAP_KEY_LIST_OF_128_BIT_SERVICE_SOLICITATION_UUIDS"));
                buffer.append("]\r\n");
            }

            // These seven keys come from parseServiceData. They are printed with get, so the
            // numeric ones appear as signed decimals, for example a battery byte of 0xC8 shows as
            // -56.
            if (values.has("SERVICE_DATA_UUID")) {
                buffer.append("Service Data UUID : [0x");
                buffer.append(values.getString("SERVICE_DATA_UUID"));
                buffer.append("]\r\n");
            }

            if (values.has("SERVICE_DATA_MODEL")) {
                buffer.append("Model : [");
                buffer.append(values.get("SERVICE_DATA_MODEL"));
                buffer.append("]\r\n");
            }

            if (values.has("SERVICE_DATA_PRODUCT")) {
                buffer.append("Product : [");
                buffer.append(values.get("SERVICE_DATA_PRODUCT"));
                buffer.append("]\r\n");
            }

            if (values.has("TX_POWER_LEVEL")) {
                buffer.append("RF Tx Power : [");
                buffer.append(values.get("TX_POWER_LEVEL"));
                buffer.append("]\r\n");
            }

            if (values.has("ADVERTISING_PERIOD")) {
                buffer.append("Advertisement period : [");
                buffer.append(values.get("ADVERTISING_PERIOD"));
                buffer.append("]\r\n");
            }

            if (values.has("SERVICE_DATA_BATTERY")) {
                buffer.append("Battery : [");
                buffer.append(values.get("SERVICE_DATA_BATTERY"));
                buffer.append("]\r\n");
            }

            if (values.has("DEVICE_STATUS")) {
                buffer.append("Beacon status : [");
                buffer.append(values.get("DEVICE_STATUS"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_SERVICE_DATA_32_BIT_UUID")) {
                buffer.append("Service Data - 32-bit UUID : [0x");
                buffer.append(values.getString("GAP_KEY_SERVICE_DATA_32_BIT_UUID"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_SERVICE_DATA_128_BIT_UUID")) {
                buffer.append("Service Data - 128-bit UUID : [0x");
                buffer.append(values.getString("GAP_KEY_SERVICE_DATA_128_BIT_UUID"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_PUBLIC_TARGET_ADDRESS")) {
                buffer.append("Public Target Address : [0x");
                buffer.append(values.getString("GAP_KEY_PUBLIC_TARGET_ADDRESS"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_RANDOM_TARGET_ADDRESS")) {
                buffer.append("Random Target Address : [0x");
                buffer.append(values.getString("GAP_KEY_RANDOM_TARGET_ADDRESS"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_APPEARANCE")) {
                buffer.append("Appearance : [0x");
                buffer.append(values.getString("GAP_KEY_APPEARANCE"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_ADVERTISING_INTERVAL")) {
                buffer.append("Advertising Interval : [0x");
                buffer.append(values.getString("GAP_KEY_ADVERTISING_INTERVAL"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_LE_BLUETOOTH_DEVICE_ADDRESS")) {
                buffer.append("LE Bluetooth Device Address : [0x");
                buffer.append(values.getString("GAP_KEY_LE_BLUETOOTH_DEVICE_ADDRESS"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_LE_ROLE")) {
                buffer.append("LE Role : [0x");
                buffer.append(values.getString("GAP_KEY_LE_ROLE"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_SIMPLE_PAIRING_HASH_C_256")) {
                buffer.append("Simple Pairing Hash C-256 : [0x");
                buffer.append(values.getString("GAP_KEY_SIMPLE_PAIRING_HASH_C_256"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_256")) {
                buffer.append("Simple Pairing Randomizer R-256 : [0x");
                buffer.append(values.getString("GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_256"));
                buffer.append("]\r\n");
            }

            if (values.has("GAP_KEY_3D_INFORMATION_DATA")) {
                buffer.append("3D Information Data : [0x");
                buffer.append(values.getString("GAP_KEY_3D_INFORMATION_DATA"));
                buffer.append("]\r\n");
            }

            // Printed as stored, with no 0x prefix, unlike the hex-string keys above.
            if (values.has("COMPANY_ID")) {
                buffer.append("Company identifier code : [");
                buffer.append(values.get("COMPANY_ID"));
                buffer.append("]\r\n");
            }

            if (values.has("BLE_TYPE")) {
                buffer.append("BLE Type : [");
                buffer.append(values.get("BLE_TYPE"));
                buffer.append("]\r\n");
            }

            if (values.has("UUID")) {
                buffer.append("Proximitty UUID : [");
                buffer.append(values.get("UUID"));
                buffer.append("]\r\n");
            }

            if (values.has("MAJOR")) {
                int major = values.getInt("MAJOR");

                // A negative major is left out. parseStructure copies it on every successful
                // manufacturer parse, so this check is the only filter.
                if (major >= 0x00) {
                    buffer.append("Major : [");
                    buffer.append(major);
                    buffer.append("]\r\n");
                }
            }

            if (values.has("MINOR")) {
                int minor = values.getInt("MINOR");

                if (minor >= 0x00) {
                    buffer.append("Minor : [");
                    buffer.append(minor);
                    buffer.append("]\r\n");
                }
            }

            if (values.has("RSSIAt1M")) {
                int rssiAt1m = values.getInt("RSSIAt1M");

                // A zero RSSI at 1 m is left out, while any other value, including negative ones,
                // is printed.
                if (rssiAt1m != 0x00) {
                    buffer.append("RSSI At 1M : [");
                    buffer.append(rssiAt1m);
                    buffer.append("]\r\n");
                }
            }

            if (values.has("GAP_MANUFACTURER_SPECIFIC_DATA")) {
                buffer.append("Manufacturer Specific Data : [0x");
                buffer.append(values.getString("GAP_MANUFACTURER_SPECIFIC_DATA"));
                buffer.append("]\r\n");
            }

            // Holds the concatenated type-and-data strings of all unrecognised records, shown
            // behind a single 0x prefix.
            if (values.has("UNKNOWN_VALUE")) {
                buffer.append("Unknown value : [0x");
                buffer.append(values.getString("UNKNOWN_VALUE"));
                buffer.append("]\r\n");
            }

            return buffer.toString();
        } catch (Exception e) {
            // Only the exception is logged, without macAddress, and callers get null rather than
            // an empty string.
            BeaconLog.logException(e);
            return null;
        }
    }    
	

}
