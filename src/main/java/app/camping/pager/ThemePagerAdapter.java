/*
 * Runs a five-page ViewPager. Page 0 holds a zoomable map built from the theme-garden config, and
 * pages 1 to 4 hold web views whose start URLs come from the same config. initMap runs once, on
 * whichever page is created first. It adds the background, every spot stamp, and the pin and
 * compass to mapView, numbers them with nextStampIndex, and records those numbers in per-group
 * lists. setGroupVisibility then shows one spot group at a time, location updates move the
 * markers, and a stamp click looks up its ZooItem in objectMap to open a dialog.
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

public class ThemePagerAdapter extends BasePagerAdapter{
	
	/**
	 * Index 0 is the background, 1..n are the spot groups in spotGroups order, and n+1 holds the
	 * pin and compass.
	 */
	public ArrayList<ArrayList<Integer>> houseGroups;
	/**
	 * Read by handleBackPressed to tell which web page is showing.
	 */
	public ViewPager pager = null;
	/**
	 * Taken from mapConfig in initMap. When it is null, the map gets only the background group and
	 * the marker group.
	 */
	public ArrayList<StampGroup> spotGroups = null;//홈,테마

	//map
	public ScrollableView mapView;
	/**
	 * Receives the same list objects as houseGroups, but only for spot groups, so
	 * themeGroups.get(i) is houseGroups.get(i + 1).
	 */
	public ArrayList<ArrayList<Integer>> themeGroups;
	public float screenWidth;
	/**
	 * Reference screen width in pixels. scaleFactor and maxZoom both come from the ratio
	 * screenWidth / baseWidth.
	 */
	public float baseWidth = 720;
	public float scaleFactor;
	public Bitmap mapBitmap;
	public BitmapFactory.Options decodeOptions;	
	public BitmapManager bitmapManager;
	public int imageResId = 0;	
	/**
	 * Keyed by image name. It only carries a freshly decoded stamp into bitmapManager, and the
	 * bitmap actually drawn is always read back from bitmapManager by resource id.
	 */
	public HashMap<String,Bitmap> bitmapCache = new HashMap<String,Bitmap>();
	/**
	 * Replaced with a new Point for each stamp. computeAnchorPoint returns its own Point and
	 * leaves this one unchanged.
	 */
	public Point anchorPoint;
	/**
	 * Set by the click listeners to the ZooItem of the last clicked stamp, or to null when the
	 * stamp name has no entry.
	 */
	public ZooItem selectedObject=null;
	public MapConfig mapConfig = null;
	/**
	 * pageIndexes[i] is the houseGroups index of spotGroups[i]. With three spot groups this is
	 * {1,2,3}.
	 */
	public int[] pageIndexes;//홈,테마
	/**
	 * During initMap this equals houseGroups.size(). Each startNewGroup plus groupCounter++ pair
	 * must be followed by exactly one addHouseGroup, so that a group number is also its index in
	 * houseGroups.
	 */
	public int groupCounter=-1;//그룹
	/**
	 * Always 0 after initMap, because the background group is started first.
	 */
	public int mapGroupIndex=-1;//배경그룹
	/**
	 * Set to the last group: 4 with three spot groups, and 1 when spotGroups is null.
	 */
	public int compassGroupIndex=-1;//현재위치 마커
	public int pinResId;
	public Bitmap pinBitmap;
	public int compassResId;
	public Bitmap compassBitmap;
	public ArrayList<Integer> currentGroup;	
	/**
	 * pinIndex and compassIndex stay at -1 until addPinMarkers fills them. updateCurrentPosition
	 * needs both of them set, while updateMarkerScale checks only compassIndex.
	 */
	public int pinIndex=-1;
	public int compassIndex = -1;
	public float maxZoom;
	/**
	 * The index the next addScaleObject call is expected to receive. Every add is followed by
	 * exactly one increment, and the counter restarts at 0 in initMap, so the background map is
	 * object 0. Any add without an increment shifts every later setTag, setClickable and group
	 * entry onto the wrong object.
	 */
	public int nextStampIndex = 0;
	/**
	 * Created in the web view setup methods, so it is null until a web page has been created.
	 * onPageFinished posts the reset task on it.
	 */
	public Handler handler;
	public Runnable resetTask;
	public WebView webView1;
	public WebView webView2;
	public WebView webView3;
	public WebView webView4;
	public ProgressBar progressBar1;
	public ProgressBar progressBar2;
	public ProgressBar progressBar3;
	public ProgressBar progressBar4;
	public ImageView errorIcon1;
	public ImageView errorIcon2;
	public ImageView errorIcon3;
	public ImageView errorIcon4;
	public FrameLayout mapContainer;
	public Button myPositionButton;
	
	/**
	 * Maps a stamp name, which is the ZooItem code, to its ZooItem for click lookups. 30 is only
	 * the initial capacity.
	 */
	public HashMap<String,ZooItem>objectMap = new HashMap(30);
	public int anchorFlags=Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
	/**
	 * The initial array is replaced by the array toMapPoint returns at the first latitude and
	 * longitude conversion.
	 */
	public float[] tempPosition = new float[2];
	/**
	 * Null until updateCurrentPosition runs with both markers present. It holds the converted map
	 * coordinates that mapBounds is tested against.
	 */
	public float[] currentPosition;
	
	/**
	 * The background size in bitmap pixels, starting at (0,0). It stays null if the background
	 * bitmap was null.
	 */
	public RectF mapBounds=null;	
		
	/**
	 * Creates only the group lists. The map is built later, by createPage through initMap.
	 */
	public ThemePagerAdapter(Context context,ViewPager pager){
		super(context);
		
		this.houseGroups = new ArrayList<ArrayList<Integer>>();
		this.pager = pager;
		this.themeGroups = new ArrayList<ArrayList<Integer>>();
	}
	
	
	@Override
	public int getCount() {		
		// Page 0 is the map and pages 1 to 4 are web views. handleBackPressed relies on this
		// numbering.
		return 5;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		
		// instantiateItem returns the page view itself as the key object, so the test is identity.
		return view == ((View) object);
	}

	/**
	 * Removes only the page view. mapView stays in its field and is attached again when page 0 is
	 * recreated, because initMap does not run a second time.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		
		((ViewPager) container).removeView((View) object);
	}	

	@Override
	public Object instantiateItem(View container, int position) {
			
		View v = createPage(position);
		
		((ViewPager) container).addView(v, 0);
		
		return v;
		
	}

	public final View createPage(int position){			
		
		// The layout name comes from the position. Position 3 loads layout_pager_theme_03.
		int layoutResId=context.getResources().getIdentifier("layout_pager_theme_"+String.format("%02d",position),"layout",this.packageName);
		View v = View.inflate(context, layoutResId, null);
		// Built on the first page created, whichever it is, because the web pages also read their
		// URLs from mapConfig.
		if(mapView == null) this.initMap();
		// Positions outside 0 to 4 only inflate a layout, and getCount keeps the pager within that
		// range.
		switch(position){
		case 0: 
			this.attachMapToLayout(v);		
			break;
		case 1:
			this.setupFirstWebView(v);
			break;
		case 2:
			this.setupSecondWebView(v);
			break;
		case 3:
			this.setupThirdWebView(v);
			break;
		case 4:
			this.setupFourthWebView(v);
			break;
		}
		
		return v;
	}
			
		
	/**
	 * Must run once, before any stamp, marker or web page uses mapView, mapConfig or the group
	 * lists. createPage guards it with the mapView null check. A second run would append to
	 * houseGroups and themeGroups, which nothing here clears.
	 */
	public final void initMap(){
		
		//캐시매니저 초기화		
		bitmapManager = BitmapManager.getInstance(context);
		
		DisplayMetrics dm = new DisplayMetrics();
        activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
                
        screenWidth = dm.widthPixels;
        // Rounds the width ratio to one decimal first. At 1080px: 1080/720=1.5, so maxZoom is
        // 2.25. At 1440px it is 3.0.
        maxZoom=(Math.round(screenWidth/baseWidth*10.0f)/10.0f)*1.5f;
        
        // The same rounded ratio, used to resize stamp and marker bitmaps. At 720px it is 1.0, and
        // scaleBitmap then returns its input unchanged.
        scaleFactor = (Math.round(screenWidth/baseWidth*10.0f)/10.0f);
        
        //데이터 로드
        mapConfig = app.getUserInfo().getThemeGardenConfig();
        // Every URL, map image name and stamp group used later is read from this config.
        spotGroups = mapConfig.getStampGroups();
                
        
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPurgeable = true;
        // RGB_565 stores 2 bytes per pixel with no alpha. Only the background is decoded with
        // these options, and stamps keep the default config.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;        
        
        //아이템추가
        nextStampIndex = 0;
        
        //지도추가
		mapView = new ScrollableView(context); 
		// At 1000px, 1000/720 rounds to 1.4, so maxZoom is 2.1 and the start zoom set by zoomTask
		// is 1.05.
		mapView.setMaxZoom(maxZoom);		
		mapView.setFilterBitmap(true);
		mapView.setDither(true);
		mapView.setAntiAlias(true);
		mapView.startWithFitMode(0);
		
		// Numbering starts at 0, which matches houseGroups.size() because houseGroups is empty on
		// this single run.
		groupCounter=0;
		//배경추가
		mapResId = context.getResources().getIdentifier(mapConfig.getMapImageName(), "drawable", this.packageName);
		// The background is looked up by resource id in the manager's map-bitmap cache and decoded
		// only on a miss. The pin and compass below follow the same pattern.
		mapBitmap = bitmapManager.getMapBitmap(mapResId);
		if(mapBitmap == null){			
			mapBitmap = BitmapFactory.decodeResource(context.getResources(),mapResId, decodeOptions);
			bitmapManager.setMapBitmap(mapResId, mapBitmap);
		}
		this.startNewGroup();//0
		// Post-increment: the background group gets 0 and groupCounter moves to 1.
		mapGroupIndex = groupCounter ++;		
		
		this.addMapBackground(mapBitmap);
		
		this.scheduleZoomMap();
		// The zoom task is posted with no delay and the centering task 300 ms later, so centering
		// runs at the new zoom.
		this.scheduleCenterMap();
				
		// Stores the background group as houseGroups[0], which makes groupCounter and
		// houseGroups.size() equal again.
		this.addHouseGroup();
		
		if(spotGroups != null){
			pageIndexes = new int[spotGroups.size()];
			
			//일반 스팟과 테마 스팟 추가			
			for(int i=0; i<spotGroups.size(); i++){
			
				this.startNewGroup();//1....				
				// Spot group i gets houseGroups index i + 1, because group 0 is the background.
				pageIndexes[i] = groupCounter ++;
				
				for(ZooItem zoo : spotGroups.get(i).getItems()){					
										
					imageResId = context.getResources().getIdentifier(zoo.getImageName(), "drawable", this.packageName);
					// getIdentifier returns 0 for an unknown name. Such an item gets no stamp and
					// no objectMap entry, so it can never be clicked.
					if(imageResId == 0) continue;
					
					// Each resource is decoded once. Later items with the same image reuse the
					// cached bitmap and are not scaled a second time.
					if(bitmapManager.getBitmap(imageResId) == null){
						// Stamps flagged isScale keep their original pixel size. Only the others
						// are resized to the screen here.
						if(zoo.isScalable()){
							bitmapCache.put(zoo.getImageName(), BitmapFactory.decodeResource(context.getResources(), imageResId));
						}else{
							bitmapCache.put(zoo.getImageName(), this.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), imageResId)));
						}
						bitmapManager.setBitmap(imageResId, bitmapCache.get(zoo.getImageName()));						
					}
					
					// Both stored map coordinates must be positive to be used. A 0 on either axis
					// falls back to converting latitude and longitude.
					if(zoo.getMapX()>0 && zoo.getMapY()>0){
						anchorPoint = new Point(zoo.getMapX(),zoo.getMapY());						
					}else{
						// The float map coordinates are truncated toward zero by the int cast, so
						// 120.9 becomes 120.
						tempPosition = mapConfig.toMapPoint(zoo.getLatitude(),zoo.getLongitude());
						anchorPoint = new Point((int)tempPosition[0],(int)tempPosition[1]);
					}
					
					// The item's name becomes the tag, and its code becomes the stamp name that
					// the click listeners read back.
					this.addStamp(zoo.getName(), zoo.getCode(), anchorPoint, anchorFlags, bitmapManager.getBitmap(imageResId), zoo.isScalable(),zoo.isClickable());
					// Keyed by stamp name, so a later item with the same name replaces the earlier
					// one for click lookups.
					objectMap.put(zoo.getCode(), zoo);
				}
				// The same list object goes into both themeGroups and houseGroups, so a later
				// change to one shows in the other.
				this.addThemeGroup();//테마그룹
				this.addHouseGroup();
			}
		}	
		//pin추가
		pinResId = R.drawable.ic_pin_position;
		pinBitmap = bitmapManager.getMapBitmap(pinResId);
		if(pinBitmap == null){
			// The pin and compass are resized by scaleFactor when decoded, unlike stamps flagged
			// isScale.
			pinBitmap = this.scaleBitmap(BitmapFactory.decodeResource(context.getResources(),pinResId));
			bitmapManager.setMapBitmap(pinResId, pinBitmap);
		}
		//compass 추가
		compassResId = R.drawable.ic_pin_position_compass;
		compassBitmap = bitmapManager.getMapBitmap(compassResId);
		if(compassBitmap == null){
			compassBitmap = this.scaleBitmap(BitmapFactory.decodeResource(context.getResources(),compassResId));
			bitmapManager.setMapBitmap(compassResId, compassBitmap);
		}
		this.startNewGroup();
		// With three spot groups the marker group gets index 4, the last one in houseGroups.
		compassGroupIndex = groupCounter ++;
		// Adds the pin and compass far outside the map, so they stay out of view until the first
		// location update moves them.
		this.addPinMarkers(-1000, -1000);
		
		this.addHouseGroup();		
		mapView.setClickListener(clickListener);		
	}
		
	public void startNewGroup(){
		// Only starts a new list; nothing reaches houseGroups until addHouseGroup runs. Every add
		// method writes into whichever list is current.
		currentGroup = new ArrayList<Integer>();
	}

	public void addHouseGroup(){
		houseGroups.add(currentGroup);
	}
	public void addThemeGroup(){
		themeGroups.add(currentGroup);
	}
	
	/**
	 * x and y are the marker centre, and half the bitmap size is subtracted, so a 40x40 pin at
	 * (-1000,-1000) is placed at (-1020,-1020). Both markers are non-clickable and are added pin
	 * first, so compassIndex is pinIndex + 1.
	 */
	public final void addPinMarkers(int x, int y){
		
		//pin추가
		mapView.addScaleObject(pinBitmap, x - (pinBitmap.getWidth()/2), y -(pinBitmap.getHeight()/2),false);
		mapView.setPointToCenter(nextStampIndex,true);		
		mapView.setClickable(nextStampIndex, false);
		currentGroup.add(nextStampIndex);
		pinIndex = nextStampIndex;
		nextStampIndex ++;		
		//compass추가
		mapView.addScaleObject(compassBitmap, x - (compassBitmap.getWidth()/2), y - (compassBitmap.getHeight()/2),false);
		mapView.setPointToCenter(nextStampIndex,true);
		mapView.setClickable(nextStampIndex, false);
		currentGroup.add(nextStampIndex);
		compassIndex = nextStampIndex;
		nextStampIndex ++;
	}
	
	public void addMapBackground(Bitmap bitmap){
				
		// A null bitmap adds nothing and leaves nextStampIndex and mapBounds unchanged, so later
		// indexes stay in step.
		if(bitmap == null) return;
		mapBounds = new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
		
		mapView.addScaleObject(bitmap);
		mapView.setIncludeBound(nextStampIndex, true);
		currentGroup.add(nextStampIndex);
		nextStampIndex ++;		
	}	
	
	public int mapResId;
	
	public void addStamp(String tag,String stampName,Point point, int anchorFlags, Bitmap bitmap, boolean isScale, boolean clickable){	
		
		// Returns before any add or increment, so a missing bitmap leaves no gap in the object
		// numbering.
		if(bitmap == null) return;
		
		point = computeAnchorPoint(point, bitmap.getWidth(), bitmap.getHeight(), anchorFlags);
		
		// Scaled stamps are pushed down by half their height. With the default bottom anchor, a
		// 60px-high image at y=500 is placed at 440+30=470, so its centre sits on the point.
		mapView.addScaleObject(bitmap, point.x, isScale? (point.y + (bitmap.getHeight()/2)):point.y, isScale);
				
		// The last parameter sets clickability, and initMap passes zoo.isClickable() here.
		mapView.setClickable(nextStampIndex, clickable);
		
		// The tag is the item's name. Click handling reads the stamp name, not this tag.
		mapView.setTag(nextStampIndex, tag);

		mapView.setStampName(nextStampIndex, stampName);		
		
		currentGroup.add(nextStampIndex);

		nextStampIndex ++;		
	}
	
	/**
	 * Aligns the image to the anchor point using android.view.Gravity bits: mask 0x06 picks the
	 * horizontal pull and 0x60 the vertical. With the default CENTER_HORIZONTAL | BOTTOM, x & 0x06
	 * is 0 and y & 0x60 is 0x40. A 40x60 image at (300,500) therefore gets its top-left at
	 * (280,440): centred on x, with its bottom edge on the point.
	 */
	public Point computeAnchorPoint(Point point, int imageWidth, int imageHeight, int anchorFlags){
		
		// A new Point is built, so the caller's point is left as it was.
		Point anchorPoint = new Point();
		// The integer division runs before Math.round, so odd sizes round down: a width of 41
		// gives 20.
		int halfWidth = Math.round(imageWidth/2);
		int halfHeight = Math.round(imageHeight/2);
		
		// 가로: 0x02 = 왼쪽 기준, 0x04 = 오른쪽 기준, 0 = 가운데
		switch(anchorFlags & 0x06) {
		// Gravity.LEFT (0x03) masks to 0x02 and RIGHT (0x05) masks to 0x04. CENTER_HORIZONTAL
		// (0x01) masks to 0, and only a value with both bits set, such as FILL_HORIZONTAL, falls
		// to the default.
		case 0x02 :
			anchorPoint.x = point.x;
			break;
		case 0x04 :
			anchorPoint.x = point.x - imageWidth;
			break;
		case 0 :
			anchorPoint.x = point.x - halfWidth;
			break;
		default:
			anchorPoint.x = point.x;
			break;
		}
		// 세로: 0x20 = 위쪽 기준, 0x40 = 아래쪽 기준, 0 = 가운데
		switch(anchorFlags & 0x60) {
		// TOP (0x30) masks to 0x20, BOTTOM (0x50) to 0x40, and CENTER_VERTICAL (0x10) to 0.
		// FILL_VERTICAL (0x70) gives 0x60 and falls to the default.
		case 0x20 :
			anchorPoint.y = point.y;
			break;
		case 0x40 :
			anchorPoint.y = point.y - imageHeight;
			break;
		case 0 :
			anchorPoint.y = point.y - halfHeight;
			break;
		default:
			anchorPoint.y = point.y;
			break;
		}
		
		return anchorPoint;
	}
	
	/**
	 * Does nothing before initMap has built the map, or before both markers exist.
	 */
	public void updateCurrentPosition(double latitude, double longitude){
		
		if(mapView == null) return;
		
		if(pinIndex > -1 && compassIndex >-1){
			// Converts the fix with the same toMapPoint used for stamps, so the markers and the
			// stamps share one coordinate space.
			currentPosition = mapConfig.toMapPoint(latitude, longitude);
		
			// Subtracts half of each bitmap size, as addPinMarkers did, so the fix stays at the
			// centre of both markers.
			mapView.updatePosition(pinIndex, currentPosition[0] - (pinBitmap.getWidth()/2), currentPosition[1] - (pinBitmap.getHeight()/2));
			mapView.updatePosition(compassIndex, currentPosition[0] - (compassBitmap.getWidth()/2), currentPosition[1] - (compassBitmap.getHeight()/2));
		
			mapView.invalidate();
		
			//상단 버튼 visible control
			if(mapBounds.contains(currentPosition[0], currentPosition[1]) && myPositionButton.getVisibility() != View.VISIBLE){
				// RectF.contains counts the left and top edges as inside but not the right and
				// bottom ones, so on a 2000x1500 background the point (2000,10) hides the button.
				// The visibility is set only when it would change.
				myPositionButton.setVisibility(View.VISIBLE);
			}else if(mapBounds.contains(currentPosition[0], currentPosition[1]) == false && myPositionButton.getVisibility() == View.VISIBLE){
				myPositionButton.setVisibility(View.GONE);
			}
		}
	}	
	
	public void onLocationsUpdated(ArrayList<GpsPair> locations){};
	
	/**
	 * Rescales the compass only; the pin keeps its size.
	 */
	public void updateMarkerScale(float scale){
		
		if(compassIndex > -1){
			mapView.updateImage(compassIndex, scale);
			mapView.postInvalidate();
		}
	}	
	
	public void recycleBitmaps(){
		bitmapManager.recycleAllBitmap();
	}	
	
	/**
	 * Goes back only if the entry before the current one is not the about:blank each page loads
	 * first. Returning false leaves the back press to the caller.
	 */
	public boolean handleBackPressed(){
		
		if((pager.getCurrentItem() == 1) && webView1.canGoBack()){	
			final WebBackForwardList backForwardList =    webView1.copyBackForwardList();
		    // When canGoBack is true, an entry exists before the current one, so the index minus
		    // one is valid.
		    WebHistoryItem previousItem = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex()-1);
		    String previousUrl = previousItem.getUrl();
		    if(!previousUrl.equals("about:blank")){
		    	webView1.goBack();
		    	return true;
		    }
		    return false;
		}else if((pager.getCurrentItem() == 2) && webView2.canGoBack()){
			final WebBackForwardList backForwardList =    webView2.copyBackForwardList();
		    WebHistoryItem previousItem = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex()-1);
		    String previousUrl = previousItem.getUrl();
		    
		    if(!previousUrl.equals("about:blank")){
		    	webView2.goBack();
		    	return true;
		    }
		    return false;
		}else if((pager.getCurrentItem() == 3) && webView3.canGoBack()){
			final WebBackForwardList backForwardList =    webView3.copyBackForwardList();
		    WebHistoryItem previousItem = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex()-1);
		    String previousUrl = previousItem.getUrl();
		    if(!previousUrl.equals("about:blank")){
		    	webView3.goBack();
		    	return true;
		    }else{
		    	return false;
		    }
		    
		}else if((pager.getCurrentItem() == 4) && webView4.canGoBack()){
			
			final WebBackForwardList backForwardList =    webView4.copyBackForwardList();
		    WebHistoryItem previousItem = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex()-1);
		    String previousUrl = previousItem.getUrl();
		    if(!previousUrl.equals("about:blank")){
		    	webView4.goBack();
		    	return true;
		    }else{
		    	return false;
		    }
		}else{			
			return false;
		}
	}
	
	/**
	 * Shows the group whose index equals currentPage and hides all the others, or the reverse when
	 * visible is false. A page index at or past houseGroups.size() leaves everything unchanged.
	 */
	public final void setGroupVisibility(int previousPage, int currentPage, boolean visible){
		
		// currentPage is a houseGroups index, such as a pageIndexes value, not a ViewPager
		// position.
		if(currentPage >= houseGroups.size()) return;
		
		// Starts at 1 and skips the background and compass groups, so the map and the position
		// markers are never hidden.
		for(int i=1; i < houseGroups.size(); i ++ ){
			
			if(i != mapGroupIndex && i != compassGroupIndex){
				for(int j=0; j < houseGroups.get(i).size(); j++){				
					// With pageIndexes {1,2,3} and the compass in group 4, currentPage 2 with
					// visible true shows group 2 and hides groups 1 and 3, leaving groups 0 and 4
					// untouched. setVisible and setState receive the same value.
					mapView.setVisible(houseGroups.get(i).get(j), i == currentPage ? visible : !visible);
					mapView.setState(houseGroups.get(i).get(j), i == currentPage ? visible : !visible);
				}				
			}
		}
		
		mapView.invalidate();
	}	
	
	public final void scheduleCenterMap(){
		// Posts on the base class's handler, not on the handler field that the web pages replace.
		super.handler.postDelayed(centerTask, 300);			
	}
	
	public Runnable centerTask = new Runnable(){
		public void run(){
			// Centres on the middle of the background in bitmap pixels, so a 2000x1500 map is
			// centred on (1000,750).
			mapView.moveToCenter(mapBitmap.getWidth()/2,mapBitmap.getHeight()/2);
			mapView.postInvalidate();
		}
	};
			
	public final void scheduleZoomMap(){
		super.handler.post(zoomTask);
	}
	public Runnable zoomTask = new Runnable(){
		public void run(){
			
			// Starts at half the maximum zoom, which is 1.125 on a 1080px-wide screen.
			mapView.setCurrentZoom(maxZoom/2);
			mapView.postInvalidate();
		}
	};
	
