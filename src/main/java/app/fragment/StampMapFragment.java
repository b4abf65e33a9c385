/*
 * Builds a zoomable stamp map in the fragment's content area: setupMap loads the base map and
 * every stamp group's icons into one ScrollableView, and the click listener turns taps on stamps
 * into info-tab requests. Objects are appended in z-order, and objectCount is the running index
 * that addMapBitmap and addStamp both use to address the view's objects. Each group must follow
 * the order resetGroup, then adds, then commit. Decoded bitmaps go through BitmapManager by
 * resource id, so each resource is decoded only when the manager lacks it. itemsByName links a
 * tapped object's stamp name back to its ZooItem.
 */
package app.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_Main;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import app.logging.AppLogger;
import app.logging.AppLoggingException;
import net.bratalio.util.image.BitmapManager;
import net.bratalio.util.scrollableview.DataObjMultiClick;
import net.bratalio.util.scrollableview.ScrollInfo;
import net.bratalio.util.scrollableview.ScrollableView;
import v4.MapConfig;
import v4.StampGroup;
import v4.ZooItem;

public class StampMapFragment extends BaseFragment {

	public ScrollableView scrollView = null;
	
	/**
	 * Must run after setupMap, because scrollView stays null until setupMap creates it.
	 */
	public final void bindClickListener() {
		scrollView.setClickListener(clickListener);
	}
	
	/**
	 * Reference width the artwork is laid out for; screen width divided by it gives maxZoom and
	 * scale, e.g. a 1080 px screen gives 1080 / 720 = 1.5.
	 */
	public float designWidth = 720;

	/**
	 * Freshly decoded icons keyed by image name, used to hand each bitmap to bitmapManager; a
	 * repeated name overwrites the earlier entry.
	 */
	public HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	public ZooItem selectedItem = null;
	public MapConfig mapData = null;
	public ArrayList<StampGroup> sections = null;
	/**
	 * Object indices being collected for the group now under construction; resetGroup replaces it
	 * with a new list.
	 */
	public ArrayList<Integer> currentGroup;
	/**
	 * mapGroups receives the base-map group and every stamp group, while stampGroups receives only
	 * stamp groups; both hold the same list objects for stamp groups.
	 */
	public ArrayList<ArrayList<Integer>> mapGroups = new ArrayList<ArrayList<Integer>>();
	public ArrayList<ArrayList<Integer>> stampGroups = new ArrayList<ArrayList<Integer>>();
	/**
	 * groupIndexes[i] is the group number of section i; the base map takes group 0, so section i
	 * gets i + 1.
	 */
	public int[] groupIndexes;
	public HashMap<String, ZooItem> itemsByName = new HashMap<String, ZooItem>(30);
	
	public float screenWidth, maxZoom, scale;

	public BitmapManager bitmapManager;
	public BitmapFactory.Options decodeOptions;

	public Bitmap mapBitmap;
	/**
	 * objectIndex counts groups, objectCount counts objects added to the view; the default gravity
	 * anchors each icon by its bottom centre on its map point.
	 */
	public int mapResId, objectIndex = -1, objectCount, iconResId, gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	public Point iconPoint;

	public float [] locationPoint = new float[2];

	public String stampName;
	
	public FrameLayout contentLayout;
	
