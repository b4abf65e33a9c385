/*
 * Shows a transparent arrival notice for one spot, laid out by the spot's type, and returns the
 * user's choice to the calling activity as a result intent. onPostInit reads the "CodeName" extra,
 * looks up the spot and the sorted list of spots in SpotRepository, and sets spotType.
 * getHeaderLayoutRes, getPageTitle and the switch in onCreate all read spot or spotType, so they
 * depend on onPostInit having set them. Each layout routes its buttons to dialogClickListener,
 * which either finishes with RESULT_OK and extras or cancels; the quest button may first ask for
 * camera permission, whose answer arrives in onRequestPermissionsResult.
 */
package com.tornelin.qualevel.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.ArriveHouseListAdapter;
import app.base.BaseDialogActivity;
import com.tornelin.qualevel.R;
import app.json.MapJsonParser;

import java.util.ArrayList;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import net.bratalio.util.logger.WitchesLog;
import net.bratalio.util.util.CommonUtil;

import v4.ZooItem;

public class Activity_NotificationArrive extends BaseDialogActivity {

    /**
     * spot is the spot arrived at and spotList holds the spots from SpotRepository.getSpots after
     * sorting; both are set in onPostInit.
     */
    public ZooItem spot;
    public String spotType;
    public ArrayList<ZooItem> spotList;

    /**
     * Created only by showHouseLayout, so releaseResources finds it null for theme and quest
     * spots.
     */
    public ArriveHouseListAdapter animalAdapter;

    @Override
    public int getHeaderLayoutRes() {

        int resId = 0;

        // A switch on a null String throws NullPointerException, so spotType must already be set.
        // Tracking maps to the quest layout, and every type other than Theme and Tracking gets the
        // house layout.
        switch (spotType) {

            case "Theme":
                resId = R.layout.layout_dialog_arrive_theme;
                break;

            case "Tracking":
                resId = R.layout.layout_dialog_arrive_quest;
                break;

            default:
                resId = R.layout.layout_dialog_arrive_house;
                break;
        }

        return resId;
    }

    @Override
    public int getFooterLayoutRes() {

        return 0;
    }

    @Override
    public String getPageTitle() {

        return spot.getName() + " 도착 알림";
    }

