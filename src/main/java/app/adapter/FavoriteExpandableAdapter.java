/*
 * Feeds an expandable list of favorites, where group rows show a section title and child rows show
 * a name and a thumbnail. Groups and children are parallel lists: children.get(i) holds the
 * entries under groups.get(i), and the count and getter methods read both lists directly. Rows are
 * inflated once and their holders are kept in the view tag for reuse. Thumbnails load through
 * mainActivity's image loader, so the adapter must be built with an Activity_Main context.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelin.qualevel.App_SeoulQualeVel;
import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_Main;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.bratalio.util.viewunbind.RecycleUtils;

import v4.FavoriteItem;

public class FavoriteExpandableAdapter extends BaseExpandableListAdapter
{

	/**
	 * setGroups replaces this list outright, so the empty list created here lasts only until the
	 * constructor runs. Passing null there makes the later count and getter calls fail.
	 */
	public ArrayList<FavoriteItem> groups = new ArrayList<FavoriteItem>();
	/**
	 * This list needs at least as many entries as groups, because getChildrenCount indexes it by
	 * group position. For example, three groups need children.get(0) through children.get(2).
	 */
	public ArrayList<ArrayList<FavoriteItem>> children = new ArrayList<ArrayList<FavoriteItem>>();
	public Activity_Main mainActivity;
	public Context context;
	public LayoutInflater inflater;
	public List<WeakReference<View>> recyclableViews = new ArrayList<WeakReference<View>>();

	/**
	 * FavoriteExpandableAdapter
	 */
	public FavoriteExpandableAdapter(Context c, ArrayList<FavoriteItem> groupList, ArrayList<ArrayList<FavoriteItem>> childList)
	{

		// Only an Activity_Main is kept. With any other context mainActivity stays null, and
		// setThumbnail cannot load images.
		if (c instanceof Activity_Main)
			mainActivity = (Activity_Main)c;
		App_SeoulQualeVel application = (App_SeoulQualeVel)c.getApplicationContext();
		inflater = LayoutInflater.from(c);
		this.context = c;
		setGroups(groupList);
		setChildren(childList);
	}

	///////////////////////////////////////////////////////
	/// BaseExpandableListAdapter
	///////////////////////////////////////////////////////
	@Override
	public FavoriteItem getChild(int groupPosition, int childPosition)
	{
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// IDs are plain positions, which is why hasStableIds reports false: after the lists
		// change, the same ID can name a different entry.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return children.get(groupPosition).size();
	}

	@Override
	public FavoriteItem getGroup(int groupPosition)
	{
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	/**
	 * Set child items
	 */
	public void setChildren(ArrayList<ArrayList<FavoriteItem>> childList)
	{
		this.children = childList;
	}

	/**
	 * Set group items
	 */
	public void setGroups(ArrayList<FavoriteItem> groupsList)
	{
		this.groups = groupsList;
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

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		FavoriteChildHolder holder;

		// Reuse needs a FavoriteChildHolder tag. Group rows carry a FavoriteGroupHolder, so a
		// group view handed in here is never reused as a child row.
		if (convertView != null && convertView.getTag() instanceof FavoriteChildHolder)
		{
			holder = (FavoriteChildHolder)convertView.getTag();
		}
		else
		{
			convertView = inflater.inflate(R.layout.layout_list_favorite, parent, false);
			holder = new FavoriteChildHolder(context, convertView);
			convertView.setTag(holder);
		}

		// The title comes from the child's getName() and the thumbnail from its getImageUrl(). Group rows show the
		// group's getSectionTitle().
		holder.setTitle(getChild(groupPosition, childPosition).getName());
		holder.setThumbnail(getChild(groupPosition, childPosition).getImageUrl());

		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		FavoriteGroupHolder holder;

		if (convertView != null && convertView.getTag() instanceof FavoriteGroupHolder)
		{
			holder = (FavoriteGroupHolder)convertView.getTag();
		}
		else
		{
			convertView = inflater.inflate(R.layout.layout_list_favorite_section, parent, false);
			holder = new FavoriteGroupHolder(context, convertView);
			convertView.setTag(holder);
		}

		holder.setSection(getGroup(groupPosition).getSectionTitle());

		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Every child reports itself selectable, so child click listeners on the list receive
		// taps.
		return true;
	}

	/**
	 * FavoriteChildHolder
	 */
	public class FavoriteChildHolder
	{

		public ImageView thumbnailView;
		public TextView titleView;

		public FavoriteChildHolder(Context c, View v)
		{
			// rootLayout
			RelativeLayout rootLayout = (RelativeLayout)v.findViewById(R.id.layout_root);;
			thumbnailView = (ImageView)v.findViewById(R.id.iv_list_thumbnail);
			titleView = (TextView)v.findViewById(R.id.tv_list_title);
		}

		public void setTitle(String title)
		{
			titleView.setText(title);
		}

		public void setThumbnail(String thumbnail)
		{
			// The image loader is called first with null and then with the child's URL. Keeping
			// this order makes the request for the row's current URL the last one made on a
			// recycled row.
			mainActivity.getImageLoader().displayImage(null, thumbnailView);
			mainActivity.getImageLoader().displayImage(thumbnail, thumbnailView);
		}
	}

	/**
	 * FavoriteGroupHolder
	 */
	public class FavoriteGroupHolder
	{

		public TextView sectionView;

		public FavoriteGroupHolder(Context c, View v)
		{
			// rootLayout
			RelativeLayout rootLayout = (RelativeLayout)v.findViewById(R.id.layout_root);;
			sectionView = (TextView)v.findViewById(R.id.tv_list_section);
		}

		public void setSection(String section)
		{
			sectionView.setText(section);
		}
	}
}
