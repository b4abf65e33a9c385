package ble;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * Results of BleScanner, delivered on the main thread.
 */
public interface BleScanCallback {
    /** The scan could not be started, even after the retries. Scanning has stopped. */
    void onScanFailed(Exception e);

    /**
     * Once per scan period: one row per beacon whose averaged RSSI passes the threshold, strongest
     * first, with the keys of BeaconDbManager.queryAveragedBeacons. Returning true stops the scan.
     */
    boolean onScanResult(ArrayList<ContentValues> result);
}
