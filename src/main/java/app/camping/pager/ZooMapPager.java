/*
 * Builds a four-page ViewPager: page 0 is a scrollable map made of numbered stamp layers, and
 * pages 1 to 3 are WebViews that each load one URL taken from the zoo map configuration. The first
 * page created calls initMapData once. It decodes and scales the bitmaps, places every configured
 * item as a stamp on one shared ScrollableView, and records which stamp ids make up each group.
 * Bottom buttons, dialogs and click listeners then pick which single group is visible through
 * setGroupVisible, using the per-kind start arrays to find each group's index. Location updates
 * move the pin and compass stamps, and a map click looks up the tapped stamp's code in itemsByCode
 * to open the matching dialog or tab. The web pages share one client pair that drives each page's
 * progress bar and error image, and handleBackPress steps back through their history.
 */
package app.camping.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import net.bratalio.util.util.CommonUtil;

import app.adapter.BaseListAdapter;
import app.fragment.ZooFragment;
import app.zoo.list.ZooHouseListAdapter;
import app.zoo.list.ZooQuestListAdapter;
import v4.MapConfig;
import v4.StampGroup;
import v4.ZooItem;

/**
 * handler reached through super belongs to the base adapter and runs the map zoom and center
 * tasks. It is a different object from the handler field here, which the web pages create.
 */
public class ZooMapPager extends BasePagerAdapter  {

    /**
     * The host fragment supplies the list toggle button and is given toggleListener in
     * setupMapPage.
     */
    private ZooFragment host = null;
    private ViewPager pager = null;

    /**
     * Replaced by each web page setup method, so the last page set up owns it. onPageFinished
     * posts hideTask on it.
     */
    private Handler handler;

    /**
     * One web view, progress bar and error image per web page. The number in each name matches the
     * pager position, 1 to 3, used by createPage and handleBackPress.
     */
    private WebView webViewPage2;
    private WebView webViewPage1;
    private WebView webViewPage3;
    private ProgressBar progressPage2;
    private ProgressBar progressPage1;
    private ProgressBar progressPage3;
    private ImageView errorPage2;
    private ImageView errorPage1;
    private ImageView errorPage3;

    /**
     * Obtained once in initMapData. Decoded map, stamp, pin and compass bitmaps are stored in it
     * by resource id and read back from it, and recycleBitmaps releases them through it.
     */
    private BitmapManager bitmapManager;
    /**
     * Width of the default display in pixels, read in initMapData.
     */
    private float screenWidth;

    /**
     * Reference width that screenWidth is divided by to derive both densityScale and zoomScale.
     */
    private float designWidth = 720.0f;

    /**
     * Maximum map zoom, equal to 1.5 times densityScale. zoomTask starts the map at half of this
     * value.
     */
    private float zoomScale;
    /**
     * Screen width over designWidth, rounded to one decimal place. Non-scalable stamps and the pin
     * images are resized by this factor.
     */
    private float densityScale;

    private int mapResId;
    private int pinResId;
    private int compassResId;
    /**
     * Scratch values reused by every item loop in initMapData.
     */
    private int tempResId;
    private Point tempPoint;

    /**
     * centerTask centers the map on the middle of this bitmap.
     */
    private Bitmap mapBitmap;
    private Bitmap pinBitmap;
    private Bitmap compassBitmap;

    /**
     * Keyed by image name. It holds the bitmap just decoded for an item before that bitmap is
     * stored in bitmapManager under its resource id.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    /**
     * Used only when decoding the map image. RGB_565 stores 2 bytes per pixel and has no alpha
     * channel.
     */
    private BitmapFactory.Options decodeOptions;

    /**
     * Item behind the last handled click. dialogListener reads its code after the quest dialog
     * closes.
     */
    private ZooItem selectedItem = null;
    /**
     * Zoo map configuration. It gives the group lists, the map image name, the web page URLs and
     * the conversion from latitude and longitude to map points.
     */
    private MapConfig dataSource = null;
    private ArrayList<StampGroup> convenientGroups = null;
    private ArrayList<StampGroup> spotGroups = null;
    private ArrayList<StampGroup> houseGroups = null;
    private ArrayList<StampGroup> trackingGroups = null;
    /**
     * Single map view, created in initMapData and moved into page 0's layout each time that page
     * is built.
     */
    private ScrollableView mapView;
    /**
     * Entry k holds the stamp ids of the group opened when nextGroupIndex was k. The lists here
     * are the same instances held by the typed group lists below.
     */
    private ArrayList<ArrayList<Integer>> mainStampGroups = new ArrayList<ArrayList<Integer>>();
    /**
     * Each typed list holds the same list instances that mainStampGroups holds, added by the save
     * methods.
     */
    private ArrayList<ArrayList<Integer>> spotStampGroups = new ArrayList<ArrayList<Integer>>();
    private ArrayList<ArrayList<Integer>> categoryStampGroups = new ArrayList<ArrayList<Integer>>();
    private ArrayList<ArrayList<Integer>> houseStampGroups = new ArrayList<ArrayList<Integer>>();
    private ArrayList<ArrayList<Integer>> trackingStampGroups = new ArrayList<ArrayList<Integer>>();
    /**
     * Group currently being filled. newStampGroup replaces it, and the add methods append each new
     * stamp id to it.
     */
    private ArrayList<Integer> currentStampIds;

    /**
     * Code to item for every stamp placed on the map. The click handlers look items up here, and a
     * later item with the same code replaces the earlier one.
     */
    private HashMap<String, ZooItem> itemsByCode = new HashMap<String, ZooItem>(30);

    /**
     * Holds only the items from the tracking groups, under the same codes.
     */
    private HashMap<String, ZooItem> trackingItemsByCode = new HashMap<String, ZooItem>(30);
    /**
     * listItems holds house items for the list adapter, and trackingItems holds tracking items for
     * the grid adapter.
     */
    private ArrayList<ZooItem> listItems = new ArrayList<>();
    private ArrayList<ZooItem> trackingItems = new ArrayList<>();

    /**
     * Element j is the index in mainStampGroups of configuration group j of that kind, which is
     * the groupIndex that setGroupVisible expects.
     */
    private int[] spotStarts;
    private int[] houseStarts;
    private int[] convenientStarts;
    private int[] trackingStarts;
    /**
     * Last user position in map coordinates, set by updateMyLocation. It stays null until the
     * first update.
     */
    private float[] userLatLng;
    /**
     * Next index to give a group in mainStampGroups. It is reset to 0 before the map group is
     * built.
     */
    private int nextGroupIndex = -1;
    /**
     * Index of the map image group (always 0) and of the pin group (always last). setGroupVisible
     * leaves both untouched.
     */
    private int mainGroupIndex = -1;
    private int pinGroupIndex = -1;
    /**
     * Stamp ids of the pin and compass. They stay -1 until addPinStamps runs, and updateMyLocation
     * and updateFadeImage do nothing while they are -1.
     */
    private int pinStampIndex = -1;
    private int compassStampIndex = -1;
    /**
     * Whether the first convenient group is shown. The first bottom button flips it, and picking a
     * road or convenient entry clears it.
     */
    private boolean bottomVisible = true;

    /**
     * Set by the first switch in bottomClickListener and cleared by its second stage once the
     * matching group has been shown.
     */
    private boolean questMode = false;
    private boolean trackingMode = false;
    /**
     * true keeps the grid hidden and shows the list icon on the toggle button. false shows the
     * grid and the map icon.
     */
    private boolean listMode = true;
    /**
     * Chosen road index and chosen convenient index, each -1 when nothing is chosen. They are
     * passed back to the dialogs so those can mark the current choice.
     */
    private int selectedIndex = -1;
    private int selectedSubIndex = -1;

    /**
     * Id given to the next stamp. It starts at 0, so the map image is stamp 0.
     */
    private int stampCounter = 0;
    /**
     * Horizontally centered and bottom-aligned, so computeStampPosition puts the image's
     * bottom-center on the item's point.
     */
    private int stampGravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    /**
     * Scratch array that receives toMapPoint results in the item loops.
     */
    private float[] latLng = new float[2];

    private GridView gridView;
    private ZooHouseListAdapter listAdapter;
    private ZooQuestListAdapter gridAdapter;