/**
 * When the size changes, the source bitmap is recycled, so callers must use only the returned
 * bitmap. A truncated size equal to the original returns the source itself.
 */
public final Bitmap scaleBitmap(Bitmap src){
	int srcWidth = src.getWidth();
	int srcHeight = src.getHeight();
	// Sizes are truncated: a 33px side at factor 1.4 becomes 46, since 46.2 is cut down.
	int scaledWidth = (int)(src.getWidth() * scaleFactor);
	int scaledHeight = (int)(src.getHeight() * scaleFactor);
	
	if(srcWidth == scaledWidth && srcHeight == scaledHeight){
		return src;
	}
	// The filter flag smooths the resized pixels.
	Bitmap dst = Bitmap.createScaledBitmap(src, scaledWidth,scaledHeight, true);
	src.recycle();
	return dst;
}

public ScrollableView.OnClickObjectListener clickListener=new ScrollableView.OnClickObjectListener() {

	@Override
	public void onClick(int graphicIndex, ScrollInfo info, MotionEvent ev) {

		// The stamp name read back is the code that addStamp stored, which is also the objectMap
		// key.
		selectedStampName = info.getStampName();
		selectedObject = objectMap.get(selectedStampName);
		
		// selectedObject is assigned before these checks, so it is replaced even for ignored
		// clicks. Only House and Theme items open the detail view.
		if (selectedStampName == null || graphicIndex == -1 ) return;

		if(selectedObject == null)return;
		
		String type = selectedObject.getType();		
		
		// House and Theme open the same dialog, and any other type does nothing.
		switch(type){
		case "House" : 
			activity.showZooHouseDialog(selectedObject);
			break;
		case "Theme":
			activity.showZooHouseDialog(selectedObject);
			break;
		default : break;
		}
	}
	
	@Override
	public void onClickMulti(ArrayList<DataObjMultiClick> query, MotionEvent ev) {
		ArrayList<ZooItem> selectedItems = new ArrayList<ZooItem>();
		// Walks the hits in the order given and stops at the first one with a name and a valid
		// index.
		for (DataObjMultiClick qi : query) {
			selectedStampName = qi.getQinfo().getStampName();
			int graphicIndex = qi.getQindex();
			
			if (selectedStampName == null || graphicIndex == -1) continue;
			
			selectedObject = objectMap.get(selectedStampName);
			
			// Only the first matching item is handled, and an entry with no ZooItem ends the loop.
			if(selectedObject == null) break;
			
			String type = selectedObject.getType();
			
			switch(type){
			case "House" : 
				activity.showZooHouseDialog(selectedObject);
				break;
			case "Theme":
				activity.showZooHouseDialog(selectedObject);
				break;
			default : break;
			}						
			selectedItems.add(selectedObject);
			break;
		}

	}
};

