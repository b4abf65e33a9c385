/*
 * Builds a four-page ViewPager for the camping screen: page 0 holds a zoomable ScrollableView map
 * with place markers and a position pin, and pages 1 to 3 each hold a WebView that loads a URL
 * from the camping MapConfig. instantiateItem calls createPage, which inflates
 * layout_pager_camping_NN; on the first page created, whatever its position, createPage runs
 * initMap, which decodes the bitmaps and fills the map group by group: the map image, then one
 * group per StampGroup, then the pin and compass. Objects are addressed through nextObjectIndex,
 * and groupIds keeps the indices of each group so setGroupVisible can show one place group at a
 * time. updateMyPosition moves the pin and compass, handleBackPressed steps back inside the
 * current web page, and the two inner client classes drive each web page's progress bar, error
 * image, history clearing and link rewriting.
 */
package app.camping.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.tornelin.qualevel.R;

import qualevel.location.service.GpsPair;

import java.util.ArrayList;
import java.util.HashMap;

import net.bratalio.util.image.BitmapManager;
import net.bratalio.util.scrollableview.DataObjMultiClick;
import net.bratalio.util.scrollableview.ScrollInfo;
import net.bratalio.util.scrollableview.ScrollableView;

import v4.MapConfig;
import v4.StampGroup;
import v4.ZooItem;

public class CampingPagerAdapter extends BasePagerAdapter {
    /**
     * Page 0 is the map and pages 1 to 3 are the web pages, matching the cases in createPage.
     */
    private static final int PAGE_COUNT = 4;

    public ViewPager viewPager = null;
    public FrameLayout contentLayout;
    public ScrollableView mapView;
    public Bitmap mapBitmap;
    public Bitmap pinBitmap;
    public Bitmap compassBitmap;
    public Handler handler;
    public Runnable resetRunnable;

    public ProgressBar progressPage1;
    public ProgressBar progressPage2;
    public ProgressBar progressPage3;

    public ImageView errorPage1;
    public ImageView errorPage2;
    public ImageView errorPage3;

    public WebView webViewPage1;
    public WebView webViewPage2;
    public WebView webViewPage3;

    /** 맵 확대 비율 보정용 */
    public float baseWidth = 720f;
    /**
     * maxZoom and scaleFactor are set in initMap from screenWidth / baseWidth, rounded to one
     * decimal; for a 1080-pixel-wide screen scaleFactor is 1.5 and maxZoom is 1.5 × 1.5 = 2.25,
     * and both stay 0 until initMap runs.
     */
    public float maxZoom;
    public float screenWidth;
    public float scaleFactor;

    /** 이미지 캐쉬 */
    public HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * Used only to decode the map image, at two bytes per pixel (RGB_565); marker, pin and compass
     * bitmaps are decoded with default options.
     */
    public BitmapFactory.Options decodeOptions;

    /** 선택된 장소 */
    public ZooItem selectedItem = null;

    /** 지도 설정 */
    public MapConfig mapConfig = null;

    /** 장소 그룹 */
    public ArrayList<StampGroup> placeGroups = null;

    /** 그룹별 장소 */
    public ArrayList<ArrayList<Integer>> groupIds = new ArrayList<ArrayList<Integer>>();
    /**
     * The add methods append object indices to this list, and addGroup and addPinGroup store a
     * reference to it rather than a copy, so each group must begin with resetCurrentIds or two
     * groups would share one list.
     */
    public ArrayList<Integer> currentIds = new ArrayList<Integer>();

    /**
     * Gets one entry per place group, the same list objects that groupIds holds at indexes 1 to n.
     */
    public ArrayList<ArrayList<Integer>> pinGroupIds = new ArrayList<ArrayList<Integer>>();

    /**
     * Keyed by item name, so two items with the same name leave only the later one; click handling
     * looks items up by the stamp name set on each map object.
     */
    public HashMap<String, ZooItem> itemsByName = new HashMap<String, ZooItem>(30);

    /**
     * After initMap the group indexes are 0 for the map, 1 to n for the n place groups and n + 1
     * for the pin and compass, the same order in which addGroup fills groupIds.
     */
    public int groupCounter = -1;
    public int mapGroupIndex = -1;
    public int compassGroupIndex = -1;
    public int pinIndex = -1;
    public int compassMarkerIndex = -1;

