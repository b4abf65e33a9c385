/*
 * Checks that ADRecordParser splits a raw BLE advertisement into length-type-data structures and
 * records each field under a key in its JSON values object. The cases are an iBeacon payload after
 * a flags structure, service data followed by another company's manufacturer data, and an
 * incomplete list of 128-bit service UUIDs. Each test builds the bytes with the bytes helper,
 * expects parseStructure to return true, then reads parser.values.
 */
package app.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ADRecordParserTest {

    /**
     * Narrows each int to a byte so the tables can be written as unsigned hex: 0xC5 becomes -59
     * and 0xFF becomes -1.
     */
    public static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    /** Flags, then an iBeacon record: Apple (0x004C), 02 15, UUID, major 1, minor 258, -59 dBm at 1 m. */
    public static final byte[] IBEACON = bytes(0x02, 0x01, 0x06,
            0x1A, 0xFF, 0x4C, 0x00, 0x02, 0x15,
            0xE2, 0xC5, 0x6D, 0xB5, 0xDF, 0xFB, 0x48, 0xD2, 0xB0, 0x60, 0xD0, 0xF5, 0xA7, 0x10, 0x96, 0xE0,
            0x00, 0x01, 0x01, 0x02, 0xC5,
            0x05, 0x09, 'Z', 'O', 'O', '1', 0x00, 0x00);

    @Test
    public void parsesAnIBeaconRecord() throws Exception {
        ADRecordParser parser = new ADRecordParser("AA:BB:CC:DD:EE:01");
        assertTrue(parser.parseStructure(IBEACON));
        JSONObject v = parser.values;
        assertTrue(v.getBoolean("GAP_KEY_FLAG_BIT_1"));
        assertTrue(v.getBoolean("GAP_KEY_FLAG_BIT_2"));
        // The flags byte 0x06 is binary 110, so bits 1 and 2 are set and bit 0 is clear.
        assertEquals(false, v.getBoolean("GAP_KEY_FLAG_BIT_0"));
        assertEquals(0x004C, v.getInt("COMPANY_ID"));
        assertEquals("iBeacon", v.getString("BLE_TYPE"));
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", v.getString("UUID"));
        // Major and minor are read big-endian: 0x00 0x01 gives 1 and 0x01 0x02 gives 1 * 256 + 2 =
        // 258, while the signed byte 0xC5 gives -59 for RSSIAt1M.
        assertEquals(1, v.getInt("MAJOR"));
        assertEquals(258, v.getInt("MINOR"));
        assertEquals(-59, v.getInt("RSSIAt1M"));
        // The two trailing zero bytes after the name structure still let parseStructure return
        // true, and they do not end up in the name.
        assertEquals("ZOO1", v.getString("GAP_KEY_COMPLETE_LOCAL_NAME"));
    }

    @Test
    public void parsesServiceDataAndLeavesNonIBeaconFieldsUnset() throws Exception {
        ADRecordParser parser = new ADRecordParser("AA:BB:CC:DD:EE:02");
        // Service data: UUID 0xFFF0, model BU300, product "ABCDE", tx -60, period 1000 ms,
        // battery 85, status 1; then manufacturer data of another company.
        assertTrue(parser.parseStructure(bytes(0x0E, 0x16, 0xF0, 0xFF, 0x02, 'A', 'B', 'C', 'D', 'E',
                0xC4, 0xE8, 0x03, 0x55, 0x01, 0x05, 0xFF, 0x59, 0x00, 0x12, 0x34)));
        JSONObject v = parser.values;
        // The 16-bit UUID arrives little-endian as F0 FF and is stored as the hex string FFF0.
        assertEquals("FFF0", v.getString("SERVICE_DATA_UUID"));
        assertEquals("BU300", v.getString("SERVICE_DATA_MODEL"));
        assertEquals("ABCDE", v.getString("SERVICE_DATA_PRODUCT"));
        assertEquals(-60, v.getInt("TX_POWER_LEVEL"));
        // The period bytes E8 03 are little-endian: 0x03 * 256 + 0xE8 = 768 + 232 = 1000, while
        // 0xC4 gives -60 and 0x55 gives 85.
        assertEquals(1000, v.getInt("ADVERTISING_PERIOD"));
        assertEquals(85, v.getInt("SERVICE_DATA_BATTERY"));
        assertEquals(1, v.getInt("DEVICE_STATUS"));
        // The later structure 05 FF 59 00 12 34 takes its first two data bytes little-endian as
        // the company 0x0059 and keeps the remaining bytes as the hex string 1234.
        assertEquals(0x0059, v.getInt("COMPANY_ID"));
        assertEquals("1234", v.getString("GAP_MANUFACTURER_SPECIFIC_DATA"));
        // With no iBeacon payload, UUID stays absent while MAJOR reads -1, so these two fields
        // have different defaults.
        assertEquals(false, v.has("UUID"));
        assertEquals(-1, v.getInt("MAJOR"));
    }

    @Test
    public void keepsAWhole128BitServiceUuidOfAnIncompleteList() throws Exception {
        ADRecordParser parser = new ADRecordParser("AA:BB:CC:DD:EE:03");
        assertTrue(parser.parseStructure(bytes(0x11, 0x06,
                0x9E, 0xCA, 0xDC, 0x24, 0x0E, 0xE5, 0xA9, 0xE0, 0x93, 0xF3, 0xA3, 0xB5, 0x01, 0x00, 0x40, 0x6E)));
        // Unlike the 16-bit service UUID, the sixteen bytes of this list are kept in their
        // received order rather than reversed.
        assertEquals("9ECADC240EE5A9E093F3A3B50100406E",
                parser.values.getString("GAP_KEY_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS"));
    }
}
