/*
 * Runs the intro screen: it reads the stored location consent, checks the store version, downloads
 * a chain of data files and then opens the main screen. onCreate calls initTasks, which starts
 * only versionCheckTask. mainDataListener then either shows the update dialog or starts
 * mainDataTask, and each later download is started from the onTaskCompleted of the listener
 * attached to the task before it, ending in permissionListener. permissionListener asks for the
 * location permissions or goes straight to startMainActivity, which shows the consent dialog first
 * while gpsAgreed is false. The dialogs share the dialog field and dialogClickListener, and the
 * static helpers at the end let the anonymous listeners reach the activity's fields and methods.
 */
package com.tornelin.qualevel.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import app.base.BaseDialogActivity;
import com.tornelin.qualevel.R;
import app.database.ConfigDb;
import app.json.ConfigDownloadTask;
import app.json.PlayStoreVersionTask;

import app.logging.AppLogger;
import app.logging.AppLoggingException;

import java.io.UnsupportedEncodingException;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import net.bratalio.util.listener.OnTaskCompletedListener;
import net.bratalio.util.logger.WitchesLog;

/**
 * <pre>
 * <b>description : </b>
 * - 인트로 화면 액티비티
 * </pre>
 */
public class Activity_Intro extends BaseDialogActivity {

    // Runnable
    public Handler handler = null;
    /**
     * Only read in onDestroy, which removes a pending hideRunnable from handler when both are set.
     */
    public Runnable hideRunnable = null;

    // View.OnClickListener
    public View.OnClickListener dialogClickListener = new View.OnClickListener() {

        // Serves the buttons of both the consent dialog and the update dialog; every branch
        // dismisses the current dialog before it moves on.
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.btn_dialog_yes:
                    // Consent is stored only when the box is ticked; with the box left empty
                    // gpsAgreed stays false, so proceedToMain reaches startMainActivity, which
                    // shows this dialog again.
                    CheckBox box = (CheckBox) getDialog().findViewById(R.id.cb_dialog_gps);
                    if (box.isChecked())
                    {
                        gpsAgreed = true;

                        // The write reopens the prefs object that initTasks closed after reading;
                        // the stored "true" is what initTasks reads back into gpsAgreed on the
                        // next launch.
                        getPrefs(Activity_Intro.this).openWritableTransaction();
                        getPrefs(Activity_Intro.this).saveValue("Location", Boolean.toString(true));
                        getPrefs(Activity_Intro.this).commitAndClose();
                    }

                    dismissDialogIfShowing();
                    proceedToMain(Activity_Intro.this);
                    break;

                case R.id.btn_dialog_no:
                    dismissDialogIfShowing();
                    // Declining the consent closes the intro without opening the main screen.
                    finish();
                    break;

                case R.id.btn_dialog_update:
                    dismissDialogIfShowing();

                    // The intro finishes here, so choosing update ends the flow at the store page
                    // instead of going on to the main screen.
                    finish();
                    // 구글 플레이로 이동
                    Uri playStore = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, playStore);
                    startActivity(intent);
                    break;