    /**
     * groupStartIndexes[i] is the group index of placeGroups[i], which is i + 1 because group 0 is
     * the map.
     */
    public int[] groupStartIndexes;

    /**
     * Index the next object added to mapView will receive; the code relies on the view numbering
     * objects in the order they are added, from 0 after initMap creates it, and every add method
     * here increments this once per addScaleObject call.
     */
    public int nextObjectIndex = 0;
    public int markerRes;
    /**
     * With this gravity, alignPoint anchors a marker's bottom centre on its map point.
     */
    public int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    public float[] tmpPosition = new float[2];

    public Point point;

    public int mapResId;
    public int pinResId;
    public int compassIconRes;

    /**
     * Map coordinates of the last position given to updateMyPosition, used by the my-position
     * button.
     */
    public float[] lastPosition;

    public Button myPositionButton;
    /**
     * Pixel bounds of the map image set in addMapImage; updateMyPosition tests the converted
     * position against them.
     */
    public RectF mapBounds = null;

    public BitmapManager bitmapManager;

    public Runnable zoomRunnable = new Runnable() {

        @Override
        public void run() {
            // Half of maxZoom, for example 2.25 / 2 = 1.125 on a 1080-pixel-wide screen.
            mapView.setCurrentZoom(maxZoom / 2);
            mapView.postInvalidate();
        }
    };
    public Runnable centerRunnable = new Runnable() {

        @Override
        public void run() {
            // Centres on the middle of the map image, for example (1000, 750) for a 2000 × 1500
            // bitmap; postCenter runs this 300 ms after the request, after the zoom posted just
            // before it.
            mapView.moveToCenter(mapBitmap.getWidth() / 2, mapBitmap.getHeight() / 2);
            mapView.postInvalidate();
        }
    };
    public ScrollableView.OnClickObjectListener clickListener = new ScrollableView.OnClickObjectListener() {

        @Override
        public void onClick(int qindex, ScrollInfo qinfo, MotionEvent event) {
            // The stamp name was attached to the object by addStamp; only items whose type equals
            // "Camping" open the info dialog, others are just stored as selectedItem.
            selectedStampName = qinfo.getStampName();
            selectedItem = itemsByName.get(selectedStampName);
            if (selectedStampName != null && qindex != -1) {
                if (selectedItem != null) {
                    if (selectedItem.getType().equals("Camping")) {
                        activity.showCampingInfoDialog(selectedItem);
                    }
                }
            }
        }

        @Override
        public void onClickMulti(ArrayList<DataObjMultiClick> objArrayList, MotionEvent event) {
            ArrayList<ZooItem> selectedItems = new ArrayList<ZooItem>();
            // Only the first entry with a stamp name and an index other than -1 is handled, and
            // the loop breaks there even when no item matches that name, so later overlapping
            // objects are not examined.
            for (DataObjMultiClick temp : objArrayList) {
                selectedStampName = temp.getQinfo().getStampName();
                int index = temp.getQindex();
                if (selectedStampName != null && index != -1) {
                    selectedItem = itemsByName.get(selectedStampName);
                    if (selectedItem != null) {
                        if (selectedItem.getType().equals("Camping")) {
                            activity.showCampingInfoDialog(selectedItem);
                        }
                        selectedItems.add(selectedItem);
                    }
                    break;
                }
            }
        }
    };

    public View.OnClickListener myPositionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btn_my_position:
                    // Scrolls to lastPosition, the map point most recently set by
                    // updateMyPosition.
                    scrollToHotspot(mapView, mapConfig, lastPosition);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 생성자
     */
    public CampingPagerAdapter(Context ctx, ViewPager viewpager) {
        super(ctx);
        this.viewPager = viewpager;
    }

    public void resetCurrentIds() {
        // A new list is created instead of clearing the old one, because groupIds and pinGroupIds
        // still hold the previous list as an earlier group.
        currentIds = new ArrayList<Integer>();
    }

    public void scaleCompass(float factor) {
        // compassMarkerIndex stays -1 until addPinMarkers runs, so calls made before initMap
        // change nothing.
        if (compassMarkerIndex > -1) {
            mapView.updateImage(compassMarkerIndex, factor);
            mapView.postInvalidate();
        }
    }

