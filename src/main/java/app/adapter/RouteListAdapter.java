/*
 * Adapts a list of RouteItem to rows built from layout_list_route, keeping a RouteHolder in each
 * row's tag so a recycled row reuses its TextView lookup. The context goes to BaseListAdapter,
 * whose inflater and context fields getView uses.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelin.qualevel.R;

import java.util.ArrayList;

import v4.RouteItem;

/**
 * Lists RouteItem entries with one title per row, taken from getName().
 */
public class RouteListAdapter extends BaseListAdapter
{

	/**
	 * setItems stores this as given, with no copy. getCount and getItem fail if it is null.
	 */
	public ArrayList<RouteItem> items;

	/**
	 * Constructor
	 */
	public RouteListAdapter(Context c, ArrayList<RouteItem> al)
	{
		super(c);
		setItems(al);
	}

	///////////////////////////////////////////////////////
	/// BaseAdapter
	///////////////////////////////////////////////////////
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public RouteItem getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row ID is its position, so IDs do not stay attached to a route when the list is
		// changed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RouteHolder holder;

		// Any convertView without a RouteHolder tag is discarded, and a new row is inflated in its
		// place.
		if (convertView != null && convertView.getTag() instanceof RouteHolder)
		{
			holder = (RouteHolder)convertView.getTag();
		}
		else
		{
			convertView = inflater.inflate(R.layout.layout_list_route, parent, false);
			holder = new RouteHolder(context, convertView);
			convertView.setTag(holder);
		}

		holder.setTitle(getItem(position).getName());

		return convertView;
	}

	/**
	 * Set list items
	 */
	public void setItems(ArrayList<RouteItem> list)
	{
		this.items = list;
	}

	/**
	 * RouteHolder
	 */
	public class RouteHolder
	{

		public TextView titleView;

		public RouteHolder(Context c, View v)
		{
			// rootLayout
			LinearLayout rootLayout = (LinearLayout)v.findViewById(R.id.layout_root);
			titleView = (TextView)v.findViewById(R.id.tv_list_title);

		}

		public void setTitle(String title)
		{
			titleView.setText(title);
		}
	}
}
