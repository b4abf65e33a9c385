/*
 * Wraps the fragment's context and keeps the device location that DataView reads each frame. The
 * constructor registers three listeners: lcoarse removes itself after its first fix, lbounce stops
 * both one-shot listeners once a fix is accurate to under 40 meters, and lnormal stays registered.
 * It then seeds curLocation from the last known fixes and starts a Handler loop that refreshes
 * curLocation every 3 seconds until setEnd(true). Every listener clears the download manager's
 * list, so setDownloadManager must be called before any fix arrives. curLocation is also the lock
 * for reads and replacements.
 */
package com.tornelin.qualevel.mixare;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tornelin.qualevel.mixare.data.DataSource;
import com.tornelin.qualevel.mixare.download.DownloadManager;
import com.tornelin.qualevel.mixare.render.Matrix;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import net.bratalio.util.gps.GpsUtils;

/**
 * Context wrapper that tracks the device location for the AR view.
 */
public class MixContext extends ContextWrapper {

	/**
	 * Stops the periodic location updates once this has become true.
	 */
	private boolean isEnd = false;

	/**
	 * Checks if the datasources has any url or not.
	 */
	private boolean isUrlValid = true;

	/**
	 * List of the data sources selected
	 */
	private ArrayList<DataSource> allDataSources = new ArrayList<DataSource>();

	/**
	 * Downloads data
	 */
	private DownloadManager mDownloadManager;

	/**
	 * The link to the UI
	 */
	private MixareFragment mMixView;

	/**
	 * Object representing last location.
	 */
	public Location lastLocation;

	/**
	 * Rotation Matrix needed for some calculations
	 */
	public Matrix rotationM = new Matrix();

	public float declination = 0f;