    public final Bitmap scaleBitmap(Bitmap input) {
        int w = input.getWidth();
        int h = input.getHeight();

        // Sizes are truncated toward zero: a 40 × 60 bitmap with scaleFactor 1.5 becomes 60 × 90,
        // while 1.0 returns the input itself; otherwise the input is recycled, so callers must use
        // only the returned bitmap, as initMap does by passing freshly decoded bitmaps.
        int scaledWidth = (int) (input.getWidth() * scaleFactor);
        int scaledHeight = (int) (input.getHeight() * scaleFactor);
        if (w == scaledWidth && h == scaledHeight) {
            return input;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(input, scaledWidth, scaledHeight, true);
        input.recycle();
        return scaled;
    }

    public void addGroup() {
        // Stores the list reference, so indices added to currentIds before the next
        // resetCurrentIds still land in this group.
        groupIds.add(currentIds);
    }

    public Point alignPoint(Point bp, int width, int height, int gravity) {
        Point point = new Point();
        // Integer division runs before Math.round, so a width of 25 gives a half width of 12.
        int halfWidth = Math.round(width / 2);
        int halfHeight = Math.round(height / 2);
        // 가로 정렬: 0 가운데, 2 왼쪽, 4 오른쪽
        switch (gravity & 6) {
            case 0:
                point.x = bp.x - halfWidth;
                break;
            case 2:
                point.x = bp.x;
                break;
            case 4:
                point.x = bp.x - width;
                break;
            default:
                point.x = bp.x;
                break;
        }
        // 세로 정렬: 0 가운데, 32 위, 64 아래
        switch (gravity & 0x60) {
            case 0:
                point.y = bp.y - halfHeight;
                break;
            case 32:
                point.y = bp.y;
                break;
            case 64:
                point.y = bp.y - height;
                break;
            default:
                point.y = bp.y;
                break;
        }
        // Example: point (100, 200), a 40 × 60 bitmap and the default gravity give (80, 140), so
        // the bitmap's bottom centre sits on the point.
        return point;
    }

    /**
     * 첫번째 페이지 지도페이지
     */
    public final void setupMapPage(View maplayout) {
        contentLayout = (FrameLayout) maplayout.findViewById(R.id.layout_content);
        // mapView is created once in initMap and outlives the page layouts, so it is detached from
        // any earlier parent first, because a view that still has a parent cannot be added to
        // another.
        takeFromParent(mapView);
        contentLayout.addView(mapView);
        // Shows the first place group, index 1, and hides every other place group.
        setGroupVisible(0, groupStartIndexes[0], true);
        myPositionButton = (Button) maplayout.findViewById(R.id.btn_my_position);
        myPositionButton.setOnClickListener(myPositionListener);
    }

    public final void setupPage1(View maplayout) {
        webViewPage1 = (WebView) maplayout.findViewById(R.id.layout_webview);
        progressPage1 = (ProgressBar) maplayout.findViewById(R.id.pregress_webview);
        errorPage1 = (ImageView) maplayout.findViewById(R.id.iv_error);
        // handler and resetRunnable are shared by the three web pages; each setup method replaces
        // them with an equivalent pair.
        handler = new Handler();
        resetRunnable = new Runnable() {
            @Override
            public void run() {
                hasError = false;
            }
        };
        // 설정
        webViewPage1.getSettings().setGeolocationEnabled(true);
        webViewPage1.getSettings().setJavaScriptEnabled(true);
        webViewPage1.getSettings().setLoadsImagesAutomatically(true);
        webViewPage1.getSettings().setSavePassword(false);
        webViewPage1.getSettings().setSaveFormData(false);
        webViewPage1.getSettings().setSupportZoom(true);
        webViewPage1.getSettings().setLightTouchEnabled(true);
        webViewPage1.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewPage1.getSettings().setDefaultTextEncodingName("EUC-KR");
        // The app's agent string from resources is put in front of the WebView's default user
        // agent.
        String ua = webViewPage1.getSettings().getUserAgentString();
        webViewPage1.getSettings().setUserAgentString(
                context.getString(R.string.webview_agent) + ua);
        webViewPage1.getSettings().setSupportMultipleWindows(false);
        webViewPage1.getSettings().setBuiltInZoomControls(false);
        webViewPage1.getSettings().setUseWideViewPort(true);
        webViewPage1.setInitialScale(1);
        webViewPage1.setHorizontalScrollbarOverlay(true);
        webViewPage1.setVerticalScrollbarOverlay(true);
        // 브라우저
        webViewPage1.setWebViewClient(new PageWebViewClient());
        webViewPage1.setWebChromeClient(new ProgressChromeClient());
        // about:blank becomes the first history entry, and handleBackPressed stops going back when
        // the previous entry is that page.
        webViewPage1.loadUrl("about:blank");

        // mapConfig is set by initMap, which createPage runs before any page setup.
        webViewPage1.loadUrl(mapConfig.getUseGuideUrl());
    }

    public final void setupPage2(View maplayout) {
        webViewPage2 = (WebView) maplayout.findViewById(R.id.layout_webview);
        progressPage2 = (ProgressBar) maplayout.findViewById(R.id.pregress_webview);
        errorPage2 = (ImageView) maplayout.findViewById(R.id.iv_error);
        handler = new Handler();
        resetRunnable = new Runnable() {
            @Override
            public void run() {
                hasError = false;
            }
        };
        // 설정
        webViewPage2.getSettings().setGeolocationEnabled(true);
        webViewPage2.getSettings().setJavaScriptEnabled(true);
        webViewPage2.getSettings().setLoadsImagesAutomatically(true);
        webViewPage2.getSettings().setSavePassword(false);
        webViewPage2.getSettings().setSaveFormData(false);
        webViewPage2.getSettings().setSupportZoom(true);
        webViewPage2.getSettings().setLightTouchEnabled(true);
        webViewPage2.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewPage2.getSettings().setDefaultTextEncodingName("EUC-KR");
        String ua = webViewPage2.getSettings().getUserAgentString();
        webViewPage2.getSettings().setUserAgentString(
                context.getString(R.string.webview_agent) + ua);
        webViewPage2.getSettings().setSupportMultipleWindows(false);
        webViewPage2.getSettings().setBuiltInZoomControls(false);
        webViewPage2.getSettings().setUseWideViewPort(true);
        webViewPage2.setInitialScale(1);
        webViewPage2.setHorizontalScrollbarOverlay(true);
        webViewPage2.setVerticalScrollbarOverlay(true);
        // 브라우저
        webViewPage2.setWebViewClient(new PageWebViewClient());
        webViewPage2.setWebChromeClient(new ProgressChromeClient());
        webViewPage2.loadUrl("about:blank");
        // Same setup as setupPage1 except for the start URL, which onPageFinished also compares
        // against to clear this view's history.
        webViewPage2.loadUrl(mapConfig.getCampingIntroduceUrl());
    }

    public final void setupPage3(View maplayout) {

        webViewPage3 = (WebView) maplayout.findViewById(R.id.layout_webview);
        progressPage3 = (ProgressBar) maplayout.findViewById(R.id.pregress_webview);
        errorPage3 = (ImageView) maplayout.findViewById(R.id.iv_error);
        handler = new Handler();
        resetRunnable = new Runnable() {
            @Override
            public void run() {
                hasError = false;
            }
        };
        // 설정
        webViewPage3.getSettings().setGeolocationEnabled(true);
        webViewPage3.getSettings().setJavaScriptEnabled(true);
        webViewPage3.getSettings().setLoadsImagesAutomatically(true);
        webViewPage3.getSettings().setSavePassword(false);
        webViewPage3.getSettings().setSaveFormData(false);
        webViewPage3.getSettings().setSupportZoom(true);
        webViewPage3.getSettings().setLightTouchEnabled(true);
        webViewPage3.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewPage3.getSettings().setDefaultTextEncodingName("EUC-KR");
        String ua = webViewPage3.getSettings().getUserAgentString();
        webViewPage3.getSettings().setUserAgentString(
                context.getString(R.string.webview_agent) + ua);
        webViewPage3.getSettings().setSupportMultipleWindows(false);
        webViewPage3.getSettings().setBuiltInZoomControls(false);
        webViewPage3.getSettings().setUseWideViewPort(true);
        webViewPage3.setInitialScale(1);
        webViewPage3.setHorizontalScrollbarOverlay(true);
        webViewPage3.setVerticalScrollbarOverlay(true);
        // 브라우저
        webViewPage3.setWebViewClient(new PageWebViewClient());
        webViewPage3.setWebChromeClient(new ProgressChromeClient());
        webViewPage3.loadUrl("about:blank");
        // Same setup again, starting at the reservation URL from mapConfig.
        webViewPage3.loadUrl(mapConfig.getReservationUrl());
    }

    public final void initMap() {
        // initMap runs once, from createPage, when mapView is still null.
        bitmapManager = BitmapManager.getInstance(context);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Rounding to one decimal: an 800-pixel-wide screen gives 800 / 720 = 1.11, then 11.1
        // rounds to 11, giving 1.1.
        maxZoom = Math.round(screenWidth / baseWidth * 10) / 10.0f;

        // 맥스줌 조절
        maxZoom *= 1.5f;

        // 비율
        scaleFactor = Math.round(screenWidth / baseWidth * 10) / 10.0f;

        // 지도 설정
        mapConfig = app.getUserInfo().getCampingConfig();

        placeGroups = mapConfig.getStampGroups();

        // 맵이미지 처리
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPurgeable = true;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        nextObjectIndex = 0;
        mapView = new ScrollableView(context);
        mapView.setMaxZoom(maxZoom);
        mapView.setFilterBitmap(true);
        mapView.setDither(true);
        mapView.setAntiAlias(true);
        mapView.startWithFitMode(0);

        /** 지도 배경 루트페이지 */
        groupCounter = 0;
        // getIdentifier returns 0 when no drawable has the configured name.
        mapResId = context.getResources().getIdentifier(mapConfig.getMapImageName(), "drawable", packageName);
        // 맵이미지
        mapBitmap = bitmapManager.getMapBitmap(mapResId);
        if (mapBitmap == null) {
            mapBitmap = BitmapFactory.decodeResource(context.getResources(), mapResId, decodeOptions);
            bitmapManager.setMapBitmap(mapResId, mapBitmap);
        }
        resetCurrentIds();
        // The map group gets index 0, since groupCounter was just set to 0.
        mapGroupIndex = groupCounter++;
        // The map image becomes object 0 and sets mapBounds; zoom and centre are only posted here
        // and run later on the handler, after the markers are added.
        addMapImage(mapBitmap);
        postZoom();
        postCenter();
        addGroup();
        /** 사용자 지도 레이어 */
        if (placeGroups != null) {
            groupStartIndexes = new int[placeGroups.size()];
            for (int i = 0; i < placeGroups.size(); i++) {
                // 새 그룹
                resetCurrentIds();
                // Place group i takes group index i + 1.
                groupStartIndexes[i] = groupCounter++;
                // 장소반복문
                for (ZooItem item : placeGroups.get(i).getItems()) {
                    // 스탬프 마커
                    markerRes = context.getResources().getIdentifier(item.getImageName(), "drawable", packageName);
                    // An item whose image name has no drawable gets no map object and is not
                    // entered in itemsByName.
                    if (markerRes == 0) {
                        continue;
                    }
                    // 마커 이미지
                    if (bitmapManager.getBitmap(markerRes) == null) {

                        if (item.isScalable()) {
                            bitmapCache.put(item.getImageName(),
                                    BitmapFactory.decodeResource(context.getResources(), markerRes));
                        } else {
                            // 스케일
                            bitmapCache.put(item.getImageName(),
                                    scaleBitmap(BitmapFactory.decodeResource(context.getResources(), markerRes)));
                        }
                        bitmapManager.setBitmap(markerRes, bitmapCache.get(item.getImageName()));
                    }
                    // left: offset, top:offset
                    if (item.getMapX() > 0 && item.getMapY() > 0) {
                        point = new Point(item.getMapX(), item.getMapY());
                    } else {
                        tmpPosition = mapConfig.toMapPoint(item.getLatitude(), item.getLongitude());
                        point = new Point((int) tmpPosition[0], (int) tmpPosition[1]);
                    }
                    // 장소이미지
                    addStamp(
                            item.getCode(),
                            item.getName(),
                            point,
                            gravity,
                            bitmapManager.getBitmap(markerRes), item.isScalable(), item
                                    .isClickable());
                    // 검색
                    itemsByName.put(item.getName(), item);
                }
                // The same currentIds list goes into both pinGroupIds and groupIds.
                addPinGroup();
                addGroup();
            }
        }
        pinResId = R.drawable.ic_pin_position;
        // Pin and compass bitmaps are decoded once, scaled by scaleFactor, and cached by resource
        // id like the map image.
        pinBitmap = bitmapManager.getMapBitmap(pinResId);
        if (pinBitmap == null) {
            pinBitmap = scaleBitmap(BitmapFactory.decodeResource(context.getResources(), pinResId));
            bitmapManager.setMapBitmap(pinResId, pinBitmap);
        }

        compassIconRes = R.drawable.ic_pin_position_compass;
        compassBitmap = bitmapManager.getMapBitmap(compassIconRes);
        if (compassBitmap == null) {
            compassBitmap = scaleBitmap(BitmapFactory.decodeResource(context.getResources(), compassIconRes));
            bitmapManager.setMapBitmap(compassIconRes, compassBitmap);
        }
        resetCurrentIds();
        compassGroupIndex = groupCounter++;
        // Both markers start at (-1000, -1000), away from the map area, until the first
        // updateMyPosition moves them.
        addPinMarkers(-1000, -1000);
        addGroup();
        // The listener is attached after every object exists, so a click always resolves against
        // the finished object list.
        mapView.setClickListener(clickListener);
    }

    /**
     * x and y are the marker centre: each bitmap is offset by half its width and height. The pin
     * is added first, so compassMarkerIndex is always pinIndex + 1.
     */
    public final void addPinMarkers(int x, int y) {
        // 위치이미지
        mapView.addScaleObject(pinBitmap, x - pinBitmap.getWidth() / 2,
                y - pinBitmap.getHeight() / 2, false);

        mapView.setPointToCenter(nextObjectIndex, true);
        // Neither position marker is clickable, so only stamps produce click events.
        mapView.setClickable(nextObjectIndex, false);

        currentIds.add(nextObjectIndex);
        pinIndex = nextObjectIndex++;
        // 위치이미지
        mapView.addScaleObject(compassBitmap, x - compassBitmap.getWidth() / 2,
                y - compassBitmap.getHeight() / 2, false);
        mapView.setPointToCenter(nextObjectIndex, true);
        mapView.setClickable(nextObjectIndex, false);
        currentIds.add(nextObjectIndex);
        compassMarkerIndex = nextObjectIndex++;
    }

    public void addPinGroup() {
        pinGroupIds.add(currentIds);
    }

    public void addStamp(String tag, String stampName, Point point, int gravity, Bitmap bitmap, boolean scaleWithZoom,
                         boolean clickAble) {
        // A null bitmap returns before the counter changes, so no object index is used up.
        if (bitmap == null) {
            return;
        }
        // Example: the default gravity puts a 40 × 60 marker for point (100, 200) at (80, 140),
        // and a scalable one at (80, 170), which centres the bitmap vertically on the point.
        point = alignPoint(point, bitmap.getWidth(), bitmap.getHeight(), gravity);
        // The flag passed here is item.isScalable() in initMap. When it is true, the object is
        // moved down by half its height from the aligned point.
        mapView.addScaleObject(bitmap, point.x, scaleWithZoom ? point.y + bitmap.getHeight() / 2
                : point.y, scaleWithZoom);
        // Clickability, tag and stamp name are set on nextObjectIndex, the object just added,
        // before the counter moves on.
        mapView.setClickable(nextObjectIndex, clickAble);
        mapView.setTag(nextObjectIndex, tag);
        mapView.setStampName(nextObjectIndex, stampName);
        currentIds.add(nextObjectIndex);
        nextObjectIndex++;
    }

    public void addMapImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The bounds cover the bitmap's pixel size, for example (0, 0, 2000, 1500).
        mapBounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mapView.addScaleObject(bitmap);
        // Only the map image is marked with setIncludeBound.
        mapView.setIncludeBound(nextObjectIndex, true);
        currentIds.add(nextObjectIndex);
        nextObjectIndex++;
    }

