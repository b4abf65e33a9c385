package app.camping.pager;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.PagerAdapter;

import com.tornelin.qualevel.App_SeoulQualeVel;
import com.tornelin.qualevel.activity.Activity_Main;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.bratalio.util.scrollableview.ScrollableView;
import net.bratalio.util.viewunbind.RecycleUtils;
import v4.MapConfig;

/**
 * Shared base for the two-page WebView pagers. It holds the hosting activity, the application and
 * the package name that subclasses use to look up layouts by name.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
    public Activity_Main activity;
    public App_SeoulQualeVel app;
    public Context context;
    public boolean hasError = false;
    /** The web views whose current load reported an error; each page shows its own error image. */
    public HashSet<WebView> failedViews = new HashSet<WebView>();
    public Handler handler = new Handler();
    public String packageName;
    /** Stamp name of the map object last tapped on a map page. */
    public String selectedStampName;
    public String title;
    public List<WeakReference<View>> viewRefs;

    /**
     * The context must be an Activity_Main whose application is an App_SeoulQualeVel. Any other
     * context fails here with ClassCastException.
     */
    public BasePagerAdapter(Context c) {
        this.viewRefs = new ArrayList<>();
        this.activity = (Activity_Main) c;
        this.context = c;
        this.packageName = c.getPackageName();
        this.app = (App_SeoulQualeVel) c.getApplicationContext();
    }

    /** A map view is built once, so a page made again takes it from the page it was on. */
    public static void takeFromParent(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Shows the error image of the page whose load finished if that load failed, and hides it otherwise. */
    public void showLoadError(WebView view, View errorImage) {
        errorImage.setVisibility(failedViews.remove(view) ? View.VISIBLE : View.GONE);
    }

    /**
     * Every page a subclass builds is kept here, so recycleViews can let go of it.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        this.viewRefs.add(new WeakReference<View>((View) page));
        return page;
    }

    /**
     * point is read as {x, y}, so it needs at least two entries. A null argument, or a point
     * outside the map limits, leaves the view where it is.
     */
    public void scrollToHotspot(ScrollableView scrollableView, MapConfig mapConfig, float[] point) {
        if (scrollableView == null || mapConfig == null || point == null) {
            return;
        }
        RectF mapLimits = mapConfig.getMapLimits();
        if (mapLimits == null || !mapLimits.contains(point[0], point[1])) {
            return;
        }
        scrollableView.moveToCenter(point[0], point[1]);
        scrollableView.moveToCenter(point[0], point[1]);
        // Repaint 200 ms later so the view reflects the move.
        scrollableView.postInvalidateDelayed(200L);
    }

    /**
     * The list is never cleared, so each call walks every reference added so far.
     */
    public void recycleViews() {
        Iterator<WeakReference<View>> it = this.viewRefs.iterator();
        while (it.hasNext()) {
            WeakReference<View> ref = it.next();
            View target = ref.get();
            RecycleUtils.recursiveRecycle(target);
        }
    }
}
