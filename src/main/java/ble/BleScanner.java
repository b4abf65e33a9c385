/*
 * Drives a repeating scan cycle on the main-looper handler. startScan opens the database once and
 * starts the platform scan, and leScanCallback appends every advertisement to devices. periodTask
 * reruns every scanPeriod to store, prune, query and report, and it reschedules itself until
 * scanning is off. A start failure cancels the period loop and schedules retryTask, which restarts
 * both the scan and the loop. stopScan is the single exit: it cancels both tasks, stops the
 * platform scan, clears devices and closes the database, and it also runs when retries run out or
 * the callback returns true.
 */
package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bitnpulse.beacon.scan.ItemDevice;

import java.util.ArrayList;
import java.util.List;

import app.beacon.db.BeaconDbManager;
import app.beacon2.BeaconLog;

/**
 * Scans for BLE advertisements. Every advertisement heard is kept as an ItemDevice; each scan
 * period they are stored in BeaconCollect.sqlite, scans older than two periods are pruned, and
 * the beacons averaged over the rest are handed to the callback. A scan that fails to start is
 * retried up to the retry count, one period apart, before onScanFailed is called.
 */
public class BleScanner {

    private final Context context;
    private final BleScanCallback callback;
    /**
     * Bound to the main looper, so periodTask and retryTask, and with them both callback methods,
     * run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled by leScanCallback and handed to saveDevices every period; only startScan and stopScan
     * empty it.
     */
    private final ArrayList<ItemDevice> devices = new ArrayList<>();
    private BeaconDbManager dbManager = null;

    /**
     * Passed to queryAveragedBeacons as the RSSI cut-off, in dBm.
     */
    private int rssiThreshold = -100;
    /**
     * In milliseconds, as handler.postDelayed takes it; it is also the retry delay and the base of
     * the prune window.
     */
    private int scanPeriod = 1000;
    /**
     * The default of 0 means the first start failure ends the scan and reports it.
     */
    private int retryCount = 0;
    /**
     * Failures so far in the current scan; startScan resets it.
     */
    private int retries = 0;
    private boolean scanning = false;
    private boolean busy = false;

    public BleScanner(Context context, BleScanCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setRssiThreshold(int rssiThreshold) {
        this.rssiThreshold = rssiThreshold;
    }

    public void setScanPeriod(int scanPeriod) {
        this.scanPeriod = scanPeriod;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean isScanning() {
        return scanning;
    }

    /** True while a failed start waits for its retry. */
    public boolean isBusy() {
        return busy;
    }

    private BluetoothLeScanner getLeScanner() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = (manager != null) ? manager.getAdapter() : null;
        // An adapter that is switched off counts the same as no adapter.
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }

    /**
     * Starts scanning; false when there is no Bluetooth adapter or it is off.
     */
    public boolean startScan() {
        if (scanning) {
            // A second start while scanning does nothing and still reports success.
            return true;
        }
        BluetoothLeScanner scanner = getLeScanner();
        if (scanner == null) {
            return false;
        }
        if (dbManager == null) {
            // Created once per scan session and closed by stopScan, which nulls it so the next
            // start opens it again.
            dbManager = new BeaconDbManager(context, context.getDatabasePath("BeaconCollect.sqlite").getPath());
        }
        scanning = true;
        retries = 0;
        devices.clear();
        startLeScan(scanner);
        return true;
    }

    private void startLeScan(BluetoothLeScanner scanner) {
        // Null filters report every advertisement, and low latency is the highest scan duty cycle.
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), leScanCallback);
        // The first report comes one scanPeriod after the scan starts.
        handler.postDelayed(periodTask, scanPeriod);
    }

    public void stopScan() {
        scanning = false;
        busy = false;
        // Removing both pending tasks keeps a stopped scanner from reporting or restarting.
        handler.removeCallbacks(periodTask);
        handler.removeCallbacks(retryTask);
        devices.clear();
        BluetoothLeScanner scanner = getLeScanner();
        if (scanner != null) {
            // Stopping needs the same callback object that started the scan, which is why the
            // callback is a single final field.
            scanner.stopScan(leScanCallback);
        }
        if (dbManager != null) {
            dbManager.close();
            dbManager = null;
        }
    }

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            // An advertisement without a scan record is still kept, with a null record.
            devices.add(new ItemDevice(result.getDevice().getAddress(), result.getRssi(),
                    (record != null) ? record.getBytes() : null));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                // Batched results go through the single-result path so both kinds are stored
                // alike.
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            BeaconLog.log("ERR", "[BleScanner][onScanFailed] errorCode[" + errorCode + "]");
            // The period loop pauses while the retry is pending; startLeScan in retryTask posts it
            // again.
            handler.removeCallbacks(periodTask);
            // With retryCount 2, the first two failures each schedule a retry, and the third stops
            // scanning and reports.
            if (retries < retryCount) {
                retries++;
                busy = true;
                handler.postDelayed(retryTask, scanPeriod);
            } else {
                stopScan();
                callback.onScanFailed(new Exception("BLE scan failed, error code " + errorCode));
            }
        }
    };

    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            busy = false;
            BluetoothLeScanner scanner = getLeScanner();
            // Bluetooth was switched off during the wait, so the retry becomes a final failure.
            if (scanner == null) {
                stopScan();
                callback.onScanFailed(new Exception("Bluetooth is off"));
                return;
            }
            // Stopping first clears any earlier registration of the same callback, which would
            // otherwise make the new start fail with SCAN_FAILED_ALREADY_STARTED.
            scanner.stopScan(leScanCallback);
            startLeScan(scanner);
        }
    };

    private final Runnable periodTask = new Runnable() {
        @Override
        public void run() {
            // Ends the loop if a run is still delivered after scanning was turned off.
            if (!scanning) {
                return;
            }
            dbManager.saveDevices(devices);
            // The window is 2 * scanPeriod / 1000 in integer maths, with a floor of 1: 1000 ms
            // gives 2, 2500 ms gives 5, and 300 ms gives 0, which is raised to 1.
            dbManager.deleteScansOlderThan(Math.max(1, 2 * scanPeriod / 1000));
            ArrayList<ContentValues> beacons = dbManager.queryAveragedBeacons(rssiThreshold, null);
            // Rescheduled before the callback, so a callback returning true lets stopScan remove
            // this very post; in the other order the loop would be posted again after stopping.
            handler.postDelayed(this, scanPeriod);
            // A null query result skips this period's report.
            if (beacons != null && callback.onScanResult(beacons)) {
                stopScan();
            }
        }
    };
}