    /**
     * Shows every object of group groupId and hides the objects of every other place group, or the
     * reverse when visible is false. The loop starts at 1 and skips mapGroupIndex and
     * compassGroupIndex, so the map image and the position markers are never toggled. The page argument
     * is not read.
     */
    public final void setGroupVisible(int page, int groupId, boolean visible) {
        // 전체 그룹 반복문
        if (groupId >= groupIds.size()) {
            return;
        }

        int i;
        int j;
        for (i = 1; i < groupIds.size(); i++) {
            // 지도, 컴퍼스 나침반은 제외
            if (i == mapGroupIndex || i == compassGroupIndex) {
                continue;
            }
            // 그룹 객체 반복문
            for (j = 0; j < groupIds.get(i).size(); j++) {
                // Visibility and state always receive the same value for each object.
                mapView.setVisible(groupIds.get(i).get(j), i == groupId ? visible : !visible);
                mapView.setState(groupIds.get(i).get(j), i == groupId ? visible : !visible);
            }
        }
        // invalidate, not postInvalidate, so this method has to be called on the UI thread.
        mapView.invalidate();
    }

    @Override
    public void destroyItem(View collection, int position, Object object) {
        ((ViewPager) collection).removeView((View) object);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the page view itself, so identity comparison is enough.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        View pageView = createPage(position);
        ((ViewPager) collection).addView(pageView, 0);
        return pageView;
    }