    @Override
    public void releaseResources() {

        if (animalAdapter != null) {

            animalAdapter.recycleViews();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 로직 처리
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public ZooItem getSpot() {

        return spot;
    }

    public ArrayList<ZooItem> getSpotList() {

        // A new list is built on each call, so adding or removing elements does not change
        // spotList, though the items themselves are shared; a null spotList gives null.
        if (spotList == null) {

            return null;
        }

        ArrayList<ZooItem> newList = new ArrayList<ZooItem>();
        newList.addAll(spotList);

        return newList;
    }

    /**
     * 하우스 타입용 레이아웃
     */
    public void showHouseLayout() {

        Drawable divider = null;

        // The themed getDrawable overload exists from Lollipop on; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            divider = getResources().getDrawable(R.drawable.img_divider_arrive, getTheme());

        } else {

            divider = getResources().getDrawable(R.drawable.img_divider_arrive);
        }


        baseLayout.setBackgroundColor(Color.TRANSPARENT);

        final int itemCount = spotList.size();
        int dividerHeightSum = 0;

        // Dividers sit only between rows, so there is one fewer than there are items. Example: 4
        // spots with a divider 2 px tall give 3 × 2 = 6 px; an empty list keeps 0.
        if (divider != null && itemCount > 0) {

            dividerHeightSum = divider.getIntrinsicHeight() * (itemCount - 1);
        }

        final LinearLayout dialogLayout = (LinearLayout) findViewById(R.id.layout_dialog);
        final RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.layout_dialog_content);
        final LinearLayout arriveRoot = (LinearLayout) findViewById(R.id.layout_arrive_root);

        ImageView thumbnailView = (ImageView) findViewById(R.id.iv_dialog_thumbnail);
        TextView titleView = (TextView) findViewById(R.id.tv_dialog_title);
        TextView subtitleView = (TextView) findViewById(R.id.tv_dialog_subtitle);
        TextView introductionView = (TextView) findViewById(R.id.tv_dialog_introduce);
        final Button closeButton = (Button) findViewById(R.id.btn_dialog_close);
        Button audioButton = (Button) findViewById(R.id.btn_dialog_audio);
        final ListView animalListView = (ListView) findViewById(R.id.lv_dialog_animal);

        // Copied into a final local so the layout listener below can read it.
        final int dividerSpaceFinal = dividerHeightSum;

        if (spot.getDescription() == null || spot.getDescription().trim().isEmpty()) {

            introductionView.setVisibility(View.GONE);
        }

        // The list is told to show animals when the spot has a subtitle, or, lacking one, when it
        // has image URLs; with neither, the audio button is hidden but keeps its space because
        // INVISIBLE is used instead of GONE.
        boolean showAnimals = false;

        if (spot.getSubtitle() == null || spot.getSubtitle().trim().isEmpty()) {

            subtitleView.setVisibility(View.GONE);

            if (spot.getImageUrls() == null || spot.getImageUrls().length == 0) {

                audioButton.setVisibility(View.INVISIBLE);

            } else {

                showAnimals = true;
            }

        } else {

            showAnimals = true;
        }

        animalAdapter = new ArriveHouseListAdapter(Activity_NotificationArrive.this, spotList, showAnimals);
        animalListView.setAdapter(animalAdapter);

        ViewTreeObserver vto = dialogLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // The listener removes itself on its first call, so the sizing below runs once,
                // after the views have measured heights; removeOnGlobalLayoutListener exists from
                // Jelly Bean on, and earlier versions only have removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    dialogLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                } else {

                    dialogLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                final int dialogHeight = dialogLayout.getMeasuredHeight();
                final int margin = contentLayout.getMeasuredHeight() + closeButton.getMeasuredHeight();
                // arriveRoot is measured as one sample row, so the list needs that height times
                // itemCount plus the divider space. Example: a dialog of 1200 px with content 500
                // px and close button 100 px leaves maxHeight 600; 4 rows of 150 px plus 6 px of
                // dividers need 606, which is at least 600, so the list is capped at 600.
                final int itemHeight = arriveRoot.getMeasuredHeight() * itemCount + dividerSpaceFinal;
                final int maxHeight = dialogHeight - margin;

                if (itemHeight >= maxHeight) {

                    LinearLayout.LayoutParams animalParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
                    animalListView.setLayoutParams(animalParams);

                } else {

                    // When everything fits, the list takes exactly the height of its rows, and the
                    // close button gets weight 1 with zero height so it fills the rest of the
                    // dialog.
                    LinearLayout.LayoutParams animalParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                    animalListView.setLayoutParams(animalParams);

                    LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
                    closeButton.setLayoutParams(closeParams);
                }

                // The sample row is hidden once it has been measured, so it only serves to size
                // the list.
                arriveRoot.setFocusable(false);
                arriveRoot.setVisibility(View.GONE);
            }
        });

        titleView.setText(spot.getName());
        subtitleView.setText(spot.getSubtitle());
        introductionView.setText(spot.getDescription());

        // Only the single image URL is used here; showQuestLayout uses the first of the image URLs
        // instead.
        if (spot.getImageUrl() != null) {

            getImageLoader().displayImage(spot.getImageUrl(), thumbnailView);
        }

        closeButton.setOnClickListener(dialogClickListener);
        audioButton.setOnClickListener(dialogClickListener);
    }

    /**
     * 퀘스트 타입용 레이아웃
     */
    public void showQuestLayout() {

        baseLayout.setBackgroundColor(Color.TRANSPARENT);

        ImageView thumbnailView = (ImageView) findViewById(R.id.iv_dialog_thumbnail);
        TextView titleView = (TextView) findViewById(R.id.tv_dialog_title);
        TextView subtitleView = (TextView) findViewById(R.id.tv_dialog_subtitle);
        TextView introductionView = (TextView) findViewById(R.id.tv_dialog_introduce);
        Button closeButton = (Button) findViewById(R.id.btn_dialog_close);
        Button questButton = (Button) findViewById(R.id.btn_dialog_quest);
        Button hintButton = (Button) findViewById(R.id.btn_dialog_hint);

        // The quest title is a fixed question instead of the spot's name, and the thumbnail comes
        // from the first of the spot's image URLs.
        titleView.setText("나는 누구일까요?");
        subtitleView.setText(spot.getSubtitle());
        introductionView.setText(spot.getDescription());

        if (spot.getImageUrls() != null && spot.getImageUrls().length > 0) {

            getImageLoader().displayImage(spot.getImageUrls()[0], thumbnailView);
        }

        closeButton.setOnClickListener(dialogClickListener);
        questButton.setOnClickListener(dialogClickListener);
        hintButton.setOnClickListener(dialogClickListener);
    }

    /**
     * 테마타입용 레이아웃
     */
    public void showThemeLayout() {

        baseLayout.setBackgroundColor(Color.TRANSPARENT);

        ImageView thumbnailView = (ImageView) findViewById(R.id.iv_dialog_thumbnail);
        TextView titleView = (TextView) findViewById(R.id.tv_dialog_title);
        TextView subtitleView = (TextView) findViewById(R.id.tv_dialog_subtitle);
        TextView introductionView = (TextView) findViewById(R.id.tv_dialog_introduce);
        Button closeButton = (Button) findViewById(R.id.btn_dialog_close);
        Button audioButton = (Button) findViewById(R.id.btn_dialog_audio);

        titleView.setText(spot.getName());
        subtitleView.setText(spot.getSubtitle());
        introductionView.setText(spot.getDescription());

        if (spot.getImageUrl() != null) {

            getImageLoader().displayImage(spot.getImageUrl(), thumbnailView);
        }

        closeButton.setOnClickListener(dialogClickListener);
        audioButton.setOnClickListener(dialogClickListener);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 클래스 라이프 사이클
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void finishWithResult(Intent data) {

        // Sets RESULT_OK with the given extras and closes; the overridden finish() then plays the
        // hide animation.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void finish() {

        super.finish();
        // Placed in finish() so every way of closing, whether by button, back or permission
        // result, uses the same sheet hide animation with no enter animation.
        overridePendingTransition(0, R.anim.anim_dialog_sheet_hide);
    }

    @Override
    public void onBackPressed() {

        // 버튼 누름 처리 없이 다이얼로그를 닫을 경우, 결과값을 Activity.RESULT_CANCELED 로 설정
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The transparent window background lets the screen underneath show around the dialog
        // layout; the flags let the notice appear over the lock screen, dismiss the keyguard and
        // turn the screen on.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // 상태바와 네비게이션 바의 색상 변경
        setSystemBarColors(0, 0, 0, false);

        // 타입별 레이아웃 설정
        switch (spotType) {

            case "Theme":
                showThemeLayout();
                break;

            case "Tracking":
                showQuestLayout();
                break;

            // House and any other type both show the house layout, matching getHeaderLayoutRes.
            case "House":
                showHouseLayout();
                break;

            default:
                showHouseLayout();
                break;
        }

        logScreenView("arrive", spot.getName() + " 도착 알림");
    }

    @Override
    public void onPostInit() {

        super.onPostInit();

        // 전달받은 정보 처리
        Intent intent = getIntent();

        boolean isBLE = intent.getBooleanExtra("IsBLE", false);
        String codeName = intent.getStringExtra("CodeName");
        WitchesLog.E(codeName);

        spot = SpotRepository.getSpotByCode(codeName);

        spotType = spot.getType();
        // The list is replaced by the sorted result, so the adapter and getSpotList both see the
        // sorted order, and the CodeAnimal extra of the audio result uses the first sorted spot.
        spotList = SpotRepository.getSpots();

        // 목록을 정렬한다.
        spotList = MapJsonParser.sortSpots(spotList);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 0:
                // Request code 0 is the camera request from the quest button. On grant it finishes
                // with the same extras the quest button sends when the permission is already held;
                // on denial a toast is shown and the notice stays open.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent();
                    intent.putExtra("IsQuest", true);
                    intent.putExtra("Lable", getSpot().getName());
                    intent.putExtra("CodeName", getSpot().getCode());
                    finishWithResult(intent);

                } else {

                    CommonUtil.showToast(getApplicationContext(), "샘플 애플리케이션의 카메라 사용을 승인해 주세요.");
                }
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 클래스 인터페이스
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public View.OnClickListener dialogClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            Intent resultData = null;

            switch (view.getId()) {

                // Without camera permission, the dialog stays open and asks for it with code 0.
                // With the permission, it finishes with IsQuest true.
                case R.id.btn_dialog_quest:

                    // 카메라 권한을 획득했는지 검사
                    if (ContextCompat.checkSelfPermission(Activity_NotificationArrive.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                        // 권한을 획득하지 못한 경우 체크 요청
                        ActivityCompat.requestPermissions(Activity_NotificationArrive.this, new String[]{Manifest.permission.CAMERA}, 0);

                    } else {

                        // 이미 권한을 획득한 경우 바로 진행
                        resultData = new Intent();
                        resultData.putExtra("IsQuest", true);
                        resultData.putExtra("Lable", getSpot().getName());
                        resultData.putExtra("CodeName", getSpot().getCode());
                    }
                    break;

                // The hint returns the same extras as the quest with IsQuest false, so the caller
                // can tell the two apart.
                case R.id.btn_dialog_hint:

                    resultData = new Intent();
                    resultData.putExtra("IsQuest", false);
                    resultData.putExtra("Lable", getSpot().getName());
                    resultData.putExtra("CodeName", getSpot().getCode());
                    break;

                case R.id.btn_dialog_audio:

                    resultData = new Intent();
                    resultData.putExtra("Tab", 0);
                    // The audio result depends on the spot list: when it is null or empty,
                    // SpotType is "Theme" and CodeAnimal is empty; otherwise SpotType is the
                    // spot's own type and CodeAnimal is the subtitle of the first sorted spot.
                    resultData.putExtra("SpotType", (getSpotList() == null || getSpotList().isEmpty()) ? "Theme" : getSpot().getType());
                    resultData.putExtra("CodeHouse", getSpot().getCode());
                    resultData.putExtra("CodeAnimal", (getSpotList() == null || getSpotList().isEmpty()) ? "" : getSpotList().get(0).getSubtitle());
                    resultData.putExtra("Lable", getSpot().getName());

                    resultData.putExtra("GoBack", false);
                    break;

                case R.id.btn_dialog_close:

                    // Close sets RESULT_CANCELED itself and leaves resultData null, so
                    // finishWithResult below is skipped.
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }

            // resultData also stays null when the quest button asked for camera permission, so the
            // notice stays open until onRequestPermissionsResult answers.
            if (resultData != null) {

                finishWithResult(resultData);
            }
        }
    };
}
