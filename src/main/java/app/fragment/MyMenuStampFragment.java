/*
 * Builds a zoomable stamp map: one large map bitmap, plus two pins for each stamp spot in the
 * configured stamp groups, the spot's own pin and an "arrived" pin stacked at the same map point.
 * Everything goes into a single ScrollableView, where each object is addressed by the order in
 * which it was added. The objectIndex counter and the currentGroup list are shared state that
 * addMapImage, addStampObject and addPositionMarkers advance, so initViews must call them in
 * sequence, with newGroup and the commit methods between groups. Visited state comes from the spot
 * database table "Spot": tapping a stamp writes a row when stamping is enabled, the clear button
 * empties the table, and refreshVisibility then shows each arrived pin only for codes found there.
 * Location and compass callbacks move and rotate two position markers, which are added last and
 * sit at an off-map point until the first fix.
 */
package app.fragment;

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
import android.widget.Button;
import android.widget.FrameLayout;

import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_Main;

import qualevel.location.service.GpsPair;

import app.logging.AppLogger;
import app.logging.AppLoggingException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.bratalio.util.image.BitmapManager;
import net.bratalio.util.scrollableview.DataObjMultiClick;
import net.bratalio.util.scrollableview.ScrollInfo;
import net.bratalio.util.scrollableview.ScrollableView;
import net.bratalio.util.util.CommonUtil;

import v4.MapConfig;
import v4.StampGroup;
import v4.ZooItem;

public class MyMenuStampFragment extends BaseFragment {

    public FrameLayout             contentLayout;
    public Button                  clearButton, myPositionButton;

    /**
     * Screen width in pixels; divided by referenceWidth, it derives both maxZoom and pixcelScale.
     */
    public float                   screenWidthPx;

    /**
     * Width in pixels that the drawables are sized for; a 720-pixel-wide screen gives a ratio of
     * 1.0.
     */
    public float                   referenceWidth = 720;

    /**
     * Every drawn item lives in this view and is addressed by its insertion index, starting at 0
     * for the map image.
     */
    public ScrollableView mapView;
    public BitmapManager           bitmapManager;

    public int                     mapResId;
    public Bitmap                  mapBitmap;

    /**
     * Object indices of the group being built; newGroup replaces the list, so lists already
     * committed keep their own contents.
     */
    public ArrayList<Integer>       currentGroup;

    /**
     * Holds, for each stamp group, the value of groupObjectIndex when that group started; since
     * the map image group is counted first, group i records i + 1.
     */
    public int[]                   groupStartIndexs;

    public v4.ZooItem selectedStamp = null;

    public String stampName;

    public MapConfig mapConfig = null;
    public ArrayList<StampGroup> stampGroups = null;

    /**
     * Each stamp group's list is committed to both of these as the same list instance; the map
     * image group and the position group go only to mapGroupIndexs.
     */
    public ArrayList<ArrayList<Integer>> mapGroupIndexs = new ArrayList<ArrayList<Integer>>();
    public ArrayList<ArrayList<Integer>> listGroupIndexs = new ArrayList<ArrayList<Integer>>();

    /**
     * Keyed by spot code, which is also what setStampName stores on each pin, so a clicked
     * object's stamp name finds its spot here.
     */
    public HashMap<String, v4.ZooItem>        allstampMapForSearch = new HashMap<String, v4.ZooItem>(30);
    /**
     * Maps a spot code to the view index of that spot's arrived pin; every code put in
     * allstampMapForSearch also gets an entry here, which the unboxing in refreshVisibility relies
     * on.
     */
    public HashMap<String, Integer>           allstampIndexMapForSearch = new HashMap<String, Integer>(30);

    /**
     * Holds only bitmaps decoded in this fragment, keyed by image name; images already cached in
     * bitmapManager are not added.
     */
    public HashMap<String, Bitmap>          hashBitmapIndexMapForSearch = new HashMap<String, Bitmap>();