    public final View createPage(int position) {

        String pageId = "layout_pager_camping";
        // Position 2 gives "layout_pager_camping_02"; "%02d" pads with zeros to two digits.
        int viewId = context.getResources().getIdentifier(pageId + "_"
                + String.format("%02d", position), "layout", packageName);

        View maplayout = View.inflate(context, viewId, null);

        // Whichever page is created first triggers initMap, which the web pages also need because
        // they read their URLs from mapConfig.
        if (mapView == null) {
            initMap();
        }

        // Any other position returns the inflated layout without further setup.
        switch (position) {

            case 0:
                setupMapPage(maplayout);
                break;
            case 1:
                setupPage1(maplayout);
                break;
            case 2:
                setupPage2(maplayout);
                break;
            case 3:
                setupPage3(maplayout);
                break;
            default:
                break;
        }
        return maplayout;
    }

    public void onItemSelected(ZooItem item) {
    }

    public void updateMyPosition(double lat, double lng) {
        // Before initMap there is no map view or configuration, so updates are dropped.
        if (mapView == null) {
            return;
        }
        if (pinIndex > -1 && compassMarkerIndex > -1) {
            lastPosition = mapConfig.toMapPoint(lat, lng);
            // The pin is centred on the converted point: a 48 × 48 pin at (500, 400) is placed at
            // (476, 376); the compass is centred the same way.
            mapView.updatePosition(pinIndex, lastPosition[0] - pinBitmap.getWidth() / 2,
                    lastPosition[1] - pinBitmap.getHeight() / 2);
            mapView.updatePosition(compassMarkerIndex, lastPosition[0] - compassBitmap.getWidth()
                    / 2, lastPosition[1] - compassBitmap.getHeight() / 2);
            mapView.invalidate();

            // 버튼 보이기
            if (mapBounds.contains(lastPosition[0], lastPosition[1])
                    && myPositionButton.getVisibility() != View.VISIBLE) {
                myPositionButton.setVisibility(View.VISIBLE);
            } else if (!mapBounds.contains(lastPosition[0], lastPosition[1])
                    && myPositionButton.getVisibility() == View.VISIBLE) {
                myPositionButton.setVisibility(View.GONE);
            }
        }
    }

