/*
 * Tracks the device's position through shared static fields and turns coordinates into distances
 * and display text. loadGps gets the LocationManager, picks the best enabled provider and
 * registers one GpsLocationListener, whose onLocationChanged stores each fix in mLocation.
 * getDistance(x, y) and getLocationFromLocationListener read that field, and removeGpsListener
 * stops the updates. getLocation reads mLocationManager, so loadGps or checkLocation has to run
 * first, or it returns null.
 */
package net.bratalio.util.gps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.List;

public class GpsUtils {

	public static LocationManager mLocationManager = null;
	public static GpsLocationListener mGpsLocationListener = null;
	public static String mProvider = null;
	public static String mBestProvider = null;
	public static Location mLocation=null;
	public static Location mTempGpsLocation = null;

	/**
	 * 지정된 위치에서과 현재 위치와 거리 알아냄
	 * 
	 * @return 거리, 현재 위치를 모르면 -1
	 */
	public static double getDistance(double x, double y) {
		// x is taken as latitude and y as longitude, so callers must pass them in that order.
		Location location = new Location("gps");
		location.setLatitude(x);
		location.setLongitude(y);
		// distanceTo gives metres; -1 means no fix has arrived yet because no listener callback
		// has run.
		return mLocation == null ? -1d : mLocation.distanceTo(location);
	}

	public static double getDistance(double x, double y, double targetX,
			double targetY) {
		Location startLocation = new Location("point A");
		startLocation.setLatitude(x);
		startLocation.setLongitude(y);
		Location endLocation = new Location("point B");
		endLocation.setLatitude(targetX);
		endLocation.setLongitude(targetY);
		return startLocation.distanceTo(endLocation);
	}

	/**
	 * 두 지점 사이의 거리를 미터 문자열로 반환
	 */
	public static String getDistanceMeter(double x, double y, double targetX,
			double targetY) {
		return getMeterString(getDistance(x, y, targetX, targetY));
	}
	
	/**
	 * 미터 단위 거리를 "M" 또는 "Km" 문자열로 변환
	 * 
	 * @param x 미터 단위 거리
	 */
	public static String getMeterString(double x) {
		StringBuilder builder = new StringBuilder();
		// "@#" keeps one to two significant digits, so 1234 m becomes 1.234 and then "1.2Km", and
		// 456.7 m becomes "460M".
		DecimalFormat formatter = new DecimalFormat("@#");
		if (x < 1000) {
			builder.append(formatter.format(x));
			builder.append("M");
		} else {
			double dist = x / 1000;
			builder.append(formatter.format(dist));
			builder.append("Km");
		}
		return builder.toString();
	}
	
	
	/**
	 * 현재 위치를 불러 오기 위한 요청을 함
	 * 
	 * @param context
	 */
	public static void loadGps(Context context) {
		// Any exception raised inside, such as a missing location permission, is swallowed, and
		// the method returns without registering further updates.
		try {
			if (mLocationManager == null)
				mLocationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);

			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);

			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);// 방위
			criteria.setSpeedRequired(true);
			criteria.setCostAllowed(true);
			// Passing true limits the choice to enabled providers, so null means no usable
			// provider is switched on.
			String bestProvider = mLocationManager.getBestProvider(criteria, true);

			if (bestProvider == null) {
				Toast.makeText(context, "GPS이용불가능, GPS설정을 확인하세요.",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The listener is created only once and reused, so repeat calls hand the same instance
			// to the manager.
			if (mGpsLocationListener == null) {
				mGpsLocationListener = new GpsLocationListener();
			}
			mLocationManager.getLastKnownLocation(bestProvider);
			if (bestProvider.length() > 0) {
				// Updates are asked for every 500 ms with a minimum distance of 0, so each fix
				// reaches mLocation even if the device is standing still.
				mLocationManager.requestLocationUpdates(bestProvider, 500, 0,
						mGpsLocationListener);
			} else {
				// For an empty provider name, the shared listener is registered with every enabled
				// provider, and whichever reports last sets mLocation.
				List<String> providers = mLocationManager.getProviders(true);
				for (String provider : providers) {
					mLocationManager.requestLocationUpdates(provider, 500, 0,
							mGpsLocationListener);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * GPS 가 활성화되어 있으면 true 리턴
	 * 
	 * @param context
	 */
	public static boolean checkLocation(Context context) {
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}
		return mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 리스너로 받은 GPS 현재 위치 가져오기
	 */
	public static Location getLocationFromLocationListener() {
		return mLocation;
	}

	/**
	 * 현재 위치 리스너
	 */
	public static class GpsLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			mLocation = location;
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * 현재위치를 지속적으로 가져오기 위해서 활성화 했던 리스너 해제
	 */
	public static void removeGpsListener() {
		// The listener is set to null even when no manager exists, so the next loadGps builds a
		// new one; mLocation keeps the last fix.
		if ((mLocationManager != null && mGpsLocationListener != null)) {
			mLocationManager.removeUpdates(mGpsLocationListener);
		}
		mGpsLocationListener = null;
	}

	/**
	 * 마지막으로 알려진 위치를 가져옴 (network 우선, 없으면 gps)
	 * 
	 * @return 위치, 실패하면 null
	 */
	public static Location getLocation() {
		Location location;
		try {
			// This returns the cached last fix from the network provider, and the gps provider is
			// used only when that is null; mLocation is left unchanged.
			location = mLocationManager.getLastKnownLocation("network");
			if (location != null) {
			} else {
				location = mLocationManager.getLastKnownLocation("gps");
			}
		} catch (Exception e) {
			return null;
		}
		return location;
	}
}
