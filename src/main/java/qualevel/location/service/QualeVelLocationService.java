/*
 * Runs a bound Android service that watches the device position and tells a registered client when
 * it is inside the range of any target coordinate. A client binds through onBind and sends its
 * targets with registGpsList, which posts work to a Handler. That work starts location updates and
 * stores new GpsPair objects built from the list in mGpsList. Each location update measures the
 * distance to every target slot, splits pairs into mInList and mOutList, picks the nearest pair
 * inside range and reports through mGpsCallback when one is registered. In-range flags on the
 * stored pairs carry state from one update to the next, so the single-target entry alert is sent
 * only when the nearest pair was not already flagged.
 */
package qualevel.location.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QualeVelLocationService extends Service {
    public Criteria mCriteria = null;
    public List<GpsPair> mGpsList;
    public LocationManager mLocationManager = null;
    public String mPkgName;
    public List<GpsPair> mInList;
    public List<GpsPair> mOutList;

    public IQualeVelLocationService.Stub mBinder = new IQualeVelLocationService.Stub() {

        // 새로이 등록된 GPS 감지 정보를 이하 메소드에서 적용한다.
        @Override
        public void registGpsList(String pkgName, final List<GpsPair> gpsList)
            throws RemoteException {
            // Registration is keyed by package name: a repeat call with the stored name returns at
            // once and ignores any new list, while a different name resets the stored one before
            // the new list is taken.
            String prefPkgName = mPkgName;
            if (prefPkgName != null) {
                if (pkgName.equals(prefPkgName)) {
                    // 동일 App의 구분자가 같은 경우 당연히 skip한다.
                    return;
                } else {
                    // 구분자가 변경되는 경우 기존 등록을 해제한다.
                    removeAllProximityAlert();
                }
            }

            // The name is stored on the calling thread before the posted work runs, so a second
            // call with the same name made in between is already ignored.
            mPkgName = pkgName;

            // The rest runs on the thread of mLocationServiceHandler, which is also where
            // startLocationListener calls requestLocationUpdates, so listener callbacks and this
            // list replacement both run one after another on that thread's looper.
            mLocationServiceHandler.post(new Runnable() {
                @Override
                public void run() {
                    int i = 0;
                    int len;

                    // Because listener callbacks are delivered on this same thread, none can run
                    // before this Runnable finishes filling mGpsList.
                    startLocationListener();

                    mGpsList = null;
                    mInList = null;
                    mOutList = null;

                    len = gpsList.size();
                    // The service keeps its own GpsPair objects, built from the incoming ones, and
                    // sets distances and in-range flags on those.
                    mGpsList = new ArrayList<GpsPair>(len);

                    for (i = 0; i < len; i++) {
                        mGpsList.add(new GpsPair(gpsList.get(i)));
                    }
                }
            });
        }

        // Activity에서 mGpsCallback 인스턴스를 직접 참조하기 위하여 필요한 메소드
        // Activity의 callback 객체를 등록한다.
        @Override
        public void registerCallback(IGpsCallback gpsCallback) throws RemoteException {
            // Only one callback is kept; a later registration replaces the earlier one, and
            // unregisterCallback drops whichever is current.
            mGpsCallback = gpsCallback;
        }

        // 등록된 callback 객체를 해제한다.
        @Override
        public void unregisterCallback() throws RemoteException {
            mGpsCallback = null;
        }
    };

    /** Activity에서 등록한 callback 객체 */
    public IGpsCallback mGpsCallback;

    // 프록시(proximity alert)뿐만 아니라 지속적으로 위치정보가 갱신되는 부분을 제공하기 위하여
    // 아래의 listener를 등록한다.
    public LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Called when the location has changed.
            if (location == null) {
                // 위치정보가 전해지지 않은 경우 이하 동작은 skip.
                return;
            }

            // 현재 위치정보(location)와 목록의 각각에 대한 거리를 측정한다.
            Location locationUnit = new Location("gps");
            GpsPair unit;
            Iterator<GpsPair> iterator = mGpsList.iterator();
            // Both lists are replaced on every fix, so they hold only the latest split.
            mInList = new ArrayList<GpsPair>(20);
            mOutList = new ArrayList<GpsPair>(20);

            while (iterator.hasNext()) {
                unit = iterator.next();

                int counter = 0;
                // Each pair holds up to 10 target slots in parallel latitude, longitude and range
                // arrays. Scanning stops at the first slot that is missing from any array, has a
                // latitude or longitude of zero or below, or has a range of zero or below. For
                // example, latitude {37.5, 37.6, 0}, longitude {127.0, 127.1, 0} and range {100,
                // 100, 100} check slots 0 and 1, and slot 2 ends the loop.
                while (counter < 10 && unit.getLatitude().length > counter
                    && unit.getLongitude().length > counter && unit.getRange().length > counter
                    && !(unit.getLatitude()[counter] <= 0)
                    && !(unit.getLongitude()[counter] <= 0) && (unit.getRange()[counter] > 0)) {

                    locationUnit.setLatitude(unit.getLatitude()[counter]);
                    locationUnit.setLongitude(unit.getLongitude()[counter]);
                    // distanceTo gives meters and the slot's range is compared with it directly,
                    // so ranges are in meters.
                    float distance = location.distanceTo(locationUnit);
                    unit.setDistance(distance);

                    if (distance <= unit.getRange()[counter]) {
                        Log.e("TAG", unit.getLatitude()[counter] + ", " + unit.getLongitude()[counter] + ", " + unit.getRange()[counter]);
                        // A pair is added once for each slot checked, so a pair with two matching
                        // slots appears twice in mInList, and one with a matching and a
                        // non-matching slot sits in both lists.
                        mInList.add(unit);
                    } else {
                        mOutList.add(unit);
                    }
                    counter++;
                }
            }

            // 새로이 감지범위경로로 인식된 좌표가 있으면 즉시 해당 이벤트를 가동한다.

            for (GpsPair outPair : mOutList) {
                //현재 범위 바깥에 속해있는 GpsPair에 대해 mInRange를 false처리한다.
                outPair.setInRange(false);
            }

            // The nearest pair is chosen by the distance stored on each in-range entry, and a tie
            // keeps the earlier entry because only a strictly smaller distance replaces it.
            GpsPair nearest = null;
            for (GpsPair gpsPair : mInList) {
                if (nearest == null) {
                    nearest = gpsPair;
                } else {
                    if (gpsPair.mDistance < nearest.mDistance) {
                        nearest = gpsPair;
                    }
                }
            }

            // 각각의 거리측정결과 정보 각각을 Activity에게 전달한다.
            IGpsCallback callback = mGpsCallback;
            if (callback != null) {
                try {
                    // The position is reported on every fix, before any proximity event.
                    callback.positionChanged(location.getLatitude(), location.getLongitude());

                    if (mInList.size() > 0) {
                        // 영역에 진입한 경우
                        if (mInList.size() > 1) {
                            // The multi report neither checks nor sets in-range flags, so it is
                            // sent again on every fix while mInList holds two or more entries.
                            callback.proximityAlertInMulti(mInList);
                        } else {
                            if (nearest != null) {
                                // The single-entry alert fires only when the pair is not yet
                                // flagged. It then flags that pair and clears all others, so later
                                // fixes inside the same range stay silent until the pair lands in
                                // mOutList or nothing is in range.
                                if (!nearest.isInRange()) {
                                    callback.proximityAlertIn(nearest.mIndex, nearest.mStampName);
                                    nearest.setInRange(true);
                                    setAllOutOfRangeExcept(nearest);
                                }
                            }
                        }
                    } else {
                        // 영역에서 벗어난 경우
                        callback.proximityAlertNone();
                    }

                    if (nearest == null) {
                        // With nothing in range, passing null clears every flag because no element
                        // is identical to null, so the next entry alerts again.
                        setAllOutOfRangeExcept(nearest);
                    }
                } catch (RemoteException e) {
                    // A failed call to the client skips the remaining reports and the flag reset
                    // for this fix.
                    System.out.println("RemoteException");
                }
            } else {
                // Without a client nothing is reported, but the nearest pair is still flagged when
                // the home screen is on top, so a client that registers while the device stays at
                // that target gets no single-entry alert for it.
                if (nearest != null) {
                    if (!nearest.isInRange() && isHome()) {
                        nearest.setInRange(true);
                        setAllOutOfRangeExcept(nearest);
                    }
                }

                if (nearest == null) {
                    setAllOutOfRangeExcept(nearest);
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Called when the provider is disabled by the user.
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Called when the provider is enabled by the user.
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Only the out-of-service and temporarily-unavailable statuses show a message; other
            // statuses are ignored.
            if (status == LocationProvider.OUT_OF_SERVICE) {
                Toast.makeText(QualeVelLocationService.this, "GPS가 서비스 지역을 이탈했습습니다.", Toast.LENGTH_SHORT)
                    .show();
            } else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                Toast.makeText(QualeVelLocationService.this, "GPS를 일시적으로 이용할 수 없습니다.",
                    Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Compares the class of the top activity in the most recent running task with each activity
     * that answers the MAIN/HOME intent, and returns true on the first match.
     */
    private boolean isHome() {
        boolean ret = false;

        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");

        PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Asking for one task returns at most the topmost running task.
        List taskList = am.getRunningTasks(1);
        // Newer platforms may hand back no task at all; then the home screen is not known to be on top.
        if (taskList.isEmpty()) {
            return ret;
        }

        String cmpName = ((ActivityManager.RunningTaskInfo) taskList.get(0)).topActivity.getClassName();
        for (ResolveInfo info : list) {
            if (info.activityInfo.name.equals(cmpName)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    private void setAllOutOfRangeExcept(GpsPair gpsPair) {
        for (GpsPair element : mGpsList) {
            // Identity, not equals, decides which pair keeps its flag, so passing null or a pair
            // not in mGpsList clears every flag.
            element.setInRange(element == gpsPair);
        }
    }

    // 최적의 provider를 선택하여 위치 갱신 listener를 등록한다.
    private void startLocationListener() {
        String bestProvider = null;
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // fine accuracy, speed required, cost allowed 조건으로 provider를 선택한다.
        mCriteria = new Criteria();
        mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        mCriteria.setAltitudeRequired(false);
        mCriteria.setBearingRequired(false);
        mCriteria.setSpeedRequired(true);
        mCriteria.setCostAllowed(true);
        // 현재 사용 가능한 provider 중에서만 선택한다.
        bestProvider = mLocationManager.getBestProvider(mCriteria, true);

        // With no enabled provider matching the criteria, no updates are requested and
        // onLocationChanged is never called.
        if (bestProvider == null) {
            return;
        } else {
            mLocationManager.getLastKnownLocation(bestProvider);
        }

        // minTime (0.5초), minDistance (0m) 간격으로 갱신하는 listener 등록
        // provider, minTime, minDistance, listener 
        if (bestProvider.length() > 0) {
            // With 500 ms and 0 m, an update may arrive twice a second even while the device
            // stands still, and each one runs the full distance scan.
            mLocationManager.requestLocationUpdates(bestProvider, 500, 0, mLocationListener);
        } else {
            // 사용 가능한 모든 provider에 listener를 등록한다.
            final List<String> matchingProviders = mLocationManager.getProviders(true);
            for (String provider : matchingProviders) {
                mLocationManager.requestLocationUpdates(provider, 500, 0, mLocationListener);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same Stub, so all clients share one package name, target list and
        // callback slot.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if (mLocationManager != null) {
            // mLocationManager is set only once startLocationListener has run, so a service
            // destroyed before any registration has no updates to remove.
            mLocationManager.removeUpdates(mLocationListener);
        }

        mGpsCallback = null;
        super.onDestroy();
    }

    public void removeAllProximityAlert() {
        // Clearing the name is all this does; registGpsList stores the new name right after
        // calling it.
        mPkgName = null;
    }

    /**
     * The static Handler binds to the looper of the thread that first initializes this class, and
     * all registration work is posted there.
     */
    private static Handler mLocationServiceHandler = new Handler();
}
