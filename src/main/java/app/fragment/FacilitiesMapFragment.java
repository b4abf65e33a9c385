/*
 * Builds a zoomable map screen: one base map image plus marker bitmaps, all loaded from the user's
 * grand-park config, and turns taps on markers into an info tab or a dialog. initMap adds the base
 * map first, then each stamp group's markers to one ScrollableView, and records their running
 * indexes in stampIndex, currentGroup, mapGroups and stampGroups. The view's per-object setters
 * are keyed by that same running index, so objects must be added strictly in order. onViewCreated
 * runs initMap before bindClickListener, because the listener is attached to the mapView that
 * initMap creates. Two handler posts then reset the zoom and centre the map.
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

import app.base.BaseDialogActivity;
import app.logging.AppLogger;
import app.logging.AppLoggingException;

import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_Main;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import net.bratalio.util.image.BitmapManager;
import net.bratalio.util.scrollableview.DataObjMultiClick;
import net.bratalio.util.scrollableview.ScrollInfo;
import net.bratalio.util.scrollableview.ScrollableView;

import v4.MapConfig;
import v4.StampGroup;
import v4.ZooItem;

public class FacilitiesMapFragment extends BaseFragment
{
    /**
     * Reference width in pixels that the screen width is compared with to get maxZoom and scale.
     */
    public float targetWidth = 720.0f;
    public BitmapManager bitmapManager = null;
    public int mapResId;
    public int itemResId;
    public ScrollableView mapView;
    public float screenWidth;
    public float maxZoom;
    public float scale;
    /**
     * Entry i holds the group number given to config group i, which is i + 1 because the base map
     * takes number 1.
     */
    public int[] groupStartIndexes;
    public BitmapFactory.Options decodeOptions;
    /**
     * Decoded marker bitmaps keyed by image name; bitmapManager keeps the same bitmaps keyed by
     * resource id.
     */
    public HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    public Bitmap mapBitmap;
    public FrameLayout contentLayout;
    public ZooItem selectedItem = null;
    public MapConfig dataSource = null;
    public ArrayList<StampGroup> groups = null;
    /**
     * Holds the base map group first, then one list per config group, so its entry k + 1 lines up
     * with stampGroups entry k.
     */
    public ArrayList<ArrayList<Integer>> mapGroups = new ArrayList<ArrayList<Integer>>();
    public ArrayList<ArrayList<Integer>> stampGroups = new ArrayList<ArrayList<Integer>>();
    /**
     * List being filled between startGroup and endStampGroup/endMapGroup; both end methods add
     * this same list object, not a copy.
     */
    public ArrayList<Integer> currentGroup;
    /**
     * Keyed by item code, which addStamp also sets as the stamp name, so tap handlers can find the
     * item from the name the view reports.
     */
    public HashMap<String, ZooItem> itemsByName = new HashMap<String, ZooItem>(30);
    public Point stampPoint;
    /**
     * Group counter: 0 before loading, 1 after the base map, then one more per config group.
     */
    public int index = -1;
    /**
     * Index of the next object added to mapView; the base map takes 0 and markers follow in
     * insertion order.
     */
    public int stampIndex = 0;
    /**
     * Bottom-centre anchor: calcPosition places each marker's bottom edge on its point, centred
     * horizontally.
     */
    public int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    public String stampName;
    public float[] coords = new float[2];
    /**
     * Created when the fragment is constructed, so it posts to the looper of the thread that built
     * the fragment.
     */
    public Handler handler = new Handler();

    public FacilitiesMapFragment()
    {
    }

    /**
     * Opens a web info tab or a dialog for a tapped "Convenient" item; taps on other item types or
     * unknown names do nothing. The casts require the host activity to be both a
     * BaseDialogActivity and an Activity_Main.
     */
    public ScrollableView.OnClickObjectListener clickListener = new ScrollableView.OnClickObjectListener()
    {
        public void onClick(int index, ScrollInfo info, MotionEvent e)
        {
            FacilitiesMapFragment.this.stampName = info.getStampName();
            FacilitiesMapFragment.this.selectedItem = FacilitiesMapFragment.this.itemsByName.get(FacilitiesMapFragment.this.stampName);
            Bundle bundle = null;

            // An index of -1 or a null stamp name means the tap did not hit a named stamp.
            if (FacilitiesMapFragment.this.stampName != null && index != -1) {

                if (FacilitiesMapFragment.this.selectedItem == null) {
                }
                else {

                    switch (FacilitiesMapFragment.this.selectedItem.getType()) {
                        case "Convenient":
                            if (FacilitiesMapFragment.this.selectedItem.getDescription() != null &&
                                    !FacilitiesMapFragment.this.selectedItem.getDescription().isEmpty()) {
                                // A description beginning with "http" is treated as a link and
                                // opened in the info tab; any other non-empty text is shown in a
                                // dialog instead.
                                if (FacilitiesMapFragment.this.selectedItem.getDescription().startsWith("http")) {
                                    bundle = new Bundle();
                                    bundle.putString("Url", FacilitiesMapFragment.this.selectedItem.getDescription());
                                    bundle.putString("Lable", FacilitiesMapFragment.this.selectedItem.getName());
                                    bundle.putBoolean("GoBack", true);
                                }
                                else {
                                    ((BaseDialogActivity)FacilitiesMapFragment.this.getActivity()).showConvenientInfoDialog(FacilitiesMapFragment.this.selectedItem);
                                }
                            }
                            break;
                    }
                }
            }
            // The bundle is only set on the link path, so the dialog path never opens a tab.
            if (bundle != null) {
                ((Activity_Main)FacilitiesMapFragment.this.getActivity()).openInfoTab(bundle, false);
            }
        }

        // Handles a tap that hits several overlapping objects, checking them in the order the view
        // supplies.
        public void onClickMulti(ArrayList<DataObjMultiClick> dataObjs, MotionEvent e)
        {
            Bundle bundle = null;
            for (DataObjMultiClick dataObj : dataObjs) {
                FacilitiesMapFragment.this.stampName = dataObj.getQinfo().getStampName();
                int index = dataObj.getQindex();
                // Skips entries that are not named stamps, or whose name has no config item, and
                // moves on to the next hit.
                if (FacilitiesMapFragment.this.stampName == null || index == -1) {
                    continue;
                }
                FacilitiesMapFragment.this.selectedItem = FacilitiesMapFragment.this.itemsByName.get(FacilitiesMapFragment.this.stampName);
                if (FacilitiesMapFragment.this.selectedItem == null) {
                    continue;
                }
                switch (FacilitiesMapFragment.this.selectedItem.getType()) {
                    case "Convenient":
                        if (FacilitiesMapFragment.this.selectedItem.getDescription() != null &&
                                !FacilitiesMapFragment.this.selectedItem.getDescription().isEmpty()) {
                            if (FacilitiesMapFragment.this.selectedItem.getDescription().startsWith("http")) {
                                bundle = new Bundle();
                                bundle.putString("Url", FacilitiesMapFragment.this.selectedItem.getDescription());
                                bundle.putString("Lable", FacilitiesMapFragment.this.selectedItem.getName());
                                bundle.putBoolean("GoBack", true);
                            }
                            else {
                                ((BaseDialogActivity)FacilitiesMapFragment.this.getActivity()).showConvenientInfoDialog(FacilitiesMapFragment.this.selectedItem);
                            }
                        }
                        break;
                }
                // only the first matching item is handled
                break;
            }
            if (bundle != null) {
                ((Activity_Main)FacilitiesMapFragment.this.getActivity()).openInfoTab(bundle, false);
            }
        }
    };
    /**
     * Sets the zoom to 0.1 and redraws. It is posted through the handler, so it runs after initMap
     * has returned.
     */
    public Runnable zoomRunnable = new Runnable() {
        @Override
        public void run() {
            mapView.setCurrentZoom(0.1f);
            mapView.postInvalidate();
        }
    };

    /**
     * Centres on the middle of the base map image, for example (500, 400) for a 1000x800 bitmap.
     * It runs 300 ms after initMap.
     */
    public Runnable centerRunnable = new Runnable() {
        @Override
        public void run() {
            mapView.moveToCenter(mapBitmap.getWidth()/2, mapBitmap.getHeight()/2);
            mapView.postInvalidate();
        }
    };

    /**
     * Leaves the arguments unset when the bundle is null.
     */
    public static FacilitiesMapFragment newInstance(Bundle bundle)
    {
        FacilitiesMapFragment fragment = new FacilitiesMapFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Logging failures are only printed, so the map still loads when logging throws.
        try {
            AppLogger.log(getActivity(), "http://app.B012.zoo.example/facilities");
        } catch (AppLoggingException e) {
            System.out.print("AppLoggingException");
        } catch (UnsupportedEncodingException e) {
            System.out.print("UnsupportedEncodingException");
        }

        // initMap must come first: bindClickListener dereferences the mapView that initMap
        // creates.
        initMap(view);
        bindClickListener();

        sendScreenView("transportation", "공원내이동수단");

    }

    @Override
    public String getDefaultTitle() {
        return getString(R.string.str_main_submenu_03);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_facilities;
    }

    @Override
    public int getHistoryLayoutId() {
        return R.layout.layout_history;
    }

    @Override
    public int getTitleBarLayoutId() {
        return R.layout.layout_titlebar;
    }

    @Override
    public void release() {
    }

    /**
     * Starts a fresh list. Objects added before the next end call are recorded in it.
     */
    public void startGroup() {
        currentGroup = new ArrayList();
    }

    /**
     * Resizes by the screen scale and recycles the source when it does. For example, at scale 1.5
     * a 40x60 bitmap becomes 60x90. Callers must use only the returned bitmap.
     */
    public final Bitmap scaleBitmap(Bitmap bmp) {
        int srcWidth = bmp.getWidth();
        int srcHeight = bmp.getHeight();
        int destWidth = (int) (((float) bmp.getWidth()) * scale);
        int destHeight = (int) (((float) bmp.getHeight()) * scale);
        // Sizes are truncated to int. At scale 1.0 nothing changes, so the original is returned
        // and not recycled.
        if (srcWidth == destWidth && srcHeight == destHeight) {
            return bmp;
        }
        Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, destWidth, destHeight, true);
        bmp.recycle();
        return scaledBmp;
    }

    /**
     * Stores the same list instance that endMapGroup also stores, so later edits to currentGroup
     * show in both lists.
     */
    public void endStampGroup() {
        stampGroups.add(currentGroup);
    }

    public void endMapGroup() {
        mapGroups.add(currentGroup);
    }

    /**
     * Skips null bitmaps without using an index. Otherwise it adds one object at stampIndex, sets
     * its click flag, tag (the id) and stamp name, and then advances the index.
     */
    public void addStamp(String id, String name, Point point, int gravity, Bitmap bitmap, boolean scalable, boolean clickable) {
        if (bitmap == null) {
        }
        else {
            // Point (200,300) with a 40x60 bitmap and bottom-centre gravity gives top-left
            // (180,240).
            point = calcPosition(point, bitmap.getWidth(), bitmap.getHeight(), gravity);
            int x = point.x;
            int y = point.y;
            // Scalable stamps are moved down half their height; in the example above y becomes
            // 270.
            if (scalable) {
                y += bitmap.getHeight() / 2;
            }
            mapView.addScaleObject(bitmap, (float) x, (float) y, scalable);
            // These setters take the index the object just received, so stampIndex must match the
            // view's own count of added objects.
            mapView.setClickable(stampIndex, clickable);
            mapView.setTag(stampIndex, id);
            mapView.setStampName(stampIndex, name);
            currentGroup.add(stampIndex);
            stampIndex++;
        }
    }

    /**
     * Adds the base map as a scale object with no position and marks it as part of the bounds.
     */
    public void addBitmapStamp(Bitmap bitmap) {
        if (bitmap != null) {
            mapView.addScaleObject(bitmap);
            mapView.setIncludeBound(stampIndex, true);
            currentGroup.add(stampIndex);
            stampIndex++;
        }
    }

    /**
     * Returns a top-left corner from an anchor point and size. Its masks read Android Gravity
     * bits: &6 gives 2 for LEFT, 4 for RIGHT and 0 for CENTER_HORIZONTAL; &96 gives 32 for TOP, 64
     * for BOTTOM and 0 for CENTER_VERTICAL. width / 2 is integer division, so a 41-wide bitmap
     * shifts by 20.
     */
    public Point calcPosition(Point point, int width, int height, int gravity) {
        Point pos = new Point();
        int del_w = Math.round(width / 2);
        int del_h = Math.round(height / 2);
        // horizontal alignment bits
        switch (gravity & 6) {
            case 0:
                pos.x = point.x - del_w;
                break;
            case 2:
                pos.x = point.x;
                break;
            case 4:
                pos.x = point.x - width;
                break;
            default:
                pos.x = point.x;
                break;
        }
        // vertical alignment bits
        switch (gravity & 96) {
            case 0:
                pos.y = point.y - del_h;
                break;
            case 32:
                pos.y = point.y;
                break;
            case 64:
                pos.y = point.y - height;
                break;
            default:
                pos.y = point.y;
                break;
        }
        return pos;
    }

    public final void initMap(View view) {
        bitmapManager = BitmapManager.getInstance(getActivity());
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = (float) outMetrics.widthPixels;
        // Rounded to one decimal place. For example, 1080 / 720 = 1.5 stays 1.5, and 1000 / 720 ≈
        // 1.389 becomes 1.4. scale below uses the same formula.
        maxZoom = ((float) Math.round((screenWidth / targetWidth) * 10.0f)) / 10.0f;
        scale = ((float) Math.round((screenWidth / targetWidth) * 10.0f)) / 10.0f;
        dataSource = app.getUserInfo().getGrandParkConfig();
        groups = dataSource.getConvenientGroups();

        decodeOptions = new BitmapFactory.Options();
        // These decode options are used only for the base map; marker bitmaps are decoded with
        // default options.
        decodeOptions.inPurgeable = true;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        stampIndex = 0;
        mapView = new ScrollableView(getActivity());
        mapView.setMaxZoom(maxZoom);
        mapView.setFilterBitmap(true);
        mapView.setDither(true);
        mapView.setAntiAlias(true);
        mapView.startWithFitMode(0);
        index = 0;
        mapResId = getActivity().getResources().getIdentifier(dataSource.getMapImageName(), "drawable", packageName);
        mapBitmap = bitmapManager.getMapBitmap(mapResId);
        // Reuses a map bitmap already held by bitmapManager under this resource id, and decodes it
        // only on a miss.
        if (mapBitmap == null) {
            mapBitmap = BitmapFactory.decodeResource(getActivity().getResources(), mapResId, decodeOptions);
            bitmapManager.setMapBitmap(mapResId, mapBitmap);
        }
        // The base map becomes group 1 and object 0, ahead of every marker.
        startGroup();
        index++;
        addBitmapStamp(mapBitmap);
        postZoomReset();
        centerMapDelayed();

        endMapGroup();
        if (groups == null) {

        } else {
            // Without config groups, only the base map is shown.
            groupStartIndexes = new int[groups.size()];
            int i = 0;
            while (i < groups.size()) {
                startGroup();
                groupStartIndexes[i] = index++;
                for (ZooItem item : groups.get(i).getItems()) {
                    // This first pass adds only items of type "None"; the second loop adds every
                    // other type. So within a group, all "None" stamps receive lower indexes than
                    // the rest.
                    if (item.getType().equals("None")) {
                        itemResId = getActivity().getResources().getIdentifier(item.getImageName(), "drawable", packageName);
                        // An image name with no drawable gives id 0, and that item is skipped and
                        // left out of itemsByName.
                        if (itemResId == 0) {
                        } else {
                            // Scalable images are stored at their native size and others are
                            // pre-scaled by scale. The cached bitmap is shared by every item using
                            // the same resource id.
                            if (bitmapManager.getBitmap(itemResId) == null) {
                                if (item.isScalable()) {
                                    bitmapCache.put(item.getImageName(), BitmapFactory.decodeResource(getActivity().getResources(), itemResId));
                                } else {
                                    bitmapCache.put(item.getImageName(), scaleBitmap(BitmapFactory.decodeResource(getActivity().getResources(), itemResId)));
                                }
                                bitmapManager.setBitmap(itemResId, bitmapCache.get(item.getImageName()));
                            }
                            // A zero or negative map coordinate means the position is computed
                            // from latitude and longitude instead, and the results are truncated
                            // to whole pixels.
                            if (item.getMapX() <= 0 || item.getMapY() <= 0) {
                                coords = dataSource.toMapPoint(item.getLatitude(), item.getLongitude());
                                stampPoint = new Point((int) coords[0], (int) coords[1]);
                            } else {
                                stampPoint = new Point(item.getMapX(), item.getMapY());
                            }
                            // The item name goes in as the view tag and the code as the stamp
                            // name, which is the key tap handlers use.
                            addStamp(item.getName(), item.getCode(), stampPoint, gravity, bitmapManager.getBitmap(itemResId), item.isScalable(), item.isClickable());
                            itemsByName.put(item.getCode(), item);
                        }
                    } else {

                    }
                }
                // Second pass: all non-"None" items of the same group, built the same way as in
                // the first pass.
                for (ZooItem item : groups.get(i).getItems()) {
                    if (item.getType().equals("None")) {

                    } else {
                        itemResId = getActivity().getResources().getIdentifier(item.getImageName(), "drawable", packageName);
                        if (itemResId == 0) {
                        } else {
                            if (bitmapManager.getBitmap(itemResId) == null) {
                                if (item.isScalable()) {
                                    bitmapCache.put(item.getImageName(), BitmapFactory.decodeResource(getActivity().getResources(), itemResId));
                                } else {

                                    bitmapCache.put(item.getImageName(), scaleBitmap(BitmapFactory.decodeResource(getActivity().getResources(), itemResId)));
                                }
                                bitmapManager.setBitmap(itemResId, bitmapCache.get(item.getImageName()));
                            }
                            if (item.getMapX() <= 0 || item.getMapY() <= 0) {
                                coords = dataSource.toMapPoint(item.getLatitude(), item.getLongitude());
                                stampPoint = new Point((int) coords[0], (int) coords[1]);
                            } else {
                                stampPoint = new Point(item.getMapX(), item.getMapY());
                            }
                            addStamp(item.getName(), item.getCode(), stampPoint, gravity, bitmapManager.getBitmap(itemResId), item.isScalable(), item.isClickable());
                            itemsByName.put(item.getCode(), item);
                        }
                    }
                }
                // Both lists receive the same group object, so stampGroups entry i equals
                // mapGroups entry i + 1.
                endStampGroup();
                endMapGroup();

                i++;
            }

        }
        // The map view is attached only after all objects have been added.
        contentLayout = (FrameLayout) view.findViewById(R.id.layout_content);
        contentLayout.addView(mapView);
    }

    public final void centerMapDelayed() {
        // Delayed 300 ms, so it runs after the zoom reset that postZoomReset queued first.
        handler.postDelayed(centerRunnable, 300L);
    }

    public final void postZoomReset() {
        // Queued without delay, so it runs once the current message, including onViewCreated, has
        // finished.
        handler.post(zoomRunnable);
    }

    public final void bindClickListener() {
        // Requires initMap to have run; mapView is null before that.
        mapView.setClickListener(clickListener);
    }
}
