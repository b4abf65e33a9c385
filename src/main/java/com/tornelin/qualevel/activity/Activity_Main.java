/*
 * Runs the app's main screen. It swaps fragments into one container from the bottom tab bar and
 * from arrival results, and watches the user's position through a bound location service and BLE
 * beacon scans so that arrival screens can be raised. At startup onCreate loads several JSON data
 * sets into the shared app object, taking a stored file first and the bundled asset as fallback.
 * It then indexes spots into a GPS cache keyed by code and a beacon table keyed by alias plus a
 * two-digit count. Beacon results and location-service callbacks, which reach the main thread
 * through serviceHandler, both resolve to a ZooItem and go through handleSpotEntered: it marks the
 * spot active, deactivates competing spots of the same type, saves a stamp for houses and starts
 * the arrival activity for a result. The notifyEnabled flag, read from preferences, gates both
 * tracking paths and is re-applied on resume and in setNotificationsEnabled.
 */
package com.tornelin.qualevel.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.StrictMode;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tornelin.qualevel.BLEReceiver;
import com.tornelin.qualevel.GPSReceiver;
import com.tornelin.qualevel.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tornelin.qualevel.mixare.MixareFragment;

import app.base.BaseDialogActivity;
import ble.BleScanCallback;
import ble.BleScanner;
import v4.GalleryData;
import v4.GalleryItem;
import v4.MainItem;
import v4.MainSection;
import v4.MapConfig;
import v4.MapData;
import v4.RouteItem;
import v4.ZooItem;
import v4.StampGroup;
import app.database.ConfigDb;
import app.database.FavoriteDb;
import app.database.StampDb;
import app.fragment.BaseFragment;
import app.fragment.CameraFragment;
import app.fragment.CampingFragment;
import app.fragment.EncyclopediaDetailFragment;
import app.fragment.EncyclopediaFragment;
import app.fragment.EventFragment;
import app.fragment.FavoriteFragment;
import app.fragment.FacilitiesMapFragment;
import app.fragment.FindRouteDaumMapFragment;
import app.fragment.FindRouteFragment;
import app.fragment.QualevelFragment;
import app.fragment.MainFragment;
import app.fragment.MyMenuFragment;
import app.fragment.MyMenuStampFragment;
import app.fragment.PlantFragment;
import app.fragment.RouteArFragment;
import app.fragment.StampMapFragment;
import app.fragment.ThemeFragment;
import app.fragment.WebViewFragment;
import app.fragment.ZooFragment;
import app.fragment.ZooQuestHintFragment;
import app.fragment.ZooQuestSuccessFragment;
import app.fragment.ZooSpotFragment;
import app.json.MapJsonParser;
import app.json.ProgressAsyncTask;
import app.json.ServerCheckTask;
import service.BeaconService;
import util.AnalyticsTracker;
import app.util.LocaleUtil;

import qualevel.location.service.GpsMessageValue;
import qualevel.location.service.GpsPair;
import qualevel.location.service.QualeVelLocationService;
import qualevel.location.service.IGpsCallback;
import qualevel.location.service.IQualeVelLocationService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.bratalio.util.listener.OnTaskCompletedListener;
import net.bratalio.util.logger.WitchesLog;
import net.bratalio.util.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

//! 메인화면 액티비티
/*!
    메인화면 액티비티
 */
public class Activity_Main extends BaseDialogActivity {

    // GCM 토큰 등록 결과 수신
    public BroadcastReceiver registrationReceiver = null;
    // 이벤트 확인 결과 리스너
    public OnTaskCompletedListener taskListener = new OnTaskCompletedListener() {
        // A failed event check adds nothing beyond the base listener's handling; the event dialog
        // appears only from onTaskSucceeded.
        @Override
        public void onTaskFailed(String url) {
            super.onTaskFailed(url);
        }

        // On success the result string is kept as the link for the event dialog. A single click
        // handler serves every dialog button: it saves the hide-for-today choice, closes the
        // dialog and, for the done button only, follows the link.
        @Override
        public void onTaskSucceeded(final String url) {
            super.onTaskSucceeded(url);
            showEventDialog(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checkbox is read when a button is clicked, so its state at that moment
                    // decides whether today's date is stored.
                    CheckBox hideTodayBox = (CheckBox) getDialog().findViewById(R.id.cb_dialog_event);
                    if (hideTodayBox.isChecked() == true) {
                        // Storing today's date makes shouldShowEventDialog return false until the
                        // calendar day changes, so the server check in onCreate is skipped.
                        saveEventDate();
                    }
                    // The dialog closes for every button, before any link is opened, so the new
                    // activity does not start behind a visible dialog.
                    dismissDialogIfShowing();
                    // Only the done button follows the link; any other button just closes the
                    // dialog and, if ticked, hides it for today.
                    if (view.getId() == R.id.btn_dialog_done) {
                        // A null url or one with another scheme opens nothing; an http or https
                        // link is passed to ACTION_VIEW for whatever app handles it.
                        if (url != null && url.startsWith("http")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                    }
                }
            });
        }