    /**
     * Index the next object added to mapView will receive; each add method reads it and then
     * increments it.
     */
    public int                     objectIndex = 0;
    public float            maxZoom;

    public float            pixcelScale;

    /**
     * Running group counter, written only in initViews.
     */
    public int                     groupObjectIndex = -1;
    /**
     * Both stay -1 until addPositionMarkers runs; the location and compass callbacks do nothing
     * while they are -1.
     */
    public int                     positionObjectIndex = -1;
    public int                     compassObjectIndex = -1;

    /**
     * Bottom-centre gravity: computeOrigin places a pin's bottom edge centred on the spot point.
     */
    public int                     pinGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    public Bitmap                  positionBitmap;
    public Bitmap                  compassBitmap;

    /**
     * pinArriveResId is reused inside the spot loop for each spot's own image, then set back to
     * the arrived pin.
     */
    public int                     pinPositionResId;
    public int                     compassResId;
    public int                     pinArriveResId;

    /**
     * Scratch values reused for each spot's map point while the pins are built.
     */
    public float[]                  temp = new float[2];
    public Point                   tempPoint;
    public BitmapFactory.Options BMoptions;

    /**
     * Rectangle the size of the map bitmap, set by addMapImage; onLocationChanged uses it to
     * decide whether to show myPositionButton.
     */
    public RectF                   mapBounds = null;

    /**
     * Created on the thread that constructs the fragment, so runnables posted to it run on that
     * thread.
     */
    public Handler handler = new Handler();

    /**
     * Last location in map coordinates; it stays null until onLocationChanged runs, so the
     * position button does nothing before a fix.
     */
    public float[] position;

    /**
     * Arguments are set only when opts is non-null.
     */
    public static MyMenuStampFragment newInstance(Bundle opts) {
        MyMenuStampFragment frag = new MyMenuStampFragment();
        if (opts != null) {
            frag.setArguments(opts);
        }
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // A logging failure only prints a message; view setup continues regardless.
        try {
            AppLogger.log(getActivity(), "http://app.zoo-guide.example/mymenu/stamp");
        } catch (AppLoggingException | UnsupportedEncodingException e) {
            System.out.print("AppLoggingException");
        }

        // initViews must run first, because bindListeners attaches listeners to the buttons and to
        // the mapView that initViews creates.
        initViews(view);
        bindListeners();

        sendScreenView("mymenu/stamp", "\ubc1c\ub3c4\uc7a5");


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles through the shared BitmapManager, which holds the map, pin and marker bitmaps
        // cached in initViews.
        recycleBitmaps();
    }