public void onItemSelected(ZooItem selectedItem){}

public final void setupFirstWebView(View v){

	
	// All four pages use the same view ids inside their own layouts, so each lookup is scoped to
	// this page's view v.
	webView1 = (WebView)v.findViewById(R.id.layout_webview);
	progressBar1 = (ProgressBar)v.findViewById(R.id.pregress_webview);
	errorIcon1 = (ImageView)v.findViewById(R.id.iv_error);
	
	// All four setup methods overwrite the same handler and resetTask, and all of them clear the
	// one shared hasError flag.
	handler = new Handler();
	resetTask = new Runnable(){
		public void run(){
			hasError = false;
		}
	};
	webView1.getSettings().setGeolocationEnabled(true);
	
	webView1.getSettings().setJavaScriptEnabled(true);	
	webView1.getSettings().setLoadsImagesAutomatically(true);	
	webView1.getSettings().setSavePassword(false);	
	webView1.getSettings().setSaveFormData(false);
	webView1.getSettings().setSupportZoom(true);
	webView1.getSettings().setLightTouchEnabled(true);
	webView1.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	// Pages that declare no charset are decoded as EUC-KR.
	webView1.getSettings().setDefaultTextEncodingName("EUC-KR");		
	
	String agent = webView1.getSettings().getUserAgentString();
	
	// The app's agent string is prepended to the WebView default, which is kept after it.
	webView1.getSettings().setUserAgentString(context.getString(R.string.webview_agent)+agent);
	// With multiple windows off, links that ask for a new window load in this same view.
	webView1.getSettings().setSupportMultipleWindows(false);
	webView1.getSettings().setBuiltInZoomControls(false);

	webView1.getSettings().setUseWideViewPort(true);
	// A 1 percent initial scale together with the wide viewport starts the page zoomed out as far
	// as the WebView allows.
	webView1.setInitialScale(1);

	webView1.setHorizontalScrollbarOverlay(true);
	webView1.setVerticalScrollbarOverlay(true);

	
	webView1.setWebViewClient(new PageViewClient());
	webView1.setWebChromeClient(new PageChromeClient());
	// Loading about:blank before the start URL gives handleBackPressed a blank entry at the bottom
	// of the history to stop at.
	webView1.loadUrl("about:blank");
	webView1.loadUrl(mapConfig.getUseGuideUrl());
	
}