        // Plain completion needs no action here; success and failure are handled by the two
        // callbacks above.
        @Override
        public void onTaskCompleted(String url) {
        }
    };

    //! 이미지 로더에 의해 불려짐
    /*!
        불러온 이미지를 파일로 저장
     */
    public ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                String fileName = imageUri.replace(":", "");
                fileName = fileName.replace("/", "");
                fileName = fileName.replace(".", "");
                WitchesLog.E("FileName == " + fileName);
                // saveBitmap returns early when the file already exists, so the first download for
                // a given name is kept.
                saveBitmap(loadedImage, fileName);
            }
        }

        // Cancelled, failed and started loads are ignored, so only a completed bitmap is written
        // to disk.
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }
    };

    /**
     * Bundle handed to the camera screen when the camera permission answer arrives with code 99;
     * it is set through setSavedState.
     */
    public Bundle savedState = null;
    /**
     * Compared with the stripped code of each House arrival. Registration info is sent only when
     * the code differs, and the field then takes the new code, so repeated arrivals at the same
     * house send it once.
     */
    public String lastHouseCode = "GCMSpotCode";                       //<! 마지막 집의 코드
    /**
     * Set in initMainScreen from the Notify preference (true when the key is absent) and changed
     * by setNotificationsEnabled. The Bluetooth and GPS state listeners, onResume and onCreate
     * start or stop tracking only while it is true.
     */
    public boolean notifyEnabled = false;                              //<! GPS, BLE 작동 여부
    public AnalyticsTracker analyticsTracker;
    public FavoriteDb stateStore;
    /**
     * Stamp store: a House arrival writes a Spot record to it, and request code 202 reads Quest
     * records from it.
     */
    public StampDb spotDatabase;
    public ConfigDb preferences;                                       //<! 환경설정 값 쓰는 곳
    public BleScanner bleScanner = null;                               //<! 블루투스 스캐너
    /**
     * Keyed by the parent code for Animal spots and by the spot's own code otherwise. A later
     * alias for the same key overwrites the earlier beacon code.
     */
    public HashMap<String, String> beaconKeyMap = new HashMap<>();     //<! 스팟 코드와 비콘 코드(alias + 카운트) 저장
    /**
     * Holds each alias's next free count. The third spot registered under one alias therefore gets
     * suffix _02, and the beacon callback walks the suffixes upward from _00.
     */
    public HashMap<String, Integer> beaconCountMap = new HashMap<>();  //<! alias 뒤에 붙는 두자리수 카운트 저장
    /**
     * Guards the start and stop methods so the service is bound and unbound at most once per cycle
     * and the sensor listener is not registered twice.
     */
    public boolean locationStarted = false;                            //<! 위치 갱신 사용 여부
    public BLEReceiver bleReceiver;                                    //<! 블루투스 리시버
    public GPSReceiver gpsReceiver;                                    //<! GPS 리시버
    /**
     * Set only after the matching receiver is registered, so onDestroy unregisters only receivers
     * that were actually registered.
     */
    public boolean gpsRegistered = false;
    public boolean bleRegistered = false;
    /**
     * When true, the beacon callback ignores scan results and handleGpsMessage drops every
     * location message.
     */
    public boolean blocked = false;
    /**
     * True while the latest beacon scan matched at least one spot. While it is set,
     * handleGpsMessage drops all location messages, so beacon matches take precedence over GPS. An
     * empty match, an empty scan or a failed scan clears it.
     */
    public boolean beaconAlertActive = false;
    /**
     * Optional views showing the scan count and MAC list. They are updated only when both are
     * found in the layout.
     */
    public TextView beaconCountView;
    public TextView beaconMacView;
    /**
     * Toast text for the first back press in exit(); initMainScreen loads it from resources.
     */
    public String finishMessage;

    /**
     * Latest accelerometer and magnetometer readings. Both must be non-null before an orientation
     * is computed.
     */
    public float[] gravity = null;
    public float[] geomagnetic = null;
    /**
     * Arrays reused on every sensor event: the 3x3 rotation matrix, its remapped form, and
     * azimuth, pitch and roll from getOrientation.
     */
    public float[] rotationMatrix = new float[9];
    public float[] remappedRotation = new float[9];
    public float[] orientation = new float[3];
    /**
     * Smoothed azimuth in radians, carried from event to event by smoothAngle.
     */
    public float azimuth;
    /**
     * Smoothed heading in degrees, kept in 0 to 360 and passed to the current fragment's
     * onValueChanged.
     */
    public float bearing;


    //! 클릭 시 실행 되는 리스너
    /*!
        하단 메뉴바에 대해서 실행
     */
    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        // A tap on the tab that is already selected is ignored. The btn_bottom_01 tab needs both
        // location permissions: without them it asks with code 0 and does not switch, and
        // onRequestPermissionsResult opens the main tab once they are granted. Otherwise only the
        // tapped button is marked selected and its screen opens.
        @Override
        public void onClick(View v) {
            if (v.isSelected())  {
                return;
            }
            // 권한을 가지고 있는지 확인하는 코드
            if (v.getId() == R.id.btn_bottom_01 && (ContextCompat.checkSelfPermission(Activity_Main.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(Activity_Main.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(Activity_Main.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);

            } else {
                for (View tabButton : bottomButtons) {
                    tabButton.setSelected(v.getId() == tabButton.getId());
                }
                switch (v.getId()) {
                    // Tab 00 only calls popAllFragments and creates no new fragment, unlike the
                    // other four tabs.
                    case R.id.btn_bottom_00: popAllFragments(); break;
                    case R.id.btn_bottom_01: openMainTab(null); break;
                    case R.id.btn_bottom_02: openCategoryTab(null); break;
                    case R.id.btn_bottom_03: openNearbyTab(null); break;
                    case R.id.btn_bottom_04: openSettingsTab(null); break;
                }
            }
        }
    };

    //! 블루투스 온 오프 리스너
    public BLEReceiver.BleStateListener bleStateListener = new BLEReceiver.BleStateListener() {

        // Bluetooth turning off stops the scan only while notifications are enabled. When they are
        // off, no scan is running to stop.
        @Override
        public void onBleDisabled() {
            WitchesLog.E("BLE_STATE_OFF");
            if (notifyEnabled == true) {
                stopBluetoothScan();
            }
        }

        // Bluetooth turning on restarts the scan only while notifications are enabled.
        // startBluetoothScan still checks permissions and may prompt again.
        @Override
        public void onBleEnabled() {
            WitchesLog.E("BLE_STATE_ON");
            if (notifyEnabled == true) {
                startBluetoothScan();
            }
        }
    };

    //! GPS 온 오프 리스너
    public GPSReceiver.GpsStateListener gpsStateListener = new GPSReceiver.GpsStateListener() {

        // GPS turning off stops location updates, sensors and polling, but only while
        // notifications are enabled.
        @Override
        public void onGpsDisabled() {
            WitchesLog.E("GPS_STATE_OFF");
            if (notifyEnabled == true) {
                stopLocationUpdates();
            }
        }

        // GPS turning on restarts location updates while notifications are enabled. Because
        // startLocationUpdates returns early while GPS is off, this is how updates resume after
        // the user turns GPS on.
        @Override
        public void onGpsEnabled() {
            WitchesLog.E("GPS_STATE_ON");
            if (notifyEnabled == true) {
                startLocationUpdates();
            }
        }
    };

    // 종료 대기 상태 해제
    @SuppressLint("HandlerLeak") public Handler exitHandler = new Handler() {

        // The MAX_VALUE message is the 2-second timeout posted by exit(). When it arrives, the
        // next back press shows the toast again instead of ending the process.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Integer.MAX_VALUE) {
                exitPending = false;
            }
        }
    };

    /**
     * Uses addFragment, which records no back-stack entry, unlike replaceFragment used by every
     * tab opener. Navigation is marked inactive here, where the tab openers mark it active.
     */
    public void showMainFragment(final Bundle data) {
        LocaleUtil.setNavigating(false);
        currentFragment = MainFragment.newInstance(data);
        addFragment(currentFragment);
    }

    /**
     * The tab openers share a pattern: clear the history with popAllFragments, mark navigation
     * active, build the fragment from the bundle (a null bundle gives its default state), keep it
     * in currentFragment for the sensor callback, and replace the container with a back-stack
     * entry.
     */
    public void openMainTab(final Bundle data) {
        popAllFragments();
        LocaleUtil.setNavigating(true);
        currentFragment = MainFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    public void openCategoryTab(final Bundle data) {
        popAllFragments();
        LocaleUtil.setNavigating(true);
        currentFragment = EncyclopediaFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    public void openNearbyTab(final Bundle data) {
        popAllFragments();
        LocaleUtil.setNavigating(true);
        currentFragment = FindRouteFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    public void openMapTab(final Bundle data) {
        popAllFragments();
        LocaleUtil.setNavigating(true);
        currentFragment = FacilitiesMapFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    /**
     * Unlike most openers this does not call popAllFragments, so the screen stacks on the current
     * history. The event, zone, quest, theme, qualevel, AR, route, favourite, camera and result
     * openers do the same, and openInfoTab does too when resetHistory is false.
     */
    public void openAnimalTab(final Bundle data) {
        LocaleUtil.setNavigating(true);
        currentFragment = ZooFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    public void openRecommendTab(final Bundle data) {
        popAllFragments();
        LocaleUtil.setNavigating(true);
        currentFragment = CampingFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    public void openGuideTab(final Bundle data) {
        popAllFragments();
        LocaleUtil.setNavigating(true);
        currentFragment = PlantFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    public void openEventTab(final Bundle data) {
        LocaleUtil.setNavigating(true);
        currentFragment = EventFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    /**
     * Opens the same camera fragment as openCameraTab but clears the history first. Request code
     * 202 opens it when no Quest record exists for the code.
     */
    public void openTrackingTab(final Bundle data) {
        popAllFragments();
        LocaleUtil.setNavigating(true);
        currentFragment = CameraFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    public void openSearchTab(final Bundle data) {
        popAllFragments();
        LocaleUtil.setNavigating(true);
        currentFragment = FindRouteDaumMapFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    /**
     * Request code 202 opens this when the spot's Quest record is already stored. It stacks on the
     * current history.
     */
    public void openZoneTab(final Bundle data) {
        LocaleUtil.setNavigating(true);
        currentFragment = ZooQuestSuccessFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    /**
     * Clears the tab highlight when coming from the main fragment, since the hint screen belongs
     * to no tab. The bundle must be non-null and carry CodeName, because getString is called on it
     * directly.
     */
    public void openQuestTab(final Bundle data) {
        BaseFragment currentFrag = (BaseFragment) fragmentManager.findFragmentById(R.id.layout_fragment);
        if (currentFrag != null && currentFrag instanceof MainFragment) {
            clearTabSelection();
        }
        LocaleUtil.setNavigating(true);
        currentFragment = ZooQuestHintFragment.newInstance(data);
        app.getPlace(data.getString("CodeName"));
        replaceFragment(currentFragment);
    }

    public void openThemeTab(final Bundle data) {
        LocaleUtil.setNavigating(true);
        currentFragment = ThemeFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    public void openQualevelTab(final Bundle data) {
        LocaleUtil.setNavigating(true);
        currentFragment = QualevelFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    public void openArTab(final Bundle data) {
        LocaleUtil.setNavigating(true);
        currentFragment = RouteArFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    public void openSettingsTab(final Bundle data) {
        popAllFragments();
        LocaleUtil.setNavigating(true);
        currentFragment = MyMenuFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    public void openRouteTab(final Bundle data) {
        LocaleUtil.setNavigating(true);
        currentFragment = MyMenuStampFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    public void openFavoriteTab(final Bundle data) {
        LocaleUtil.setNavigating(true);
        currentFragment = FavoriteFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    public void openNoticeTab(final Bundle data) {
        popAllFragments();
        LocaleUtil.setNavigating(true);
        currentFragment = StampMapFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    public void openInfoTab(final Bundle data, final boolean resetHistory) {
        if (resetHistory) {
            popAllFragments();
        }
        LocaleUtil.setNavigating(true);
        currentFragment = WebViewFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    public void openEncyclopediaDetailTab(final Bundle data) {
        popAllFragments();
        LocaleUtil.setNavigating(true);
        currentFragment = EncyclopediaDetailFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    public void openCameraTab(final Bundle data) {
        LocaleUtil.setNavigating(true);
        currentFragment = CameraFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    /**
     * Request code 201 calls this with the extras returned by the arrival screen. Like
     * openQuestTab it drops the tab highlight when leaving the main fragment, and it stacks
     * ZooSpotFragment on the history.
     */
    public void openTabFromResult(final Bundle data) {
        BaseFragment currentFrag = (BaseFragment) fragmentManager.findFragmentById(R.id.layout_fragment);
        if (currentFrag != null && currentFrag instanceof MainFragment) {
            clearTabSelection();
        }
        LocaleUtil.setNavigating(true);
        currentFragment = ZooSpotFragment.newInstance(data);
        replaceFragment(currentFragment);
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.label_activity_main);
    }

    /**
     * Layout resources handed to the base dialog activity for its header and footer areas.
     */
    @Override
    public int getHeaderLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    public int getFooterLayoutRes() {
        return R.layout.layout_bottom_main;
    }

    /**
     * Nothing to release here; receivers, scans and location updates are torn down in onPause and
     * onDestroy.
     */
    @Override
    public void releaseResources() {
    }

    //! 방향 센서 관련 객체
    public SensorManager sensorManager;
    /**
     * initSensors creates these once. Either may be null on a device without that sensor, since
     * getDefaultSensor returns null in that case.
     */
    public Sensor accelerometer;
    public Sensor magnetometer;
    /**
     * The same listener is registered for both sensors in startLocationUpdates and unregistered in
     * stopLocationUpdates.
     */
    public SensorEventListener sensorListener;
    //! 폴링 핸들러 작동 여부 및 횟수
    public boolean polling = false;
    /**
     * Incremented on each poll tick; stopLocationUpdates does not reset it.
     */
    public int pollCount = 0;

    /**
     * True during the 2-second window after the first back press. onPause clears it and removes
     * the pending timeout.
     */
    public boolean exitPending = false;
    /**
     * Becomes false when the user cancels the Bluetooth enable prompt (code 200), and
     * startBluetoothScan then no longer prompts. Within this class only an OK answer to code 200
     * sets it back to true.
     */
    public boolean bluetoothEnableAllowed = true;

    /**
     * Binder proxy set in onServiceConnected; it stays null until the location service connects.
     */
    public IQualeVelLocationService locationService = null;
    /**
     * Shared singleton that carries each service callback's payload to serviceHandler, because the
     * Message holds only the type. It also keeps the previous multi-alert lists, GPS and BLE, for
     * change detection.
     */
    public GpsMessageValue gpsMessage = GpsMessageValue.getInstance();

    public ConfigDb getPreferences() {
        return preferences;
    }

    public FavoriteDb getStateStore() {
        return stateStore;
    }

    public StampDb getSpotDatabase() {
        return spotDatabase;
    }


    /**
     * Polling loop: startLocationUpdates posts the first tick 1 s after it starts, and each tick
     * reposts itself every 125 ms while polling is true.
     */
    @SuppressLint("HandlerLeak") public Handler pollHandler = new Handler() {

        // Runs the tick before normal dispatch, so it sees every message, whatever its what value.
        @Override
        public void dispatchMessage(Message msg) {
            handlePollTick(msg);
            super.dispatchMessage(msg);
        }
    };

    //! 위치 서비스 메시지 핸들러, Main UI Thread 에서 실행
    @SuppressLint("HandlerLeak") public Handler serviceHandler = new Handler() {

        // Binder callbacks arrive off the main thread. Posting through this handler moves
        // handleGpsMessage, fragment updates and gpsPushTask onto the main thread.
        @Override
        public void handleMessage(Message message) {
            handleGpsMessage(message);
        }
    };

    //! 비콘 신호를 받았을 때 실행
    public BleScanCallback bleCallback = new BleScanCallback() {
        // A failed scan clears the beacon flag so GPS messages are processed again, then restarts
        // the scan. The restart may ask for permissions or for Bluetooth to be enabled.
        @Override
        public void onScanFailed(Exception e) {
            stopBluetoothScan();
            beaconAlertActive = false;
            startBluetoothScan();
        }

        // Matches scanned beacons to spots and raises at most one arrival per scan. Every path
        // returns false.
        @Override
        public boolean onScanResult(final ArrayList<ContentValues> manufactureDataList) {
            // While isNotificationOrYouTubeOnTop reports true, the result is dropped and
            // beaconAlertActive keeps its previous value.
            if (isNotificationOrYouTubeOnTop()) {
                return  false;
            }
            // Needs a non-empty scan, blocked false, the app object and a non-empty beacon table;
            // otherwise the else branch clears the beacon flag.
            if (manufactureDataList != null && !manufactureDataList.isEmpty() && !blocked && app != null && !app.getRecentPlaces().isEmpty()) {
                // Returning here leaves beaconAlertActive unchanged, unlike the empty-input
                // branch.
                if (isMainTabVisibleNow() == false) {
                    return false;
                }
                // matchedSpots and matchedScans grow together. houseKeys holds one key per matched
                // spot, the parent code for Animal spots and the own code otherwise, so two
                // animals with the same parent count once per scan.
                ArrayList<ZooItem> matchedSpots = new ArrayList<>();
                ArrayList<ContentValues> matchedScans = new ArrayList<>();
                ArrayList<String> houseKeys = new ArrayList<>();
                final StringBuilder buffer = new StringBuilder();

                // The debug text starts with a header line and gets one MAC per scan entry,
                // matched or not.
                buffer.append("MacAddress");
                //! 비콘 결과 값 저장 부분
                for (ContentValues manufactureData : manufactureDataList) {
                    String beaconName = manufactureData.getAsString("NAME");
                    String uuid = manufactureData.getAsString("UUID");
                    String batteryStatus = "unknown";
                    String rssiAt1m = "unknown";
                    String rssiPower = "unknown";

                    // A missing UUID becomes unknown, which matches only a spot whose UUID is that
                    // same text.
                    if (uuid == null) {
                        uuid = "unknown";
                    }

                    // Battery level, when present, goes into the beacon info sent to the tracker
                    // along with the UUID and MAC.
                    Integer serviceDataValue = manufactureData.getAsInteger("SERVICE_DATA_BATTERY");
                    if (serviceDataValue != null) {
                        batteryStatus = Integer.toString(serviceDataValue.intValue());
                    }

                    Integer serviceDataValue1m = manufactureData.getAsInteger("RSSIAt1M");
                    if (serviceDataValue1m != null) {
                        rssiAt1m = Integer.toString(serviceDataValue1m.intValue());
                    }

                    Integer serviceDataValuePower = manufactureData.getAsInteger("RSSI_POWER");
                    if (serviceDataValuePower != null) {
                        rssiPower = Integer.toString(serviceDataValuePower.intValue());
                    }

                    String macAddress = manufactureData.getAsString("MAC_ADDRESS");
                    String majorValue = manufactureData.getAsString("MAJOR");
                    String minorValue = manufactureData.getAsString("MINOR");

                    // The MAC is upper-cased with the default locale before it becomes the prefix
                    // of the beacon codes looked up below.
                    macAddress = macAddress.toUpperCase(Locale.getDefault());
                    WitchesLog.E(macAddress + ", " + majorValue + minorValue);
                    buffer.append("\n" + macAddress);

                    if (macAddress != null) {
                        WitchesLog.E("0");
                        analyticsTracker.sendBeaconInfo(uuid, macAddress, batteryStatus);
                        // Walks MAC_00, MAC_01 and so on until getRecentPlace returns null, so one
                        // beacon can map to several spots registered under the same alias. For
                        // example, an alias used by three spots yields _00, _01 and _02, and the
                        // walk stops at _03. A gap in the numbering ends the walk early.
                        int count = 0;
                        while (true) {
                            WitchesLog.E("1");
                            String elementKey = macAddress + String.format("_%02d", count);
                            WitchesLog.E("beaconCode == " + elementKey);
                            ZooItem spot = app.getRecentPlace(elementKey);

                            if (spot == null) {
                                WitchesLog.E("2");
                                break;
                            }

                            // BLE 비콘으로부터 수신된 UUID 값과 스팟의 UUID 값 검증
                            if(uuid.equals(spot.getUuid())) {

                                // A spot whose house key is already in houseKeys is skipped, so
                                // only the first beacon per house, or per non-animal code, counts
                                // in one scan.
                                boolean isDuple = false;

                                for (String houseKey : houseKeys) {
                                    WitchesLog.E("3");
                                    if (spot.getType().equals("Animal") == true) {
                                        if (houseKey.equals(spot.getParentCode()) == true) {
                                            WitchesLog.E("4-1");
                                            isDuple = true;
                                            break;
                                        }
                                    } else {
                                        // 같은 코드와 일치할 경우 실행 안함
                                        if (houseKey.equals(spot.getCode()) == true) {
                                            WitchesLog.E("4-2");
                                            isDuple = true;
                                            break;
                                        }
                                    }
                                }

                                if (isDuple == false) {
                                    WitchesLog.E("5");
                                    // matchedSpots and matchedScans stay index-aligned: spot i came from
                                    // scan entry i of matchedScans.
                                    matchedSpots.add(spot);
                                    matchedScans.add(manufactureData);

                                    if (spot.getType().equals("Animal") == true) {
                                        WitchesLog.E("6");
                                        houseKeys.add(spot.getParentCode());
                                    } else {
                                        houseKeys.add(spot.getCode());
                                        WitchesLog.E("7");
                                    }
                                }
                            }
                            count++;
                        }
                    }
                }


                // The count shows every scan entry, including ones that matched no spot.
                if(beaconCountView != null && beaconMacView != null) {
                    beaconCountView.setText("Count："+manufactureDataList.size());
                    beaconMacView.setText(buffer.toString());
                }

                // Several matches go through change detection and house resolution, a single match
                // is handled directly, and no match clears the beacon flag.
                final int size = matchedSpots.size();
                if (size > 0) {
                    WitchesLog.E("8");
                    // Set before any filtering, so even a match that raises no alert makes
                    // handleGpsMessage ignore location messages until a scan matches nothing.
                    beaconAlertActive = true;
                    if (size > 1) {
                        WitchesLog.E("9");
                        // The new set is stored. The alert path runs only when no previous set
                        // exists or arrayBleEquals reports false, and arrayBleMultiToTemp then
                        // keeps the set as the previous one, so the same beacons seen again raise
                        // nothing.
                        gpsMessage.setBleContentValuesMulti(matchedScans);
                        if (gpsMessage.getBleTempContentValuesMulti() == null || gpsMessage.arrayBleEquals() != true) {
                            WitchesLog.E("10");
                            gpsMessage.arrayBleMultiToTemp();
                            int nearbySize;

                            ArrayList<ZooItem> nearbySpotList = new ArrayList<ZooItem>();

                            for (ZooItem spot : matchedSpots) {
                                WitchesLog.E("11");
                                // Spots already active are dropped, so an arrival raised for a
                                // spot is not raised again while the spot stays active.
                                if (spot != null && spot.isActive() == false) {
                                    WitchesLog.E("12");
                                    nearbySpotList.add(spot);
                                }
                            }

                            nearbySize = nearbySpotList.size();

                            // Returns with no alert when every matched spot is already active.
                            if (nearbySize < 1) {

                                WitchesLog.E("13");
                                return false;
                            }

                            ZooItem highSpot = null;
                            // findParent stays true only when every candidate is an Animal. The
                            // alert then goes to the first animal's house, found through labelMap
                            // (parent code to house code) and placesByName, and the animals are
                            // passed along. If any non-animal is present, the first one in the
                            // list wins and no animals are passed.
                            boolean findParent = true;
                            final ArrayList<ZooItem> spots = new ArrayList<ZooItem>();
                            // 측위 된 개체 중에 Animal 이 아닌 개체가 존재하는가?
                            for (ZooItem spot : nearbySpotList) {

                                WitchesLog.E("14");
                                if (spot == null) {
                                    WitchesLog.E("15");
                                    continue;
                                }

                                if (spot.getType().equals("Animal") == true) {
                                    WitchesLog.E("16");
                                    spots.add(spot);
                                } else {
                                    WitchesLog.E("17");
                                    findParent = false;
                                }
                            }

                            if (findParent == false) {
                                WitchesLog.E("19");
                                for (ZooItem spot : nearbySpotList) {
                                    if (spot == null) {
                                        WitchesLog.E("20");
                                        continue;
                                    }
                                    if (spot.getType().equals("Animal") != true) {
                                        WitchesLog.E("21");
                                        highSpot = spot;
                                        break;
                                    }
                                }
                            } else {
                                WitchesLog.E("18");
                                // Only the first animal's house is looked up; animals with other
                                // parents in spots are passed along with that house.
                                String parentCode = app.getLabelMap().get(spots.get(0).getParentCode());
                                highSpot = app.getPlacesByName().get(parentCode);
                            }

                            // A house missing from placesByName, or a non-animal spot that was not
                            // found, raises nothing.
                            if(highSpot != null) {
                                WitchesLog.E("22 === " + highSpot.getCode());

                                if (findParent == true) {
                                    WitchesLog.E("23");
                                    handleSpotEntered(true, highSpot.getCode(), highSpot, spots);
                                } else {
                                    WitchesLog.E("24");
                                    handleSpotEntered(true, highSpot.getCode(), highSpot, new ArrayList<ZooItem>());
                                }
                            }
                        }

                    } else {
                        // A single match is skipped if it is already active. An Animal is replaced
                        // by its house and passed as the only sub-spot, and any other type is
                        // raised as itself.
                        WitchesLog.E("25");
                        ZooItem spot = matchedSpots.get(0);
                        ArrayList<ZooItem> spots = new ArrayList<ZooItem>();

                        if (spot != null) {
                            WitchesLog.E("26");
                            if (spot.isActive() == true) {
                                WitchesLog.E("27");
                                return false;
                            }
                            // 동물인 경우 해당 동물의 집 스팟으로 처리
                            if (spot.getType().equals("Animal") == true) {
                                WitchesLog.E("28");
                                spots.add(spot);
                                String parentCode = app.getLabelMap().get(spot.getParentCode());
                                spot = app.getPlacesByName().get(parentCode);
                            }
                            WitchesLog.E("29");
                            // The house lookup can return null, and then nothing is raised for
                            // this scan.
                            if (spot != null) {
                                handleSpotEntered(true, spot.getCode(), spot, spots);
                            }
                        }
                    }
                } else {
                    beaconAlertActive = false;
                }
            } else {
                beaconAlertActive = false;
            }

            return false;
        }
    };

    /**
     * Creates the sensor manager, both sensors and the listener only when each is still null, so
     * repeat calls reuse the existing objects. The listener is registered later, in
     * startLocationUpdates.
     */
    public final void initSensors() {
        if (sensorManager == null)
        {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }

        if (accelerometer == null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        }

        if (magnetometer == null) {

            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        if (sensorListener == null)
        {
            // 센서의 값을 읽어오기 위한 listener
            sensorListener = new SensorEventListener() {

                // Low-pass filter on radians that keeps 83% of the old angle and takes 17% of the
                // new. When the two lie on opposite sides of the ±π seam (beyond ±1.5) the old
                // angle is first shifted by 2π. For example, old −3.1 and new 3.1 give about 3.17
                // instead of about −2.05. The result can leave −π..π, and the +360 step below
                // keeps the degrees non-negative.
                public float smoothAngle(float angle, float newAngle) {
                    if (angle < -1.5f && newAngle > 1.5f) {
                        angle = (float) (angle + Math.PI * 2d);
                    }

                    if (angle > 1.5f && newAngle < -1.5f) {
                        angle = (float) (angle - Math.PI * 2d);
                    }

                    return angle * 0.83f + newAngle * 0.17000002f;
                }

                @Override
                public void onSensorChanged(SensorEvent event) {
                    // The values are copied because the platform may reuse the event's array for
                    // later events.
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        gravity = event.values.clone();

                    } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        geomagnetic = event.values.clone();
                    }

                    if (gravity != null && geomagnetic != null) {
                        // getRotationMatrix returns false for unusable readings, such as during
                        // free fall. Then no heading is produced, but the readings are still
                        // cleared below.
                        if (SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
                            // Remapping X and Z makes the azimuth follow the direction the back of
                            // the device points when it is held upright.
                            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedRotation);
                            SensorManager.getOrientation(remappedRotation, orientation);

                            // Smooth the azimuthal transition to avoid rapid shifts of the display heading value.
                            azimuth = smoothAngle(azimuth, orientation[0]);
                            bearing = (float) Math.toDegrees(azimuth);
                            // orientation[0] gets the raw, unsmoothed azimuth in the same 0 to 360
                            // form; only bearing is passed to the fragment.
                            orientation[0] = (float) Math.toDegrees(orientation[0]);

                            // Ensure the values are positive. If they are not, add 360 so that the result will be from 0-360.
                            bearing = bearing < 0f ? bearing+360 : bearing+0;

                            orientation[0] = orientation[0] < 0f ? orientation[0]+360 : orientation[0]+0;

                            // 방향 변경이 발생시 내부 프레그먼트에 있는 메소드를 호출하여 준다.
                            if (currentFragment != null && currentFragment instanceof BaseFragment) {
                                ((BaseFragment) currentFragment).onValueChanged(bearing);
                            }
                        }

                        // Clearing both means the next heading needs one fresh reading from each
                        // sensor, so one stale vector is never paired with a new one.
                        gravity = null;
                        geomagnetic = null;
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };
        }


    }

    //! 블루투스 관련 스캔(측위) 시작
    /*!
        스캔 중지 후 스캔 시작, 블루투스가 꺼져 있으면 활성화 요청
     */
    public void startBluetoothScan() {
        // After stopping any running scan, the scanner starts when Bluetooth is on. When it is
        // off, the adapter is asked to be enabled with request code 200, and onActivityResult
        // starts the scan on the answer. From Android 12 scanning and the enable request need
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT, asked for with request code 3.
        stopBluetoothScan();

        BleScanner scanner = this.bleScanner;
        if (scanner != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 3);
                return;
            }
            // The order of the checks matters: startScan runs only when the scanner is neither
            // scanning nor busy, and the enable prompt appears only when startScan returned false
            // and the user has not declined it before.
            if ((!scanner.isScanning()) && (!scanner.isBusy()) && (!scanner.startScan()) && bluetoothEnableAllowed) {

                startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 200);
            }
        }
    }

    //! 블루투스 관련 스캔(측위) 중지
    public void stopBluetoothScan() {
        // Only a running scan is stopped, so calling this while idle does nothing.
        BleScanner scanner = this.bleScanner;
        if ((scanner != null) && (scanner.isScanning())) {
            this.bleScanner.stopScan();
        }
    }

    //! 위치 갱신 시작
    public void startLocationUpdates() {
        // Returns early when already started or when the GPS provider is off. In the second case
        // locationStarted stays false, so the GPS-on listener or onResume can start it later.
        if (locationStarted == true) {
            return;
        }

        LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);

        // gps 서비스가 비활성화 되어있는지 체크
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsEnabled == false) {
            return;
        }

        gpsMessage.setKeyBleMac("MAC_ADDRESS");
        Intent intent = new Intent(getApplicationContext(), QualeVelLocationService.class);
        // Binding is asynchronous: callback registration and the upload of the spot list happen in
        // onServiceConnected once the service connects.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        pollHandler.sendEmptyMessageDelayed(0, 1000L);
        polling = true;

        // 센서 사용 리스너
        if(sensorManager != null) {
            // sensorManager is null only if initSensors has not run, and then the heading listener
            // is not registered.
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }

        locationStarted = true;
    }

    //! 위치 갱신 중지
    public void stopLocationUpdates() {
        // Tears down in reverse: sensors off, polling off, callback removed from the service, then
        // unbind. Clearing locationStarted lets a later start bind again.
        if (locationStarted == false) {
            return;
        }

        if(sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        pollHandler.removeMessages(0);
        polling = false;

        if (locationService != null) {
            try {
                // 콜백 해제
                locationService.unregisterCallback();
            } catch (RemoteException e) {
                System.out.print("RemoteException");
            }
        }

        unbindService(serviceConnection);

        locationStarted = false;
    }

    /**
     * Registers the registration receiver under three actions, although its onReceive acts only on
     * RegistrationComplete. Location updates restart when notifications are enabled; the Bluetooth
     * scan is not restarted here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (registrationReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("RegistrationReady"));
            LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("RegistrationGenerating"));
            LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("RegistrationComplete"));
        }
        if (notifyEnabled == true) {
            startLocationUpdates();
        }
    }

    //! 위치 서비스로부터 받은 메시지 처리
    /*!
        @param message
     */
    public final void handleGpsMessage(Message message) {
        // Ignored while blocked, while a beacon match is active, or when no spots are cached, so
        // with an empty cache even position updates do not reach the fragment.
        if (blocked == true || beaconAlertActive == true || app == null || app.getPlaceCache().isEmpty()) {
            return;
        }
        // Refreshes the shared fragmentManager field and reads the fragment in the container,
        // which receives the route, state and location callbacks.
        fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.layout_fragment);

        double latitude;
        double longitude;

        ArrayList<GpsPair> gpsPairList;
        ZooItem spot;
        String stampName;
        ArrayList<ZooItem> spots;
        ArrayList<GpsPair> enteredPairs;

        switch (message.what) {
            // 여러 스팟에 근접한 경우
            case GpsMessageValue.PROXIMITY_ALERT_IN_MULTI:
                // Multi path: the pair list goes to the fragment first. Then, only on the main
                // screen types and only when the list differs from the previous one, every newly
                // entered inactive spot is marked active and raised.
                if (isNotificationOrYouTubeOnTop() == true) {
                    return;
                }
                gpsPairList = gpsMessage.getListGpsPair();
                if(gpsPairList == null || gpsPairList.isEmpty()) {
                    return;
                }

                if (currentFragment != null && currentFragment instanceof BaseFragment) {
                    ((BaseFragment) currentFragment).onRouteUpdated(gpsPairList);
                }

                if (isMainTabVisibleNow() == false) {
                    return;
                }

                // With no previous list, or a changed one, the entry pass runs; an identical
                // repeat of the same list does nothing.
                if(gpsMessage.getListTempGpsPair() == null || gpsMessage.arrayEquals() != true) {
                    gpsMessage.arrayMultiToTemp();

                    enteredPairs = new ArrayList<>();
                    spots = new ArrayList<>();
                    for (GpsPair gpsPair : gpsMessage.getListTempGpsPair()) {
                        stampName = gpsPair.getStampName();
                        spot = app.getPlace(stampName);

                        // 근접 알림은 상태가 비활성인 스팟에서만 설정됨
                        if (spot != null && spot.isActive() == false) {
                            // Activation here filters out spots already active. handleSpotEntered
                            // sets active again and also deactivates other active spots of the
                            // same type.
                            spot.setActive(true);
                            enteredPairs.add(gpsPair);
                            spots.add(spot);
                        }
                    }
                    if(enteredPairs.size() < 1){
                        return;
                    }
                    // With several entered spots, handleSpotEntered runs for each in turn. Each
                    // call closes any dialog and may start an arrival activity, and
                    // clearConflictingSpots deactivates the earlier spots of the same type, so the
                    // last one of a type stays active.
                    if(enteredPairs.size() > 1){
                        for (GpsPair gpsPair : enteredPairs) {
                            stampName = gpsPair.getStampName();
                            spot = app.getPlace(stampName);
                            if (spot != null) {
                                handleSpotEntered(false, stampName, spot, getHouseAnimals(spot));
                            }
                        }
                    }else{
                        GpsPair gpsPair = enteredPairs.get(0);
                        stampName = gpsPair.getStampName();
                        spot = app.getPlace(stampName);
                        if (spot != null) {
                            handleSpotEntered(false, stampName, spot, getHouseAnimals(spot));
                        }
                    }
                }
                break;

            // 단일 스팟에 근접한 경우
            case GpsMessageValue.PROXIMITY_ALERT_IN:
                // Single path: the fragment learns of the spot before the main-screen check, so
                // other screens still get onStateChanged without an arrival screen.
                if (isNotificationOrYouTubeOnTop() == true) {
                    return;
                }
                stampName = gpsMessage.getStampName();
                spot = app.getPlace(stampName);
                if (spot != null && spot.isActive() == false) {
                    if (currentFragment != null && currentFragment instanceof BaseFragment) {
                        ((BaseFragment) currentFragment).onStateChanged(spot);
                    }

                    if (isMainTabVisibleNow() == false) {
                        return;
                    }

                    handleSpotEntered(false, stampName, spot, getHouseAnimals(spot));
                }
                break;

            // 위치가 변경된 경우
            case GpsMessageValue.GPS_LOCATION_UPDATE:
                // Position updates reach the fragment, then end the active state of any spot the
                // user has clearly left, so its arrival can fire again on return.
                latitude = gpsMessage.getLatitude();
                longitude = gpsMessage.getLongitude();

                if (currentFragment != null && currentFragment instanceof BaseFragment) {
                    ((BaseFragment) currentFragment).onLocationChanged(latitude, longitude);
                }

                // 활성 스팟의 모든 좌표 범위를 벗어나면 비활성화
                for (String dbSpotKey : app.getPlaceCache().keySet()) {
                    spot = app.getPlace(dbSpotKey);
                    double[][] spotLocation;
                    double hitRange;
                    // Only active spots that have coordinates are checked.
                    if (spot == null || spot.getCoordinates() == null || spot.isActive() == false) {
                        continue;
                    }
                    boolean allHit = true;

                    spotLocation = spot.getCoordinates();
                    boolean[] hitGps = new boolean[spotLocation.length];
                    // A spot turns inactive only when the user is farther than radius plus 100 m
                    // from every coordinate row. With a radius of 50 the limit is 150 m, so being
                    // 200 m away counts as out of range. A row shorter than 3 values leaves its
                    // slot false and keeps the spot active. A distance of -1 from distanceMeters
                    // never exceeds the limit either.
                    for (int i = 0; i < spot.getCoordinates().length; ++i) {
                        if (spot.getCoordinates()[i].length >= 3) {
                            hitRange = spot.getCoordinates()[i][2] + 100;   //!< 좌표 허용 범위 + 100
                            hitGps[i] = hitRange < distanceMeters(spot.getCoordinates()[i][0], spot.getCoordinates()[i][1], latitude, longitude);
                        }
                    }

                    for(int i = 0 ; i < hitGps.length ; ++i){
                        if(hitGps[i] == false){
                            allHit = false;
                            break;
                        }
                    }
                    if (allHit == true) {
                        spot.setActive(false);
                    }
                }
                break;
        }
    }

    //! 근접 스팟 처리 메소드
    /*!
        근접 스팟 상태 변환, 리스트 저장, 알림 화면 호출
     */
    public final void handleSpotEntered(boolean isBle, String stampName, ZooItem spot, ArrayList<ZooItem> subSpots) {
        // Activates the spot and, for a House, its sub-spots. It deduplicates the sub-spots and
        // stores them as the app's place list for the arrival screen. Spot shows a toast only and
        // Animal does nothing further. House, Theme and Tracking start Activity_NotificationArrive
        // for a result, with IsBLE and CodeName extras, and a House also saves a Spot stamp.
        if (spot == null) {
            return;
        }

        spot.setActive(true);
        // The HashSet drops duplicates by ZooItem equality, and the list takes the set's iteration
        // order, not the input order.
        ArrayList<ZooItem> uniqueSpots = new ArrayList<ZooItem>(new HashSet<ZooItem>(subSpots));

        if (spot.getType().equals("House")) {
            for (ZooItem sp : uniqueSpots)
                sp.setActive(true);
        }

        // Conflicts are cleared after activation; the entered spot itself is excluded by comparing
        // codes.
        clearConflictingSpots(spot);

        app.setPlaceList(uniqueSpots);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        boolean isLockScreen = !pm.isScreenOn();
        boolean isKeyGuardLocked = km.inKeyguardRestrictedInputMode();

        // Any open dialog is closed before the arrival screen appears.
        dismissDialogIfShowing();
        Intent spotIntent = null;

        fragmentManager = getSupportFragmentManager();
        fragmentManager.findFragmentById(R.id.layout_fragment);

        switch (spot.getType()) {
            case "Spot":
                WitchesLog.E("TYPE_SPOT == " + stampName);
                CommonUtil.showToast(this, spot.getName() + " 인근에 도착했습니다.");
                break;

            case "House":
                WitchesLog.E("TYPE_HOUSE == " + stampName);

                getSpotDatabase().openWritableTransaction();
                // The stamp time is the millisecond clock written as a double string, so a value
                // such as 1234567890123 is stored as 1.234567890123E12.
                getSpotDatabase().saveStamp("Spot", spot.getCode(), spot.getCode(), Double.toString(System.currentTimeMillis()));
                getSpotDatabase().commitAndClose();

                spotIntent = new Intent(getApplicationContext(), Activity_NotificationArrive.class);
                spotIntent.putExtra("IsBLE", isBle);
                spotIntent.putExtra("CodeName", stampName);
                spotIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;

            case "Theme":
                WitchesLog.E("TYPE_THEME == " + stampName);
                spotIntent = new Intent(getApplicationContext(), Activity_NotificationArrive.class);
                spotIntent.putExtra("IsBLE", isBle);
                spotIntent.putExtra("CodeName", stampName);
                spotIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;

            case "Tracking":
                WitchesLog.E("TYPE_TRACKING == " + stampName);
                spotIntent = new Intent(getApplicationContext(), Activity_NotificationArrive.class);
                spotIntent.putExtra("IsBLE", isBle);
                spotIntent.putExtra("CodeName", stampName);
                spotIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;

            case "Animal":
                WitchesLog.E("TYPE_ANIMAL == " + stampName);
                break;
        }

        WitchesLog.E("=========================================");
        if (app.getPlace(stampName) != null) {
            WitchesLog.E(app.getPlace(stampName).getName());
        }
        WitchesLog.E("=========================================");
        // The arrival activity starts only when the code resolves in the place cache. House
        // arrivals also send registration info when the house differs from lastHouseCode.
        if (spotIntent != null && app.getPlace(stampName) != null) {
            String spotCode = stripTextMarkers(stampName);
            if (spot.getType().equals("House") && lastHouseCode.equals(spotCode) != true) {
                lastHouseCode = spotCode;
                analyticsTracker.sendRegistrationInfo(getScreenCode(), stripTextMarkers(stampName), getDeviceUuid(), getGcmToken(getPreferences()), getCurrentTimeString());
            }

            vibrateDevice();
            // Tracking uses request code 202, which onActivityResult routes to the quest screens;
            // the others use 201, which opens the spot screen.
            startActivityForResult(spotIntent, (spot.getType().equals("Tracking")) ? 202 : 201);
            overridePendingTransition(R.anim.anim_dialog_sheet_show, 0);
        }
    }

    //! 집 스팟의 동물 목록 (GPS 도착 시 알림 화면에 전달), 그 밖의 스팟은 빈 목록
    public final ArrayList<ZooItem> getHouseAnimals(ZooItem spot) {
        // Looks up the spot's code in the per-layer lists built by indexHouseCodes. A code with no
        // layer gets a new empty list, never null.
        ArrayList<ZooItem> animals = app.getPlacesByCategory().get(spot.getCode());
        return (animals != null) ? animals : new ArrayList<ZooItem>();
    }

    //! 진동 메소드
    public final void vibrateDevice() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(500L);
    }

    //! 근접한 스팟과 같은 종류의 다른 활성 스팟을 비활성 상태로 되돌림
    /*!
        @param spot 근접한 스팟

     */
    public final void clearConflictingSpots(ZooItem spot) {
        // Spot and Animal types have no conflict pass, so their arrival leaves other active spots
        // unchanged.
        if (spot == null) {
            return;
        }
        switch (spot.getType()) {
            case "House":
                clearConflictingHouses(spot);
                break;

            case "Theme":
                clearConflictingThemes(spot);
                break;

            case "Tracking":
                clearConflictingTracking(spot);
                break;
        }
    }

    //! 다른 동물의 집 혹은 동물 스팟을 비활성화
    /*!
        @param houseSpot

     */
    public final void clearConflictingHouses(ZooItem houseSpot) {
        // Two passes, over the GPS cache and over the beacon table. In the cache, an Animal stays
        // active only when its parent resolves to the entered house, and a House only when it is
        // that house. In the beacon table, an entry whose parent code resolves is judged by that
        // house, and one without is compared by its own code.
        if (houseSpot == null) {
            return;
        }

        for (String dbSpotKey : app.getPlaceCache().keySet()) {
            ZooItem currentSpot;
            if (app.getPlace(dbSpotKey) == null || app.getLabelMap() == null || (app.getPlace(dbSpotKey).getType().equals("House") == false && app.getPlace(dbSpotKey).getType().equals("Animal") == false)) {
                continue;
            }

            currentSpot = app.getPlace(dbSpotKey);
            String houseKey = app.getLabelMap().get(currentSpot.getParentCode());

            if (currentSpot.getType().equals("Animal")) {
                if(currentSpot.isActive() && (houseKey.equals(houseSpot.getCode()) != true)){
                    currentSpot.setActive(false);
                    WitchesLog.E("GPS Animal False == " + currentSpot.getName());
                }

            }else {
                if (currentSpot.isActive() && (currentSpot.getCode().equals(houseSpot.getCode()) != true)) {
                    currentSpot.setActive(false);
                    WitchesLog.E("GPS House False == " + currentSpot.getName());
                }
            }
        }

        for (String dbSpotKey : app.getRecentPlaces().keySet()) {
            ZooItem currentSpot;
            String houseKey;

            if (app.getRecentPlace(dbSpotKey) == null || app.getLabelMap() == null || (app.getRecentPlace(dbSpotKey).getType().equals("House") == false && app.getRecentPlace(dbSpotKey).getType().equals("Animal") == false)) {
                continue;
            }

            currentSpot = app.getRecentPlace(dbSpotKey);
            houseKey = app.getLabelMap().get(currentSpot.getParentCode());

            if(houseKey != null) {
                if(currentSpot.isActive() && (houseKey.equals(houseSpot.getCode()) != true)){
                    currentSpot.setActive(false);
                    WitchesLog.E("BLE Animal False == " + currentSpot.getName());
                }
            }else{
                if(currentSpot.getCode() != null && (currentSpot.isActive()) && (currentSpot.getCode().equals(houseSpot.getCode()) != true)){
                    currentSpot.setActive(false);
                    WitchesLog.E("BLE House False == " + currentSpot.getName());
                }
            }
        }
    }

    //! 다른 테마 스팟을 비활성화
    /*!
        @param houseSpot

     */
    public final void clearConflictingThemes(ZooItem houseSpot) {
        // The same two passes limited to Theme spots: every other active Theme, from GPS or from
        // beacons, is deactivated.
        if (houseSpot == null) {
            return;
        }

        for (String dbSpotKey : app.getPlaceCache().keySet()) {
            ZooItem currentSpot;
            if (app.getPlace(dbSpotKey) == null || app.getPlace(dbSpotKey).getType().equals("Theme") == false) {
                continue;
            }

            currentSpot = app.getPlace(dbSpotKey);

            if(currentSpot.isActive() && (currentSpot.getCode().equals(houseSpot.getCode()) != true)){
                currentSpot.setActive(false);
                WitchesLog.E("GPS Theme False == " + currentSpot.getName());
            }
        }

        for (String dbSpotKey : app.getRecentPlaces().keySet()) {
            ZooItem currentSpot;

            if (app.getRecentPlace(dbSpotKey) == null || app.getLabelMap() == null || (app.getRecentPlace(dbSpotKey).getType().equals("Theme") == false)) {
                continue;
            }

            currentSpot = app.getRecentPlace(dbSpotKey);
            if(currentSpot.isActive() && (currentSpot.getCode().equals(houseSpot.getCode()) != true)){
                currentSpot.setActive(false);
                WitchesLog.E("BLE Theme False == " + currentSpot.getName());
            }
        }
    }

    //! 다른 트래킹 스팟을 비활성화
    /*!
        @param houseSpot

     */
    public final void clearConflictingTracking(ZooItem houseSpot) {
        // The same two passes limited to Tracking spots, so only one Tracking spot stays active at
        // a time.
        if (houseSpot == null) {
            return;
        }

        for (String dbSpotKey : app.getPlaceCache().keySet()) {
            ZooItem currentSpot;
            if (app.getPlace(dbSpotKey) == null || app.getPlace(dbSpotKey).getType().equals("Tracking") == false) {
                continue;
            }
            currentSpot = app.getPlace(dbSpotKey);
            if(currentSpot.isActive() && (currentSpot.getCode().equals(houseSpot.getCode()) != true)){
                currentSpot.setActive(false);
                WitchesLog.E("GPS Tracking False == " + currentSpot.getName());
            }

        }

        for (String dbSpotKey : app.getRecentPlaces().keySet()) {
            ZooItem currentSpot;

            if (app.getRecentPlace(dbSpotKey) == null || app.getLabelMap() == null || (app.getRecentPlace(dbSpotKey).getType().equals("Tracking") == false)) {
                continue;
            }

            currentSpot = app.getRecentPlace(dbSpotKey);
            if(currentSpot.isActive() && (currentSpot.getCode().equals(houseSpot.getCode()) != true)){
                currentSpot.setActive(false);
                WitchesLog.E("BLE Tracking False == " + currentSpot.getName());
            }
        }
    }


    /**
     * Indexes every group of the four map configs and the route list into the GPS cache and beacon
     * table, then builds labelMap and placesByName. That last step has to come after, so that
     * app.getPlace finds the cached House spots.
     */
    @SuppressWarnings("unchecked")
    public final void loadAllDataSets() {
        indexHouseSpotsAll(app.getUserInfo().getZooConfig());
        indexHouseSpotsAll(app.getUserInfo().getThemeGardenConfig());
        indexHouseSpotsAll(app.getUserInfo().getCampingConfig());
        indexHouseSpotsAll(app.getUserInfo().getGrandParkConfig());
        indexSpotList(app.getRouteList());
        indexHouseSpots();
    }

    public final void indexHouseSpotsAll(MapConfig config) {
        // A null config leaves all four lists empty, so indexSpotList loops over nothing.
        ArrayList<StampGroup> groups = new ArrayList<>();
        ArrayList<StampGroup> subGroups = new ArrayList<>();
        ArrayList<StampGroup> extraGroups = new ArrayList<>();
        ArrayList<StampGroup> otherGroups = new ArrayList<>();
        if (config != null) {
            groups = config.getConvenientGroups();
            subGroups = config.getRoadGroups();
            extraGroups = config.getStampGroups();
            otherGroups = config.getTrackingGroups();
        }
        indexSpotList(groups);
        indexSpotList(subGroups);
        indexSpotList(extraGroups);
        indexSpotList(otherGroups);
    }

    //! 스팟을 GPS 캐시와 비콘 코드 테이블에 등록
    public final void indexSpotList(ArrayList<StampGroup> groups) {
        // For each item: a Tracking spot with more than three image URLs preloads the one at index
        // 2 and saves it through imageLoadListener. An item whose isEvent is true enters the GPS
        // cache when its first coordinate row has at least three values, and each non-empty alias
        // registers it as alias_NN. A null aliases array ends the work for that item, and items
        // whose isEvent is false are not indexed.
        for (StampGroup group : groups) {
            for (ZooItem houseSpot : group.getItems()) {
                if (houseSpot.getType().equals("Tracking")) {
                    String[] imageUrls = houseSpot.getImageUrls();
                    if (imageUrls != null && imageUrls.length > 3) {
                        getImageLoader().loadImage(houseSpot.getImageUrls()[2], imageLoadListener);
                    }
                }
                if (houseSpot.isEvent()) {
                    // Only the first coordinate row is checked here; gpsPushTask and the range
                    // check later read every row.
                    if (houseSpot.getCoordinates() != null && houseSpot.getCoordinates()[0].length >= 3) {
                        app.putPlaceInCache(houseSpot.getCode(), houseSpot);
                        WitchesLog.E("addEventSpot == " + houseSpot.getName() + ", " + houseSpot.getType() + ", " + houseSpot.getCode());
                    }
                    String[] aliases = houseSpot.getAliases();
                    if (aliases == null)
                        continue;

                    for (String alias : aliases) {
                        if (alias == null || alias.isEmpty() == true) {
                            continue;
                        }
                        int count = 0;

                        // The first use of an alias gets _00, and a second spot with the same
                        // alias gets _01.
                        if (beaconCountMap.get(alias) != null)
                            count = beaconCountMap.get(alias);

                        WitchesLog.E(alias + String.format("_%02d", count) + " " + houseSpot.getName());
                        // alias 뒤에 두자리 카운트를 붙인 비콘 코드로 스팟을 등록함.
                        String beaconCode = alias + String.format("_%02d", count);
                        app.putRecentPlace(beaconCode , houseSpot);
                        if (houseSpot.getType().equals("Animal")) {
                            beaconKeyMap.put(houseSpot.getParentCode(), beaconCode);
                        } else {
                            beaconKeyMap.put(houseSpot.getCode(), beaconCode);
                        }
                        beaconCountMap.put(alias, ++count);
                    }
                }
            }
        }
    }

    public final boolean isMainTabVisibleNow() {
        fragmentManager = getSupportFragmentManager();
        Fragment currentFrag = fragmentManager.findFragmentById(R.id.layout_fragment);

        // Arrival alerts are suppressed while no fragment is shown, or while the spot detail, quest
        // hint, AR route or camera screen is on top.
        return currentFrag != null && !(currentFrag instanceof ZooSpotFragment) && !(currentFrag instanceof ZooQuestHintFragment)
                && !(currentFrag instanceof RouteArFragment) && !(currentFrag instanceof CameraFragment);
    }

    /**
     * Writes the bitmap as full-quality PNG into the guide directory under the app's package name
     * and creates the directory on first use. An existing file is left untouched, and I/O errors
     * are only printed.
     */
    public final void saveBitmap(Bitmap bm, String fileName) {
        FileOutputStream writer = null;
        String path = "data/data/" + getPackageName() + "/guide/";
        File directory = new File(path);
        File file = new File(path + fileName);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        if (file.exists()) {
            WitchesLog.E(fileName + " == File Exist");
            return;
        }
        try {
            file.createNewFile();
            writer = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 100, writer);
            WitchesLog.E(fileName + " == File Create");
        } catch (FileNotFoundException e) {
            System.out.print("FileNotFoundException");
        } catch (IOException e) {
            System.out.print("IOException");
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                System.out.print("IOException");
            }
        }
    }

    // 두 번 연속 뒤로가기 시 종료
    public final void exit() {
        // The first back press shows the finish toast and opens a 2-second window through
        // exitHandler. A second press inside that window ends the process with System.exit(0).
        if (exitPending == true) {
            System.exit(0);
        } else {
            CommonUtil.showToast(getApplicationContext(), finishMessage);
            exitHandler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 2000);
            exitPending = true;
        }
    }

    /**
     * Unregisters the receiver and cancels the exit window. Location updates stop only while a
     * beacon scan is running, and the scan itself keeps going.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (registrationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        }

        exitHandler.removeMessages(Integer.MAX_VALUE);
        exitPending = false;

        BleScanner scanner = this.bleScanner;
        if (scanner != null && scanner.isScanning() == true) {
            stopLocationUpdates();
        }
    }

    /**
     * Each tick schedules the next one 125 ms later while polling is true and counts itself.
     * stopLocationUpdates removes the pending message, which ends the loop.
     */
    @SuppressWarnings("unchecked")
    public final void handlePollTick(Message message) {

        if (polling == true) {
            pollHandler.sendEmptyMessageDelayed(0, 125L);
        }

        ++pollCount;
    }

    /**
     * Each binder callback stores its data in the shared gpsMessage and then posts a message of
     * the matching type, so the handler reads the values just written.
     */
    public IGpsCallback gpsCallback = new IGpsCallback.Stub() {
        @Override
        public void positionChanged(double latitude, double longitude) throws RemoteException {
            Message message = serviceHandler.obtainMessage();
            message.what = GpsMessageValue.GPS_LOCATION_UPDATE;
            gpsMessage.setLocationData(latitude, longitude);
            serviceHandler.sendMessage(message);
        }

        @Override
        public void proximityAlertIn(int index, String stampName) throws RemoteException {
            Message message = serviceHandler.obtainMessage();
            message.what = GpsMessageValue.PROXIMITY_ALERT_IN;
            gpsMessage.setIndex(index);
            gpsMessage.setStampName(stampName);
            serviceHandler.sendMessage(message);
        }

        @Override
        public void proximityAlertInMulti(List<GpsPair> listGpsPair) throws RemoteException {
            Message message = serviceHandler.obtainMessage();
            message.what = GpsMessageValue.PROXIMITY_ALERT_IN_MULTI;
            // Index −1 is set for the list and none alerts, which carry no single spot index.
            gpsMessage.setIndex(-1);
            // The cast requires the list to be an ArrayList; any other List type throws
            // ClassCastException.
            gpsMessage.setListGpsPair((ArrayList<GpsPair>) listGpsPair);
            serviceHandler.sendMessage(message);
        }

        @Override
        public void proximityAlertNone() throws RemoteException {
            Message message = serviceHandler.obtainMessage();
            // PROXIMITY_ALERT_NONE has no case in handleGpsMessage, so its only effect is
            // resetting the index and stamp name.
            message.what = GpsMessageValue.PROXIMITY_ALERT_NONE;
            gpsMessage.setIndex(-1);
            gpsMessage.setStampName(null);
            serviceHandler.sendMessage(message);
        }
    };

    public ServiceConnection serviceConnection = new ServiceConnection() {
        // Wraps the binder, registers gpsCallback, then posts gpsPushTask to upload the spot
        // coordinates. A null interface stops before both steps.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // 서비스 객체를 전역변수로 저장
            locationService = IQualeVelLocationService.Stub.asInterface(iBinder);
            if (locationService == null) {
                return;
            }
            try {
                // 콜백 설정
                locationService.registerCallback(gpsCallback);
            } catch (RemoteException e) {
                System.out.print("RemoteException");
            }

            serviceHandler.post(gpsPushTask);
        }

        // locationService keeps its value here unless unregisterCallback throws RemoteException.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (locationService == null) {
                return;
            }
            try {
                // 콜백 해제
                locationService.unregisterCallback();
            } catch (RemoteException e) {
                locationService = null;
            }
        }
    };

    // GPS 스팟 좌표 목록을 위치 서비스에 등록
    public Runnable gpsPushTask = new Runnable() {
        // Builds one GpsPair per cached spot, with indexes 0, 1, 2 and so on in cache iteration
        // order. Rows shorter than three values and unused slots stay 0, and each radius is cut to
        // an int, so 49.9 becomes 49.
        @Override
        public void run() {
            ArrayList<GpsPair> list = new ArrayList<>();
            if(app.getPlaceCache() != null && app.getPlaceCache().isEmpty() == false) {
                int i = 0;
                for (String dbSpotKey : app.getPlaceCache().keySet()) {
                    final ZooItem spot = app.getPlace(dbSpotKey);
                    if (spot != null) {
                        final double[] latitudes = new double[10];
                        final double[] longitudes = new double[10];
                        final int[] radius = new int[10];
                        // A spot may have at most 10 coordinate rows to fit the fixed-size arrays.
                        for (int j = 0; j < spot.getCoordinates().length; ++j) {
                            if(spot.getCoordinates()[j].length >= 3) {
                                latitudes[j] = spot.getCoordinates()[j][0];
                                longitudes[j] = spot.getCoordinates()[j][1];
                                radius[j] = (int) spot.getCoordinates()[j][2];
                            }
                        }
                        list.add(new GpsPair(i++, spot.getCode(), latitudes, longitudes, radius));
                    }
                }
            }
            if (locationService != null) {
                try {
                    // The list is sent with the package name even when it is empty.
                    locationService.registGpsList(getPackageName(), list);
                } catch (RemoteException e) {
                    System.out.print("RemoteException");
                }
            }

            onLocationSyncDone();
        }
    };

    public final void onLocationSyncDone(){

    }

    /**
     * Without READ_PHONE_STATE it asks with code 2 and creates no receiver;
     * onRequestPermissionsResult builds a similar one once the permission is granted. The receiver
     * stores each new token under GcmToken and sends registration info only when no token was
     * stored before. It is registered in onResume.
     */
    public void registerRegistrationReceiver() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
        } else {
            registrationReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    switch (action) {
                        // GCM 토큰 결과 수신 => 환경설정 값에도 반영
                        case "RegistrationComplete":
                            String token = intent.getStringExtra("Token");

                            getPreferences().openWritableTransaction();
                            String oldToken = getPreferences().getValue("GcmToken");
                            getPreferences().saveValue("GcmToken", token);
                            WitchesLog.E("GcmToken updated");
                            getPreferences().commitAndClose();

                            if(oldToken == null || oldToken.isEmpty()) {
                                analyticsTracker.sendRegistrationInfo(getScreenCode(), "", getDeviceUuid(), getGcmToken(getPreferences()), getCurrentTimeString());
                            }
                            break;
                    }
                }
            };
        }
    }

    /**
     * Builds today's key as year-month-day without zero padding, so month 3 day 5 gives Y-3-5, and
     * compares it with the stored Event value. A missing key means the dialog is shown.
     */
    public final boolean shouldShowEventDialog(){
        Calendar calendar = Calendar.getInstance();
        String today = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        preferences.openReadable();

        // 이벤트 팝업을 마지막으로 닫은 날짜를 체크한다.
        String lastDate = "";
        if(preferences.hasKey("Event"))
            lastDate = preferences.getValue("Event");

        preferences.close();

        return (today.equals(lastDate) == false);
    }

    /**
     * Only on devices with the BLE feature: creates the scanner with RSSI threshold −90, scan
     * period 2000 and 2 retries, and registers the Bluetooth state receiver. If
     * IllegalStateException is thrown, bleRegistered stays false, so onDestroy does not
     * unregister.
     */
    public final void initBluetooth() {
        boolean isBLESupported = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);

        if (isBLESupported) {

            try {
                bleScanner = new BleScanner(getApplicationContext(), bleCallback);
                bleScanner.setRssiThreshold(-90);
                bleScanner.setScanPeriod(2000);
                bleScanner.setRetryCount(2);
                bleReceiver = new BLEReceiver();
                registerReceiver(bleReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
                bleReceiver.setListener(bleStateListener);
                bleRegistered = true;


            } catch (IllegalStateException e) {
            }
        }
    }

    //! 내부 변수 및 패러미터 초기화 및 선언
    public final void initMainScreen() {

        // Creates the tracker and the three stores, then reads the Notify flag. On first run the
        // key is written as true and tracking is enabled.
        setSystemBarColorRes(R.color.status_style_lollipop, R.color.status_style_kitkat, R.color.status_style_navigation, false);
        analyticsTracker = AnalyticsTracker.create(getApplicationContext());
        stateStore = new FavoriteDb(getApplicationContext());
        preferences = new ConfigDb(getApplicationContext());
        spotDatabase = new StampDb(getApplicationContext());
        finishMessage = getResources().getString(R.string.app_finish);
        preferences.openReadable();

        if (preferences.hasKey("Notify") == false) {

            preferences.saveValue("Notify", Boolean.toString(true));
            notifyEnabled = true;

        } else {

            notifyEnabled = preferences.getValue("Notify").equals("true");

        }

        preferences.close();

        // The main fragment is added before the map, house, gallery and route data are loaded in
        // onCreate.
        showMainFragment(null);

        LinearLayout beaconLayout = (LinearLayout) findViewById(R.id.layout_beacon);
        beaconCountView = (TextView) findViewById(R.id.tv_beacon_count);
        beaconMacView = (TextView) findViewById(R.id.tv_beacon_mac);

        String gcmToken = getGcmToken(getPreferences());
        // Logs only whether a token exists, never its value.
        WitchesLog.E("TOKEN == " + (gcmToken == null || gcmToken.isEmpty() ? "none" : "present"));
    }

    /**
     * Called when a stacked screen replaces the main fragment, so no tab appears current.
     */
    public void clearTabSelection() {
        if (bottomButtons != null) {
            for (View tabButton : bottomButtons) {
                tabButton.setSelected(false);
            }
        }
    }

    //! GPS 리시버 시작, 사용자폰에서 GPS 꺼짐 체크 리시버
    public final void registerGpsReceiver() {
        // Listens for location provider changes so gpsStateListener can start or stop updates as
        // GPS is toggled.
        gpsReceiver = new GPSReceiver();
        registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        gpsReceiver.setListener(gpsStateListener);
        gpsRegistered = true;
    }

    /**
     * Uses the same key format as shouldShowEventDialog; the two have to match for the
     * hide-for-today choice to work.
     */
    public final void saveEventDate(){
        Calendar calendar = Calendar.getInstance();
        String today = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        preferences.openWritableTransaction();
        preferences.saveValue("Event", today);
        preferences.commitAndClose();
    }

    public final void loadMapData(){
        // A stored file takes priority, and the bundled asset is used when the file is missing,
        // parses to null or holds malformed JSON.
        File mapFile = new File(CommonUtil.initFilePath(getApplicationContext(), getString(R.string.file_map_data), false));
        if (mapFile.exists()) {
            try {
                MapData sourceMap = null;
                String readBuffer = null;

                readBuffer = CommonUtil.fileToString(getApplicationContext(), getString(R.string.file_map_data));
                sourceMap = MapJsonParser.parseMapData(new JSONObject(readBuffer));

                if (sourceMap == null) {
                    sourceMap = loadMapFromAssets();
                }
                app.setUserInfo(sourceMap);

            } catch (JSONException e) {
                System.out.print("JSONException");
                app.setUserInfo(loadMapFromAssets());
            }
        } else {
            MapData sourceMap = loadMapFromAssets();
            app.setUserInfo(sourceMap);
        }

        // Event spots are indexed right after the map data is set, from its theme garden and
        // camping configs.
        indexEventSpots();
    }

    /**
     * Same file-then-asset fallback. Afterwards every movie, picture and webtoon item is put in
     * the place-detail map by code, and a later item overwrites an earlier one with the same code.
     */
    public final void loadGalleryData() {
        File mapFile = new File(CommonUtil.initFilePath(getApplicationContext(), getString(R.string.file_gallery_data), false));
        GalleryData sourceItems;
        if (mapFile.exists()) {
            try {
                String readBuffer = CommonUtil.fileToString(getApplicationContext(), getString(R.string.file_gallery_data));
                sourceItems = MapJsonParser.parseGalleryData(new JSONObject(readBuffer));
                if (sourceItems == null) {
                    sourceItems = loadGalleryFromAssets();
                }
                app.setGuide(sourceItems);
            } catch (JSONException e) {
                System.out.print("JSONException");
                app.setGuide(loadGalleryFromAssets());
            }
        } else {
            sourceItems = loadGalleryFromAssets();
            app.setGuide(sourceItems);
        }

        for (GalleryItem item : app.getGuide().getMovieItems()) {
            app.putPlaceDetail(item.getCode(), item);
        }

        for (GalleryItem item : app.getGuide().getPictureItems()) {
            app.putPlaceDetail(item.getCode(), item);
        }

        for (GalleryItem item : app.getGuide().getWebtoonItems()) {
            app.putPlaceDetail(item.getCode(), item);
        }
    }

    /**
     * Same fallback for the route list of layers, which indexHouseCodes and later indexHouseSpots
     * both read.
     */
    public final void loadHouseData(){
        File mapFile = new File(CommonUtil.initFilePath(getApplicationContext(), getString(R.string.file_house_data), false));
        ArrayList<StampGroup> sourceLayers;
        if (mapFile.exists()) {
            try {
                String readBuffer = CommonUtil.fileToString(getApplicationContext(), getString(R.string.file_house_data));
                sourceLayers = MapJsonParser.parseAnimalLayers(new JSONObject(readBuffer));

                if (sourceLayers == null) {
                    sourceLayers = loadHouseFromAssets();
                }
                app.setRouteList(sourceLayers);

            } catch (JSONException e) {
                System.out.print("JSONException");
                app.setRouteList(loadHouseFromAssets());
            }

        } else {
            sourceLayers = loadHouseFromAssets();
            app.setRouteList(sourceLayers);
        }

        // indexHouseCodes reads the route list just set; indexHouseSpots runs in loadAllDataSets,
        // once the House spots are cached.
        indexHouseCodes();
    }

    /**
     * The stored file yields both the main section and the category list. Each falls back to the
     * asset on its own, and the list does so also when it is empty.
     */
    public final void loadMainData(){
        File mapFile = new File(CommonUtil.initFilePath(getApplicationContext(), getString(R.string.file_main_data), false));
        MainSection sourceMap;
        ArrayList<MainItem> sourceItems;
        if (mapFile.exists()) {
            try {
                String readBuffer = CommonUtil.fileToString(getApplicationContext(), getString(R.string.file_main_data));
                JSONObject readObject = new JSONObject(readBuffer);
                sourceMap = MapJsonParser.parseMainDataSub(readObject);
                sourceItems = MapJsonParser.parseMainDataList(readObject);

                if (sourceMap == null) {
                    sourceMap = loadMainSubFromAssets();
                }
                if(sourceItems == null || sourceItems.isEmpty()) {
                    sourceItems = loadMainFromAssets();
                }
                app.setConfig(sourceMap);
                app.setCategories(sourceItems);
            } catch (JSONException e) {
                System.out.print("JSONException");
                app.setConfig(loadMainSubFromAssets());
                app.setCategories(loadMainFromAssets());
            }
        } else {
            sourceMap = loadMainSubFromAssets();
            sourceItems = loadMainFromAssets();
            app.setConfig(sourceMap);
            app.setCategories(sourceItems);
        }
    }

    /**
     * Same fallback, producing the route map keyed by code that goes to placesByCode.
     */
    public final void loadRouteData() {
        File mapFile = new File(CommonUtil.initFilePath(getApplicationContext(), getString(R.string.file_route_data), false));
        HashMap<String, RouteItem> routeMap;
        if (mapFile.exists()) {
            try {
                String readBuffer = CommonUtil.fileToString(getApplicationContext(), getString(R.string.file_route_data));
                routeMap = MapJsonParser.parseRouteData(new JSONObject(readBuffer));

                if (routeMap == null) {
                    routeMap = loadRouteFromAssets();
                }
                app.setPlacesByCode(routeMap);
            } catch (JSONException e) {
                System.out.print("JSONException");
                app.setPlacesByCode(loadRouteFromAssets());
            }
        } else {
            routeMap = loadRouteFromAssets();
            app.setPlacesByCode(routeMap);
        }
    }

    public final void indexHouseSpots() {
        // categories maps each item's parent code to its layer code, and houses maps it to the
        // cached spot with that layer code, or null if none was cached. When several layers share
        // a parent code, the last layer wins.
        HashMap<String, String> categories = new HashMap<>();
        HashMap<String, ZooItem> houses = new HashMap<>();
        ArrayList<StampGroup> layerList = app.getRouteList();

        if (layerList != null) {
            for (StampGroup layer : layerList) {
                for (ZooItem houseSpot : layer.getItems()) {

                    // Entries are keyed by parent code: the label map gives the house's code and
                    // places-by-name its House spot, as cached from the map data.
                    houses.put(houseSpot.getParentCode(), app.getPlace(layer.code));
                    categories.put(houseSpot.getParentCode(), layer.code);
                }
            }
        }
        app.setPlacesByName(houses);
        app.setLabelMap(categories);
    }

    // 그룹별로 부모 코드가 중복되지 않는 스팟 목록 생성
    public final void indexHouseCodes() {
        // Builds, per layer code, the list of named spots that getHouseAnimals returns for a house
        // arrival.
        HashMap<String, ArrayList<ZooItem>> houses = new HashMap<>();
        ArrayList<StampGroup> layerList = app.getRouteList();

        if (layerList != null) {
            for (StampGroup layer : layerList) {
                ArrayList<ZooItem> animals = new ArrayList<>();
                for (ZooItem houseSpot : layer.getItems()) {
                    // Within each layer only the first spot per code with a non-blank name is
                    // kept. A blank-named spot is skipped without blocking a later one with the
                    // same code.
                    boolean duple = false;
                    // 일치하는 경우 추가하지 않음
                    for (ZooItem subSpot : animals) {
                        if (subSpot.getCode().equals(houseSpot.getCode())) {
                            duple = true;
                            break;
                        }
                    }

                    // 일치하지않으면 추가함
                    if (duple == false) {
                        if (houseSpot.getName() != null && houseSpot.getName().trim().isEmpty() != true) {
                            animals.add(houseSpot);
                        }
                    }
                }

                // Layers with no kept spots are left out, and two layers with the same code keep
                // only the later list.
                if (animals.size() > 0)
                    houses.put(layer.code, animals);
            }
        }

        app.setPlacesByCategory(houses);
    }

    /**
     * Collects the convenient-group items of the theme garden and camping configs into the exhibit
     * map by code. A later item overwrites an earlier one with the same code, and null map data
     * gives an empty map.
     */
    public final void indexEventSpots() {
        HashMap<String, ZooItem> eventSpots = new HashMap<>();
        if(app.getUserInfo() != null) {
            if (app.getUserInfo().getThemeGardenConfig() != null && app.getUserInfo().getThemeGardenConfig().getConvenientGroups() != null) {
                for (StampGroup layer : app.getUserInfo().getThemeGardenConfig().getConvenientGroups()) {
                    for (ZooItem houseSpot : layer.getItems()) {
                        eventSpots.put(houseSpot.getCode(), houseSpot);
                    }
                }
            }

            if (app.getUserInfo().getCampingConfig() != null && app.getUserInfo().getCampingConfig().getConvenientGroups() != null) {
                for (StampGroup layer : app.getUserInfo().getCampingConfig().getConvenientGroups()) {
                    for (ZooItem houseSpot : layer.getItems()) {
                        eventSpots.put(houseSpot.getCode(), houseSpot);
                    }
                }
            }
        }
        app.setExhibitMap(eventSpots);
    }

    /**
     * The asset loaders share a pattern: open the bundled file named by the same string resource,
     * read it with MapJsonParser.readStream, and parse it. A JSON error returns the initial value,
     * an empty list here and null in the others.
     */
    public final ArrayList<MainItem> loadMainFromAssets() {
        ArrayList<MainItem> sourceItems = new ArrayList<>();
        InputStream inputStream = null;

        try {
            inputStream = getAssets().open(getString(R.string.file_main_data));
        } catch (IOException e) {
            System.out.println("IOException loadMainData");
        }

        String fileContent = MapJsonParser.readStream(inputStream);

        try {
            sourceItems = MapJsonParser.parseMainDataList(new JSONObject(fileContent));
        } catch (JSONException e) {
            System.out.println("JSONException loadMainData");
        }

        return sourceItems;
    }

    /**
     * Reads the same asset as loadMainFromAssets but parses the section part of it.
     */
    public final MainSection loadMainSubFromAssets() {
        MainSection sourceMap = null;
        InputStream inputStream = null;

        try {
            inputStream = getAssets().open(getString(R.string.file_main_data));
        } catch (IOException e) {
            System.out.println("IOException loadMainData");
        }

        String fileContent = MapJsonParser.readStream(inputStream);

        try {
            sourceMap = MapJsonParser.parseMainDataSub(new JSONObject(fileContent));
        } catch (JSONException e) {
            System.out.println("JSONException loadMainDataSub");
        }

        return sourceMap;
    }

    public final MapData loadMapFromAssets() {
        MapData sourceMap = null;
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(getString(R.string.file_map_data));
        } catch (IOException e) {
            System.out.println("IOException loadMainData");
        }

        String fileContent = MapJsonParser.readStream(inputStream);

        try {
            sourceMap = MapJsonParser.parseMapData(new JSONObject(fileContent));
        } catch (JSONException e) {
            System.out.println("JSONException loadMainDataSub");
        }

        return sourceMap;
    }

    public final HashMap<String, RouteItem> loadRouteFromAssets() {
        HashMap<String, RouteItem> sourceMap = null;
        InputStream inputStream = null;

        try {
            inputStream = getAssets().open(getString(R.string.file_route_data));
        } catch (IOException e) {
            System.out.println("IOException loadRouteData");
        }

        String fileContent = MapJsonParser.readStream(inputStream);

        try {
            sourceMap = MapJsonParser.parseRouteData(new JSONObject(fileContent));
        } catch (JSONException e) {
            System.out.println("JSONException loadRouteData");
        }

        return sourceMap;
    }

    public final GalleryData loadGalleryFromAssets() {
        GalleryData sourceMap = null;
        InputStream inputStream = null;

        try {
            inputStream = getAssets().open(getString(R.string.file_gallery_data));
        } catch (IOException e) {
            System.out.println("IOException loadRouteData");
        }

        String fileContent = MapJsonParser.readStream(inputStream);

        try {
            sourceMap = MapJsonParser.parseGalleryData(new JSONObject(fileContent));
        } catch (JSONException e) {
            System.out.println("JSONException loadRouteData");
        }

        return sourceMap;
    }

    public final ArrayList<StampGroup> loadHouseFromAssets() {
        ArrayList<StampGroup> sourceLayers = null;
        InputStream inputStream = null;

        try {
            inputStream = getAssets().open(getString(R.string.file_house_data));
        } catch (IOException e) {
            System.out.println("IOException loadHouseData");
        }

        String fileContent = MapJsonParser.readStream(inputStream);

        try {
            sourceLayers = MapJsonParser.parseAnimalLayers(new JSONObject(fileContent));
        } catch (JSONException e) {
            System.out.println("JSONException loadHouseData");
        }

        return sourceLayers;
    }

    /**
     * Changes notifyEnabled for this run and starts or stops both tracking paths together; it does
     * not write the Notify preference.
     */
    public void setNotificationsEnabled(boolean enabled) {
        this.notifyEnabled = enabled;

        if (enabled == true) {
            startLocationUpdates();
            startBluetoothScan();

        } else {
            stopLocationUpdates();
            stopBluetoothScan();
        }
    }

    /**
     * Code 200 is the Bluetooth enable prompt: OK allows future prompts and restarts the scan,
     * cancel stops prompting and scanning. Codes 201 and 202 come from the arrival screen for
     * non-tracking and tracking spots.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        switch (requestCode) {
            case 200:
                if (resultCode == RESULT_OK) {
                    bluetoothEnableAllowed = true;
                    startBluetoothScan();
                } else if (resultCode == RESULT_CANCELED) {
                    bluetoothEnableAllowed = false;
                    stopBluetoothScan();
                }
                break;

            case 201:
                if (resultCode == RESULT_OK && resultData != null) {
                    Bundle bundle = new Bundle();
                    // The extras are copied one by one into the bundle for ZooSpotFragment. Tab
                    // defaults to 0, GoBack to false, and missing strings become null.
                    bundle.putInt("Tab", resultData.getIntExtra("Tab", 0));
                    bundle.putString("SpotType", resultData.getStringExtra("SpotType"));
                    bundle.putString("CodeHouse", resultData.getStringExtra("CodeHouse"));
                    bundle.putString("CodeAnimal", resultData.getStringExtra("CodeAnimal"));
                    bundle.putString("Lable", resultData.getStringExtra("Lable"));
                    bundle.putBoolean("GoBack", resultData.getBooleanExtra("GoBack", false));
                    openTabFromResult(bundle);
                }
                break;
            case 202:
                if (resultCode == RESULT_OK && resultData != null) {

                    // A missing IsQuest extra counts as true, and the bundle always carries true.
                    // With a stored Quest record for the code the success screen opens, otherwise
                    // the quest camera; a hint request opens the hint screen.
                    boolean isQuest = resultData.getBooleanExtra("IsQuest", true);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IsQuest", true);
                    bundle.putString("Lable", resultData.getStringExtra("Lable"));
                    bundle.putString("CodeName", resultData.getStringExtra("CodeName"));
                    WitchesLog.E("isQuest == " + isQuest);
                    WitchesLog.E("Label == " + resultData.getStringExtra("Lable"));
                    WitchesLog.E("CodeName == " + resultData.getStringExtra("CodeName"));
                    if (isQuest == true) {
                        getSpotDatabase().openReadable();
                        boolean hasKey = getSpotDatabase().hasCodename("Quest",  resultData.getStringExtra("CodeName"));
                        getSpotDatabase().close();
                        if (hasKey) {
                            openZoneTab(bundle);
                        } else {
                            openTrackingTab(bundle);
                        }
                    } else {
                        openQuestTab(bundle);
                    }
                }
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Returns false for any code other than SUCCESS and, when the error is recoverable, shows the
     * Play services dialog with request code 9000, which has no case in onActivityResult.
     */
    public final boolean isPlayServicesAvailable() {
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (errorCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                GooglePlayServicesUtil.getErrorDialog(errorCode, this, 9000).show();
            }
            return false;
        }
        return true;
    }

    /**
     * BeaconService starts only when Play services are available.
     */
    public void startTrackingService(){
        if(isPlayServicesAvailable() == true){
            Intent playServiceIntent = new Intent(this, BeaconService.class);
            this.startService(playServiceIntent);
        }
    }

    public void setSavedState(Bundle state) {
        savedState = state;
    }

    /**
     * A BaseFragment that reports isBackEnabled false pops one back-stack entry, reselecting the
     * bottom button when it was the last one, or calls exit() when the stack is empty. A
     * MixareFragment returns to the main tab, and an empty container goes to exit().
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.layout_fragment);
        if (fragment != null) {
            if (fragment instanceof BaseFragment) {
                if (((BaseFragment) fragment).isBackEnabled() == false) {
                    LocaleUtil.setNavigating(false);

                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        if (fragmentManager.getBackStackEntryCount() == 1) {
                            selectBottomButton();
                        }
                        // The app's page history is popped together with the fragment stack on
                        // every back step.
                        app.popPage();
                        fragmentManager.popBackStack();
                    } else {
                        exit();
                    }
                }
            } else if (fragment instanceof ZooQuestHintFragment) {
                LocaleUtil.setNavigating(false);
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    if (fragmentManager.getBackStackEntryCount() == 1) {
                        selectBottomButton();
                    }
                    app.popPage();
                    fragmentManager.popBackStack();
                }
            } else if (fragment instanceof MixareFragment) {
                LocaleUtil.setNavigating(false);
                popAllFragments();
                openMainTab(null);
            }
        } else {
            exit();
        }
    }


    /**
     * Returns the straight-line distance in metres from the platform's distanceBetween, or −1 when
     * it throws IllegalArgumentException.
     */
    public float distanceMeters(double latitude, double longitude, double latitudeTo, double longitudeTo) {
        float[] results = new float[3];
        try {
            Location.distanceBetween(latitude, longitude, latitudeTo, longitudeTo, results);
        } catch (IllegalArgumentException e) {
            return -1.0f;
        }
        return results[0];
    }


    /**
     * Builds the screen, loads and indexes all data sets, sets up the sensors, receivers and
     * Bluetooth, starts tracking if enabled, and finally decides on the event popup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every StrictMode check on this thread is relaxed, so the file and asset reads below run
        // on the main thread without violations.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        // Order matters. loadMapData must run before loadAllDataSets. loadHouseData builds the
        // route list, and loadAllDataSets the label map and places-by-name that the beacon and
        // GPS code resolve through.
        // initSensors must run before startLocationUpdates registers the sensor listener.
        loadMainData();

        // initMainScreen creates preferences and reads notifyEnabled, which the start calls below
        // depend on.
        initMainScreen();
        bindTabClicks();
        loadMapData();
        loadHouseData();
        loadGalleryData();
        loadRouteData();

        loadAllDataSets();

        // 가속도, 자기장 센서
        initSensors();
        // GPS
        registerGpsReceiver();
        // BLE
        initBluetooth();
        registerRegistrationReceiver();
        startTrackingService();

        // notifyEnabled 결과값에 따라 GPS, Beacon 사용 여부 판가름함.
        if (notifyEnabled) {
            // With notifications on, both tracking paths start here; startLocationUpdates does
            // nothing while GPS is off.
            startLocationUpdates();
            startBluetoothScan();
        }

        // The server check for the event popup runs only when the dialog has not been hidden
        // today.
        if(shouldShowEventDialog())
            showEventPopup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receivers are unregistered only when their registration succeeded earlier.
        if(gpsRegistered == true) {
            if (gpsReceiver != null) {
                unregisterReceiver(gpsReceiver);
            }
        }

        if(bleRegistered == true) {
            if (bleReceiver != null) {
                unregisterReceiver(bleReceiver);
            }
        }

        // onPause leaves the location updates running when no scan runs, and the scan always.
        stopLocationUpdates();
        stopBluetoothScan();
    }

    /**
     * Code 0 is location for the btn_bottom_01 tab, 2 is phone state for the registration
     * receiver, 3 is Bluetooth scan and connect, and 99 is the camera. Code 3 needs both results
     * granted; codes 0 and 99 switch fragments after a 500 ms delay.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Selects the button at index 1 and opens the main tab, which is what the
                        // btn_bottom_01 tap would have done with the permissions granted.
                        View selectedView = bottomButtons[1];
                        for (View view : bottomButtons) {

                            view.setSelected(selectedView.getId() == view.getId());
                        }
                        openMainTab(null);
                    }

                }, 500);
            } else {
                CommonUtil.showToast(getApplicationContext(), "푸른숲랜드 애플리케이션의 위치정보 사용을 승인해 주세요.");
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Unlike the receiver in registerRegistrationReceiver, this one sends registration
                // info whenever the received token is non-empty, not only for the first token.
                registrationReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        switch (action) {
                            case "RegistrationComplete":

                                String token = intent.getStringExtra("Token");

                                getPreferences().openWritableTransaction();
                                getPreferences().saveValue("GcmToken", token);
                                WitchesLog.E("GcmToken updated");
                                getPreferences().commitAndClose();

                                if(token != null && !token.isEmpty()) {
                                    analyticsTracker.sendRegistrationInfo(getScreenCode(), "", getDeviceUuid(), getGcmToken(getPreferences()), getCurrentTimeString());
                                }

                                break;
                        }
                    }
                };
            } else {
                CommonUtil.showToast(getApplicationContext(), "푸른숲랜드 애플리케이션의 주소록 사용을 승인해 주세요.");
            }
        } else if (requestCode == 3) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startBluetoothScan();
            } else {
                CommonUtil.showToast(getApplicationContext(), "푸른숲랜드 애플리케이션의 블루투스 사용을 승인해 주세요.");
            }
        } else if (requestCode == 99) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popAllFragments();
                        openCameraTab(savedState);
                    }

                }, 500);
            } else {
                CommonUtil.showToast(getApplicationContext(), "푸른숲랜드 애플리케이션의 카메라 사용을 승인해 주세요.");
            }
        }
    }

    /**
     * Runs the server check quietly, with no progress, toast or failure dialog, in parallel
     * against url_event; taskListener shows the event dialog on success.
     */
    public final void showEventPopup() {
        ProgressAsyncTask eventCheck = new ServerCheckTask(this);
        eventCheck.setShowDialogOnFailure(false);
        eventCheck.setShowToastOnFailure(false);
        eventCheck.setShowProgress(false);
        eventCheck.setListener(taskListener);
        eventCheck.executeParallel(getString(R.string.url_event));
    }

    /**
     * Each replace is added to the back stack, which onBackPressed pops. commit is asynchronous,
     * so findFragmentById can still return the old fragment right after this call.
     */
    public final void replaceFragment(Fragment newFragment) {
        this.fragmentTransaction = this.fragmentManager.beginTransaction();
        this.fragmentTransaction.replace(R.id.layout_fragment, newFragment);
        this.fragmentTransaction.addToBackStack(null);
        this.fragmentTransaction.commit();
    }

    /**
     * Adds without a back-stack entry, so popping the back stack does not remove this fragment.
     */
    public final void addFragment(Fragment newFragment) {
        this.fragmentTransaction = this.fragmentManager.beginTransaction();
        this.fragmentTransaction.add(R.id.layout_fragment, newFragment);
        this.fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        this.fragmentTransaction.commit();
    }

    /**
     * Attaches the shared tab listener to every bottom button and marks the first as selected, to
     * match the main fragment shown at startup.
     */
    public final void bindTabClicks() {
        if (bottomButtons != null) {
            for (View tabButton : bottomButtons) {

                tabButton.setOnClickListener(tabClickListener);

            }
            bottomButtons[0].setSelected(true);
        }
    }
}
