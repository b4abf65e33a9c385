/*
 * Builds a four-page pager: two zoomable map pages that share one set of map objects, a
 * reservation web page, and a photo gallery. When the first page is created, initMap reads the map
 * configuration and decodes the background and marker bitmaps through a shared BitmapManager. It
 * adds each object to both ScrollableView instances in the same order, so one object id means the
 * same object in each view. Objects are collected into groups whose ids equal their indexes in
 * allGroupObjects, and setLayerVisibility uses those ids to show the intro layers or one road at a
 * time. GPS updates move two pin objects and toggle the my-position buttons, while click listeners
 * map a tapped stamp name back to its item to open a dialog.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.tornelin.qualevel.R;

import qualevel.location.service.GpsPair;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import net.bratalio.util.image.BitmapManager;
import net.bratalio.util.logger.WitchesLog;
import net.bratalio.util.scrollableview.DataObjMultiClick;
import net.bratalio.util.scrollableview.ScrollInfo;
import net.bratalio.util.scrollableview.ScrollableView;
import net.bratalio.util.widget.FixedSpeedScroller;

import v4.MapConfig;
import v4.StampGroup;
import v4.ZooItem;

/**
 * context, activity, app, packageName, hasError and super.handler are not declared in this class;
 * they are inherited from BasePagerAdapter.
 */
public class MapPagerAdapter extends BasePagerAdapter {

	/**
	 * The outer pager holding these four pages; bindGalleryPage swaps its scroller and handleBack
	 * reads its current page.
	 */
	public ViewPager pagerView = null;
	/**
	 * Shared between pages: initMap creates each map view only once, and the intro and road pages
	 * move them into their own containers.
	 */
	public ScrollableView introMapView;
	public Bitmap mapBitmap;
	public BitmapManager bitmapManager;
	/**
	 * Scratch holder for the most recent toMapPoint result while initMap places stamps that have
	 * no fixed map coordinates.
	 */
	public float[] lastCoordinates = new float[2];
	public float[] mapPosition; // 지도 좌표 기반 위치

	public WebView webView;
	public ProgressBar progressBar;
	public ImageView errorIcon;
	public Handler handler;
	public Runnable resetErrorRunnable;

	public Button introButton;
	public FrameLayout introContent;
	public FrameLayout roadContent;
	public LinearLayout roadButtonLayout;
	public Button[] roadButtons;
	public Button roadButton;
	public ScrollableView roadMapView;

	public LinearLayout tabLayout;
	public Button[] tabButtons;
	public ViewPager galleryPager;
	public PictureGalleryPagerAdapter galleryAdapter;

	public Field scrollerField;
	public FixedSpeedScroller scroller;

	public Animation showAnimation = null;
	public Animation hideAnimation = null;

	public ImageView bottomShowIcon;

	public float baseScreenWidth = 720.0f; // 기준 화면 너비
	public float maxZoom;
	public float screenWidth;
	public float screenScale;
	public BitmapFactory.Options decodeOptions;

	/**
	 * Decoded stamp bitmaps keyed by image name; each one is also registered in bitmapManager
	 * under its resource id.
	 */
	public HashMap<String, Bitmap> stampBitmaps = new HashMap<String, Bitmap>();

	public ZooItem selectedStamp = null;
	public MapConfig mapConfig = null;

	public ArrayList<StampGroup> stampGroups = null;
	public ArrayList<StampGroup> convenientGroups = null;
	public ArrayList<StampGroup> stationGroups = null;
	public ArrayList<StampGroup> roadGroups = null;

	/**
	 * Index i holds the object ids of group i, so each group id is also a list index here.
	 */
	public ArrayList<ArrayList<Integer>> allGroupObjects = new ArrayList<ArrayList<Integer>>();
	public ArrayList<ArrayList<Integer>> stampGroupObjects = new ArrayList<ArrayList<Integer>>();
	public ArrayList<ArrayList<Integer>> convenientGroupObjects = new ArrayList<ArrayList<Integer>>();
	public ArrayList<ArrayList<Integer>> stationGroupObjects = new ArrayList<ArrayList<Integer>>();
	public ArrayList<ArrayList<Integer>> roadGroupObjects = new ArrayList<ArrayList<Integer>>();

	/**
	 * Lookup from stamp name to item for the click listeners; if two items share a name, the one
	 * added later wins.
	 */
	public HashMap<String, ZooItem> stampsByName = new HashMap<String, ZooItem>(30);

	public int convenientGroupIds[];
	public int stationGroupIds[];
	public int stampGroupIds[];
	public int roadGroupIds[];
	/**
	 * Set from the background bitmap size in addMapBaseObject; updatePosition tests the GPS point
	 * against it.
	 */
	public RectF mapBounds = null;
	/**
	 * Always 0 after initMap, because the background is the first group created.
	 */
	public int baseGroupId = -1;
	public int positionPinRes;
	public Bitmap positionPin;
	public int compassPinRes;
	public Bitmap compassPin;
	/**
	 * Object ids are shared by both map views; every object added to one view is also added to the
	 * other before this counter advances.
	 */
	public int nextObjectId = 0;
	public ArrayList<Integer> currentGroup;
	public int mapImageRes;
	public int stampImageRes;
	/**
	 * Stays -1 until addPinMarkers runs, which keeps updatePosition and updateCompassScale from
	 * acting too early.
	 */
	public int positionPinId = -1;
	public int compassPinId = -1;

	public MapPagerAdapter( Context c, ViewPager pagerView ) {
		super(c);
		this.pagerView = pagerView;
	}

	@Override
	public int getCount() {
		// Fixed page count: intro map, reservation web page, road map and gallery.
		return(4);
	}

	@Override
	public boolean isViewFromObject( View view, Object object ) {
		return(view == (View) object);
	}

	@Override
	public void destroyItem( View container, int position, Object object ) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem( View container, int position ) {

		// Pages are rebuilt from layout each time the pager instantiates them; only the two map
		// views survive between calls.
		View view = createPage(position);
		((ViewPager) container).addView(view, 0);

		return(view);
	}

	@SuppressWarnings("deprecation")
	public final View createPage( int position ) {

		// Page layouts are found by name: layout_pager_qualevel_00 to 03.
		String currentLayoutName = "layout_pager_qualevel_" + String.format("%02d", position);
		// getIdentifier returns 0 for an unknown name, and inflating 0 fails, so all four layouts
		// must exist under these names.
		int currentLayout = context.getResources().getIdentifier(currentLayoutName, "layout", packageName);
		View view = View.inflate(context, currentLayout, null);

		// Lazy one-time setup: every later page reuses the same map views and groups.
		if ((introMapView == null) || (roadMapView == null)) {
			initMap();
		}

		switch (position) {
			case 0: // 둘러보기
				bindIntroPage(view);
				break;

			case 1: // 사전예약
				bindWebPage(view);
				break;

			case 2: // 즐거운길
				bindRoadPage(view);
				break;

			case 3: // 갤러리
				bindGalleryPage(view);
				break;
		}

		return(view);
	}