/**
 * Same steps as setupFirstWebView, for page 2, using webView2, progressBar2, errorIcon2 and
 * getGardenIntroduceUrl.
 */
public final void setupSecondWebView(View v){
		
	webView2 = (WebView)v.findViewById(R.id.layout_webview);
	progressBar2 = (ProgressBar)v.findViewById(R.id.pregress_webview);
	errorIcon2 = (ImageView)v.findViewById(R.id.iv_error);
	
	handler = new Handler();
	resetTask = new Runnable(){
		public void run(){
			hasError = false;
		}
	};
	webView2.getSettings().setGeolocationEnabled(true);
	
	webView2.getSettings().setJavaScriptEnabled(true);	
	webView2.getSettings().setLoadsImagesAutomatically(true);	
	webView2.getSettings().setSavePassword(false);	
	webView2.getSettings().setSaveFormData(false);
	webView2.getSettings().setSupportZoom(true);
	webView2.getSettings().setLightTouchEnabled(true);
	webView2.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	webView2.getSettings().setDefaultTextEncodingName("EUC-KR");		
	
	String agent = webView2.getSettings().getUserAgentString();
	
	webView2.getSettings().setUserAgentString(context.getString(R.string.webview_agent)+agent);
	webView2.getSettings().setSupportMultipleWindows(false);
	webView2.getSettings().setBuiltInZoomControls(false);

	webView2.getSettings().setUseWideViewPort(true);
	webView2.setInitialScale(1);

	webView2.setHorizontalScrollbarOverlay(true);
	webView2.setVerticalScrollbarOverlay(true);
	
	webView2.setWebViewClient(new PageViewClient());
	webView2.setWebChromeClient(new PageChromeClient());
	webView2.loadUrl("about:blank");
	webView2.loadUrl(mapConfig.getGardenIntroduceUrl());
}


