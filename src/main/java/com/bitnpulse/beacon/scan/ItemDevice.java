/*
 * The constructor parses the scan record at once, so every later call reads record.values rather
 * than the raw bytes. toInfoValues gives a row only for advertisements that have both an address
 * and a record. toScanValues always gives a row and needs the caller to supply the RSSI at 1 m.
 */
package com.bitnpulse.beacon.scan;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.beacon.ADRecordParser;
import app.beacon2.DeviceUtils;

/**
 * One advertisement heard in a BLE scan: the device address, the RSSI it was heard at, the raw
 * scan record (parsed by ADRecordParser) and the time it was heard. It gives the rows that
 * BeaconDbManager.saveDevices writes.
 */
public class ItemDevice {

    /** BEACON_INFO columns copied from the parsed record under the same names. */
    private static final String[] INFO_KEYS = {"COMPANY_ID", "UUID", "MAJOR", "MINOR", "RSSIAt1M",
            "TX_POWER_LEVEL", "SERVICE_DATA_MODEL", "SERVICE_DATA_PRODUCT", "ADVERTISING_PERIOD",
            "SERVICE_DATA_BATTERY", "DEVICE_STATUS"};

    public String macAddress;
    public int rssi;
    public byte[] scanRecord;
    public ADRecordParser record;
    /**
     * Stamped when the object is made, which is when the advertisement arrives, not when the row
     * is saved.
     */
    public Date scanTime = new Date();

    public ItemDevice(String macAddress, int rssi, byte[] scanRecord) {
        this.macAddress = macAddress;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        // The parser is created even without a scan record, so record is never null for the
        // methods below.
        this.record = new ADRecordParser(macAddress);
        if (scanRecord != null) {
            record.parseStructure(scanRecord);
        }
    }

    /**
     * The BEACON_INFO row; null without a scan record, which that table requires.
     */
    public ContentValues toInfoValues() {
        if (macAddress == null || scanRecord == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("MAC_ADDRESS", macAddress);
        values.put("SCAN_RECORD", scanRecord);
        // The complete local name is preferred, and the shortened one is used only when the
        // complete one is absent; with neither, no NAME is written.
        String name = record.values.optString("GAP_KEY_COMPLETE_LOCAL_NAME",
                record.values.optString("GAP_KEY_SHORTENED_LOCAL_NAME", null));
        if (name != null) values.put("NAME", name);
        for (String key : INFO_KEYS) {
            Object value = record.values.opt(key);
            // Numeric values are stored through intValue, so 3.7 becomes 3; other values are
            // stored as text, and absent keys are left out.
            if (value instanceof Number) values.put(key, ((Number) value).intValue());
            else if (value != null) values.put(key, value.toString());
        }
        return values;
    }

    /**
     * The BEACON_SCAN row. DISTANCE is the metres estimated from the RSSI and the RSSI at 1 m; it
     * is left empty when the RSSI at 1 m is unknown (0).
     */
    public ContentValues toScanValues(int rssiAt1m) {
        ContentValues values = new ContentValues();
        values.put("MAC_ADDRESS", macAddress);
        values.put("RSSI_POWER", rssi);
        if (rssiAt1m != 0) {
            // Math.round of the double gives a long, so DISTANCE holds whole metres.
            values.put("DISTANCE", Math.round(DeviceUtils.dbToGain(rssi, rssiAt1m)));
        }
        // The time has millisecond precision and uses the device's default time zone; Locale.KOREA
        // fixes the digits and symbols.
        values.put("REFRESH_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA).format(scanTime));
        return values;
    }
}