    public void onGpsUpdate(ArrayList<GpsPair> receivedLocations) {
    }

    public final void postCenter() {
        // super.handler is the base adapter's handler, not the handler field that the setup
        // methods assign.
        super.handler.postDelayed(centerRunnable, 300);
    }

    public final void postZoom() {
        // The zoom is posted immediately, while the centring waits 300 ms.
        super.handler.post(zoomRunnable);
    }

    public boolean handleBackPressed() {
        // 웹뷰 백 키 처리
        if (viewPager.getCurrentItem() == 1 && webViewPage1.canGoBack()) {
            WebBackForwardList list = webViewPage1.copyBackForwardList();
            // canGoBack was true, so getCurrentIndex() - 1 is at least 0.
            WebHistoryItem item = list.getItemAtIndex(list.getCurrentIndex() - 1);
            if (item.getUrl().equals("about:blank")) {
                return false;
            }
            webViewPage1.goBack();
            return true;
        } else if (viewPager.getCurrentItem() == 2 && webViewPage2.canGoBack()) {
            WebBackForwardList list = webViewPage2.copyBackForwardList();
            WebHistoryItem item = list.getItemAtIndex(list.getCurrentIndex() - 1);
            if (item.getUrl().equals("about:blank")) {
                return false;
            }
            webViewPage2.goBack();
            return true;
        } else if (viewPager.getCurrentItem() == 3 && webViewPage3.canGoBack()) {
            WebBackForwardList list = webViewPage3.copyBackForwardList();
            WebHistoryItem item = list.getItemAtIndex(list.getCurrentIndex() - 1);
            if (item.getUrl().equals("about:blank")) {
                return false;
            }
            webViewPage3.goBack();
            return true;
        }
        return false;
    }

