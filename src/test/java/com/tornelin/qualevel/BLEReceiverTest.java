package com.tornelin.qualevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BLEReceiverTest {

    @Test
    public void adapterStateBroadcastsReachTheListener() {
        final List<String> calls = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        BLEReceiver receiver = new BLEReceiver();
        app.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        receiver.setListener(new BLEReceiver.BleStateListener() {
            public void onBleEnabled() { calls.add("on"); }
            public void onBleDisabled() { calls.add("off"); }
        });
        for (int state : new int[] {BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON,
                BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF}) {
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("on", "off"), calls);
    }
}