    /**
     * Reads the screen width and creates mapView, then adds objects in a fixed order: the map
     * image at index 0, two pins per stamp spot, and the position and compass markers last,
     * committing groups around them.
     */
    public final void initViews(View view) {

        contentLayout = (FrameLayout) view.findViewById(R.id.layout_content);

        clearButton = (Button) view.findViewById(R.id.btn_stamp_clear);
        myPositionButton = (Button) view.findViewById(R.id.btn_my_position);


        bitmapManager = BitmapManager.getInstance(getActivity());

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidthPx = dm.widthPixels;
        // Example: a 1080-pixel-wide screen gives 1.5, rounded to one decimal as 1.5, so maxZoom
        // is 2.25; a 1440-pixel screen gives 2.0 and a maxZoom of 3.0.
        float rawRatio = screenWidthPx / referenceWidth;
        float round    = Math.round(rawRatio * 10.0f) / 10.0f;
        maxZoom        = round * 1.5f;

        // Same ratio rounded to one decimal; at 1080 pixels wide, pixcelScale is 1.5, and
        // scaleBitmap multiplies each pin's size by it.
        float rawPixcelScale = screenWidthPx / referenceWidth;
        pixcelScale = Math.round(rawPixcelScale * 10.0f) / 10.0f;




        mapConfig = app.getUserInfo().getZooConfig();
        stampGroups = mapConfig.getStampGroups();

        // RGB_565 stores two bytes per pixel with no alpha; these options are used only to decode
        // the map image.
        BMoptions = new BitmapFactory.Options();
        BMoptions.inPurgeable = true;
        BMoptions.inPreferredConfig = Bitmap.Config.RGB_565;




        objectIndex = 0;

        mapView = new ScrollableView(getActivity() );
        mapView.setMaxZoom(maxZoom);
        mapView.setFilterBitmap(true);
        mapView.setDither(true);
        mapView.setAntiAlias(true);
        mapView.startWithFitMode(0);


        groupObjectIndex = 0;

        // The map bitmap is decoded only on a cache miss and then stored, so later builds reuse
        // the cached copy.
        mapResId     = getActivity().getResources().getIdentifier(mapConfig.getMapImageName(), "drawable", packageName);
        mapBitmap    = bitmapManager.getMapBitmap(mapResId);
        if(mapBitmap == null){
            mapBitmap = BitmapFactory.decodeResource(getActivity().getResources(), mapResId, BMoptions);
            bitmapManager.setMapBitmap(mapResId, mapBitmap);
        }



        // getIdentifier returns 0 when no such drawable exists, in which case nothing is decoded
        // here.
        pinArriveResId = getActivity().getResources().getIdentifier("ic_pin_fp_arrive", "drawable", packageName);
        if (pinArriveResId != 0) {
            if(bitmapManager.getBitmap(pinArriveResId) == null) {
                hashBitmapIndexMapForSearch.put("ic_pin_fp_arrive", scaleBitmap(BitmapFactory.decodeResource(getActivity().getResources(), pinArriveResId)));
                bitmapManager.setBitmap(pinArriveResId, hashBitmapIndexMapForSearch.get("ic_pin_fp_arrive"));
            }
        }


        currentGroup = new ArrayList<Integer>();
        // The map image becomes object 0 in its own group, which is committed to the map list
        // only.
        groupObjectIndex++;
        addMapImage(mapBitmap);

        // Both runnables are posted rather than run now, so they take effect after initViews
        // returns; centring follows 300 ms later.
        scheduleZoom();

        scheduleCenter();


        commitMapGroup();

        ((Activity_Main) getActivity()).getSpotDatabase().openReadable();
        if (stampGroups != null) {
            groupStartIndexs = new int[stampGroups.size()];

            for (int i = 0; i < stampGroups.size(); i++) {
                // With groupObjectIndex at 1 after the map group, group 0 records 1 and group 1
                // records 2.
                newGroup();
                groupStartIndexs[i] = groupObjectIndex;
                groupObjectIndex++;

                ArrayList<ZooItem> spotList = stampGroups.get(i).getItems();

                for (ZooItem spot : spotList) {
                    // Only spots whose image name contains this text get pins; other items in the
                    // group add nothing.
                    if (spot.getImageName() != null && spot.getImageName().contains("ic_pin_fp") ) {


                        // If the spot's drawable does not exist, the spot is skipped entirely: no
                        // pins and no search-map entries.
                        pinArriveResId = getActivity().getResources().getIdentifier(spot.getImageName(), "drawable", packageName);
                        if (pinArriveResId == 0) {
                            continue;
                        }

                        if(bitmapManager.getBitmap(pinArriveResId) == null) {
                            // Scalable spots keep their decoded size; the others are scaled by
                            // pixcelScale before caching.
                            if(spot.isScalable()){
                                hashBitmapIndexMapForSearch.put(spot.getImageName(), BitmapFactory.decodeResource(getActivity().getResources(), pinArriveResId));
                            }
                            else {
                                hashBitmapIndexMapForSearch.put(spot.getImageName(), scaleBitmap(BitmapFactory.decodeResource(getActivity().getResources(), pinArriveResId)));
                            }
                            bitmapManager.setBitmap(pinArriveResId, hashBitmapIndexMapForSearch.get(spot.getImageName()));
                        }

                        // Stored map coordinates win when both are positive; otherwise the
                        // latitude and longitude are converted through mapConfig.
                        if (spot.getMapX() > 0 && spot.getMapY() > 0) {
                            tempPoint = new Point(spot.getMapX(), spot.getMapY());
                        } else {
                            temp = mapConfig.toMapPoint(spot.getLatitude(), spot.getLongitude());
                            tempPoint = new Point((int) temp[0], (int) temp[1]);
                        }


                        // First object: the spot's own pin, tagged with its name and carrying its
                        // code as the stamp name.
                        addStampObject(spot.getName(), spot.getCode(), tempPoint, pinGravity, bitmapManager.getBitmap(pinArriveResId), spot.isScalable(), spot.isClickable());
                        allstampMapForSearch.put(spot.getCode(), spot);
                        // index of the "arrived" pin added right below
                        allstampIndexMapForSearch.put(spot.getCode(), objectIndex);



                        // Second object at the same point: the arrived pin, whose visibility
                        // tracks whether the code is in the "Spot" table.
                        pinArriveResId = getActivity().getResources().getIdentifier("ic_pin_fp_arrive", "drawable", packageName);
                        boolean visited = ((Activity_Main) getActivity()).getSpotDatabase().hasCodename("Spot", spot.getCode());
                        int spotIndex = allstampIndexMapForSearch.get(spot.getCode());

                        addStampObject(spot.getName(), spot.getCode(), tempPoint, pinGravity, bitmapManager.getBitmap(pinArriveResId), spot.isScalable(), spot.isClickable());
                        // The index is greater than 0 here because the map image holds index 0, so
                        // visibility comes down to the visited check.
                        if(visited && spotIndex>0){
                            mapView.setVisible(spotIndex, true);
                        }
                        else{
                            mapView.setVisible(spotIndex, false);
                        }

                        allstampMapForSearch.put(spot.getCode(), spot);
                    }

                }

                // The same list instance goes into both the list groups and the map groups.
                commitListGroup();
                commitMapGroup();
            }
        }


        ((Activity_Main) getActivity()).getSpotDatabase().close();

        // The markers are cached with setMapBitmap, the same store that holds the map image.
        pinPositionResId    = R.drawable.ic_pin_position;
        positionBitmap      = bitmapManager.getMapBitmap(R.drawable.ic_pin_position);
        if(positionBitmap == null){
            positionBitmap        = scaleBitmap(BitmapFactory.decodeResource(getActivity().getResources(), pinPositionResId));
            bitmapManager.setMapBitmap(pinPositionResId, positionBitmap);
        }

        compassResId    = R.drawable.ic_pin_position_compass;
        compassBitmap      = bitmapManager.getMapBitmap(R.drawable.ic_pin_position_compass);
        if(compassBitmap == null){
            compassBitmap        = scaleBitmap(BitmapFactory.decodeResource(getActivity().getResources(), compassResId));
            bitmapManager.setMapBitmap(compassResId, compassBitmap);
        }

        // The markers start at (-1000, -1000), off the map, until onLocationChanged moves them.
        newGroup();
        groupObjectIndex++;
        addPositionMarkers(-1000, -1000);
        commitMapGroup();

        // Index 0 places the map before any children already in contentLayout, so they draw above
        // it.
        contentLayout.addView(mapView, 0);

    }

    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_my_position) {
                // position is null before the first location fix, and moveToPosition then returns
                // without moving.
                moveToPosition(position);
                return;
            }
            if (id == R.id.btn_stamp_clear) {
                ((Activity_Main) getActivity()).getSpotDatabase().openWritableTransaction();
                ((Activity_Main) getActivity()).getSpotDatabase().resetTable("Spot");
                ((Activity_Main) getActivity()).getSpotDatabase().commitAndClose();
                refreshVisibility();
                return;
            }
        }
    };

    public ScrollableView.OnClickObjectListener objectClickListener = new ScrollableView.OnClickObjectListener() {
        @Override
        public void onClick(int index, ScrollInfo clickedObj, MotionEvent e) {
            // The stamp name is the spot code set by addStampObject; objects without a stamp name
            // return below.
            stampName = clickedObj.getStampName();
            selectedStamp = allstampMapForSearch.get(stampName);


            if (stampName == null) {
                return;
            }


            if(index != -1){
                if (selectedStamp != null) {
                    CommonUtil.showToast(getActivity(), selectedStamp.getName());
                    boolean isStamp = app.isStampEnabled();
                    // A recorded stamp saves the code with the current time in milliseconds as a
                    // double string, then re-reads visibility so the arrived pin appears; with
                    // stamping disabled, only the toast is shown.
                    if (isStamp) {
                        ((Activity_Main) getActivity()).getSpotDatabase().openWritableTransaction();
                        ((Activity_Main) getActivity()).getSpotDatabase().saveStamp("Spot", selectedStamp.getCode(), selectedStamp.getCode(), Double.toString(System.currentTimeMillis()));
                        ((Activity_Main) getActivity()).getSpotDatabase().commitAndClose();
                        refreshVisibility();
                    }
                }
            }

        }

        @Override
        public void onClickMulti(ArrayList<DataObjMultiClick> alClicked, MotionEvent e) {
            // Only the first entry with a stamp name and an index other than -1 is handled; the
            // loop breaks after it even if no spot matches the code.
            for (DataObjMultiClick multi : alClicked) {
                stampName = multi.getQinfo().getStampName();
                int qindex = multi.getQindex();
                if (stampName == null) {
                    continue;
                }
                if(qindex != -1) {
                    selectedStamp = allstampMapForSearch.get(stampName);

                    if (selectedStamp != null) {
                        CommonUtil.showToast(getActivity(), selectedStamp.getName());
                        boolean isStamp = app.isStampEnabled();
                        if (isStamp) {
                            ((Activity_Main) getActivity()).getSpotDatabase().openWritableTransaction();
                            ((Activity_Main) getActivity()).getSpotDatabase().saveStamp("Spot", selectedStamp.getCode(), selectedStamp.getCode(), Double.toString(System.currentTimeMillis()));
                            ((Activity_Main) getActivity()).getSpotDatabase().commitAndClose();
                            refreshVisibility();
                        }
                    }
                    break;
                }
            }
        }

    };

    /**
     * Lists already committed are left untouched; only later adds go to the new list.
     */
    public void newGroup() {
        currentGroup = new ArrayList<Integer>();
    }

    /**
     * Returns the input unchanged when scaling keeps its size; otherwise it returns a new bitmap
     * and recycles the input, so callers must use only the result. Example: 48 by 64 at scale 1.5
     * gives 72 by 96.
     */
    public final Bitmap scaleBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int cw = (int) (bitmap.getWidth() * pixcelScale);
        int ch = (int) (bitmap.getHeight() * pixcelScale);

        if(w == cw && h == ch){
            return bitmap;
        }

        Bitmap mResult = Bitmap.createScaledBitmap(bitmap, cw, ch, false);
        bitmap.recycle();

        return mResult;
    }

    public void commitListGroup() {
        listGroupIndexs.add(currentGroup);
    }

    public void commitMapGroup() {
        mapGroupIndexs.add(currentGroup);
    }

    /**
     * mapBounds covers the bitmap's full size in map pixels; setIncludeBound is applied only to
     * this object.
     */
    public void addMapImage(Bitmap bitmap) {
        mapBounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        mapView.addScaleObject(bitmap);
        mapView.setIncludeBound(objectIndex, true);

        currentGroup.add(objectIndex);

        objectIndex++;
    }

    /**
     * id is stored as the tag and stampName as the object's stamp name; the click listener and
     * refreshVisibility use the stamp name as their search key.
     */
    public void addStampObject(String id, String stampName, Point origin, int gravity, Bitmap spotBitmap, boolean scalable, boolean clickEnable) {
        Point p = computeOrigin(origin, spotBitmap.getWidth(), spotBitmap.getHeight(), gravity);
        // Scalable objects get half their height added to y. Example: with bottom-centre gravity,
        // a 40 by 60 pin at (100, 200) gets origin (80, 140) and is passed y 170 when scalable, or
        // 140 otherwise.
        mapView.addScaleObject(spotBitmap, p.x, (scalable?(p.y + spotBitmap.getHeight()/2):p.y) , scalable);
        mapView.setClickable(objectIndex, clickEnable);
        mapView.setTag(objectIndex, id);
        mapView.setStampName(objectIndex, stampName);
        currentGroup.add(objectIndex);

        objectIndex++;
    }

    /**
     * Adds the position marker and then the compass, each centred on (x, y) and not clickable,
     * recording their indices for the location and compass callbacks.
     */
    public final void addPositionMarkers(int x, int y) {
        mapView.addScaleObject(positionBitmap, x - positionBitmap.getWidth() / 2,
                y - positionBitmap.getHeight() / 2, false);
        mapView.setPointToCenter(objectIndex, true);
        mapView.setClickable(objectIndex, false);
        currentGroup.add(objectIndex);
        positionObjectIndex = objectIndex;
        objectIndex++;

        mapView.addScaleObject(compassBitmap, x - compassBitmap.getWidth() / 2,
                y - compassBitmap.getHeight() / 2, false);
        mapView.setPointToCenter(objectIndex, true);
        mapView.setClickable(objectIndex, false);
        currentGroup.add(objectIndex);
        compassObjectIndex = objectIndex;
        objectIndex++;



    }

    /**
     * Gravity.LEFT and RIGHT set the horizontal pull bits 2 and 4, and TOP and BOTTOM set the
     * vertical bits 32 and 64; centred gravity sets neither, and setting both falls to the default
     * case.
     */
    public Point computeOrigin(Point clickPoint, int width, int height, int gravity) {
        Point origin = new Point();
        // Integer division truncates before rounding, so a width of 41 gives 20.
        int halfWidth = Math.round(width / 2);
        int halfHeight = Math.round(height / 2);

        // only the "pull before/after" bits of each axis are checked
        switch (gravity & 0x06) {
            // Centred horizontally: x 100 with width 40 gives 80.
            case 0:
                origin.x = clickPoint.x - halfWidth;
                break;
            // Pull-before alone puts the left edge at the point.
            case 2:
                origin.x = clickPoint.x;
                break;
            // Pull-after alone puts the right edge at the point.
            case 4:
                origin.x = clickPoint.x - width;
                break;
            default:
                origin.x = clickPoint.x;
                break;
        }

        // BOTTOM | CENTER_HORIZONTAL masks to 64 here and to 0 in the switch above.
        switch (gravity & 0x60) {
            case 0:
                origin.y = clickPoint.y - halfHeight;
                break;
            case 32:
                origin.y = clickPoint.y;
                break;
            // Bottom edge at the point: y 200 with height 60 gives 140.
            case 64:
                origin.y = clickPoint.y - height;
                break;
            default:
                origin.y = clickPoint.y;
                break;
        }

        return origin;
    }


    public void recycleBitmaps() {
        bitmapManager.recycleAllBitmap();
    }

    public final void bindListeners() {
        myPositionButton.setOnClickListener(buttonClickListener);

        clearButton.setOnClickListener(buttonClickListener);



        mapView.setClickListener(objectClickListener);

    }

    public final void scheduleZoom() {
        handler.post(zoomRunnable);
    }

    public final void scheduleCenter() {
        handler.postDelayed(centerRunnable, 300);
    }

    /**
     * Moves only when the point lies inside mapConfig's map limits, a different rectangle from the
     * mapBounds that governs the button.
     */
    public void moveToPosition(float[] p) {
        if (p == null) return;

        RectF extend = mapConfig.getMapLimits();
        if (extend != null && extend.contains(p[0], p[1])) {
            mapView.moveToCenter(p[0], p[1]);


            mapView.moveToCenter(p[0], p[1]);
            mapView.postInvalidateDelayed(200);
        }
    }


    /**
     * Visits every scale object; because each spot's two pins share one code, each code is checked
     * twice with the same result.
     */
    public void refreshVisibility() {
        ((Activity_Main) getActivity()).getSpotDatabase().openReadable();
        List<ScrollableView.ScaleObject> object = mapView.getScaleObject();

        for (int i=0;i<object.size();i++){
            String qinfo = object.get(i).getStampName();

            // Skips objects without a stamp name, as well as the literal text "null" or blank
            // names.
            if(qinfo == null || qinfo.equals("null") || qinfo.trim().isEmpty()){
                continue;
            }

            ZooItem allInfo = allstampMapForSearch.get(qinfo);

            if (allInfo != null) {
                boolean visited = ((Activity_Main) getActivity()).getSpotDatabase().hasCodename("Spot", allInfo.getCode());

                int stampIndex = allstampIndexMapForSearch.get(allInfo.getCode());

                if(visited && stampIndex>0){
                    mapView.setVisible(stampIndex, true);
                }
                else{
                    mapView.setVisible(stampIndex, false);
                }
            }
        }
        ((Activity_Main) getActivity()).getSpotDatabase().close();
        mapView.invalidate();
    }

    @Override
    public String getDefaultTitle() {
        return getString(R.string.str_btn_mymenu_02);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_mymenustamp;
    }

    @Override
    public int getTitleBarLayoutId() {
        return R.layout.layout_titlebar_mymenu;
    }

    @Override
    public int getHistoryLayoutId() {
        return R.layout.layout_history;
    }


    @Override
    public void release() {
    }

    @Override
    public void onValueChanged(float degree) {
        // Does nothing until the compass marker exists; degree is passed to the view for that one
        // object.
        if (compassObjectIndex > -1) {
            mapView.updateImage(compassObjectIndex, degree);
            mapView.postInvalidate();
        }
    }

    @Override
    public void onStateChanged(v4.ZooItem zooItem) {
    }

    @Override
    public void onRouteUpdated(ArrayList<GpsPair> pairs) {

    }

    @Override
    public void onLocationChanged(double lat, double lng) {
        // A location can arrive before initViews has built the view.
        if (mapView == null) {
            return;
        }


        if (positionObjectIndex > -1 && compassObjectIndex > -1) {
            position = mapConfig.toMapPoint(lat, lng);

            // Subtracting half the bitmap size centres each marker on the point.
            mapView.updatePosition(positionObjectIndex, position[0] - positionBitmap.getWidth() / 2,
                    position[1] - positionBitmap.getHeight() / 2);
            mapView.updatePosition(compassObjectIndex, position[0] - compassBitmap.getWidth() / 2,
                    position[1] - compassBitmap.getHeight() / 2);
            mapView.invalidate();

            // Visibility changes only when the position crosses into or out of mapBounds, so
            // repeated fixes on the same side make no call.
            if (mapBounds.contains(position[0], position[1])
                    && myPositionButton.getVisibility() != View.VISIBLE) {
                myPositionButton.setVisibility(View.VISIBLE);
            } else if (!mapBounds.contains(position[0], position[1])
                    && myPositionButton.getVisibility() == View.VISIBLE) {
                myPositionButton.setVisibility(View.GONE);
            }
        }
    }

    public Runnable zoomRunnable = new Runnable() {
        @Override
        public void run() {
            // Half of maxZoom: 1.125 on a 1080-pixel-wide screen.
            mapView.setCurrentZoom(maxZoom / 2);
            mapView.postInvalidate();
        }
    };

    public Runnable centerRunnable = new Runnable() {
        @Override
        public void run() {
            // Centres on the middle of the map bitmap using integer halves, e.g. (1000, 750) for a
            // 2000 by 1500 image.
            mapView.moveToCenter(mapBitmap.getWidth() / 2, mapBitmap.getHeight() / 2);
            mapView.postInvalidate();
        }
    };

}