/**
 * Same steps as setupFirstWebView, for page 3, using webView3, progressBar3, errorIcon3 and
 * getRoseIntroduceUrl.
 */
public final void setupThirdWebView(View v){

	webView3 = (WebView)v.findViewById(R.id.layout_webview);
	progressBar3 = (ProgressBar)v.findViewById(R.id.pregress_webview);
	errorIcon3 = (ImageView)v.findViewById(R.id.iv_error);
	
	handler = new Handler();
	resetTask = new Runnable(){
		public void run(){
			hasError = false;
		}
	};
	webView3.getSettings().setGeolocationEnabled(true);
	
	webView3.getSettings().setJavaScriptEnabled(true);	
	webView3.getSettings().setLoadsImagesAutomatically(true);	
	webView3.getSettings().setSavePassword(false);	
	webView3.getSettings().setSaveFormData(false);
	webView3.getSettings().setSupportZoom(true);
	webView3.getSettings().setLightTouchEnabled(true);
	webView3.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	webView3.getSettings().setDefaultTextEncodingName("EUC-KR");		
	
	String agent = webView3.getSettings().getUserAgentString();
	
	webView3.getSettings().setUserAgentString(context.getString(R.string.webview_agent)+agent);
	webView3.getSettings().setSupportMultipleWindows(false);
	webView3.getSettings().setBuiltInZoomControls(false);

	webView3.getSettings().setUseWideViewPort(true);
	webView3.setInitialScale(1);

	webView3.setHorizontalScrollbarOverlay(true);
	webView3.setVerticalScrollbarOverlay(true);
	
	webView3.setWebViewClient(new PageViewClient());
	webView3.setWebChromeClient(new PageChromeClient());
	webView3.loadUrl("about:blank");
	webView3.loadUrl(mapConfig.getRoseIntroduceUrl());
}