    /**
     * Map image rectangle in bitmap pixels, set by addMapImage. updateMyLocation tests the user's
     * point against it.
     */
    private RectF mapBounds = null;
    private Button myPositionButton;

    /**
     * Posted without delay by scheduleZoom. With a 1080-pixel screen zoomScale is 2.25, so the map
     * starts at zoom 1.125.
     */
    private Runnable zoomTask = new Runnable() {

        @Override
        public void run() {
            mapView.setCurrentZoom(zoomScale / 2);
            mapView.postInvalidate();
        }
    };

    /**
     * Posted 300 ms after zoomTask on the same handler, so it runs after the zoom is set. It needs
     * mapBitmap to be non-null.
     */
    private Runnable centerTask = new Runnable() {

        @Override
        public void run() {
            mapView.moveToCenter(mapBitmap.getWidth() / 2, mapBitmap.getHeight() / 2);
            mapView.postInvalidate();
        }
    };

    /**
     * Row of bottom buttons. The show and hide animations toggle it, and bottomShowIcon brings it
     * back.
     */
    private LinearLayout bottomLayout;
    private ImageView bottomShowIcon;
    private Button listToggleButton;
    private Button[] bottomButtons;
    /**
     * Loaded in setupMapPage. animListener tells the two apart by identity.
     */
    private Animation showAnim, hideAnim;

    private FrameLayout contentLayout;

    /**
     * Only stores references. Views, bitmaps and map data are built later, when createPage first
     * runs.
     */
    public ZooMapPager(Context context, ZooFragment host, ViewPager pager) {
        super(context);

        this.host = host;
        this.pager = pager;
    }

    /**
     * Returns true when the current web page stepped back in its history, and false when the
     * caller should handle the press itself. Page 0 and any page without history give false.
     */
    public boolean handleBackPress() {

        String previousUrl;

        // canGoBack being true means the current history index is at least 1, so the previous
        // entry read below exists.
        if (pager.getCurrentItem() == 2 && webViewPage2.canGoBack()) {

            WebBackForwardList backForwardList = webViewPage2.copyBackForwardList();

            previousUrl = backForwardList
                    .getItemAtIndex(backForwardList.getCurrentIndex() - 1)
                    .getUrl();

            // Each web view loads the blank page before its real URL. Stepping back onto that
            // blank entry would show an empty page, so the press is left to the caller.
            if (previousUrl.equals("about:blank")) {
                return false;
            }

            webViewPage2.goBack();
            return true;
        } else if (pager.getCurrentItem() == 1 && webViewPage1.canGoBack()) {

            WebBackForwardList backForwardList = webViewPage1.copyBackForwardList();

            previousUrl = backForwardList
                    .getItemAtIndex(backForwardList.getCurrentIndex() - 1)
                    .getUrl();

            if (previousUrl.equals("about:blank")) {
                return false;
            }

            webViewPage1.goBack();
            return true;
        } else if (pager.getCurrentItem() == 3 && webViewPage3.canGoBack()) {

            WebBackForwardList backForwardList = webViewPage3.copyBackForwardList();

            previousUrl = backForwardList
                    .getItemAtIndex(backForwardList.getCurrentIndex() - 1)
                    .getUrl();

            if (previousUrl.equals("about:blank")) {
                return false;
            }

            webViewPage3.goBack();
            return true;
        }

        return false;
    }

    /**
     * Releases every bitmap held by bitmapManager, including those the map view still draws. Call
     * it only once the map will no longer be shown.
     */
    public void recycleBitmaps() {
        bitmapManager.recycleAllBitmap();
    }

    /**
     * animListener reacts to the animation's start and end to switch visibility and clickability.
     */
    private final void startLayoutAnimation(LinearLayout bottomLayout,
                                            Animation anim) {
        anim.startNow();
        bottomLayout.startAnimation(anim);
    }