	public final void setupMap(View root) {

		bitmapManager = BitmapManager.getInstance(getActivity());
		
		// DisplayMetrics 객체생성
		DisplayMetrics displayMetrics = new DisplayMetrics();

		// 기기의 해상도를 구함
		getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		screenWidth = displayMetrics.widthPixels;
		// Rounds the ratio to one decimal place, e.g. 800 / 720 = 1.111, times 10 is 11.11,
		// rounded to 11, divided by 10 gives 1.1.
		maxZoom = Math.round((screenWidth / designWidth) * 10.0f)/10.0f;
		// Same value as maxZoom; scaleBitmap uses it to resize non-scalable icons.
		scale = Math.round((screenWidth / designWidth) * 10.0f)/10.0f; 

		// sections is null-checked below, but mapData is used directly.
		mapData = app.getUserInfo().getGrandParkConfig();
		sections = mapData.getStampGroups();

		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPurgeable = true;
		// RGB_565 stores 2 bytes per pixel without alpha; these options are applied only to the
		// base map, so icon decodes below keep their transparency.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		objectCount = 0;
		scrollView = new ScrollableView(getActivity());
		scrollView.setMaxZoom(maxZoom);
		scrollView.setFilterBitmap(true);
		scrollView.setDither(true);
		scrollView.setAntiAlias(true);
		scrollView.startWithFitMode(0);

		// The order of objects is their z-order
		objectIndex = 0;

		// Base map

		mapResId = getActivity().getResources().getIdentifier(mapData.getMapImageName(),
				"drawable", packageName);

		// getIdentifier returns 0 when no drawable has that name. The base map is reused when
		// bitmapManager already holds it, and decoded and stored only on a miss.
		mapBitmap = bitmapManager.getMapBitmap(mapResId);
		if (mapBitmap == null) {
			mapBitmap = BitmapFactory.decodeResource(getActivity().getResources(), mapResId, decodeOptions);
			bitmapManager.setMapBitmap(mapResId, mapBitmap);
		}

		// The base map forms its own group of one object, and objectIndex moves to 1 so the stamp
		// sections start after it.
		resetGroup();
		objectIndex++;
		// A null bitmap is skipped without using an index, leaving this group empty and
		// objectCount at 0.
		addMapBitmap(mapBitmap);
		// The zoom is posted to the next pass of the message loop and the centring 300 ms later,
		// so both run after the view has been added below.
		scheduleZoom();
		scheduleCenter();
		// Committed only to mapGroups, never to stampGroups.
		commitMapGroup();

		if (sections != null) {
			groupIndexes = new int[sections.size()];

			// Each section's items are walked twice: "None" items are added first, so they sit
			// lower in the z-order than the other types added in the second pass.
			for (int i = 0; i < sections.size(); i++) {
				/*
				 * Stamps of type "None" first, then all other types
				 */
				resetGroup();
				groupIndexes[i] = objectIndex++;
				
				for (ZooItem item : sections.get(i).getItems()) {
					
					if( item.getType().equals("None")) {

						iconResId = getActivity()
								.getResources().getIdentifier(
										item.getImageName(),
										"drawable", packageName);
						
						// An image name with no matching drawable drops the item entirely: no
						// stamp, and no itemsByName entry, so it can never be tapped.
						if (iconResId == 0) {
							continue;
						}

						// Scalable icons are kept at their decoded size, non-scalable ones are
						// resized by scale before storing, e.g. 40x60 at scale 1.5 becomes 60x90.
						if(bitmapManager.getBitmap(iconResId) == null ) {
							if( item.isScalable() ) {
								bitmapCache.put( item.getImageName(), BitmapFactory.decodeResource(getActivity().getResources(), iconResId));
							} else {
								bitmapCache.put( item.getImageName(), scaleBitmap(BitmapFactory.decodeResource(getActivity().getResources(), iconResId)) );
							}
							bitmapManager.setBitmap(iconResId, bitmapCache.get( item.getImageName()));
						}
						
						// Stored map coordinates are used only when both are positive; otherwise
						// latitude and longitude are converted by toMapPoint and truncated to
						// whole pixels.
						if( item.getMapX() > 0 && item.getMapY() > 0 ) {
							iconPoint = new Point(item.getMapX(), item.getMapY());
						} else {
							
							locationPoint = mapData.toMapPoint(item.getLatitude(), item.getLongitude());
							iconPoint = new Point( (int)locationPoint[0], (int)locationPoint[1]);
						}
						
						// The item's code becomes the stamp name that the click listener reads
						// back, and itemsByName is keyed by that code; a duplicate code replaces
						// the earlier item.
						addStamp( item.getName(), item.getCode(), iconPoint, gravity, bitmapManager.getBitmap(iconResId), item.isScalable(), item.isClickable());
						itemsByName.put( item.getCode(), item);
					}
				}
				
				// Second pass over the same items, with the same steps, for every type other than
				// "None".
				for (ZooItem item : sections.get(i).getItems()) {
					
					if( ! item.getType().equals("None")) {

						iconResId = getActivity()
								.getResources().getIdentifier(
										item.getImageName(),
										"drawable", packageName);
						
						if (iconResId == 0) {
							continue;
						}

						if(bitmapManager.getBitmap(iconResId) == null ) {
							if( item.isScalable() ) {
								bitmapCache.put( item.getImageName(), BitmapFactory.decodeResource(getActivity().getResources(), iconResId));
							} else {
								bitmapCache.put( item.getImageName(), scaleBitmap(BitmapFactory.decodeResource(getActivity().getResources(), iconResId)) );
							}
							bitmapManager.setBitmap(iconResId, bitmapCache.get( item.getImageName()));
						}
						
						if( item.getMapX() > 0 && item.getMapY() > 0 ) {
							iconPoint = new Point(item.getMapX(), item.getMapY());
						} else {
							
							locationPoint = mapData.toMapPoint(item.getLatitude(), item.getLongitude());
							iconPoint = new Point( (int)locationPoint[0], (int)locationPoint[1]);
						}
						
						addStamp( item.getName(), item.getCode(), iconPoint, gravity, bitmapManager.getBitmap(iconResId), item.isScalable(), item.isClickable());
						itemsByName.put( item.getCode(), item);
					}
				}
				// A stamp group is committed to both lists.
				commitGroup();
				commitMapGroup();
			}
		}
		
		// The root layout must contain layout_content; the view is attached only after all objects
		// are added.
		contentLayout = (FrameLayout) root.findViewById(R.id.layout_content);
		contentLayout.addView(scrollView);
	}
	