/**
 * Same steps as setupFirstWebView, for page 4, using webView4, progressBar4, errorIcon4 and
 * getSessionUrl.
 */
public final void setupFourthWebView(View v){

	webView4 = (WebView)v.findViewById(R.id.layout_webview);
	progressBar4 = (ProgressBar)v.findViewById(R.id.pregress_webview);
	errorIcon4 = (ImageView)v.findViewById(R.id.iv_error);
	
	handler = new Handler();
	resetTask = new Runnable(){
		public void run(){
			hasError = false;
		}
	};
	webView4.getSettings().setGeolocationEnabled(true);
	
	webView4.getSettings().setJavaScriptEnabled(true);	
	webView4.getSettings().setLoadsImagesAutomatically(true);	
	webView4.getSettings().setSavePassword(false);	
	webView4.getSettings().setSaveFormData(false);
	webView4.getSettings().setSupportZoom(true);
	webView4.getSettings().setLightTouchEnabled(true);
	webView4.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	webView4.getSettings().setDefaultTextEncodingName("EUC-KR");		
	
	String agent = webView4.getSettings().getUserAgentString();
	
	webView4.getSettings().setUserAgentString(context.getString(R.string.webview_agent)+agent);
	webView4.getSettings().setSupportMultipleWindows(false);
	webView4.getSettings().setBuiltInZoomControls(false);

	webView4.getSettings().setUseWideViewPort(true);
	webView4.setInitialScale(1);

	webView4.setHorizontalScrollbarOverlay(true);
	webView4.setVerticalScrollbarOverlay(true);

	
	webView4.setWebViewClient(new PageViewClient());
	webView4.setWebChromeClient(new PageChromeClient());
	webView4.loadUrl("about:blank");
	webView4.loadUrl(mapConfig.getSessionUrl());
}