	private static final boolean FIXED_LOCATION = false;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs MixContext. Each
	 * message refreshes the location and schedules the next one 3000 ms later, and the loop ends
	 * at the first message handled after isEnd becomes true.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isEnd == false) {
				locationUpdate();
				mHandler.sendEmptyMessageDelayed(0, 3000);
			}
		}
	};

	/**
	 * getCurrentLocation may replace curLocation with the GpsUtils fix, and that result is then
	 * copied to lastLocation.
	 */
	public void locationUpdate() {
		getCurrentLocation();
		setLastLocation(curLocation);
	}


	/**
	 * Locationlistener object necessary for GPS
	 */
	private LocationListener lbounce = new LocationListener() {
		public void onProviderDisabled(final String provider) {
		}

		public void onProviderEnabled(final String provider) {
		}

		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		}

		// Any fix clears the download list. Only a fix with an accuracy under 40 meters removes
		// the coarse and fine one-shot listeners.
		public void onLocationChanged(final Location location) {
			mDownloadManager.clearList();
			if (location.getAccuracy() < 40) {

				locationManager.removeUpdates(lcoarse);
				locationManager.removeUpdates(lbounce);
			}
		}

	};

	/**
	 * Locationlistener object necessary for location changes.
	 */
	private LocationListener lcoarse = new LocationListener() {
		public void onProviderDisabled(final String provider) {
		}

		public void onProviderEnabled(final String provider) {
		}

		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		}

		// The first coarse fix unregisters this listener; exceptions from either call are
		// swallowed.
		public void onLocationChanged(final Location location) {
			try {
				locationManager.removeUpdates(lcoarse);
				mDownloadManager.clearList();
			} catch (Exception ex) {
			}
		}

	};
	/**
	 * Locationlistener object necessary for location changes.
	 */
	private LocationListener lnormal = new LocationListener() {
		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		// Replaces curLocation under the lock of the object it currently holds and forces the new
		// fix's altitude to 35. It then repaints the fragment and fills lastLocation only if it is
		// still null.
		public void onLocationChanged(Location location) {
			try {

				mDownloadManager.clearList();

				synchronized (curLocation) {

					curLocation = location;
					location.setAltitude(35);

				}

				mMixView.repaint();

				if (getLastLocation() == null) {
					setLastLocation(location);
				}

			} catch (Exception ex) {
			}

		}

	};

	/**
	 * Locationmanager necessary for location changes and GPS status.
	 */
	private LocationManager locationManager;

	/**
	 * location criteria
	 */
	public Criteria criteria;

	/**
	 * fine (GPS) location Provider
	 */
	public String fineProvider;

	/**
	 * coarse (network) location Provider
	 */
	public String coarseProvider;

	/**
	 * Last fine location
	 */
	public Location lastFineLocation;

	/**
	 * Last coarse location
	 */
	public Location lastCoarseLocation;

	/**
	 * Current location
	 */
	public Location curLocation;

	private Random random;

	private Context context;

	/**
	 * Constructor for MixContex.
	 *
	 * @param mMixView
	 */
	public MixContext(final MixareFragment mMixView) {
		super(mMixView.getContext());

		this.mMixView = mMixView;
		context = mMixView.getContext();

		GpsUtils.loadGps(context);
		rotationM.toIdentity();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// modification to get current location
		criteria = new Criteria();

		// Passed as enabledOnly, so getBestProvider considers only enabled providers. A failed
		// registration is swallowed by the try blocks below.
		final boolean canOnOff = true;

		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		coarseProvider = locationManager.getBestProvider(criteria, canOnOff);
		try {
			// A minimum time and distance of 0 deliver every coarse fix until the listener removes
			// itself.
			locationManager.requestLocationUpdates(coarseProvider, 0, 0.f, lcoarse);
		} catch (Exception ex) {
		}

		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		fineProvider = locationManager.getBestProvider(criteria, canOnOff);
		try {
			locationManager.requestLocationUpdates(fineProvider, 0, 0.f, lbounce);
		} catch (Exception ex) {
		}
		try {
			// lnormal gets fine fixes at most once per 60000 ms and only after a move of at least
			// 20 meters.
			locationManager.requestLocationUpdates(fineProvider, 60000, 20.f, lnormal);
		} catch (Exception ex) {
		}

		try {
			lastFineLocation = locationManager.getLastKnownLocation(fineProvider);
			lastCoarseLocation = locationManager.getLastKnownLocation(coarseProvider);
			// The fine fix is preferred, then the coarse one. Failing both, an empty Location is
			// created whose provider name is the default locale string.
			if (lastFineLocation != null) {
				curLocation = lastFineLocation;
			} else if (lastCoarseLocation != null) {
				curLocation = lastCoarseLocation;
			} else {
				curLocation = new Location(Locale.getDefault().toString());
			}
		} catch (Exception e) {
			curLocation = new Location(Locale.getDefault().toString());
		}

		curLocation.setAltitude(35);
		setLastLocation(curLocation);
		// Sends the first message of the 3-second refresh loop.
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Returns the allDataSources
	 */
	public ArrayList<DataSource> getAllDataSources() {
		return allDataSources;
	}

	/**
	 * Returns the current location, preferring the one from GpsUtils if available.
	 */
	public Location getCurrentLocation() {
		// When GpsUtils has a fix, it replaces curLocation; the result has its altitude forced to
		// 35.
		synchronized (curLocation) {
			if (GpsUtils.getLocationFromLocationListener() != null)
				curLocation = GpsUtils.getLocationFromLocationListener();
			if (curLocation != null) {
				curLocation.setAltitude(35);
			}

			return curLocation;
		}
	}

	public DownloadManager getDownloadManager() {
		return mDownloadManager;
	}

	/**
	 * Returns last location
	 */
	public Location getLastLocation() {
		return lastLocation;
	}

	/**
	 * Returns the the main view
	 */
	public MixareFragment getMixView() {
		return mMixView;
	}

	public String getMixareData() {
		return mMixView.mMixareData;
	}

	/**
	 * Returns rotation matrix
	 *
	 * @param matrix
	 */
	public void getRM(final Matrix matrix) {
		// Copies into the caller's matrix while holding the rotationM lock, so the copy is not
		// interleaved with other code holding that lock.
		synchronized (rotationM) {
			matrix.set(rotationM);
		}
	}

	public boolean isEnd() {
		return isEnd;
	}

	public boolean isUrlValid() {
		return isUrlValid;
	}

	/**
	 * Leaves exactly one data source, the one passed in.
	 */
	public void setAllDataSourcesforLauncher(final DataSource dtsrc) {
		allDataSources.clear();
		allDataSources.add(dtsrc);
	}

	public void setDownloadManager(final DownloadManager downloadManager) {
		mDownloadManager = downloadManager;
	}

	public void setEnd(final boolean isEnd) {
		this.isEnd = isEnd;
	}

	public void setLastLocation(final Location location) {
		lastLocation = location;
	}

	public void setMixView(final MixareFragment mMixView) {
		this.mMixView = mMixView;
	}

	public void setUrlValid(final boolean isUrlValid) {
		this.isUrlValid = isUrlValid;
	}

	/**
	 * Removes all three listeners and nulls the manager, so a second call does nothing.
	 */
	public void unregisterLocationManager() {
		if (locationManager != null) {
			locationManager.removeUpdates(lnormal);
			locationManager.removeUpdates(lcoarse);
			locationManager.removeUpdates(lbounce);
			locationManager = null;
		}
	}

}