    /**
     * updateList false hides the toggle button, which is used while a single road or convenient
     * group is shown. A null adapter keeps the grid's current adapter.
     */
    private void updateListState(boolean updateList, BaseListAdapter adapter) {
        if (adapter != null) {
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        listToggleButton.setBackgroundResource(listMode ? R.drawable.btn_list : R.drawable.btn_map);
        listToggleButton.setVisibility(updateList ? View.VISIBLE : View.INVISIBLE);
        gridView.setVisibility(listMode ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Shows exactly one group, the one at index groupIndex in mainStampGroups, and hides all
     * others. The map group and pin group are
     * never changed. With enabled false every other group is hidden. An index past the end returns
     * without any change. menuIndex is not read.
     */
    private void setGroupVisible(int menuIndex, int groupIndex, boolean enabled) {
        if (groupIndex >= mainStampGroups.size())
            return;

        // The loop starts at 1, so the map group at index 0 is skipped even without the
        // mainGroupIndex check. For groupIndex 3, only group 3's stamps end up visible and in the
        // true state, and every other group is set to false.
        for (int i = 1; i < mainStampGroups.size(); i++) {
            if (i != mainGroupIndex && i != pinGroupIndex) {
                for (int j = 0; j < mainStampGroups.get(i).size(); j++) {
                    mapView.setVisible(mainStampGroups.get(i).get(j), i == groupIndex && enabled);
                    mapView.setState(mainStampGroups.get(i).get(j), i == groupIndex && enabled);
                }
            }
        }

        mapView.invalidate();
    }

    /**
     * 지도 정보 초기화
     */
    public void resetView() {
        // Clears both selections and sets bottomVisible to true, so the flag matches the group
        // shown below.
        selectedIndex = -1;
        selectedSubIndex = -1;
        bottomVisible = true;

        // Shows the first convenient group, the same group the first bottom button toggles.
        setGroupVisible(0, convenientStarts[0], true);
        highlightButton(R.id.btn_zoo_bottom_00);
        updateListState(true, listAdapter);
    }

    /**
     * 주요시설물 스탬프 추가
     */
    public void saveHouseGroup() {
        // Stores the current list instance itself, so stamps added before the next newStampGroup
        // call also appear in this group.
        houseStampGroups.add(currentStampIds);
    }

    /**
     * Resource ids are never 0, so passing 0 deselects every bottom button. A matching id selects
     * only that button.
     */
    private void highlightButton(int id) {
        for (Button bottomButton : bottomButtons) {
            bottomButton.setSelected(bottomButton.getId() == id);
        }
    }

    /**
     * 지도 이미지 추가
     *
     * @param image
     */
    public void addMapImage(Bitmap image) {

        // A null image adds nothing and leaves stampCounter and mapBounds unchanged.
        if (image == null)
            return;

        // add background image
        mapBounds = new RectF(0, 0, image.getWidth(), image.getHeight());
        // The image goes in without a position, and mapBounds records its full size, which is the
        // coordinate space all later stamps use.
        mapView.addScaleObject(image);

        // clickable set.. (No click event)
        mapView.setIncludeBound(stampCounter, true);
        // The id added here must match the index mapView gives the object. Every add path
        // therefore increments stampCounter exactly once after adding.
        currentStampIds.add(stampCounter);
        stampCounter++;
    }

    /**
     * Adds the pin and then the compass, both centered on (x, y) and not clickable. Their ids are
     * stored so later location updates can move them.
     */
    private void addPinStamps(int x, int y) {
        int mapX = x;
        int mapY = y;

        // Subtracting half the size centers the image. For a 40×60 pin at (500, 300), the top-left
        // corner is (480, 270).
        mapView.addScaleObject(pinBitmap, mapX - (pinBitmap.getWidth() / 2),
                mapY - (pinBitmap.getHeight() / 2), false);
        mapView.setPointToCenter(stampCounter, true);
        mapView.setClickable(stampCounter, false);
        currentStampIds.add(stampCounter);
        pinStampIndex = stampCounter;
        stampCounter++;

        mapView.addScaleObject(compassBitmap, mapX
                - (compassBitmap.getWidth() / 2), mapY
                - (compassBitmap.getHeight() / 2), false);
        mapView.setPointToCenter(stampCounter, true);
        mapView.setClickable(stampCounter, false);
        currentStampIds.add(stampCounter);
        compassStampIndex = stampCounter;
        stampCounter++;
    }

    /**
     * The removed page view is dropped. A page shown again is rebuilt by instantiateItem.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * 분류 Tracking 스탬프 추가
     */
    public void saveCategoryGroup() {
        // Stores the current list instance. The spot group loop in initMapData calls this,
        // together with saveMainGroup, once per spot group.
        categoryStampGroups.add(currentStampIds);
    }

    /**
     * 개별 Tracking 스탬프 추가
     */
    public void saveSpotGroup() {
        spotStampGroups.add(currentStampIds);
    }

    /**
     * 스탬프 추가
     *
     * @param code
     * @param point
     * @param gravity
     * @param image
     * @param isPoint
     * @param clickable 화면에 스탬프 클릭여부
     */
    public void addStamp(String name, String code, Point point, int gravity, Bitmap image,
                         boolean isPoint, boolean clickable) {

        // A null image adds no stamp and uses no id, so later ids stay aligned with mapView.
        if (image == null)
            return;

        // For a 40×50 image at (300, 400) with the default stampGravity, the result is (280, 350).
        Point result = computeStampPosition(point, image.getWidth(), image.getHeight(),
                gravity);
        int x = result.x;
        int y = result.y;

        // With isPoint set, y moves down by half the image height. In the example above, 350
        // becomes 375.
        mapView.addScaleObject(image, x, isPoint ? (y + image.getHeight() / 2)
                : y, isPoint);
        mapView.setClickable(stampCounter, clickable);
        // The name goes in as the tag and the code as the stamp name. Click handlers read the
        // stamp name back and look it up in itemsByCode.
        mapView.setTag(stampCounter, name);
        mapView.setStampName(stampCounter, code);
        currentStampIds.add(stampCounter);
        stampCounter++;
    }

    /**
     * 지도상 Quest 스탬프 추가
     */
    public void saveTrackingGroup() {
        trackingStampGroups.add(currentStampIds);
    }

    /**
     * animListener makes the row visible when the show animation starts and enables the buttons
     * when it ends.
     */
    public void showBottomMenu() {
        startLayoutAnimation(bottomLayout, showAnim);
    }

    public boolean isLocationShown() {
        return false;
    }

    public void onItemSelected(ZooItem item) {

    }

    public void onGpsUpdate(ArrayList<GpsPair> location) {

    }

    /**
     * Position 0 is the map page, and positions 1 to 3 are the web pages, matching the switch in
     * createPage.
     */
    @Override
    public int getCount() {
        return 4;
    }

    /**
     * A new view is built on every call. The map page reuses mapView, but the web pages create
     * their WebViews again and reload them.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        View view = createPage(position);
        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so comparing identity is
        // enough.
        return view == (View) object;
    }

    /**
     * The hide animation starts by hiding the row and making its buttons unclickable. When it
     * ends, the show icon is enabled again.
     */
    public void hideBottomMenu() {
        startLayoutAnimation(bottomLayout, hideAnim);
    }

    /**
     * Returns the top-left corner that places an image relative to the point given, according to
     * the horizontal and vertical pull bits in gravity.
     */
    public Point computeStampPosition(Point original, int imgWidth, int imgHeight,
                               int gravity) {
        Point appliedResult = new Point();
        // Integer division runs before the rounding. For a width of 41, halfWidth is 20.
        int halfWidth = Math.round(imgWidth / 2);
        int halfHeight = Math.round(imgHeight / 2);
        // horizontal pull bits: none = centered, 2 = left edge, 4 = right edge
        final int horizontalGravity = gravity & 0x06;
        // The horizontal center flag sets no pull bit, so it gives 0 here and centers the image.
        // When both pull bits are set, the default case keeps x unchanged.
        switch (horizontalGravity) {
            case 0x00:
                appliedResult.x = original.x - halfWidth;
                break;
            case 0x02:
                appliedResult.x = original.x;
                break;
            case 0x04:
                appliedResult.x = original.x - imgWidth;
                break;
            default:
                appliedResult.x = original.x;
                break;
        }
        // vertical pull bits: none = centered, 32 = top edge, 64 = bottom edge
        final int verticalGravity = gravity & 0x60;
        // The default stampGravity includes the bottom flag, which gives 64 here, so the image's
        // bottom edge sits at the point's y.
        switch (verticalGravity) {
            case 0x00:
                appliedResult.y = original.y - halfHeight;
                break;
            case 32:
                appliedResult.y = original.y;
                break;
            case 64:
                appliedResult.y = original.y - imgHeight;
                break;
            default:
                appliedResult.y = original.y;
                break;
        }

        return appliedResult;
    }

    /**
     * 스탬프 그룹 생성
     */
    public void newStampGroup() {
        // Must be called before the stamps of a new group are added. Otherwise they are appended
        // to the list that was already saved.
        currentStampIds = new ArrayList<Integer>();
    }

    /**
     * Clears hasError. onPageFinished posts it 500 ms after a load that ended with an error.
     */
    private Runnable hideTask;

    /**
     * 스탬프 이미지 업데이트
     *
     * @param alpha
     */
    public void updateFadeImage(float alpha) {
        // Only the compass stamp changes alpha. The call does nothing until addPinStamps has run.
        if (compassStampIndex > -1) {
            mapView.updateImage(compassStampIndex, alpha);
            mapView.postInvalidate();
        }
    }

    /**
     * Resizes by densityScale. It returns the same bitmap when the size does not change, and
     * otherwise returns a new bitmap and recycles the input.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {

        Bitmap scaledBitmap;

        final int oldWidth = bitmap.getWidth();
        final int oldHeight = bitmap.getHeight();
        // The cast truncates. For a width of 33 and a scale of 1.5, 49.5 becomes 49.
        final int scaledWidth = (int) (bitmap.getWidth() * densityScale);
        final int scaledHeight = (int) (bitmap.getHeight() * densityScale);

        // At a scale of 1.0 the input comes back as is and stays usable.
        if (oldWidth == scaledWidth && oldHeight == scaledHeight) {
            return bitmap;
        }

        scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth,
                scaledHeight, true);

        // Once a new bitmap exists the input is recycled, so callers must use only the returned
        // bitmap.
        bitmap.recycle();

        return scaledBitmap;
    }

    /**
     * 전체시설 스탬프 추가
     */
    public void saveMainGroup() {
        // initMapData calls this once for every group it opens, which keeps list indexes equal to
        // the recorded start values.
        mainStampGroups.add(currentStampIds);
    }

    /**
     * Binds page 3's views, sets up its WebView and loads the session URL. dataSource must already
     * be set, which createPage ensures by running initMapData first.
     */
    private void setupWebViewPage3(View page){

        webViewPage3 = page.findViewById(R.id.layout_webview);
        progressPage3 = page.findViewById(R.id.pregress_webview);
        errorPage3 = page.findViewById(R.id.iv_error);
        // Each web page setup replaces the shared handler and hideTask, so the ones created last
        // are used for every page.
        handler = new Handler();
        hideTask = new Runnable() {

            @Override
            public void run() {

                hasError = false;
            }
        };


        // JavaScript and geolocation are on, while password and form data saving are off for this
        // view.
        webViewPage3.getSettings().setGeolocationEnabled(true);
        webViewPage3.getSettings().setJavaScriptEnabled(true);
        webViewPage3.getSettings().setLoadsImagesAutomatically(true);
        webViewPage3.getSettings().setSavePassword(false);
        webViewPage3.getSettings().setSaveFormData(false);
        webViewPage3.getSettings().setSupportZoom(true);
        webViewPage3.getSettings().setLightTouchEnabled(true);
        webViewPage3.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Pages that declare no charset are read as EUC-KR.
        webViewPage3.getSettings().setDefaultTextEncodingName("EUC-KR");
        String agent = webViewPage3.getSettings().getUserAgentString();
        // The app's agent string is put in front of the platform default.
        webViewPage3.getSettings().setUserAgentString(context.getString(R.string.webview_agent) + agent);
        webViewPage3.getSettings().setSupportMultipleWindows(false);
        webViewPage3.getSettings().setBuiltInZoomControls(false);
        // A wide viewport combined with an initial scale of 1 lets the page's layout width decide
        // the zoom.
        webViewPage3.getSettings().setUseWideViewPort(true);
        webViewPage3.setInitialScale(1);
        webViewPage3.setHorizontalScrollbarOverlay(true);
        webViewPage3.setVerticalScrollbarOverlay(true);
        // Both clients are shared classes that tell the pages apart by comparing the view against
        // the three fields.
        webViewPage3.setWebViewClient(new PageViewClient());
        webViewPage3.setWebChromeClient(new ProgressChromeClient());
        // The blank page becomes the first history entry, and handleBackPress refuses to step back
        // onto it.
        webViewPage3.loadUrl("about:blank");
        webViewPage3.loadUrl(dataSource.getSessionUrl());

    }

    /**
     * Same setup as page 3, applied to page 1's views, loading the use guide URL.
     */
    private void setupWebViewPage1(View page){

        webViewPage1 = page.findViewById(R.id.layout_webview);
        progressPage1 = page.findViewById(R.id.pregress_webview);
        errorPage1 = page.findViewById(R.id.iv_error);
        handler = new Handler();
        hideTask = new Runnable() {

            @Override
            public void run() {

                hasError = false;
            }
        };


        webViewPage1.getSettings().setGeolocationEnabled(true);
        webViewPage1.getSettings().setJavaScriptEnabled(true);
        webViewPage1.getSettings().setLoadsImagesAutomatically(true);
        webViewPage1.getSettings().setSavePassword(false);
        webViewPage1.getSettings().setSaveFormData(false);
        webViewPage1.getSettings().setSupportZoom(true);
        webViewPage1.getSettings().setLightTouchEnabled(true);
        webViewPage1.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewPage1.getSettings().setDefaultTextEncodingName("EUC-KR");
        String agent = webViewPage1.getSettings().getUserAgentString();
        webViewPage1.getSettings().setUserAgentString(context.getString(R.string.webview_agent) + agent);
        webViewPage1.getSettings().setSupportMultipleWindows(false);
        webViewPage1.getSettings().setBuiltInZoomControls(false);
        webViewPage1.getSettings().setUseWideViewPort(true);
        webViewPage1.setInitialScale(1);
        webViewPage1.setHorizontalScrollbarOverlay(true);
        webViewPage1.setVerticalScrollbarOverlay(true);
        webViewPage1.setWebViewClient(new PageViewClient());
        webViewPage1.setWebChromeClient(new ProgressChromeClient());
        webViewPage1.loadUrl("about:blank");
        webViewPage1.loadUrl(dataSource.getUseGuideUrl());

    }

    /**
     * Same setup as page 3, applied to page 2's views, loading the introduction URL.
     */
    private void setupWebViewPage2(View page){

        webViewPage2 = page.findViewById(R.id.layout_webview);
        progressPage2 = page.findViewById(R.id.pregress_webview);
        errorPage2 = page.findViewById(R.id.iv_error);
        handler = new Handler();
        hideTask = new Runnable() {

            @Override
            public void run() {

                hasError = false;
            }
        };


        webViewPage2.getSettings().setGeolocationEnabled(true);
        webViewPage2.getSettings().setJavaScriptEnabled(true);
        webViewPage2.getSettings().setLoadsImagesAutomatically(true);
        webViewPage2.getSettings().setSavePassword(false);
        webViewPage2.getSettings().setSaveFormData(false);
        webViewPage2.getSettings().setSupportZoom(true);
        webViewPage2.getSettings().setLightTouchEnabled(true);
        webViewPage2.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewPage2.getSettings().setDefaultTextEncodingName("EUC-KR");
        String agent = webViewPage2.getSettings().getUserAgentString();
        webViewPage2.getSettings().setUserAgentString(context.getString(R.string.webview_agent) + agent);
        webViewPage2.getSettings().setSupportMultipleWindows(false);
        webViewPage2.getSettings().setBuiltInZoomControls(false);
        webViewPage2.getSettings().setUseWideViewPort(true);
        webViewPage2.setInitialScale(1);
        webViewPage2.setHorizontalScrollbarOverlay(true);
        webViewPage2.setVerticalScrollbarOverlay(true);
        webViewPage2.setWebViewClient(new PageViewClient());
        webViewPage2.setWebChromeClient(new ProgressChromeClient());
        webViewPage2.loadUrl("about:blank");
        webViewPage2.loadUrl(dataSource.getZooIntroduceUrl());

    }

    /**
     * Inflates the layout for the position and runs the setup for that page. Map data is built the
     * first time any page is created, because the web pages also need dataSource.
     */
    private View createPage(final int position) {

        // Position 2 resolves to the layout named layout_pager_zoo_02. getIdentifier returns 0
        // when no such layout exists.
        int layoutId = context.getResources().getIdentifier("layout_pager_zoo_" + String.format("%02d", position), "layout", packageName);
        View view = View.inflate(context, layoutId, null);

        // mapView is null only until initMapData has run once, so the map data is built a single
        // time.
        if (mapView == null) {
            initMapData();
        }

        // getCount limits positions to 0 to 3, and each position gets exactly one setup.
        switch (position) {
            case 0:
                setupMapPage(view);
                break;
            case 1:
                setupWebViewPage1(view);
                break;
            case 2:
                setupWebViewPage2(view);
                break;
            case 3:
                setupWebViewPage3(view);
                break;
        }

        return view;
    }

    /**
     * Moves the shared map view into this page and fills the house list and tracking grid from the
     * first convenient and first tracking groups. It then wires the bottom buttons and animations
     * and slides the bottom menu in.
     */
    private void setupMapPage(View view) {

        contentLayout = view.findViewById(R.id.layout_content);
        // A view can have only one parent, so mapView is detached from any earlier page before it
        // is added here.
        takeFromParent(mapView);
        contentLayout.addView(mapView);

        // Restores the first convenient group according to the current bottomVisible value.
        setGroupVisible(0, convenientStarts[0], bottomVisible);

        // 주요시설물
        for(ZooItem item : convenientGroups.get(0).getItems()) {

            // Only items of type House from the first convenient group go into the list.
            if(item.getType().equals("House")) {

                listItems.add(item);
            }
        }

        // 관람로 정보
        for (ZooItem item : trackingGroups.get(0).getItems()) {
            // Only items of type Tracking from the first tracking group go into the grid.
            if (item.getType().equals("Tracking"))
                trackingItems.add(item);
        }

        listAdapter = new ZooHouseListAdapter(context, listItems);
        gridAdapter = new ZooQuestListAdapter(context, trackingItems);
        gridView = (GridView) view.findViewById(R.id.gv_zoo);

        // The toggle button lives in the host fragment, which attaches toggleListener and returns
        // the button.
        listToggleButton = host.setTmpButtonListener(toggleListener);
        myPositionButton = (Button) view.findViewById(R.id.btn_my_position);

        bottomLayout = (LinearLayout) view.findViewById(R.id.layout_btn);
        bottomShowIcon = (ImageView) view.findViewById(R.id.iv_bottom_show);
        // One slot per child of the bottom row. Each child is expected to be a button whose id
        // follows the btn_zoo_bottom_NN pattern.
        bottomButtons = new Button[bottomLayout.getChildCount()];

        for (int i = 0; i < bottomButtons.length; i++) {
            // For i = 3 the id name is btn_zoo_bottom_03.
            int id = context.getResources().getIdentifier("btn_zoo_bottom_" + String.format("%02d", i), "id", packageName);

            bottomButtons[i] = (Button) view.findViewById(id);
            bottomButtons[i].setOnClickListener(bottomClickListener);
        }

        // The first button starts selected, matching the first convenient group shown above.
        bottomButtons[0].setSelected(true);

        // The list adapter is set at start, and the grid stays hidden while listMode is true.
        updateListState(true, listAdapter);

        showAnim = AnimationUtils.loadAnimation(context, R.anim.anim_dialog_road_show);
        hideAnim = AnimationUtils.loadAnimation(context, R.anim.anim_dialog_road_hide);

        myPositionButton.setOnClickListener(myPositionListener);
        view.findViewById(R.id.btn_quest).setOnClickListener(myPositionListener);
        bottomShowIcon.setOnClickListener(bottomClickListener);
        // The same listener serves both animations and tells them apart by identity.
        showAnim.setAnimationListener(animListener);
        hideAnim.setAnimationListener(animListener);

        // Any touch on the map while the bottom row is visible slides the row out.
        mapView.setOnTouchListener(touchListener);

        // The bottom row appears with the show animation each time this page is built.
        showBottomMenu();
    }

    /**
     * Builds every map layer once, in a fixed order: map image, convenient groups, spot groups,
     * house groups, tracking groups, then pin and compass. Each group's position in
     * mainStampGroups equals the value nextGroupIndex had when the group was opened. For example,
     * with 2 convenient, 4 spot, 2 house and 1 tracking group, the map is 0, convenient 1-2, spot
     * 3-6, house 7-8, tracking 9 and pin 10. Keep this order, and one saveMainGroup per group, or
     * the *Starts arrays point at the wrong layers.
     */
    private void initMapData() {

        // Runs once, from createPage. Everything else that uses mapView, dataSource or the start
        // arrays depends on this method having finished.
        bitmapManager = BitmapManager.getInstance(context);

        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the default display's metrics through the activity window, and screenWidth comes
        // from them.
        activity.getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        screenWidth = metrics.widthPixels;

        // bitmap size
        zoomScale = (Math.round((screenWidth / designWidth) * 10) / 10f) * 1.5f;
        // For a width of 1080, 1080 / 720 = 1.5, so densityScale is 1.5 and zoomScale is 2.25. For
        // a width of 1440, densityScale is 2.0 and zoomScale is 3.0.
        densityScale = (Math.round((screenWidth / designWidth) * 10) / 10f);

        // The group lists below come from the configuration as they stand. Any of them may be
        // null, in which case its block is skipped and its start array stays null.
        dataSource = app.getUserInfo().getZooConfig();

        convenientGroups = dataSource.getConvenientGroups();
        spotGroups = dataSource.getRoadGroups();
        houseGroups = dataSource.getStampGroups();
        trackingGroups = dataSource.getTrackingGroups();

        // bitmap option
        decodeOptions = new BitmapFactory.Options();
        // The map bitmap is decoded with these options, in the 2-byte RGB_565 format.
        decodeOptions.inPurgeable = true;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        // Starting at 0 gives the map image stamp id 0.
        stampCounter = 0;

        // The new view gets zoom limits and drawing flags before any object is added.
        mapView = new ScrollableView(context);
        mapView.setMaxZoom(zoomScale);
        mapView.setFilterBitmap(true);
        mapView.setDither(true);
        mapView.setAntiAlias(true);
        mapView.startWithFitMode(0);

        // The map group takes index 0, and each later group takes the next index.
        nextGroupIndex = 0;

        // getIdentifier returns 0 when no drawable has this name.
        mapResId = context.getResources().getIdentifier(dataSource.getMapImageName(), "drawable", packageName);

        // A bitmap already cached under this resource id is reused, and only a missing one is
        // decoded and stored.
        mapBitmap = bitmapManager.getMapBitmap(mapResId);

        if (mapBitmap == null) {
            mapBitmap = BitmapFactory.decodeResource(context.getResources(), mapResId, decodeOptions);
            bitmapManager.setMapBitmap(mapResId, mapBitmap);
        }

        // The map image forms a group of its own, the one setGroupVisible never touches.
        newStampGroup();
        mainGroupIndex = nextGroupIndex++;
        addMapImage(mapBitmap);
        // zoomTask runs first and centerTask 300 ms later on the same handler.
        scheduleZoom();
        scheduleCenter();
        saveMainGroup();

        // Each convenient group becomes one group whose index is stored in convenientStarts.
        if (convenientGroups != null) {
            convenientStarts = new int[convenientGroups.size()];
            for (int j = 0; j < convenientGroups.size(); j++) {
                newStampGroup();
                convenientStarts[j] = nextGroupIndex++;
                for (ZooItem item : convenientGroups.get(j).getItems()) {

                    tempResId = context.getResources().getIdentifier(item.getImageName(), "drawable", packageName);

                    // An item whose image name matches no drawable gets no stamp and is not added
                    // to itemsByCode.
                    if (tempResId == 0)
                        continue;

                    // bitmapManager is keyed by resource id and bitmapCache by item.getImageName(). An image
                    // already held by bitmapManager is reused as is and not decoded or scaled
                    // again.
                    if (bitmapManager.getBitmap(tempResId) == null) {

                        // When isScalable() is true the image is kept at its decoded size. Otherwise it is
                        // scaled by densityScale. The same flag is passed to addStamp as isPoint.
                        if (item.isScalable())
                            bitmapCache.put(item.getImageName(),
                                    BitmapFactory.decodeResource(context.getResources(), tempResId));
                        else
                            bitmapCache.put(item.getImageName(),
                                    scaleBitmap(BitmapFactory.decodeResource(context.getResources(), tempResId)));

                        bitmapManager.setBitmap(tempResId, bitmapCache.get(item.getImageName()));
                    }

                    // Both getMapX() and getMapY() must be positive to be used directly. A zero or negative
                    // value in either makes the point come from dataSource.toMapPoint(latitude, longitude), whose
                    // first two entries are truncated to int.
                    if (item.getMapX() > 0 && item.getMapY() > 0)
                        tempPoint = new Point(item.getMapX(),
                                item.getMapY());
                    else {
                        latLng = dataSource.toMapPoint(item.getLatitude(), item.getLongitude());
                        tempPoint = new Point((int) latLng[0], (int) latLng[1]);
                    }

                    // The bitmap is read back from bitmapManager, so an image cached earlier is
                    // used in place of a new decode.
                    addStamp(item.getName(), item.getCode(), tempPoint, stampGravity, bitmapManager.getBitmap(tempResId), item.isScalable(), item.isClickable());
                    itemsByCode.put(item.getCode(), item);
                }
                saveSpotGroup();
                saveMainGroup();
            }
        }

        if (spotGroups != null) {
            spotStarts = new int[spotGroups.size()];
            for (int j = 0; j < spotGroups.size(); j++) {
                newStampGroup();
                spotStarts[j] = nextGroupIndex++;

                for (ZooItem item : spotGroups.get(j).getItems()) {

                    // The first pass places only items of type None, so they get lower stamp ids
                    // than the other items in the same group.
                    if (!item.getType().equals("None"))
                        continue;

                    tempResId = context.getResources().getIdentifier(item.getImageName(), "drawable", packageName);

                    if (tempResId == 0)
                        continue;

                    if (bitmapManager.getBitmap(tempResId) == null) {

                        if (item.isScalable())
                            bitmapCache.put(item.getImageName(),
                                    BitmapFactory.decodeResource(context.getResources(), tempResId));
                        else
                            bitmapCache.put(item.getImageName(),
                                    scaleBitmap(BitmapFactory.decodeResource(context.getResources(), tempResId)));

                        bitmapManager.setBitmap(tempResId, bitmapCache.get(item.getImageName()));
                    }

                    if (item.getMapX() > 0 && item.getMapY() > 0)
                        tempPoint = new Point(item.getMapX(),
                                item.getMapY());
                    else {
                        latLng = dataSource.toMapPoint(item.getLatitude(), item.getLongitude());
                        tempPoint = new Point((int) latLng[0], (int) latLng[1]);
                    }

                    addStamp(item.getName(), item.getCode(), tempPoint, stampGravity, bitmapManager.getBitmap(tempResId), item.isScalable(), item.isClickable());
                    itemsByCode.put(item.getCode(), item);
                }

                // The second pass places every item not of type None.
                for (ZooItem item : spotGroups.get(j).getItems()) {

                    if (item.getType().equals("None"))
                        continue;

                    tempResId = context.getResources().getIdentifier(item.getImageName(), "drawable", packageName);

                    if (tempResId == 0)
                        continue;

                    if (bitmapManager.getBitmap(tempResId) == null) {

                        if (item.isScalable())
                            bitmapCache.put(item.getImageName(),
                                    BitmapFactory.decodeResource(context.getResources(), tempResId));
                        else
                            bitmapCache.put(item.getImageName(),
                                    scaleBitmap(BitmapFactory.decodeResource(context.getResources(), tempResId)));

                        bitmapManager.setBitmap(tempResId, bitmapCache.get(item.getImageName()));
                    }

                    if (item.getMapX() > 0 && item.getMapY() > 0)
                        tempPoint = new Point(item.getMapX(),
                                item.getMapY());
                    else {
                        latLng = dataSource.toMapPoint(item.getLatitude(), item.getLongitude());
                        tempPoint = new Point((int) latLng[0], (int) latLng[1]);
                    }

                    addStamp(item.getName(), item.getCode(), tempPoint, stampGravity, bitmapManager.getBitmap(tempResId), item.isScalable(), item.isClickable());
                    itemsByCode.put(item.getCode(), item);
                }

                saveCategoryGroup();
                saveMainGroup();
            }
        }

        // House groups get their indexes in houseStarts. The convenient choices in
        // bottomClickListener select from them.
        if (houseGroups != null) {
            houseStarts = new int[houseGroups.size()];
            for (int j = 0; j < houseGroups.size(); j++) {
                newStampGroup();
                houseStarts[j] = nextGroupIndex++;
                for (ZooItem item : houseGroups.get(j).getItems()) {

                    tempResId = context.getResources().getIdentifier(item.getImageName(), "drawable", packageName);

                    if (tempResId == 0)
                        continue;

                    if (bitmapManager.getBitmap(tempResId) == null) {

                        if (item.isScalable())
                            bitmapCache.put(item.getImageName(),
                                    BitmapFactory.decodeResource(context.getResources(), tempResId));
                        else
                            bitmapCache.put(item.getImageName(),
                                    scaleBitmap(BitmapFactory.decodeResource(context.getResources(), tempResId)));

                        bitmapManager.setBitmap(tempResId, bitmapCache.get(item.getImageName()));
                    }

                    if (item.getMapX() > 0 && item.getMapY() > 0)
                        tempPoint = new Point(item.getMapX(),
                                item.getMapY());
                    else {
                        latLng = dataSource.toMapPoint(item.getLatitude(), item.getLongitude());
                        tempPoint = new Point((int) latLng[0], (int) latLng[1]);
                    }

                    addStamp(item.getName(), item.getCode(), tempPoint, stampGravity, bitmapManager.getBitmap(tempResId), item.isScalable(), item.isClickable());
                    itemsByCode.put(item.getCode(), item);
                }
                saveHouseGroup();
                saveMainGroup();
            }
        }

        // The stamp database is opened before the loop that queries hasCodename per item and closed after
        // it. The click handler repeats the same open, query, close sequence.
        activity.getSpotDatabase().openReadable();

        // Tracking items have two drawables, named with the _close and _open suffixes. Both must
        // exist for the item to be placed.
        if (trackingGroups != null) {
            trackingStarts = new int[trackingGroups.size()];
            for (int j = 0; j < trackingGroups.size(); j++) {
                newStampGroup();
                trackingStarts[j] = nextGroupIndex++;
                for (ZooItem item : trackingGroups.get(j).getItems()) {

                    tempResId = context.getResources().getIdentifier(item.getImageName() + "_close", "drawable", packageName);

                    // Without the closed variant the item is skipped before the open one is looked
                    // up.
                    if (tempResId == 0)
                        continue;

                    if (bitmapManager.getBitmap(tempResId) == null) {

                        if (item.isScalable())
                            bitmapCache.put(item.getImageName(), BitmapFactory.decodeResource(context.getResources(), tempResId));
                        else
                            bitmapCache.put(item.getImageName(), scaleBitmap(BitmapFactory.decodeResource(context.getResources(), tempResId)));

                        bitmapManager.setBitmap(tempResId, bitmapCache.get(item.getImageName()));
                    }

                    // Both variants are stored in bitmapCache under the same item.getImageName() key, so that
                    // map keeps only the last one. bitmapManager keeps both by resource id, and
                    // the lookup below relies on that.
                    tempResId = context.getResources().getIdentifier(item.getImageName() + "_open", "drawable", packageName);

                    // Without the open variant the whole item is skipped, even though the closed
                    // variant was already decoded.
                    if (tempResId == 0)
                        continue;

                    if (bitmapManager.getBitmap(tempResId) == null) {

                        if (item.isScalable())
                            bitmapCache.put(item.getImageName(),
                                    BitmapFactory.decodeResource(context.getResources(), tempResId));
                        else
                            bitmapCache.put(item.getImageName(),
                                    scaleBitmap(BitmapFactory.decodeResource(context.getResources(), tempResId)));

                        bitmapManager.setBitmap(tempResId, bitmapCache.get(item.getImageName()));
                    }

                    if (item.getMapX() > 0 && item.getMapY() > 0)
                        tempPoint = new Point(item.getMapX(), item.getMapY());
                    else {
                        latLng = dataSource.toMapPoint(item.getLatitude(), item.getLongitude());
                        tempPoint = new Point((int) latLng[0], (int) latLng[1]);
                    }

                    // The stamp shows its open image when the spot database holds a Quest record
                    // for the item's code, and its closed image otherwise.
                    boolean isQuestDone = activity.getSpotDatabase().hasCodename("Quest", item.getCode());

                    tempResId = context.getResources().getIdentifier(item.getImageName()
                            + (isQuestDone ? "_open" : "_close"), "drawable", packageName);

                    addStamp(item.getName(), item.getCode(), tempPoint, stampGravity, bitmapManager.getBitmap(tempResId), item.isScalable(), item.isClickable());
                    itemsByCode.put(item.getCode(), item);
                    // Tracking items are also recorded in trackingItemsByCode.
                    trackingItemsByCode.put(item.getCode(), item);
                }
                saveTrackingGroup();
                saveMainGroup();
            }
        }

        // Closes the database opened before the tracking loop. The loop returns through no other
        // path, so the open and close stay paired.
        activity.getSpotDatabase().close();

        pinResId = R.drawable.ic_pin_position;

        // The pin and compass are cached in the same map bitmap slots as the map image, keyed by
        // their resource ids, and are scaled by densityScale.
        pinBitmap = bitmapManager.getMapBitmap(R.drawable.ic_pin_position);

        if (pinBitmap == null) {
            pinBitmap = BitmapFactory.decodeResource(context.getResources(), pinResId);
            pinBitmap = scaleBitmap(pinBitmap);
            bitmapManager.setMapBitmap(pinResId, pinBitmap);
        }

        compassResId = R.drawable.ic_pin_position_compass;

        compassBitmap = bitmapManager.getMapBitmap(R.drawable.ic_pin_position_compass);
        if (compassBitmap == null) {
            compassBitmap = BitmapFactory.decodeResource(context.getResources(), compassResId);
            compassBitmap = scaleBitmap(compassBitmap);
            bitmapManager.setMapBitmap(compassResId, compassBitmap);
        }

        // The pin group is built last, so pinGroupIndex is the highest index.
        newStampGroup();
        pinGroupIndex = nextGroupIndex++;
        // Starting at (-1000, -1000) keeps the pin and compass outside the map until the first
        // location update moves them.
        addPinStamps(-1000, -1000);
        saveMainGroup();

        // The click listener is attached only after all stamps exist.
        mapView.setClickListener(mapClickListener);
    }

    /**
     * Either adapter is null until setupMapPage has run. Null adapters are skipped.
     */
    public void notifyAdapters() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 현재 위치 핀 이동
     */
    public void updateMyLocation(double latitude, double longitude) {
        // Does nothing before initMapData has created the map view.
        if (mapView == null)
            return;

        if (pinStampIndex > -1 && compassStampIndex > -1) {
            // The position is converted to map pixels. The pin and compass are centered on that
            // point by subtracting half of each bitmap's size.
            userLatLng = dataSource.toMapPoint(latitude, longitude);
            mapView.updatePosition(pinStampIndex, userLatLng[0] - pinBitmap.getWidth() / 2,
                    userLatLng[1] - pinBitmap.getHeight() / 2);
            mapView.updatePosition(compassStampIndex, userLatLng[0] - compassBitmap.getWidth() / 2,
                    userLatLng[1] - compassBitmap.getHeight() / 2);
            // In a map of 2000×1500, a user point at (2100, 300) lies outside mapBounds, so the
            // button is hidden. It is shown again once the point falls inside.
            mapView.invalidate();

            // show the my-position button only while the user is inside the map
            if (mapBounds.contains(userLatLng[0], userLatLng[1])
                    && myPositionButton.getVisibility() != View.VISIBLE) {
                myPositionButton.setVisibility(View.VISIBLE);
            } else if (!mapBounds.contains(userLatLng[0], userLatLng[1])
                    && myPositionButton.getVisibility() == View.VISIBLE) {
                myPositionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs centerTask 300 ms later on the base adapter's handler.
     */
    private void scheduleCenter() {
        super.handler.postDelayed(centerTask, 300);
    }

    /**
     * Runs zoomTask on the base adapter's handler without delay, so it runs before centerTask.
     */
    private void scheduleZoom() {
        super.handler.post(zoomTask);
    }

    /**
     * Single and multiple taps both resolve a stamp by its name, which is the item code set in
     * addStamp, and then act on the item's type.
     */
    private ScrollableView.OnClickObjectListener mapClickListener = new ScrollableView.OnClickObjectListener() {

        public void onClick(int stampIndex, ScrollInfo info, MotionEvent event) {

            // The item is looked up before the null check. A stamp that was given no code finds
            // nothing and returns on the next line.
            selectedStampName = info.getStampName();
            selectedItem = itemsByCode.get(selectedStampName);

            if (selectedStampName == null)
                return;

            // A stamp index of -1 means no stamp was hit. A code missing from itemsByCode also
            // ends the click.
            if (stampIndex == -1 || selectedItem == null)
                return;

            // Only the five listed types react. An item of any other type does nothing.
            switch (selectedItem.getType()) {
                case "Animal":
                    CommonUtil.showToast(activity, selectedItem.getName());
                    break;
                case "Convenient":
                    activity.showConvenientInfoDialog(selectedItem);
                    break;
                case "Spot":
                    activity.showSpotInfoDialog(selectedItem);
                    break;
                case "House":
                    activity.showZooHouseDialog(selectedItem);
                    break;
                case "Tracking":
                    // This is the same open, hasCodename, close sequence used when the tracking stamps were
                    // built.
                    activity.getSpotDatabase().openReadable();

                    boolean isQuestDone = activity.getSpotDatabase().hasCodename("Quest", selectedItem.getCode());

                    activity.getSpotDatabase().close();

                    // The destination tab receives the item's name and code under these two keys.
                    Bundle arguments = new Bundle();
                    arguments.putString("Lable", selectedItem.getName());
                    arguments.putString("CodeName", selectedItem.getCode());

                    // A finished quest opens the zone tab directly. Otherwise the quest dialog
                    // opens, and its buttons go to dialogListener.
                    if (isQuestDone) {
                        activity.openZoneTab(arguments);
                    } else {
                        activity.showQuestDialog(selectedItem, dialogListener);
                    }
                    break;
            }
        }

        // Walks the overlapping stamps in order, skips entries with no name or no index, and
        // handles only the first entry that has one.
        @Override
        public void onClickMulti(ArrayList<DataObjMultiClick> stamps, MotionEvent event) {
            ArrayList<ZooItem> items = new ArrayList<>();

            for (DataObjMultiClick click : stamps) {

                selectedStampName = click.getQinfo().getStampName();

                int stampIndex = click.getQindex();

                if (selectedStampName == null)
                    continue;

                if (stampIndex == -1)
                    continue;

                // If the first named stamp has no item in itemsByCode, the loop ends without
                // checking later stamps.
                selectedItem = itemsByCode.get(selectedStampName);

                // only the first valid stamp is handled
                if (selectedItem == null)
                    break;

                // Each type leads to the same action as in a single tap.
                switch (selectedItem.getType()) {
                    case "Animal":
                        CommonUtil.showToast(activity, selectedItem.getName());
                        break;
                    case "Convenient":
                        activity.showConvenientInfoDialog(selectedItem);
                        break;
                    case "Spot":
                        activity.showSpotInfoDialog(selectedItem);
                        break;
                    case "House":
                        activity.showZooHouseDialog(selectedItem);
                        break;
                    case "Tracking":
                        activity.getSpotDatabase().openReadable();

                        boolean isQuestDone = activity.getSpotDatabase().hasCodename("Quest", selectedItem.getCode());

                        activity.getSpotDatabase().close();

                        Bundle arguments = new Bundle();
                        arguments.putString("Lable", selectedItem.getName());
                        arguments.putString("CodeName", selectedItem.getCode());

                        if (isQuestDone) {
                            activity.openZoneTab(arguments);
                        } else {
                            activity.showQuestDialog(selectedItem, dialogListener);
                        }
                        break;
                }

                items.add(selectedItem);
                break;
            }
        }
    };

    /**
     * Flips listMode and refreshes only the icon and the grid visibility, keeping the current
     * adapter.
     */
    private OnClickListener toggleListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            listMode = !listMode;

            updateListState(true, null);
        }
    };

    /**
     * Handles both the my-position button and the quest button.
     */
    private OnClickListener myPositionListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_my_position:

                    // Scrolls the map to the user's last known map point from updateMyLocation.
                    scrollToHotspot(mapView, dataSource, userLatLng);

                    break;
                case R.id.btn_quest:

                    // Reads the Quest preference inside one open and close of the preference
                    // store.
                    activity.getPreferences().openReadable();

                    // Once the Quest preference holds "true", the tracking layer opens directly.
                    // Otherwise the quest intro dialog is shown first.
                    if (activity.getPreferences().hasKey("Quest") && activity.getPreferences().getValue("Quest").equals("true")) {
                        selectedIndex = -1;
                        selectedSubIndex = -1;
                        questMode = false;
                        trackingMode = false;
                        // Shows only the first tracking group, switches the list area to the
                        // tracking grid and deselects every bottom button.
                        setGroupVisible(0, trackingStarts[0], true);
                        highlightButton(0);
                        updateListState(true, gridAdapter);
                    } else {
                        activity.showQuestIntroduceDialog(questDialogListener);
                    }

                    activity.getPreferences().close();

                    break;
            }
        }

    };

    /**
     * Works in two stages: the switch records the choice, and the code after it shows the group
     * for a road or convenient choice. The dialogs receive this same listener.
     */
    private OnClickListener bottomClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Do initial event...
            switch (v.getId()) {

                // The show icon brings the bottom row back.
                case R.id.iv_bottom_show:
                    showBottomMenu();
                    break;
                case R.id.layout_dialog:
                    activity.dismissDialogIfShowing();
                    break;

                // Each tap flips bottomVisible. A second tap therefore hides every group, leaving
                // only the map and pin.
                case R.id.btn_zoo_bottom_00:
                    selectedIndex = -1;
                    selectedSubIndex = -1;
                    bottomVisible = !bottomVisible;
                    setGroupVisible(0, convenientStarts[0], bottomVisible);
                    highlightButton(R.id.btn_zoo_bottom_00);
                    updateListState(true, listAdapter);
                    break;
                // Opens the road dialog with the current road choice, and its buttons report back
                // to this listener.
                case R.id.btn_zoo_bottom_01:
                    activity.showRoadDialog(selectedIndex, bottomLayout, bottomClickListener);
                    break;
                case R.id.btn_zoo_bottom_02:
                    activity.showConvenientDialog(selectedSubIndex, bottomLayout, bottomClickListener);
                    break;

                // A road choice sets questMode, so the second stage shows spot group
                // selectedIndex.
                case R.id.btn_zoo_road_00:
                    questMode = true;
                    selectedIndex = 0;
                    selectedSubIndex = -1;
                    break;
                case R.id.btn_zoo_road_01:
                    questMode = true;
                    selectedIndex = 1;
                    selectedSubIndex = -1;
                    break;
                case R.id.btn_zoo_road_02:
                    questMode = true;
                    selectedIndex = 2;
                    selectedSubIndex = -1;
                    break;
                case R.id.btn_zoo_road_03:
                    questMode = true;
                    selectedIndex = 3;
                    selectedSubIndex = -1;
                    break;
                // A convenient choice sets trackingMode, so the second stage shows house group
                // selectedSubIndex.
                case R.id.btn_zoo_convenient_00:
                    trackingMode = true;
                    selectedSubIndex = 0;
                    selectedIndex = -1;
                    break;
                case R.id.btn_zoo_convenient_01:
                    trackingMode = true;
                    selectedSubIndex = 1;
                    selectedIndex = -1;
                    break;

            }
            // Do following event...

            if (questMode) {
                bottomVisible = false;
                questMode = false;
                // With 2 convenient groups, road choice 2 maps to spotStarts[2], which is 5. Only
                // that group's stamps are shown.
                setGroupVisible(0, spotStarts[selectedIndex], true);
                highlightButton(R.id.btn_zoo_bottom_01);
                activity.dismissDialogIfShowing();
                // Opens the road detail dialog for the same configuration group whose stamps were
                // just shown.
                activity.showZooRoadDialog(spotGroups.get(selectedIndex));
                updateListState(false, null);
            } else if (trackingMode) {
                bottomVisible = false;
                trackingMode = false;
                // Shows the house group for the chosen convenient entry and hides the list toggle,
                // as for a road choice.
                setGroupVisible(0, houseStarts[selectedSubIndex], true);
                highlightButton(R.id.btn_zoo_bottom_02);
                activity.dismissDialogIfShowing();
                updateListState(false, null);
            }
        }

    };

    /**
     * Whichever dialog button was pressed, the choice is saved and the tracking layer is shown.
     */
    private OnClickListener questDialogListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            activity.dismissDialogIfShowing();

            // The write happens inside one transaction that is committed and closed below.
            activity.getPreferences().openWritableTransaction();

            switch (v.getId()) {

                case R.id.btn_dialog_done:
                    // The done button saves "false" and the show button saves "true". On the next
                    // quest button press, only "true" skips the intro dialog.
                    activity.getPreferences().saveValue("Quest", Boolean.toString(false));
                    break;

                case R.id.btn_dialog_show:
                    activity.getPreferences().saveValue("Quest", Boolean.toString(true));
                    break;
            }

            activity.getPreferences().commitAndClose();
            selectedIndex = -1;
            selectedSubIndex = -1;
            questMode = false;
            trackingMode = false;
            // Shows the first tracking group with the grid adapter and deselects every bottom
            // button, as the quest button does.
            setGroupVisible(0, trackingStarts[0], true);
            highlightButton(0);
            updateListState(true, gridAdapter);
        }
    };

    /**
     * Acts on selectedItem, which the map click set before it opened the quest dialog.
     */
    private OnClickListener dialogListener = new OnClickListener() {

        public void onClick(View v) {
            activity.dismissDialogIfShowing();

            Bundle arguments = new Bundle();
            // Both tabs receive only the item code.
            arguments.putString("CodeName", selectedItem.getCode());

            switch (v.getId()) {

                case R.id.btn_dialog_hint:
                    activity.openQuestTab(arguments);
                    break;

                case R.id.btn_dialog_quest:
                    activity.openTrackingTab(arguments);
                    break;
            }
        }
    };

    /**
     * The row's clickability and the show icon's enabled state switch at opposite ends of each
     * animation, so the icon and the buttons are never usable at the same time.
     */
    private AnimationListener animListener = new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            // At the start of showing, the icon is disabled and the row becomes visible. The
            // buttons become clickable only when the animation ends.
            if (animation == showAnim) {
                bottomShowIcon.setEnabled(false);
                bottomLayout.setVisibility(View.VISIBLE);
            } else if (animation == hideAnim) {
                // At the start of hiding, the row goes away and its buttons stop being clickable
                // at once.
                bottomLayout.setEnabled(false);
                bottomLayout.setVisibility(View.GONE);
                for (Button bottomButton : bottomButtons) {
                    bottomButton.setClickable(false);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == showAnim) {
                bottomLayout.setEnabled(true);
                for (Button bottomButton : bottomButtons) {
                    bottomButton.setClickable(true);
                }
            } else if (animation == hideAnim) {
                bottomShowIcon.setEnabled(true);
            }
        }
    };

    /**
     * Hides the bottom row on the first finger down over the map while the row is visible.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideBottomMenu();
                }
            }

            // The touch is not consumed, so the map still scrolls and zooms with the same gesture.
            return false;
        }
    };

    /**
     * Shows a page's progress bar while loading is below 100 and hides it at 100.
     */
    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is chosen by the view reporting progress. Reaching 100 hides only that bar.
            if (view == webViewPage2) {
                if (newProgress < 100) {
                    progressPage2.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    progressPage2.setVisibility(View.GONE);
                }
                progressPage2.setProgress(newProgress);
            }
            if (view == webViewPage1) {
                if (newProgress < 100) {
                    progressPage1.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    progressPage1.setVisibility(View.GONE);
                }
                progressPage1.setProgress(newProgress);
            }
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
     * Shared by the three web pages. It reports load errors, clears history on each page's start
     * URL and keeps every link inside the view that requested it.
     */
    class PageViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each page's history, cache and form data are cleared when its own start URL finishes
            // loading. That page then becomes the oldest history entry, so back navigation stops
            // there.
            super.onPageFinished(view, url);

            // Only the page whose load finished shows or hides its error image, by its own load.
            // hideTask clears the shared hasError flag 500 ms later.
            showLoadError(view, view == webViewPage1 ? errorPage1 : view == webViewPage2 ? errorPage2 : errorPage3);

            if (hasError) {
                handler.postDelayed(hideTask, 500);
            }
            // Each URL is compared against all three start URLs, so a page is cleared only when
            // its configured URL loads.
            if (url.equals(dataSource.getZooIntroduceUrl())) {
                webViewPage2.clearCache(true);
                webViewPage2.clearHistory();
                webViewPage2.clearFormData();
            }
            if (url.equals(dataSource.getUseGuideUrl())) {
                webViewPage1.clearCache(true);
                webViewPage1.clearHistory();
                webViewPage1.clearFormData();
            }
            if (url.equals(dataSource.getSessionUrl())) {
                webViewPage3.clearCache(true);
                webViewPage3.clearHistory();
                webViewPage3.clearFormData();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Records the failure only for the codes listed. The error image itself is updated in
         * onPageFinished.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);

            // Only the listed codes set hasError. Any other code leaves the flag as it was.
            switch (errorCode) {
                case WebViewClient.ERROR_AUTHENTICATION: // 서버에서 사용자 인증 실패
                case WebViewClient.ERROR_BAD_URL: // 잘못된 URL
                case WebViewClient.ERROR_CONNECT: // 서버로 연결 실패
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: // SSL handshake 수행 실패
                case WebViewClient.ERROR_FILE: // 일반 파일 오류
                case WebViewClient.ERROR_FILE_NOT_FOUND: // 파일을 찾을 수 없습니다
                case WebViewClient.ERROR_HOST_LOOKUP: // 서버 또는 프록시 호스트 이름 조회 실패
                case WebViewClient.ERROR_IO: // 서버에서 읽거나 서버로 쓰기 실패
                case WebViewClient.ERROR_PROXY_AUTHENTICATION: // 프록시에서 사용자 인증 실패
                case WebViewClient.ERROR_REDIRECT_LOOP: // 너무 많은 리디렉션
                case WebViewClient.ERROR_TIMEOUT: // 연결 시간 초과
                case WebViewClient.ERROR_TOO_MANY_REQUESTS: // 페이지 로드중 너무 많은 요청 발생
                case WebViewClient.ERROR_UNKNOWN: // 일반 오류
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME: // 지원되지 않는 인증 체계
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME: // URI가 지원되지 않는 방식
                    hasError = true;
                    failedViews.add(view);
                    break;
            }
        }

        /**
         * Every link is loaded in the same view, and returning true stops the platform from
         * handling the link any other way.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Links that contain one fixed reservation path, over either scheme, get a fixed
            // substring swapped and their path replaced by a fixed address on https.
            if (url.contains("https://yeyak.seoul.go.kr/reservation/view") || url.contains("http://yeyak.seoul.go.kr/reservation/view")) {
                url = url.replace("S1502061413437872620", "S150206141343787262");
                url = url.replace("https://yeyak.seoul.go.kr/reservation/view", "https://yeyak.seoul.go.kr/mobile/detailView");
                url = url.replace("http://yeyak.seoul.go.kr/reservation/view", "https://yeyak.seoul.go.kr/mobile/detailView");
            }


            // The rewritten or unchanged URL is loaded in the view that was asked to navigate.
            view.loadUrl(url);

            return true;
        }

    }


}