    public void recycleBitmaps() {
        // The BitmapManager is the one that received the map, marker, pin and compass bitmaps in
        // initMap.
        bitmapManager.recycleAllBitmap();
    }


    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Each page's bar follows its own web view, and 100 hides only that bar.
            // progress1
            if (view == webViewPage1) {
                if (newProgress < 100) {
                    progressPage1.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    progressPage1.setVisibility(View.GONE);
                }
                progressPage1.setProgress(newProgress);
            }
            // progress2
            if (view == webViewPage2) {
                if (newProgress < 100) {
                    progressPage2.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    progressPage2.setVisibility(View.GONE);
                }
                progressPage2.setProgress(newProgress);
            }
            // progress3
            if (view == webViewPage3) {
                if (newProgress < 100) {
                    progressPage3.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    progressPage3.setVisibility(View.GONE);
                }
                progressPage3.setProgress(newProgress);
            }
        }

    }

    /**
     * One instance is created per web view; the views share hasError, failedViews, handler and
     * resetRunnable through the adapter.
     */
    public class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onReceivedError records a failed load for the listed codes. Only the page whose load
            // finished shows or hides its error image, by its own load.
            showLoadError(view, view == webViewPage1 ? errorPage1 : view == webViewPage2 ? errorPage2 : errorPage3);
            if (hasError) {
                // The flag is cleared 500 ms later so the next load starts without it.
                handler.postDelayed(resetRunnable, 500);
            }
            // 페이지2
            if (url.equals(mapConfig.getCampingIntroduceUrl())) {
                webViewPage2.clearCache(true);
                webViewPage2.clearHistory();
                webViewPage2.clearFormData();
            }
            // 페이지1
            if (url.equals(mapConfig.getUseGuideUrl())) {
                webViewPage1.clearCache(true);
                webViewPage1.clearHistory();
                webViewPage1.clearFormData();
            }
            // 페이지3
            if (url.equals(mapConfig.getReservationUrl())) {
                webViewPage3.clearCache(true);
                webViewPage3.clearHistory();
                webViewPage3.clearFormData();
            }


        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs containing either form of the reservation view path are rewritten to the https
            // mobile detail view path, and one fixed identifier is replaced with another.
            if (url.contains("https://portal.example/reservation/view")
                    || url.contains("http://portal.example/reservation/view")) {
                url = url.replace("S1502061413437872620", "S150206141343787262")
                        .replace("https://portal.example/reservation/view",
                                "https://portal.example/mobile/detailView")
                        .replace("http://portal.example/reservation/view",
                                "https://portal.example/mobile/detailView");
            }
            // Every URL, rewritten or not, is loaded in the same view, and returning true tells
            // WebView not to load the original URL itself.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // hasError is one flag for all three views; codes not listed here leave it and
            // failedViews unchanged.
            switch (errorCode) {
                case ERROR_AUTHENTICATION:
                case ERROR_BAD_URL:
                case ERROR_CONNECT:
                case ERROR_FAILED_SSL_HANDSHAKE:
                case ERROR_FILE:
                case ERROR_FILE_NOT_FOUND:
                case ERROR_HOST_LOOKUP:
                case ERROR_IO:
                case ERROR_PROXY_AUTHENTICATION:
                case ERROR_REDIRECT_LOOP:
                case ERROR_TIMEOUT:
                case ERROR_TOO_MANY_REQUESTS:
                case ERROR_UNKNOWN:
                case ERROR_UNSUPPORTED_AUTH_SCHEME:
                case ERROR_UNSUPPORTED_SCHEME:
                    hasError = true;
                    failedViews.add(view);
                    break;
            }
        }
    }

}