/**
 * Runs each time page 0 is created. createPage has already built mapView before this is called.
 */
public final void attachMapToLayout(View v){
	mapContainer = (FrameLayout)v.findViewById(R.id.layout_content);
	takeFromParent(mapView);
	mapContainer.addView(mapView);	
	// Starts with the first spot group visible and every other spot group hidden.
	setGroupVisibility(0,pageIndexes[0],true);		
	
	//GPS 버튼
	myPositionButton = (Button)v.findViewById(R.id.btn_my_position);
	myPositionButton.setOnClickListener(myPositionClickListener);
}

public View.OnClickListener myPositionClickListener = new View.OnClickListener(){
	public void onClick(View v){
		switch(v.getId()){
		case R.id.btn_my_position :
			// Passes the last converted fix, which is null until updateCurrentPosition has moved
			// the markers.
			scrollToHotspot(mapView, mapConfig, currentPosition);			
			break;
		}
	}
};

	//webviewclient
	public class PageViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only the page whose load finished shows or hides its error icon, by its own load.
			showLoadError(view, view == webView1 ? errorIcon1 : view == webView2 ? errorIcon2
					: view == webView3 ? errorIcon3 : errorIcon4);

			// hasError is shared by all four pages, so an error on one page is still set if
			// another page finishes within those 500 ms.
			if (hasError) {
				
				// Clears the flag 500 ms after a failed load finishes, so the next load starts
				// without the error.
				handler.postDelayed(resetTask, 500);
				
			}
			// When a page's start URL finishes, that view's history is cleared, which removes the
			// blank entry and the entries loaded before it.
			if (url.equals(mapConfig.getUseGuideUrl())) {
				webView1.clearCache(true);
				webView1.clearHistory();
				webView1.clearFormData();
			}
			if (url.equals(mapConfig.getGardenIntroduceUrl())) {
				webView2.clearCache(true);
				webView2.clearHistory();
				webView2.clearFormData();
			}
			if (url.equals(mapConfig.getRoseIntroduceUrl())) {
				webView3.clearCache(true);
				webView3.clearHistory();
				webView3.clearFormData();
			}
			if (url.equals(mapConfig.getSessionUrl())) {
				webView4.clearCache(true);
				webView4.clearHistory();
				webView4.clearFormData();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Only these error codes set hasError. Other codes leave the icons as they were.
			switch (errorCode) {

			case WebViewClient.ERROR_BAD_URL:
			case WebViewClient.ERROR_CONNECT:
			case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
			case WebViewClient.ERROR_FILE:
			case WebViewClient.ERROR_FILE_NOT_FOUND:
			case WebViewClient.ERROR_HOST_LOOKUP:
			case WebViewClient.ERROR_IO:
			case WebViewClient.ERROR_PROXY_AUTHENTICATION:
			case WebViewClient.ERROR_REDIRECT_LOOP:
			case WebViewClient.ERROR_TIMEOUT:
			case WebViewClient.ERROR_TOO_MANY_REQUESTS:
			case WebViewClient.ERROR_UNKNOWN:
			case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
			case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
			case WebViewClient.ERROR_AUTHENTICATION:
				hasError = true;
				failedViews.add(view);
				break;

			}

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Reservation view links are rewritten to the mobile detail path on the same host,
			// with one fixed token in the URL replaced, and then loaded instead. Both schemes are
			// matched, and only the one present changes.
			if (url.contains("https://booking.example/reservation/view") || url.contains("http://booking.example/reservation/view")) {
				String mobileUrl = url.replace("S1502061413437872620", "S150206141343787262");
				mobileUrl = mobileUrl.replace("https://booking.example/reservation/view", "https://booking.example/mobile/detailView");
				mobileUrl = mobileUrl.replace("http://booking.example/reservation/view", "http://booking.example/mobile/detailView");
				view.loadUrl(mobileUrl);
			} else {

				// Every other URL is loaded into the same view. Both branches return true, so the
				// WebView never handles navigation on its own.
				view.loadUrl(url);
				return true;
			}
			return true;
		}

	}

	/**
	 * Drives the four progress bars, matched by web view identity, so a view that is not one of
	 * the four changes nothing.
	 */
	public class PageChromeClient extends WebChromeClient {// 웹 크롬 클라이언트
		// 웹크롬의 프로그래스바부분
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			
			// The bar belongs to the page whose web view reported the progress, and at 100 only that
			// bar is hidden.
			if(view == webView1){				
			
				// Below 100 the bar is shown, at exactly 100 it is hidden, and the progress value
				// is set in both cases.
				if (newProgress < 100) {
					progressBar1.setVisibility(View.VISIBLE);
				} else if (newProgress == 100) {
					progressBar1.setVisibility(View.GONE);
				}
			
				progressBar1.setProgress(newProgress);
			}
			
			if(view == webView2){
			
				if (newProgress < 100) {
					progressBar2.setVisibility(View.VISIBLE);
				} else if (newProgress == 100) {
					progressBar2.setVisibility(View.GONE);
				}
			
				progressBar2.setProgress(newProgress);
			}
			
			if(view == webView3){
				
				if (newProgress < 100) {
					progressBar3.setVisibility(View.VISIBLE);
				} else if (newProgress == 100) {
					progressBar3.setVisibility(View.GONE);
				}
			
				progressBar3.setProgress(newProgress);
			}
			
			
			if(view == webView4){
				
				if (newProgress < 100) {
					progressBar4.setVisibility(View.VISIBLE);
				} else if (newProgress == 100) {
					progressBar4.setVisibility(View.GONE);
				}
			
				progressBar4.setProgress(newProgress);
			}
			
			
		}
		
	}

}
