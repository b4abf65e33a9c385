package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.tornelin.qualevel.App_SeoulQualeVel;
import com.tornelin.qualevel.activity.Activity_Main;
import com.tornelin.qualevel.activity.Activity_NotificationArrive;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.bratalio.util.viewunbind.RecycleUtils;

/**
 * Shared base for the list adapters. From the supplied context it keeps the context, an inflater,
 * the package name and the App_SeoulQualeVel application, and it casts the context to whichever
 * known activity it is. Subclasses read these public fields when they build and bind rows.
 */
public abstract class BaseListAdapter extends BaseAdapter
{

	public Context context;
	public Activity_Main activity;
	public Activity_NotificationArrive notificationActivity;
	public App_SeoulQualeVel application;
	public LayoutInflater inflater;
	public String packageName;

	public List<WeakReference<View>> recyclableViews = new ArrayList<WeakReference<View>>();

	public BaseListAdapter(Context c)
	{
		// At most one of activity and notificationActivity is set. For any other context both stay
		// null, so a subclass that uses either one needs the matching activity.
		if (c instanceof Activity_Main)
			activity = (Activity_Main)c;
		else if (c instanceof Activity_NotificationArrive)
			notificationActivity = (Activity_NotificationArrive)c;
		this.context = c;
		packageName = c.getPackageName();
		// The application context must be an App_SeoulQualeVel, or this cast throws
		// ClassCastException.
		application = (App_SeoulQualeVel)c.getApplicationContext();
		inflater = LayoutInflater.from(c);
	}

	/**
	 * Recycle tracked views
	 */
	public void recycleViews()
	{
		final Iterator<WeakReference<View>> iterator = recyclableViews.iterator();
		while (iterator.hasNext())
		{
			final WeakReference<View> weakView = iterator.next();
			RecycleUtils.recursiveRecycle(weakView.get());
		}
	}
}