                case R.id.btn_dialog_cancel:
                    dismissDialogIfShowing();
                    // Cancelling the update goes straight to startMainActivity; on this path the
                    // data downloads that the else branch of mainDataListener starts are not run.
                    proceedToMain(Activity_Intro.this);
                    break;
            }
        }
    };

    // OnTaskCompletedListener
    public OnTaskCompletedListener mainDataListener = new OnTaskCompletedListener() {

        // This listener is attached to versionCheckTask, so its result is the version string from
        // the store; only the succeeded and failed callbacks act on it.
        @Override
        public void onTaskCompleted(String result)
        {
            // Nothing to do
        }

        @Override
        public void onTaskSucceeded(String result)
        {
            // A null result is treated like an older or equal version. Example: store "2.1"
            // against installed "2.1.3" compares 0 with 3 in the third part, so no dialog appears
            // and the main data download starts.
            super.onTaskSucceeded(result);

            // 업데이트 여부 판단
            if (result != null && isNewerVersion(Activity_Intro.this, result))
            {
                // 새 버전 존재
                showUpdateDialog();
            } else
            {
                // 새 버전이 아닐 경우 메인 데이터를 다운로드한다.
                getMainDataTask(Activity_Intro.this).executeParallel(getString(R.string.url_base) + getString(R.string.file_main_data));
            }
        }

        @Override
        public void onTaskFailed(String errorCode)
        {
            // A failed version check does not hold up the intro: the main data download starts
            // just as it does when no update exists.
            super.onTaskFailed(errorCode);
            getMainDataTask(Activity_Intro.this).executeParallel(getString(R.string.url_base) + getString(R.string.file_main_data));
        }
    };
    // OnTaskCompletedListener
    public OnTaskCompletedListener mapDataListener = new OnTaskCompletedListener() {

        // Attached to mainDataTask, so its logs report on the main data file; completing that
        // download starts the map data download.
        @Override
        public void onTaskCompleted(String result)
        {
            getMapDataTask(Activity_Intro.this).executeParallel(getString(R.string.url_base) + getString(R.string.file_map_data));
        }

        @Override
        public void onTaskSucceeded(String result)
        {
            super.onTaskSucceeded(result);
            WitchesLog.E("MainData Succeeded");
        }

        @Override
        public void onTaskFailed(String errorCode)
        {
            super.onTaskFailed(errorCode);
            WitchesLog.E("MainData Failed");
        }
    };
    // OnTaskCompletedListener
    public OnTaskCompletedListener houseDataListener = new OnTaskCompletedListener() {

        // Attached to mapDataTask; its completion starts the house data download and its logs
        // report on the map data.
        @Override
        public void onTaskCompleted(String result)
        {
            getHouseDataTask(Activity_Intro.this).executeParallel(getString(R.string.url_base) + getString(R.string.file_house_data));
        }

        @Override
        public void onTaskSucceeded(String result)
        {
            super.onTaskSucceeded(result);
            WitchesLog.E("MapData Succeeded");
        }

        @Override
        public void onTaskFailed(String errorCode)
        {
            super.onTaskFailed(errorCode);
            WitchesLog.E("MapData Failed");
        }
    };
    // OnTaskCompletedListener
    public OnTaskCompletedListener galleryDataListener = new OnTaskCompletedListener() {

        // Attached to houseDataTask; its completion starts the gallery data download.
        @Override
        public void onTaskCompleted(String result)
        {
            getGalleryDataTask(Activity_Intro.this).executeParallel(getString(R.string.url_base) + getString(R.string.file_gallery_data));
        }

        @Override
        public void onTaskSucceeded(String result)
        {
            super.onTaskSucceeded(result);
            WitchesLog.E("HouseData Succeeded");
        }

        @Override
        public void onTaskFailed(String errorCode)
        {
            super.onTaskFailed(errorCode);
            WitchesLog.E("HouseData Failed");
        }
    };
    // OnTaskCompletedListener
    public OnTaskCompletedListener routeDataListener = new OnTaskCompletedListener() {

        // Attached to galleryDataTask; its completion starts the route data download, the last in
        // the chain.
        @Override
        public void onTaskCompleted(String result)
        {
            getRouteDataTask(Activity_Intro.this).executeParallel(getString(R.string.url_base) + getString(R.string.file_route_data));
        }

        @Override
        public void onTaskSucceeded(String result)
        {
            super.onTaskSucceeded(result);
            WitchesLog.E("GalleryData Succeeded");
        }

        @Override
        public void onTaskFailed(String errorCode)
        {
            super.onTaskFailed(errorCode);
            WitchesLog.E("GalleryData Failed");
        }
    };
    // OnTaskCompletedListener
    public OnTaskCompletedListener permissionListener = new OnTaskCompletedListener() {

        // Attached to routeDataTask, so the permission check runs when the last of the five
        // downloads completes.
        @Override
        public void onTaskCompleted(String result)
        {
            // 위치 설정 권한을 획득했는지 검사
            if (ContextCompat.checkSelfPermission(Activity_Intro.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Activity_Intro.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                // 이미 권한을 획득한 경우 바로 메인 화면을 실행
                proceedToMain(Activity_Intro.this);
            } else
            {
                // Both location permissions are requested with code 0, which
                // onRequestPermissionsResult answers by calling startMainActivity.
                String[] permissionList  = new String[2];
                permissionList[0] = Manifest.permission.ACCESS_FINE_LOCATION;
                permissionList[1] = Manifest.permission.ACCESS_COARSE_LOCATION;

                // 권한을 획득 하지 못한 경우 권한 획득을 요청
                ActivityCompat.requestPermissions(Activity_Intro.this, permissionList,0);
            }
        }

        @Override
        public void onTaskSucceeded(String result)
        {
            super.onTaskSucceeded(result);
            WitchesLog.E("RouteData Succeeded");
        }

        @Override
        public void onTaskFailed(String errorCode)
        {
            super.onTaskFailed(errorCode);
            WitchesLog.E("RouteData Failed");
        }
    };

    // 프리퍼런스 데이터 처리용 객체
    public ConfigDb prefs;

    /**
     * Only versionCheckTask is started directly; each download task is started from the listener of the
     * one before it.
     */
    public PlayStoreVersionTask versionCheckTask;
    /**
     * Listener pairing set in initTasks: mainDataTask uses mapDataListener, mapDataTask
     * houseDataListener, houseDataTask galleryDataListener, galleryDataTask routeDataListener, and
     * routeDataTask permissionListener.
     */
    public ConfigDownloadTask mainDataTask;
    public ConfigDownloadTask mapDataTask;
    public ConfigDownloadTask houseDataTask;
    public ConfigDownloadTask galleryDataTask;
    public ConfigDownloadTask routeDataTask;

    /**
     * Becomes true from the stored "Location" value or from ticking the consent box;
     * startMainActivity shows the consent dialog instead of the main screen while it is false.
     */
    public boolean gpsAgreed;

    @Override
    public String getPageTitle() {

        return getString(R.string.label_activity_intro);
    }

    /**
     * 업데이트 대화 상자 표시
     */
    public void showUpdateDialog()
    {
        dismissDialogIfShowing();

        dialog = new Dialog(Activity_Intro.this, R.style.Dialog);
        dialog.setContentView(R.layout.layout_dialog_update);
        // Back and outside touches cannot close this dialog, so the update and cancel buttons are
        // the only way on; the window is then stretched to match the screen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        RelativeLayout rootLayout = (RelativeLayout) dialog.findViewById(R.id.layout_dialog_root);
        Button btnUpdate = (Button) dialog.findViewById(R.id.btn_dialog_update);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_dialog_cancel);

        btnUpdate.setOnClickListener(dialogClickListener);
        btnCancel.setOnClickListener(dialogClickListener);

        dialog.show();
    }

    /**
     * 위치 정보 동의 대화 상자 표시
     */
    public void showGpsDialog()
    {
        dismissDialogIfShowing();

        dialog = new Dialog(Activity_Intro.this, R.style.Dialog);
        dialog.setContentView(R.layout.layout_dialog_gps);
        // Only back is blocked here; yes and no both go to dialogClickListener, which reads the
        // checkbox from this same dialog.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.btn_dialog_yes).setOnClickListener(dialogClickListener);
        dialog.findViewById(R.id.btn_dialog_no).setOnClickListener(dialogClickListener);
        dialog.show();
    }

    @Override
    public int getHeaderLayoutRes() {

        return R.layout.activity_intro;
    }

    @Override
    public int getFooterLayoutRes() {

        return 0;
    }

    @Override
    public void releaseResources() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // initTasks starts the version check right away; from there the flow is driven by the task
        // listeners.
        initTasks();

        logScreenView("intro", "인트로");
        // Any failure while starting the logger is only printed to standard output, so the intro
        // goes on without logging.
        try {
            AppLogger.start(
                    Activity_Intro.this, "app.id.example", getString(R.string.url_weblog), "WL_PCID", null);
        } catch (AppLoggingException e) {
            System.out.print("AppLoggingException");
        } catch (UnsupportedEncodingException e) {
            System.out.print("UnsupportedEncodingException");
        }catch (Exception e){
            System.out.print("Exception");
        }
    }

    /**
     * 백 키 버튼을 비활성화한다.
     */
    @Override
    public void onBackPressed() { }

    /**
     * <pre>
     * initTasks
     * 초기 Task 생성
     * </pre>
     */
    public final void initTasks()
    {
        // 상태바 컬러 설정
        setSystemBarColorRes(R.color.status_style_lollipop, R.color.status_style_kitkat, R.color.status_style_navigation, true);

        // 위치 설정 값 확인
        prefs = new ConfigDb(this);
        // prefs is opened only for this read and closed again; the GPS button reopens it for
        // writing. Without a stored consent, startMainActivity asks for it first.
        prefs.openReadable();
        if (prefs.hasKey("Location"))
        {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
            // stored text counts as no consent.
            gpsAgreed = Boolean.parseBoolean(prefs.getValue("Location"));
        }
        prefs.close();

        // 앱 최신 버전 확인
        versionCheckTask = new PlayStoreVersionTask(getApplicationContext());
        // The version check runs silently with no progress, dialog or toast; its failure is
        // handled by mainDataListener.onTaskFailed.
        versionCheckTask.setShowDialogOnFailure(false);
        versionCheckTask.setShowToastOnFailure(false);
        versionCheckTask.setShowProgress(false);
        versionCheckTask.setListener(mainDataListener);
        versionCheckTask.executeParallel();

        /********************************************
         * 앱 최신 버전 확인후 앱 메인 데이터 다운로드
         *******************************************/
        mainDataTask = new ConfigDownloadTask(getApplicationContext(), getString(R.string.file_main_data), true);
        // Each ConfigDownloadTask gets the file name it downloads, and the listener before it
        // later executes it with url_base joined to that same file name.
        mainDataTask.setShowDialogOnFailure(false);
        mainDataTask.setShowToastOnFailure(false);
        mainDataTask.setShowProgress(false);
        mainDataTask.setListener(mapDataListener);

        /***********************************
         * 지도 데이터 다운로드
         **********************************/
        mapDataTask = new ConfigDownloadTask(getApplicationContext(), getString(R.string.file_map_data), true);
        mapDataTask.setShowDialogOnFailure(false);
        mapDataTask.setShowToastOnFailure(false);
        mapDataTask.setShowProgress(false);
        mapDataTask.setListener(houseDataListener);

        /***********************************
         * 하우스 데이터 다운로드
         **********************************/
        houseDataTask = new ConfigDownloadTask(getApplicationContext(), getString(R.string.file_house_data), true);
        houseDataTask.setShowDialogOnFailure(false);
        houseDataTask.setShowToastOnFailure(false);
        houseDataTask.setShowProgress(false);
        houseDataTask.setListener(galleryDataListener);

        /***********************************
         * 갤러리 데이터 다운로드
         **********************************/
        galleryDataTask = new ConfigDownloadTask(getApplicationContext(), getString(R.string.file_gallery_data), true);
        galleryDataTask.setShowDialogOnFailure(false);
        galleryDataTask.setShowToastOnFailure(false);
        galleryDataTask.setShowProgress(false);
        galleryDataTask.setListener(routeDataListener);

        /***********************************
         * 경로데이터 다운로드
         **********************************/
        routeDataTask = new ConfigDownloadTask(getApplicationContext(), getString(R.string.file_route_data), true);
        routeDataTask.setShowDialogOnFailure(false);
        routeDataTask.setShowToastOnFailure(false);
        routeDataTask.setShowProgress(false);
        // The last task hands off to permissionListener rather than to another download.
        routeDataTask.setListener(permissionListener);

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 로직 처리
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 새로운 버전이 있는지 검사 한다.
     *
     * @return 스토어 버전이 더 크면 true
     */
    public final boolean isNewerVersion(String storeVersion)
    {
        // versionName strings are compared part by part as numbers, so "1.10.0" counts as newer
        // than "1.9.0"; a missing part counts as 0. Equal versions give 0, which means no update.
        boolean isUpdate = false;

        try
        {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);

            String version = info.versionName;

            // 구글 플레이의 버전과 자신의 앱 버전 비교
            String[] storeParts = storeVersion.split("\\.");
            String[] parts = version.split("\\.");
            int versionResult = 0;
            // The loop stops at the first part that differs. Example: store "3.0" against
            // installed "2.9.9" gives 3 against 2 in the first part, so versionResult is 1 and
            // isUpdate becomes true; the remaining parts are not compared.
            for (int i = 0; versionResult == 0 && i < Math.max(storeParts.length, parts.length); i++)
            {
                versionResult = Integer.compare(i < storeParts.length ? Integer.parseInt(storeParts[i]) : 0,
                        i < parts.length ? Integer.parseInt(parts[i]) : 0);
            }
            if (versionResult > 0)
            {
                // 자신의 앱 버전이 구글플레이의 버전보다 작을 경우
                isUpdate = true;
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            // If the app's own package cannot be looked up, no update is reported.
            System.out.print("NameNotFoundException");
            isUpdate = false;
        } catch (NumberFormatException e)
        {
            // A version part that is not a number gives no update.
            isUpdate = false;
        }

        return isUpdate;
    }

    /**
     * <pre>
     * startMainActivity
     * 메인 화면을 실행한다.
     *
     * 1. 메인화면 실행
     * </pre>
     */
    public final void startMainActivity()
    {
        // Without a stored location consent the consent dialog comes first; its yes leads back here.
        if (!gpsAgreed)
        {
            showGpsDialog();
            return;
        }

        // CLEAR_TOP with SINGLE_TOP brings an existing main screen in the task to the front
        // instead of stacking another, and finish() removes the intro so back from the main screen
        // does not return here.
        Intent intent = new Intent(getApplicationContext(), Activity_Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            // Code 0 comes from permissionListener; grantResults are not read, so
            // startMainActivity runs whether or not the location permissions were granted.
            case 0:
                startMainActivity();
                break;
        }
    }
    /**
     * These static helpers give the anonymous listeners access to the activity's fields and
     * methods through an explicit instance.
     */
    public static void proceedToMain(Activity_Intro activity_intro) {
        activity_intro.startMainActivity();
    }
    public static ConfigDb getPrefs(Activity_Intro activity_intro) {
        return activity_intro.prefs;
    }
    public static ConfigDownloadTask getMainDataTask(Activity_Intro activity_intro) {
        return activity_intro.mainDataTask;
    }
    public static boolean isNewerVersion(Activity_Intro activity_intro, String storeVersion) {
        return activity_intro.isNewerVersion(storeVersion);
    }
    public static ConfigDownloadTask getMapDataTask(Activity_Intro activity_intro) {
        return activity_intro.mapDataTask;
    }
    public static ConfigDownloadTask getHouseDataTask(Activity_Intro activity_intro) {
        return activity_intro.houseDataTask;
    }
    public static ConfigDownloadTask getGalleryDataTask(Activity_Intro activity_intro) {
        return activity_intro.galleryDataTask;
    }
    public static ConfigDownloadTask getRouteDataTask(Activity_Intro activity_intro) {
        return activity_intro.routeDataTask;
    }

    public static boolean setGpsAgreed(Activity_Intro activity_intro, boolean gpsAgreed) {
        activity_intro.gpsAgreed = gpsAgreed;
        return gpsAgreed;
    }
}