	public Handler handler = new Handler();
	public final void scheduleCenter() {

		// Centres on the middle pixel of the base map, e.g. a 2000x1500 map centres on (1000,
		// 750).
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				scrollView.moveToCenter(mapBitmap.getWidth() / 2, mapBitmap.getHeight() / 2);
				scrollView.postInvalidate();
			}

		}, 300);
	}

	public final void scheduleZoom() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				
				scrollView.setCurrentZoom(0.1f);
				scrollView.postInvalidate();
			}

		});
	}
	
	// Must be called before using addMapBitmap or addStamp
	public void resetGroup() {
		currentGroup = new ArrayList<Integer>();
	}

	// Must be called after using addMapBitmap or addStamp
	public void commitGroup() {
		stampGroups.add(currentGroup);
	}

	public void commitMapGroup() {
		mapGroups.add(currentGroup);
	}
		
	public void addMapBitmap(Bitmap mapBitmap) {
		if (mapBitmap == null)
			return;
		// Added without a position, and marked through setIncludeBound; its index is recorded in
		// the current group.
		scrollView.addScaleObject(mapBitmap);
		scrollView.setIncludeBound(objectCount, true);
		currentGroup.add(objectCount++);
	}

	/**
	 * tag receives the item name and stampName the item code. A null bitmap returns early without
	 * using an index, so objectCount keeps matching the view's object indices.
	 */
	public void addStamp(String tag, String stampName,
			Point centerPoint, int gravity, Bitmap bitmap, boolean scalable,
			boolean clickable) {

		if (bitmap == null)
			return;
		Point location = computePosition(centerPoint,
				bitmap.getWidth(), bitmap.getHeight(), gravity);
		
		// Scalable objects move down by half their height, e.g. anchor y 500, height 40, bottom
		// gravity gives 460, then 480 when scalable.
		scrollView.addScaleObject(
				bitmap, 
				location.x, 
				(scalable? location.y + (bitmap.getHeight()/2) : location.y ), 
				scalable
				);
		
		// objectCount still refers to the object just added, since it is incremented only after
		// these calls.
		scrollView.setClickable(objectCount, clickable);
		scrollView.setTag(objectCount, tag);
		scrollView.setStampName(objectCount, stampName);

		currentGroup.add(objectCount++);
	}

	/**
	 * Turns an anchor point into a top-left corner using Android Gravity bits: masking with 0x06
	 * maps CENTER_HORIZONTAL to 0, LEFT to 2 and RIGHT to 4, and masking with 0x60 maps
	 * CENTER_VERTICAL to 0, TOP to 32 and BOTTOM to 64. With the default bottom-centre gravity,
	 * anchor (300, 400) and a 40x60 icon give (280, 340).
	 */
	public Point computePosition(Point centerPoint,
			int width, int height, int gravity) {
		Point location = new Point();
		// Integer division already floors odd sizes, e.g. a width of 41 gives 20.
		int halfW = Math.round(width / 2);
		int halfH = Math.round(height / 2);
		switch (gravity & 0x06) {
		case 0: // center horizontal
			location.x = centerPoint.x - halfW;
			break;
		case 2: // left
			location.x = centerPoint.x;
			break;
		case 4: // right
			location.x = centerPoint.x - width;
			break;
		// Reached for 6, e.g. FILL_HORIZONTAL, which anchors the left edge on the point.
		default:
			location.x = centerPoint.x;
		}
		switch (gravity & 0x60) {
		case 0: // center vertical
			location.y = centerPoint.y - halfH;
			break;
		case 32: // top
			location.y = centerPoint.y;
			break;
		case 64: // bottom gravity
			location.y = centerPoint.y - height;
			break;
		default:
			location.y = centerPoint.y;
		}
		return location;
	}

	/**
	 * Shared tap handler; both callbacks overwrite the stampName and selectedItem fields with the
	 * stamp they look up.
	 */
	public ScrollableView.OnClickObjectListener clickListener = new ScrollableView.OnClickObjectListener() {

		@Override
		public void onClick(int index, ScrollInfo scrollInfo, MotionEvent event) {
			
			stampName = scrollInfo.getStampName();
			// Null when the tapped object's stamp name was never registered.
			selectedItem = itemsByName.get(stampName);
			
			Bundle bundle = null;
			
			if( stampName != null && index != -1 ) {

				if( selectedItem != null ) {
					
					// Only "Convenient" items with a non-empty description produce a bundle, and
					// the description is passed as the page URL; the bundle keys are read by the
					// receiving tab, so they must stay spelled as they are.
					switch(selectedItem.getType()) {
		
						case "Convenient":
							if( selectedItem.getDescription()  != null && !selectedItem.getDescription().isEmpty()) {
		
								bundle = new Bundle();
								bundle.putString( "Url", selectedItem.getDescription());
								bundle.putString( "Lable", selectedItem.getName());
								bundle.putBoolean( "GoBack", true);
							}
							
							break;
					}
				}	
				// Casts the host activity, so the fragment must be hosted by Activity_Main.
				if( bundle != null ) {
					
                    ((Activity_Main)getActivity( )).openInfoTab( bundle, false);
				}
			}
		}

		/**
		 * 중복 아이템 처리
		 */
		@Override
		public void onClickMulti(ArrayList<DataObjMultiClick> list, MotionEvent event) {

			Bundle bundle = null;
			
			// Walks the overlapping hits in list order; the break below ends the loop at the first
			// hit with a known item, even when that item is not "Convenient", so at most one tab
			// opens.
			for( DataObjMultiClick obj : list ) {

				stampName = obj.getQinfo().getStampName();
				int index = obj.getQindex();
				
				if( stampName != null && index != -1 ) {

					selectedItem = itemsByName.get(stampName);
					
					if( selectedItem != null ) {
						
						switch(selectedItem.getType()) {
			
							case "Convenient":
								if( selectedItem.getDescription()  != null && !selectedItem.getDescription().isEmpty()) {
			
									bundle = new Bundle();
									bundle.putString( "Url", selectedItem.getDescription());
									bundle.putString( "Lable", selectedItem.getName());
									bundle.putBoolean( "GoBack", true);
								}
								
								break;
						}
						break;
					}	
				}
			}
			
			if( bundle != null ) {
				
                ((Activity_Main)getActivity( )).openInfoTab( bundle, false);
			}		
		}
	};
	
	/**
	 * 새로운 프레그먼트 생성
	 */
    public static StampMapFragment newInstance( Bundle args) {
    	StampMapFragment fragment = new StampMapFragment();
		// Arguments are attached only when given; a null bundle leaves the fragment without
		// arguments.
		if( args != null ) fragment.setArguments( args);
        
        return fragment;
    }
    
	@Override
	public String getDefaultTitle( ) {

		return getString( R.string.str_main_submenu_02);
	}

	@Override
	public int getTitleBarLayoutId() {

		return R.layout.layout_titlebar;
	}
	
	@Override
	public int getContentLayoutId() {

		return R.layout.fragment_transport;
	}

	@Override
	public int getHistoryLayoutId() {
		
		return R.layout.layout_history;
	}
	
	@Override
	public void release() {
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState) {
	
		super.onCreate( savedInstanceState);
	}
	
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState) {
	
		super.onViewCreated( view, savedInstanceState);

		try {
			
			// Logging failures are only printed, and the map is still built afterwards.
			AppLogger.log( getActivity(), "http://app.B012.qualevel.seoul.go.kr/transportation");
        
		}catch( AppLoggingException ale ) {
			
			System.out.print( "AppLoggingException");
			
		} catch (UnsupportedEncodingException uee ) {
        	
			System.out.print( "UnsupportedEncodingException");
		}
		
		// setupMap must run before bindClickListener, since it creates the view the listener is
		// bound to.
		setupMap( view);
		bindClickListener();		
		sendScreenView("convenience", "편의시설");
	}
	
	/**
	 * Resizes by scale with truncation and returns the original unchanged when the size does not
	 * change, e.g. at scale 1.0. Otherwise the original is recycled, so callers must use only the
	 * returned bitmap.
	 */
	public final Bitmap scaleBitmap(Bitmap origin) {
		
	    int width = origin.getWidth();
	    int height = origin.getHeight();
	    
	    int newWidth = (int)(origin.getWidth() * scale);
	    int newHeight = (int)(origin.getHeight() * scale);
	    
	    if( width == newWidth && height == newHeight ) return origin;
	    
	    Bitmap newBm = Bitmap.createScaledBitmap(origin, newWidth, newHeight, true);
	    
	    origin.recycle( );
	
	    return newBm;
	}
}
