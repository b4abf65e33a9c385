/*
 * Filters broadcasts down to the adapter state action, reads the new state and calls the matching
 * listener method; with no listener set the broadcast is ignored.
 */
package com.tornelin.qualevel;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns Bluetooth adapter state broadcasts into on/off callbacks. Only the settled states count:
 * STATE_ON and STATE_OFF; the turning states are ignored.
 */
public class BLEReceiver extends BroadcastReceiver {
    public interface BleStateListener {
        void onBleEnabled();
        void onBleDisabled();
    }

    /**
     * Public and may be null; both calls below check it.
     */
    public BleStateListener listener;

    public void setListener(BleStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // A missing extra reads as ERROR, which matches neither branch.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            if (listener != null) listener.onBleEnabled();
        } else if (state == BluetoothAdapter.STATE_OFF) {
            if (listener != null) listener.onBleDisabled();
        }
    }
}
