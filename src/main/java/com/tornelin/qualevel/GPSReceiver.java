/*
 * Reacts to location-provider change broadcasts by reading the current GPS provider state and
 * calling the matching method of the registered listener. When no listener is set, the broadcast
 * has no effect.
 */
package com.tornelin.qualevel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public class GPSReceiver extends BroadcastReceiver {
    public interface GpsStateListener {
        void onGpsEnabled();
        void onGpsDisabled();
    }

    /**
     * May be null; every callback checks for null before use.
     */
    public GpsStateListener listener;

    public void setListener(GpsStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Actions other than the provider-change broadcast fall through with no effect.
        switch (action) {
            case "android.location.PROVIDERS_CHANGED":
                // The broadcast does not say which provider changed, so the GPS state is read
                // fresh each time. A change to another provider therefore also triggers a
                // callback, possibly repeating the last GPS state.
                if(((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    if(listener != null) listener.onGpsEnabled();
                }
                else{
                    if(listener != null) listener.onGpsDisabled();
                }
                break;
        }
    }
}