	public final void bindIntroPage( View view ) {

		introContent = (FrameLayout) view.findViewById(R.id.layout_content);
		// A view that already has a parent cannot be added to another layout, so the shared map
		// view is passed to takeFromParent before being added here.
		takeFromParent(introMapView);
		introContent.addView(introMapView);

		// Hides the road groups from roadGroupIds[0] onward and shows the earlier groups on the
		// intro map. This needs roadGroups to be non-empty.
		setLayerVisibility(0, roadGroupIds[0], false);

		introButton = (Button) view.findViewById(R.id.btn_my_position_introduce);
		introButton.setOnClickListener(introButtonListener);
	}

	public final void bindRoadPage( View view ) {

		// 즐거운길 컨텐츠
		roadContent = (FrameLayout) view.findViewById(R.id.layout_content);
		takeFromParent(roadMapView);
		roadContent.addView(roadMapView);

		// 즐거운길 버튼들
		setLayerVisibility(2, roadGroupIds[0], true);
		roadButton = (Button) view.findViewById(R.id.btn_my_position_road);
		roadButtonLayout = (LinearLayout) view.findViewById(R.id.layout_btn);
		bottomShowIcon = (ImageView) view.findViewById(R.id.iv_bottom_show);

		// Each child index of the button row needs a matching btn_road_NN id on this page;
		// otherwise findViewById returns null and setting the listener fails.
		roadButtons = new Button[roadButtonLayout.getChildCount()];
		for (int i = 0; (i < roadButtons.length); i++) {
			String currentButtonName = "btn_road_" + String.format("%02d", i);
			int currentButton = context.getResources().getIdentifier(currentButtonName, "id", packageName);
			roadButtons[i] = (Button) view.findViewById(currentButton);
			roadButtons[i].setOnClickListener(roadButtonListener);
		}
		// Marks the first road as chosen, matching the road group shown above.
		roadButtons[0].setSelected(true);

		showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_dialog_road_show);
		hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_dialog_road_hide);

		// The road page's my-position button shares the intro listener, which tells the two apart
		// by view id.
		roadButton.setOnClickListener(introButtonListener);
		// The bottom icon shares the road listener, whose switch opens the button panel for this
		// id.
		bottomShowIcon.setOnClickListener(roadButtonListener);

		showAnimation.setAnimationListener(slideAnimationListener);
		hideAnimation.setAnimationListener(slideAnimationListener);

		// Touching the road map while the button panel is showing slides the panel away; see
		// hideOnTouchListener.
		roadMapView.setOnTouchListener(hideOnTouchListener);
	}

	public final void bindWebPage( View view ) {

		webView = (WebView) view.findViewById(R.id.layout_webview);
		progressBar = (ProgressBar) view.findViewById(R.id.pregress_webview);
		errorIcon = (ImageView) view.findViewById(R.id.iv_error);

		// This handler belongs to the web page and only schedules the error-flag reset; the map
		// tasks use the base adapter's handler instead.
		handler = new Handler();

		resetErrorRunnable = new Runnable() {

			@Override
			public void run() {
				hasError = false;
			}
		};

		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDefaultTextEncodingName("EUC-KR");
		String userAgent = webView.getSettings().getUserAgentString();
		// The app-specific agent string is prefixed to the WebView's default user agent, not used
		// in its place.
		webView.getSettings().setUserAgentString(context.getString(R.string.webview_agent) + userAgent);
		webView.getSettings().setSupportMultipleWindows(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		// An initial scale of 1 combined with a wide viewport makes the page start zoomed out to
		// fit its width.
		webView.setInitialScale(1);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollbarOverlay(true);

		webView.setWebViewClient(new MapWebViewClient());
		webView.setWebChromeClient(new WebProgressClient());

		// Loading a blank page first puts about:blank at the bottom of the history, which
		// handleBack uses to tell when the web history is used up.
		webView.loadUrl("about:blank");
		webView.loadUrl(mapConfig.getReservationUrl()); // 예약 웹 페이지
	}

	public class MapWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished( WebView view, String url ) {

			super.onPageFinished(view, url);

			// hasError is set in onReceivedError during the load, so the icon reflects whether any
			// listed error happened before the page finished.
			if (hasError == true) {
				errorIcon.setVisibility(View.VISIBLE);
			}
			else {
				errorIcon.setVisibility(View.GONE);
			}

			if (hasError == true) {
				// The flag is cleared 500 ms later, so the next page load starts without the old
				// error.
				handler.postDelayed(resetErrorRunnable, 500);
			}

			// Each time the reservation start page finishes loading, cache, history and form data
			// are wiped.
			if (url.equals(mapConfig.getReservationUrl())) { // 예약 웹 페이지
				webView.clearCache(true);
				webView.clearHistory();
				webView.clearFormData();
			}
		}

		@Override
		public void onPageStarted( WebView view, String url, Bitmap favicon ) {

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {

			super.onReceivedError(view, errorCode, description, failingUrl);

			// Only the listed network and file errors raise the flag; any other code leaves it
			// unchanged.
			switch (errorCode) {
				case ERROR_BAD_URL:
				case ERROR_CONNECT:
				case ERROR_FAILED_SSL_HANDSHAKE:
				case ERROR_FILE:
				case ERROR_FILE_NOT_FOUND:
				case ERROR_PROXY_AUTHENTICATION:
				case ERROR_REDIRECT_LOOP:
				case ERROR_TIMEOUT:
				case ERROR_TOO_MANY_REQUESTS:
				case ERROR_UNKNOWN:
				case ERROR_UNSUPPORTED_AUTH_SCHEME:
				case ERROR_UNSUPPORTED_SCHEME:
				case ERROR_IO:
				case ERROR_AUTHENTICATION:
				case ERROR_HOST_LOOKUP:
					hasError = true;
					break;

				default:
					break;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url ) {

			WitchesLog.E(url);
			// Links to the reservation view path are rewritten to the mobile detail path, always
			// over https, and one fixed code inside them is replaced.
			if (url.contains("https://yeyak.seoul.go.kr/reservation/view") || url.contains("http://yeyak.seoul.go.kr/reservation/view")) {
				url = url.replace("S1502061413437872620", "S150206141343787262");
				url = url.replace("https://yeyak.seoul.go.kr/reservation/view", "https://yeyak.seoul.go.kr/mobile/detailView");
				url = url.replace("http://yeyak.seoul.go.kr/reservation/view", "https://yeyak.seoul.go.kr/mobile/detailView");
			}

			// Every link is loaded in this WebView, and returning true stops the system from
			// handling it elsewhere.
			view.loadUrl(url);
			return(true);
		}
	}

	public class WebProgressClient extends WebChromeClient {

		@Override
		public void onProgressChanged( WebView view, int progress ) {

			// Update the progress bar with page loading progress
			if (progress < 100) {
				// The bar stays visible until progress reaches exactly 100, then hides.
				progressBar.setVisibility(View.VISIBLE);
			}
			else if (progress == 100) {
				progressBar.setVisibility(View.GONE);
			}
			progressBar.setProgress(progress);
		}
	}

	public final void bindGalleryPage( View view ) {

		tabLayout = (LinearLayout) view.findViewById(R.id.layout_tab_gallery);
		galleryPager = (ViewPager) view.findViewById(R.id.layout_viewpager);
		galleryAdapter = new PictureGalleryPagerAdapter(context);
		galleryPager.setAdapter(galleryAdapter);
		galleryPager.setCurrentItem(0);

		try {
			// Reflection reaches the pager's private scroller so page changes run at a fixed 700
			// ms; this affects the outer pager, not galleryPager.
			scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);

			scroller = new FixedSpeedScroller(pagerView.getContext());
			scroller.setDuration(700);
			scrollerField.set(pagerView, scroller);
		}
		catch (IllegalArgumentException iae) {
			// Each failure is only printed and then ignored, so the pager keeps its default
			// scroller and the page still binds.
			System.out.println("IllegalArgumentException Occurred!");
		}
		catch (IllegalAccessException iae) {
			System.out.println("IllegalAccessException Occurred!");
		}
		catch (NoSuchFieldException nsfe) {
			System.out.println("NoSuchFieldException Occurred!");
		}
		catch (Exception e) {
			System.out.println("Exception Occurred!");
		}

		// Tab buttons are found by name btn_tab_gallery_NN, one per child of the tab row, in the
		// same way as the road buttons.
		tabButtons = new Button[tabLayout.getChildCount()];
		for (int i = 0; (i < tabButtons.length); i++) {
			String currentButtonName = "btn_tab_gallery_" + String.format("%02d", i);
			int currentButton = context.getResources().getIdentifier(currentButtonName, "id", packageName);
			tabButtons[i] = (Button) view.findViewById(currentButton);
			tabButtons[i].setOnClickListener(galleryTabListener);
		}
		// The first tab starts selected to match item 0 set above.
		tabButtons[0].setSelected(true);
	}

	public final void initMap() {

		bitmapManager = BitmapManager.getInstance(context);
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		// screenScale takes the same rounded ratio; for example a 1080-pixel-wide screen gives
		// 1080/720 = 1.5.
		maxZoom = Math.round((screenWidth / baseScreenWidth) * 10f) / 10f; // ex) 480/720 = 0.67 -> 0.7
		screenScale = Math.round((screenWidth / baseScreenWidth) * 10f) / 10f;

		mapConfig = app.getUserInfo().getGrandParkConfig();
		stampGroups = mapConfig.getStampGroups();
		convenientGroups = mapConfig.getConvenientGroups();
		stationGroups = mapConfig.getStationGroups();
		roadGroups = mapConfig.getRoadGroups();
		decodeOptions = new BitmapFactory.Options();
		// RGB_565 halves memory per pixel compared with ARGB_8888 but drops alpha; only the
		// background is decoded with these options.
		decodeOptions.inPurgeable = true;
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// Object and group counters restart at zero, so the first object and the first group both
		// get id 0.
		nextObjectId = 0;
		introMapView = new ScrollableView(context);
		roadMapView = new ScrollableView(context);

		introMapView.setMaxZoom(maxZoom);
		introMapView.setFilterBitmap(true);
		introMapView.setDither(true);
		introMapView.setAntiAlias(true);
		introMapView.startWithFitMode(0);

		roadMapView.setMaxZoom(maxZoom);
		roadMapView.setFilterBitmap(true);
		roadMapView.setDither(true);
		roadMapView.setAntiAlias(true);
		roadMapView.startWithFitMode(0);

		// ////////////////////////////////////////////////////////////
		// 배경 이미지
		// ////////////////////////////////////////////////////////////
		nextGroupId = 0;

		int currentResId = context.getResources().getIdentifier(mapConfig.getMapImageName(), "drawable", packageName);
		mapImageRes = currentResId;
		// The background bitmap is decoded once and then reused from the manager's map cache on
		// later calls.
		mapBitmap = bitmapManager.getMapBitmap(currentResId);
		if (mapBitmap == null) {
			mapBitmap = BitmapFactory.decodeResource(context.getResources(), mapImageRes, decodeOptions);
			bitmapManager.setMapBitmap(mapImageRes, mapBitmap);
		}

		// Group 0 is the background alone, and it must be registered first so that baseGroupId
		// equals 0.
		startNewGroup();
		baseGroupId = nextGroupId++;
		addMapBaseObject(mapBitmap);
		// The zoom reset is posted at once, and centring follows 300 ms later, after the views
		// have had time to lay out.
		postZoomReset();
		scheduleCenterMap();
		addCurrentToAllGroups();

		// ////////////////////////////////////////////////////////////
		// stationGroups -> stationGroupObjects
		// ////////////////////////////////////////////////////////////
		if (stationGroups != null) {

			stationGroupIds = new int[stationGroups.size()];

			// Each station group gets the next group id, and that id is recorded in
			// stationGroupIds[i] so buttons and layers can find it later.
			for (int i = 0; (i < stationGroups.size()); i++) {

				startNewGroup();
				stationGroupIds[i] = nextGroupId++;

				// 1차: 타입이 "None"인 아이템
				for (ZooItem currentStamp : stationGroups.get(i).getItems()) {
					WitchesLog.E("AAAAA == " + currentStamp.getCode());
					if (currentStamp.getImageName().equals("ic_pin_zoo_ct_00") == true) {
						continue;
					}

					if (currentStamp.getType().equals("None") != true) {
						continue;
					}

					int currentStampResId = context.getResources().getIdentifier(currentStamp.getImageName(), "drawable", packageName);
					stampImageRes = currentStampResId;
					// An image name with no matching drawable skips the item completely: it is not
					// drawn and not added to stampsByName.
					if (currentStampResId == 0) {
						continue;
					}

					// Decoding happens only on a cache miss in the manager; scalable stamps keep
					// their native size, while the rest are scaled by screenScale.
					if (bitmapManager.getBitmap(stampImageRes) == null) {
						if (currentStamp.isScalable() == true) {
							stampBitmaps.put(currentStamp.getImageName(), BitmapFactory.decodeResource(context.getResources(), stampImageRes));
						}
						else {
							stampBitmaps.put(currentStamp.getImageName(), scaleBitmap(BitmapFactory.decodeResource(context.getResources(), stampImageRes)));
						}

						bitmapManager.setBitmap(stampImageRes, stampBitmaps.get(currentStamp.getImageName()));
					}

					// Fixed map coordinates are used only when both are positive; if either is 0
					// or negative, the position comes from latitude and longitude through
					// toMapPoint.
					if ((currentStamp.getMapX() > 0) && (currentStamp.getMapY() > 0)) {
						stampPoint = new Point(currentStamp.getMapX(), currentStamp.getMapY());
					}
					else {
						lastCoordinates = mapConfig.toMapPoint(currentStamp.getLatitude(), currentStamp.getLongitude());
						stampPoint = new Point((int) lastCoordinates[0], (int) lastCoordinates[1]);
					}

					// The bitmap is read back from the manager, so a cached copy from an earlier
					// run is used when no decode took place.
					addStamp(currentStamp.getCode(), currentStamp.getName(), stampPoint, stampGravity, bitmapManager.getBitmap(stampImageRes), currentStamp.isScalable(), currentStamp.isClickable());
					stampsByName.put(currentStamp.getName(), currentStamp); // 이름으로 처리
				}

				// 2차: 그 외 타입 아이템
				for (ZooItem currentStamp : stationGroups.get(i).getItems()) {
					if (currentStamp.getType().equals("None") == true) {
						continue;
					}

					int currentStampResId = context.getResources().getIdentifier(currentStamp.getImageName(), "drawable", packageName);
					stampImageRes = currentStampResId;
					if (currentStampResId == 0) {
						continue;
					}

					if (bitmapManager.getBitmap(stampImageRes) == null) {
						if (currentStamp.isScalable() == true) {
							stampBitmaps.put(currentStamp.getImageName(), BitmapFactory.decodeResource(context.getResources(), stampImageRes));
						}
						else {
							stampBitmaps.put(currentStamp.getImageName(), scaleBitmap(BitmapFactory.decodeResource(context.getResources(), stampImageRes)));
						}

						bitmapManager.setBitmap(stampImageRes, stampBitmaps.get(currentStamp.getImageName()));
					}

					if ((currentStamp.getMapX() > 0) && (currentStamp.getMapY() > 0)) {
						stampPoint = new Point(currentStamp.getMapX(), currentStamp.getMapY());
					}
					else {
						lastCoordinates = mapConfig.toMapPoint(currentStamp.getLatitude(), currentStamp.getLongitude());
						stampPoint = new Point((int) lastCoordinates[0], (int) lastCoordinates[1]);
					}

					addStamp(currentStamp.getCode(), currentStamp.getName(), stampPoint, stampGravity, bitmapManager.getBitmap(stampImageRes), currentStamp.isScalable(), currentStamp.isClickable());
					stampsByName.put(currentStamp.getName(), currentStamp); // 이름으로 처리
				}

				// The group is registered in the station list and then in allGroupObjects, keeping
				// the index in allGroupObjects equal to its group id.
				addCurrentToStationGroups();
				addCurrentToAllGroups();
			}
		}

		// ////////////////////////////////////////////////////////////
		// convenientGroups -> convenientGroupObjects
		// ////////////////////////////////////////////////////////////
		if (convenientGroups != null) {

			// Convenient groups follow the station groups, so their ids continue after the last
			// station id.
			convenientGroupIds = new int[convenientGroups.size()];

			for (int i = 0; i < convenientGroups.size(); i++) {

				startNewGroup();
				convenientGroupIds[i] = nextGroupId++;

				// 1차: 타입이 "None"인 아이템
				for (ZooItem currentStamp : convenientGroups.get(i).getItems()) {
					if (currentStamp.getImageName().equals("ic_pin_zoo_ct_00") == true) {
						continue;
					}

					if (currentStamp.getType().equals("None") != true) {
						continue;
					}

					int currentStampResId = context.getResources().getIdentifier(currentStamp.getImageName(), "drawable", packageName);
					stampImageRes = currentStampResId;
					if (currentStampResId == 0) {
						continue;
					}

					if (bitmapManager.getBitmap(stampImageRes) == null) {
						if (currentStamp.isScalable() == true) {
							stampBitmaps.put(currentStamp.getImageName(), BitmapFactory.decodeResource(context.getResources(), stampImageRes));
						}
						else {
							stampBitmaps.put(currentStamp.getImageName(), scaleBitmap(BitmapFactory.decodeResource(context.getResources(), stampImageRes)));
						}

						bitmapManager.setBitmap(stampImageRes, stampBitmaps.get(currentStamp.getImageName()));
					}

					if ((currentStamp.getMapX() > 0) && (currentStamp.getMapY() > 0)) {
						stampPoint = new Point(currentStamp.getMapX(), currentStamp.getMapY());
					}
					else {
						lastCoordinates = mapConfig.toMapPoint(currentStamp.getLatitude(), currentStamp.getLongitude());
						stampPoint = new Point((int) lastCoordinates[0], (int) lastCoordinates[1]);
					}

					addStamp(currentStamp.getCode(), currentStamp.getName(), stampPoint, stampGravity, bitmapManager.getBitmap(stampImageRes), currentStamp.isScalable(), currentStamp.isClickable());
					stampsByName.put(currentStamp.getName(), currentStamp); // 이름으로 처리
				}

				// 2차: 그 외 타입 아이템
				for (ZooItem currentStamp : convenientGroups.get(i).getItems()) {
					if (currentStamp.getType().equals("None") == true) {
						continue;
					}

					int currentStampResId = context.getResources().getIdentifier(currentStamp.getImageName(), "drawable", packageName);
					stampImageRes = currentStampResId;
					if (currentStampResId == 0) {
						continue;
					}

					if (bitmapManager.getBitmap(stampImageRes) == null) {
						if (currentStamp.isScalable() == true) {
							stampBitmaps.put(currentStamp.getImageName(), BitmapFactory.decodeResource(context.getResources(), stampImageRes));
						}
						else {
							stampBitmaps.put(currentStamp.getImageName(), scaleBitmap(BitmapFactory.decodeResource(context.getResources(), stampImageRes)));
						}

						bitmapManager.setBitmap(stampImageRes, stampBitmaps.get(currentStamp.getImageName()));
					}

					if ((currentStamp.getMapX() > 0) && (currentStamp.getMapY() > 0)) {
						stampPoint = new Point(currentStamp.getMapX(), currentStamp.getMapY());
					}
					else {
						lastCoordinates = mapConfig.toMapPoint(currentStamp.getLatitude(), currentStamp.getLongitude());
						stampPoint = new Point((int) lastCoordinates[0], (int) lastCoordinates[1]);
					}

					addStamp(currentStamp.getCode(), currentStamp.getName(), stampPoint, stampGravity, bitmapManager.getBitmap(stampImageRes), currentStamp.isScalable(), currentStamp.isClickable());
					stampsByName.put(currentStamp.getName(), currentStamp); // 이름으로 처리
				}

				addCurrentToConvenientGroups();
				addCurrentToAllGroups();
			}
		}

		// ////////////////////////////////////////////////////////////
		// stampGroups -> stampGroupObjects
		// ////////////////////////////////////////////////////////////
		if (stampGroups != null) {

			// Stamp groups add their items in a single pass in list order, with no type split and
			// no image-name filter.
			stampGroupIds = new int[stampGroups.size()];

			for (int i = 0; i < stampGroups.size(); i++) {

				startNewGroup();
				stampGroupIds[i] = nextGroupId++;

				for (ZooItem currentStamp : stampGroups.get(i).getItems()) {
					int currentStampResId = context.getResources().getIdentifier(currentStamp.getImageName(), "drawable", packageName);
					stampImageRes = currentStampResId;
					if (currentStampResId == 0) {
						continue;
					}

					if (bitmapManager.getBitmap(stampImageRes) == null) {
						if (currentStamp.isScalable() == true) {
							stampBitmaps.put(currentStamp.getImageName(), BitmapFactory.decodeResource(context.getResources(), stampImageRes));
						}
						else {
							stampBitmaps.put(currentStamp.getImageName(), scaleBitmap(BitmapFactory.decodeResource(context.getResources(), stampImageRes)));
						}

						bitmapManager.setBitmap(stampImageRes, stampBitmaps.get(currentStamp.getImageName()));
					}

					WitchesLog.E(currentStamp.getMapX() + ", " + currentStamp.getMapY());
					if ((currentStamp.getMapX() > 0) && (currentStamp.getMapY() > 0)) {
						stampPoint = new Point(currentStamp.getMapX(), currentStamp.getMapY());
						WitchesLog.E(currentStamp.getCode() + " --== " + stampPoint.x + ", " + stampPoint.y);
					}
					else {
						lastCoordinates = mapConfig.toMapPoint(currentStamp.getLatitude(), currentStamp.getLongitude());
						stampPoint = new Point((int) lastCoordinates[0], (int) lastCoordinates[1]);
						WitchesLog.E(currentStamp.getCode() + " ==-- " + stampPoint.x + ", " + stampPoint.y);
					}

					addStamp(currentStamp.getCode(), currentStamp.getName(), stampPoint, stampGravity, bitmapManager.getBitmap(stampImageRes), currentStamp.isScalable(), currentStamp.isClickable());
					stampsByName.put(currentStamp.getName(), currentStamp); // 이름으로 처리
				}

				addCurrentToStampGroups();
				addCurrentToAllGroups();
			}
		}

		// ////////////////////////////////////////////////////////////
		// roadGroups -> roadGroupObjects
		// ////////////////////////////////////////////////////////////
		if (roadGroups != null) {

			// Road groups come last before the pins, which is why hiding from roadGroupIds[0]
			// onward on the intro map hides exactly the roads.
			roadGroupIds = new int[roadGroups.size()];

			for (int i = 0; i < roadGroups.size(); i++) {

				startNewGroup();
				// The road buttons index roadGroupIds, so this array must hold at least four ids
				// for them to work.
				roadGroupIds[i] = nextGroupId++;

				// 1차: 타입이 "None"인 아이템
				for (ZooItem currentStamp : roadGroups.get(i).getItems()) {
					if (currentStamp.getType().equals("None") != true) {
						continue;
					}

					int currentStampResId = this.context.getResources().getIdentifier(currentStamp.getImageName(), "drawable", this.packageName);
					stampImageRes = currentStampResId;
					if (currentStampResId == 0) {
						continue;
					}

					if (bitmapManager.getBitmap(stampImageRes) == null) {
						if (currentStamp.isScalable() == true) {
							stampBitmaps.put(currentStamp.getImageName(), BitmapFactory.decodeResource(this.context.getResources(), stampImageRes));
						}
						else {
							stampBitmaps.put(currentStamp.getImageName(), scaleBitmap(BitmapFactory.decodeResource(this.context.getResources(), stampImageRes)));
						}

						bitmapManager.setBitmap(stampImageRes, stampBitmaps.get(currentStamp.getImageName()));
					}

					if ((currentStamp.getMapX() > 0) && (currentStamp.getMapY() > 0)) {
						stampPoint = new Point(currentStamp.getMapX(), currentStamp.getMapY());
					}
					else {
						lastCoordinates = mapConfig.toMapPoint(currentStamp.getLatitude(), currentStamp.getLongitude());
						stampPoint = new Point((int) lastCoordinates[0], (int) lastCoordinates[1]);
					}

					addStamp(currentStamp.getCode(), currentStamp.getName(), stampPoint, stampGravity, bitmapManager.getBitmap(stampImageRes), currentStamp.isScalable(), currentStamp.isClickable());
					stampsByName.put(currentStamp.getName(), currentStamp); // 이름으로 처리
				}

				// 2차: 그 외 타입 아이템
				for (ZooItem currentStamp : roadGroups.get(i).getItems()) {
					if (currentStamp.getType().equals("None") == true) {
						continue;
					}

					int currentStampResId = this.context.getResources().getIdentifier(currentStamp.getImageName(), "drawable", this.packageName);
					stampImageRes = currentStampResId;
					if (currentStampResId == 0) {
						continue;
					}

					if (bitmapManager.getBitmap(stampImageRes) == null) {
						if (currentStamp.isScalable() == true) {
							stampBitmaps.put(currentStamp.getImageName(), BitmapFactory.decodeResource(this.context.getResources(), stampImageRes));
						}
						else {
							stampBitmaps.put(currentStamp.getImageName(), scaleBitmap(BitmapFactory.decodeResource(this.context.getResources(), stampImageRes)));
						}

						bitmapManager.setBitmap(stampImageRes, stampBitmaps.get(currentStamp.getImageName()));
					}

					if ((currentStamp.getMapX() > 0) && (currentStamp.getMapY() > 0)) {
						stampPoint = new Point(currentStamp.getMapX(), currentStamp.getMapY());
					}
					else {
						lastCoordinates = mapConfig.toMapPoint(currentStamp.getLatitude(), currentStamp.getLongitude());
						stampPoint = new Point((int) lastCoordinates[0], (int) lastCoordinates[1]);
					}

					addStamp(currentStamp.getCode(), currentStamp.getName(), stampPoint, stampGravity, bitmapManager.getBitmap(stampImageRes), currentStamp.isScalable(), currentStamp.isClickable());
					stampsByName.put(currentStamp.getName(), currentStamp); // 이름으로 처리
				}

				addCurrentToRoadGroups();
				addCurrentToAllGroups();
			}
		}

		// ////////////////////////////////////////////////////////////
		// 위치표시 및 현재방향 표시.
		// ////////////////////////////////////////////////////////////
		positionPinRes = R.drawable.ic_pin_position;
		positionPin = bitmapManager.getMapBitmap(R.drawable.ic_pin_position);
		if (positionPin == null) {
			// Pin bitmaps are always scaled by screenScale and cached under the map-bitmap cache
			// of the manager.
			positionPin = scaleBitmap(BitmapFactory.decodeResource(context.getResources(), positionPinRes));
			bitmapManager.setMapBitmap(positionPinRes, positionPin);
		}

		compassPinRes = R.drawable.ic_pin_position_compass;
		compassPin = bitmapManager.getMapBitmap(R.drawable.ic_pin_position_compass);
		if (compassPin == null) {
			compassPin = scaleBitmap(BitmapFactory.decodeResource(context.getResources(), compassPinRes));
			bitmapManager.setMapBitmap(compassPinRes, compassPin);
		}

		startNewGroup();
		// The pin group is the last group, and setLayerVisibility skips it, so the pins stay
		// visible on both maps whatever layer is shown.
		pinGroupId = nextGroupId++;
		// The pins start at -1000, -1000, off the map, until the first GPS update moves them.
		addPinMarkers(-1000, -1000);
		addCurrentToAllGroups();

		introMapView.setClickListener(introMapClickListener);
		roadMapView.setClickListener(roadMapClickListener);
	}

	public final Bitmap scaleBitmap( Bitmap stampBitmap ) {

		int origWidth = stampBitmap.getWidth();
		int origHeight = stampBitmap.getHeight();

		// The cast truncates: with screenScale 0.7, a 101x50 bitmap becomes 70x35.
		int newWidth = (int) (stampBitmap.getWidth() * screenScale);
		int newHeight = (int) (stampBitmap.getHeight() * screenScale);

		// When the scale leaves both sizes unchanged, for example screenScale 1.0 on a
		// 720-pixel-wide screen, the same bitmap comes back and is not recycled.
		if ((origWidth == newWidth) && (origHeight == newHeight)) {
			return(stampBitmap);
		}

		Bitmap newBitmap = Bitmap.createScaledBitmap(stampBitmap, newWidth, newHeight, true);
		// The source is recycled once the scaled copy exists, so callers must not touch the bitmap
		// they passed in after this call.
		stampBitmap.recycle();

		return(newBitmap);
	}

	public final void scheduleCenterMap() {

		super.handler.postDelayed(centerMapTask, 300);
	}

	public Runnable centerMapTask = new Runnable() {

		@Override
		public void run() {

			// Centring uses the background bitmap's midpoint; a 2000x1500 map centres both views
			// on 1000, 750.
			int w = mapBitmap.getWidth();
			int h = mapBitmap.getHeight();

			introMapView.moveToCenter(w / 2, h / 2);
			introMapView.postInvalidate();

			roadMapView.moveToCenter(w / 2, h / 2);
			roadMapView.postInvalidate();
		}
	};

	public final void postZoomReset() {

		super.handler.post(resetZoomTask);
	}

	public Runnable resetZoomTask = new Runnable() {

		@Override
		public void run() {

			// Both views start at zoom 0.1, which setMaxZoom does not lower.
			introMapView.setCurrentZoom(0.1f); // Zoom
			introMapView.postInvalidate();

			roadMapView.setCurrentZoom(0.1f); // Zoom
			roadMapView.postInvalidate();
		}
	};

	/**
	 * Group ids match indexes in allGroupObjects: each group gets nextGroupId++ and is added to
	 * allGroupObjects exactly once, in that same order. setLayerVisibility depends on this, so every
	 * new group must also go through addCurrentToAllGroups.
	 */
	public void startNewGroup() {

		// Every later add call appends object ids to this list until the next startNewGroup call
		// replaces it.
		currentGroup = new ArrayList<Integer>();
	}

	public void addMapBaseObject( Bitmap backgroundBitmap ) {

		// With a null background, no base object is added and mapBounds stays null, and
		// updatePosition later reads mapBounds.
		if (backgroundBitmap == null) {
			return;
		}

		mapBounds = new RectF(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
		introMapView.addScaleObject(backgroundBitmap);
		// setIncludeBound is applied only to the background, marking it as the object the view's
		// bounds are taken from.
		introMapView.setIncludeBound(nextObjectId, true);

		roadMapView.addScaleObject(backgroundBitmap);
		roadMapView.setIncludeBound(nextObjectId, true);

		// The same id is used in both views because each view received exactly one new object just
		// above.
		currentGroup.add(nextObjectId++);
	}

	public void addCurrentToAllGroups() {

		allGroupObjects.add(currentGroup);
	}

	public void addCurrentToStampGroups() {

		stampGroupObjects.add(currentGroup);
	}

	public void addCurrentToConvenientGroups() {

		convenientGroupObjects.add(currentGroup);
	}

	public void addCurrentToStationGroups() {

		stationGroupObjects.add(currentGroup);
	}

	public void addCurrentToRoadGroups() {

		roadGroupObjects.add(currentGroup);
	}

	public int nextGroupId = -1;
	public int pinGroupId = -1;
	public int stampGravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
	public Point stampPoint;

	/**
	 * 지도에 아이템을 구별하기 위해 필요한 파라미터 값들.
	 */
	public void addStamp( String code, String stampName, Point centerPoint, int gravity, Bitmap stampBitmap, boolean rotateByPosition, boolean clickable ) {

		if (stampBitmap == null) {
			return;
		}

		// With the default gravity of bottom and horizontal centre, a 40x60 bitmap anchored at
		// 100, 200 gets the origin 80, 140.
		Point updatedPosition = computeStampOrigin(centerPoint, stampBitmap.getWidth(), stampBitmap.getHeight(), gravity);

		// For rotating stamps the y passed is half the height lower, 140 + 30 = 170 in the example
		// above, while x stays the same.
		introMapView.addScaleObject(stampBitmap, updatedPosition.x, (rotateByPosition ? (updatedPosition.y + (stampBitmap.getHeight() / 2)) : (updatedPosition.y)), rotateByPosition);
		introMapView.setClickable(nextObjectId, clickable);
		// The item code is stored as the object's tag, and the name is what the click listeners
		// look up in stampsByName.
		introMapView.setTag(nextObjectId, code);
		introMapView.setStampName(nextObjectId, stampName);

		roadMapView.addScaleObject(stampBitmap, updatedPosition.x, (rotateByPosition ? (updatedPosition.y + (stampBitmap.getHeight() / 2)) : (updatedPosition.y)), rotateByPosition);
		roadMapView.setClickable(nextObjectId, clickable);
		roadMapView.setTag(nextObjectId, code);
		roadMapView.setStampName(nextObjectId, stampName);

		currentGroup.add(nextObjectId++);
	}

	public Point computeStampOrigin( Point anchor, int width, int height, int gravity ) {

		Point topLeft = new Point();

		// width / 2 is integer division before Math.round, so an odd width rounds down: 41 gives
		// 20.
		int halfWidth = Math.round(width / 2);
		int halfHeight = Math.round(height / 2);

		// 가로 정렬 비트: 0 = 가운데, 2 = 왼쪽, 4 = 오른쪽
		switch (gravity & 0x06) {

			case 0:
				topLeft.x = anchor.x - halfWidth;
				break;

			case 2:
				topLeft.x = anchor.x;
				break;

			case 4:
				topLeft.x = anchor.x - width;
				break;

			// Any other bit pattern leaves the anchor as the left edge.
			default:
				topLeft.x = anchor.x;
				break;
		}

		// 세로 정렬 비트: 0 = 가운데, 0x20 = 위, 0x40 = 아래
		switch (gravity & 0x60) {

			case 0:
				topLeft.y = anchor.y - halfHeight;
				break;

			case 0x20:
				topLeft.y = anchor.y;
				break;

			case 0x40:
				topLeft.y = anchor.y - height;
				break;

			// Any other bit pattern leaves the anchor as the top edge.
			default:
				topLeft.y = anchor.y;
				break;
		}

		return(topLeft);
	}

	public final void addPinMarkers( int x, int y ) {

		// Pins are centred on the point in both axes, unlike stamps, which use gravity.
		introMapView.addScaleObject(positionPin, x - (positionPin.getWidth() / 2), y - (positionPin.getHeight() / 2), false);
		// setPointToCenter is set on the pin objects only; no stamp or background object gets it.
		introMapView.setPointToCenter(nextObjectId, true);
		introMapView.setClickable(nextObjectId, false);

		roadMapView.addScaleObject(positionPin, x - (positionPin.getWidth() / 2), y - (positionPin.getHeight() / 2), false);
		roadMapView.setPointToCenter(nextObjectId, true);
		roadMapView.setClickable(nextObjectId, false);

		// Both pin ids are stored so that updatePosition and updateCompassScale can move and
		// resize them later.
		currentGroup.add(nextObjectId); // allGroupObjects으로 들어감.
		positionPinId = nextObjectId;
		nextObjectId++;

		introMapView.addScaleObject(compassPin, x - (compassPin.getWidth() / 2), y - (compassPin.getHeight() / 2), false);
		introMapView.setPointToCenter(nextObjectId, true);
		introMapView.setClickable(nextObjectId, false);

		roadMapView.addScaleObject(compassPin, x - (compassPin.getWidth() / 2), y - (compassPin.getHeight() / 2), false);
		roadMapView.setPointToCenter(nextObjectId, true);
		roadMapView.setClickable(nextObjectId, false);

		currentGroup.add(nextObjectId);
		compassPinId = nextObjectId;
		nextObjectId++;
	}

	public void updateCompassScale( float scale ) {

		// Does nothing until initMap has added the pins.
		if (compassPinId > -1) {
			introMapView.updateImage(compassPinId, scale);
			introMapView.postInvalidate();

			roadMapView.updateImage(compassPinId, scale);
			roadMapView.postInvalidate();
		}
	}

	public void updatePosition( double latitude, double longitude ) { // gps 로 내 위치 변경

		// Both checks matter: before initMap the views are null, and the pin ids are still -1.
		if ((introMapView != null) && (roadMapView != null)) {
			if ((positionPinId > -1) && (compassPinId > -1)) {

				mapPosition = mapConfig.toMapPoint(latitude, longitude);

				// Each pin is offset by half its size so its centre sits on the converted point,
				// the same way addPinMarkers placed it.
				introMapView.updatePosition(positionPinId, mapPosition[0] - (positionPin.getWidth() / 2), mapPosition[1] - (positionPin.getHeight() / 2));
				introMapView.updatePosition(compassPinId, mapPosition[0] - (compassPin.getWidth() / 2), mapPosition[1] - (compassPin.getHeight() / 2));
				introMapView.invalidate();

				roadMapView.updatePosition(positionPinId, mapPosition[0] - (positionPin.getWidth() / 2), mapPosition[1] - (positionPin.getHeight() / 2));
				roadMapView.updatePosition(compassPinId, mapPosition[0] - (compassPin.getWidth() / 2), mapPosition[1] - (compassPin.getHeight() / 2));
				roadMapView.invalidate();

				// Both my-position buttons follow the intro button's state and change only when
				// the position crosses the map bounds. The road button exists once the road page
				// has been made.
				if ((mapBounds.contains(mapPosition[0], mapPosition[1]) == true) && (introButton.getVisibility() != View.VISIBLE)) { // 맵바운딩
					introButton.setVisibility(View.VISIBLE);
					if (roadButton != null) {
						roadButton.setVisibility(View.VISIBLE);
					}
				}
				else if ((mapBounds.contains(mapPosition[0], mapPosition[1]) == false) && (introButton.getVisibility() == View.VISIBLE)) { // 맵바운딩
					introButton.setVisibility(View.GONE);
					if (roadButton != null) {
						roadButton.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	public ScrollableView.OnClickObjectListener introMapClickListener = new ScrollableView.OnClickObjectListener() {

		@Override
		public void onClick( int qindex, ScrollInfo qinfo, MotionEvent ev ) {

			// The object's stamp name is the key in stampsByName; a null name or an unknown name
			// opens nothing.
			selectedStampName = qinfo.getStampName();
			selectedStamp = stampsByName.get(selectedStampName); // 이름으로 아이템 검색
			if ((selectedStampName != null) && (qindex != -1) && (selectedStamp != null)) {
				// Only items of type "Spot" open a dialog; any other type is ignored.
				switch (selectedStamp.getType()) {

					case "Spot":
						activity.showIntroduceDialog(selectedStamp);
						break;
				}
			}
		}

		@Override
		public void onClickMulti( ArrayList<DataObjMultiClick> qlist, MotionEvent ev ) {
			new ArrayList<>();
			// Overlapping hits are checked in list order. The first entry that resolves to an item
			// ends the loop, whether or not that item is a Spot.
			for (DataObjMultiClick dom : qlist) {
				selectedStampName = dom.getQinfo().getStampName();
				int qindex = dom.getQindex();

				if ((selectedStampName != null) && (qindex != -1)) {
					selectedStamp = stampsByName.get(selectedStampName);

					if (selectedStamp == null) {
						continue;
					}

					switch (selectedStamp.getType()) {

						case "Spot":
							activity.showIntroduceDialog(selectedStamp);
							break;
					}
					break;
				}
			}
		}
	};
	/**
	 * Same lookup as the intro listener, but a Spot tapped on the road map opens the road info
	 * dialog.
	 */
	public ScrollableView.OnClickObjectListener roadMapClickListener = new ScrollableView.OnClickObjectListener() {

		@Override
		public void onClick( int qindex, ScrollInfo qinfo, MotionEvent ev ) {

			selectedStampName = qinfo.getStampName();
			selectedStamp = stampsByName.get(selectedStampName); // 이름으로 아이템 검색
			if ((selectedStampName != null) && (qindex != -1) && (selectedStamp != null)) {
				switch (selectedStamp.getType()) {

					case "Spot":
						activity.showRoadInfoDialog(selectedStamp);
						break;
				}
			}
		}

		@Override
		public void onClickMulti( ArrayList<DataObjMultiClick> qlist, MotionEvent ev ) {
			new ArrayList<>();
			for (DataObjMultiClick dom : qlist) {
				selectedStampName = dom.getQinfo().getStampName();
				int qindex = dom.getQindex();

				if ((selectedStampName != null) && (qindex != -1)) {
					selectedStamp = stampsByName.get(selectedStampName);

					if (selectedStamp == null) {
						continue;
					}

					switch (selectedStamp.getType()) {

						case "Spot":
							activity.showRoadInfoDialog(selectedStamp);
							break;
					}
					break;
				}
			}
		}
	};

	public void onLocationsUpdated( ArrayList<GpsPair> locations ) {
	}

	public void onStampChanged( ZooItem stamp ) {

	}

	public View.OnClickListener introButtonListener = new View.OnClickListener() {

		@Override
		public void onClick( View v ) {

			switch (v.getId()) {

				case R.id.btn_my_position_introduce: // 둘러보기 지도에서 내 위치로 이동
					// mapPosition stays null until the first updatePosition call has run.
					scrollToHotspot(introMapView, mapConfig, mapPosition);
					break;

				case R.id.btn_my_position_road: // 즐거운길 지도에서 내 위치로 이동
					scrollToHotspot(roadMapView, mapConfig, mapPosition);
					break;
			}
		}
	};

	public View.OnClickListener roadButtonListener = new View.OnClickListener() {

		@Override
		public void onClick( View v ) {

			// The bottom icon is not one of the road buttons, so tapping it leaves the road
			// selection unchanged.
			if (v.getId() != R.id.iv_bottom_show) {
				for (Button btn : roadButtons) {
					if (btn.getId() == v.getId()) {
						btn.setSelected(true);
					}
					else {
						btn.setSelected(false);
					}
				}
			}

			switch (v.getId()) { // 즐거운길 버튼 클릭.

				case R.id.btn_road_00:
					// Buttons 00 to 03 pick road groups 0 to 3, so at least four road groups must exist.
					setLayerVisibility(2, roadGroupIds[0], true);
					break;

				case R.id.btn_road_01:
					setLayerVisibility(2, roadGroupIds[1], true);
					break;

				case R.id.btn_road_02:
					setLayerVisibility(2, roadGroupIds[2], true);
					break;

				case R.id.btn_road_03:
					setLayerVisibility(2, roadGroupIds[3], true);
					break;

				case R.id.iv_bottom_show: // 하단 버튼 패널 표시
					showBottomPanel();
					break;
			}
		}
	};

	public View.OnClickListener galleryTabListener = new View.OnClickListener() {

		@Override
		public void onClick( View v ) {

			// Tapping the selected tab again does nothing.
			if (v.isSelected() == true) {
				return;
			}

			for (Button btn : tabButtons) {
				if (btn.getId() == v.getId()) {
					btn.setSelected(true);
				}
				else {
					btn.setSelected(false);
				}
			}

			switch (v.getId()) {

				case R.id.btn_tab_gallery_00:
					galleryPager.setCurrentItem(0);
					break;

				case R.id.btn_tab_gallery_01:
					galleryPager.setCurrentItem(1);
					break;

				case R.id.btn_tab_gallery_02:
					galleryPager.setCurrentItem(2);
					break;
			}
		}
	};

	public Animation.AnimationListener slideAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart( Animation animation ) {

			// When showing, the row becomes visible at the start and is re-enabled only at the
			// end; the icon stays disabled so it cannot be tapped during the slide.
			if (animation == showAnimation) {
				bottomShowIcon.setEnabled(false);
				roadButtonLayout.setVisibility(View.VISIBLE);
			}
			else if (animation == hideAnimation) {
				// When hiding, the row is disabled and set to GONE at the start, and the icon is
				// re-enabled only when the animation ends.
				roadButtonLayout.setEnabled(false);
				roadButtonLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat( Animation animation ) {

		}

		@Override
		public void onAnimationEnd( Animation animation ) {

			if (animation == showAnimation) {
				roadButtonLayout.setEnabled(true);
			}
			else if (animation == hideAnimation) {
				bottomShowIcon.setEnabled(true);
			}
		}
	};

	public final void playPanelAnimation( LinearLayout target, Animation anim ) {

		// startNow resets the animation's start time, so the same Animation object can be replayed
		// on each panel open or close.
		anim.startNow();
		target.startAnimation(anim);
	}

	/**
	 * For the intro layer (0), every group from index `group` to the end of allGroupObjects takes
	 * `visible` and every earlier group takes the opposite, because groupOffset grows in step with
	 * i once i passes group. Example: group 5 with seven groups hides groups 5 and 6 and shows
	 * groups 1 to 4 when visible is false. For the road layer (2), only group `group` itself takes
	 * `visible`. Group 0 and the base and pin groups are never changed.
	 */
	public final void setLayerVisibility( int layer, int group, boolean visible ) {

		// A group index at or past the end of allGroupObjects changes nothing, not even an
		// invalidate.
		if (group >= allGroupObjects.size()) {
			return;
		}

		int groupOffset = 0;

		for (int i = 1; (i < allGroupObjects.size()); i++) { // i는 그룹 인덱스를
															// 가리킴.
			if (i > group) {
				groupOffset++;
			}

			if ((i == baseGroupId) || (i == pinGroupId)) {
				continue;
			}

			for (int j = 0; (j < allGroupObjects.get(i).size()); j++) {
				if (layer == 0) {
					introMapView.setVisible(allGroupObjects.get(i).get(j), (i == (group + groupOffset)) ? visible : (!visible));
					introMapView.setState(allGroupObjects.get(i).get(j), (i == (group + groupOffset)) ? visible : (!visible));
				}
				else if (layer == 2) {
					roadMapView.setVisible(allGroupObjects.get(i).get(j), (i == (group + 0)) ? visible : (!visible));
					roadMapView.setState(allGroupObjects.get(i).get(j), (i == (group + 0)) ? visible : (!visible));
				}
			}
		}

		// Both views are redrawn whichever layer changed.
		introMapView.invalidate();
		roadMapView.invalidate();
	}

	public void showBottomPanel() {

		playPanelAnimation(roadButtonLayout, showAnimation);
	}

	public View.OnTouchListener hideOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch( View v, MotionEvent event ) {

			// Only the first touch-down while the panel is visible starts the hide. Returning
			// false lets the map still handle the touch for panning and clicks.
			if ((roadButtonLayout.getVisibility() == View.VISIBLE) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
				hideBottomPanel();
			}
			return(false);
		}
	};

	public void hideBottomPanel() {

		playPanelAnimation(roadButtonLayout, hideAnimation);
	}

	public boolean handleBack() {

		// Only the web page (index 1) takes back presses; on any other page, false is returned so
		// the caller can handle back itself.
		if (pagerView.getCurrentItem() == 1) {
			if (webView.canGoBack() == true) {
				WebBackForwardList webBackForwardList = webView.copyBackForwardList();
				// The index one below the current one is valid here because canGoBack just
				// returned true.
				String historyUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1).getUrl();

				// Stepping back onto the initial blank page is refused, so back then leaves the
				// web page instead.
				if (historyUrl.equals("about:blank") == true) {
					return(false);
				}

				webView.goBack();
				return(true);
			}
		}

		return(false);
	}

	public void recycleBitmaps() {

		if (bitmapManager != null) {
			// Releases every bitmap the manager holds, including the background and pins that both
			// map views draw, so the views must not be drawn again afterwards.
			bitmapManager.recycleAllBitmap();
		}
	}
}
