/*
 * Drives the scanner through the shadow LE scanner. Results are fed into the callback the scanner
 * registered, and the main looper is advanced by whole scan periods. The test then checks what
 * reaches the app-level callback. Each period yields one list of the beacons whose averaged signal
 * clears the threshold. Failed scans are retried before a single failure is reported.
 */
package ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.beacon.ADRecordParserTest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleScannerTest {

    /**
     * One entry per reported period, each holding the list of beacons for that period.
     */
    private final ArrayList<ArrayList<ContentValues>> results = new ArrayList<>();
    /**
     * Failures passed to the app-level callback, expected only after the retries run out.
     */
    private final ArrayList<Exception> failures = new ArrayList<>();
    private BluetoothAdapter adapter;
    private BleScanner scanner;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        scanner = new BleScanner(context, new BleScanCallback() {
            public void onScanFailed(Exception e) { failures.add(e); }
            public boolean onScanResult(ArrayList<ContentValues> result) { results.add(result); return false; }
        });
        // The 2000 ms period matches the idle steps below, and with two retries the third failure
        // is the one reported.
        scanner.setRssiThreshold(-90);
        scanner.setScanPeriod(2000);
        scanner.setRetryCount(2);
    }

    /** The callback the scanner registered with the LE scanner (the radio's side). */
    private ScanCallback leCallback() {
        // Takes the first callback registered on the shadow LE scanner, so it works only after
        // startScan has registered one.
        return shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    }

    /**
     * Delivers one scan result per given signal strength, all for the same device and
     * advertisement record.
     */
    private void hear(String mac, byte[] record, int... rssis) {
        for (int rssi : rssis) {
            leCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(record), rssi, 0));
        }
    }

    @Test
    public void eachPeriodReportsTheBeaconsAveragedAboveTheThreshold() {
        assertTrue(scanner.startScan());
        hear("AA:BB:CC:DD:EE:01", ADRecordParserTest.IBEACON, -60, -70, -80);
        // Averages -92, below -90, although two of its scans are above.
        hear("AA:BB:CC:DD:EE:02", ADRecordParserTest.IBEACON, -85, -99, -99, -85);
        // Advancing one full period ends it and produces its single report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        assertEquals(1, results.size());
        assertEquals(1, results.get(0).size());
        ContentValues beacon = results.get(0).get(0);
        assertEquals("AA:BB:CC:DD:EE:01", beacon.getAsString("MAC_ADDRESS"));
        // The average of -60, -70 and -80.
        assertEquals(-70, (int) beacon.getAsInteger("RSSI_POWER"));
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", beacon.getAsString("UUID"));
        assertEquals("1", beacon.getAsString("MAJOR"));
        assertEquals("258", beacon.getAsString("MINOR"));
        assertEquals(-59, (int) beacon.getAsInteger("RSSIAt1M"));
        assertEquals("ZOO1", beacon.getAsString("NAME"));

        scanner.stopScan();
        assertFalse(scanner.isScanning());
        // Two more periods pass after stopping, and still only the first report exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(1, results.size());
    }

    @Test
    public void aFailedScanIsRetriedBeforeItIsReported() {
        assertTrue(scanner.startScan());
        for (int attempt = 0; attempt < 3; attempt++) {
            leCallback().onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            // The scanner stays busy while retries remain: true after the first and second
            // failures, false after the third.
            assertEquals(attempt < 2, scanner.isBusy());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        }
        assertEquals(1, failures.size());
        assertFalse(scanner.isScanning());
        assertTrue(results.isEmpty());
    }
}
