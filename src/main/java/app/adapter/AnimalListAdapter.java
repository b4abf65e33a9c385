/*
 * Adapts a list of ZooItem to rows of a list view. Each row is built from layout_list_animal, and
 * its AnimalHolder is kept in the row's tag so a recycled row skips the view lookups. The
 * constructor passes the context to BaseListAdapter, which supplies the inflater and context that
 * getView uses, then stores the list.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelin.qualevel.R;

import java.util.ArrayList;

import v4.ZooItem;

/**
 * Lists ZooItem entries with one title per row, taken from getName().
 */
public class AnimalListAdapter extends BaseListAdapter
{

	/**
	 * setItems stores the caller's list without copying it, and getCount and getItem read it
	 * directly. It must be non-null, and outside changes to it need notifyDataSetChanged before
	 * the list shows them.
	 */
	public ArrayList<ZooItem> items;

	/**
	 * Constructor
	 */
	public AnimalListAdapter(Context c, ArrayList<ZooItem> al)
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
	public ZooItem getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row IDs are plain positions, so after the list changes the same ID can name a different
		// animal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AnimalHolder holder;

		// A recycled row is reused only if its tag is an AnimalHolder. Any other row, or a null
		// one, is replaced by a freshly inflated layout with a new holder attached.
		if (convertView != null && convertView.getTag() instanceof AnimalHolder)
		{
			holder = (AnimalHolder)convertView.getTag();
		}
		else
		{
			convertView = inflater.inflate(R.layout.layout_list_animal, parent, false);
			holder = new AnimalHolder(context, convertView);
			convertView.setTag(holder);
		}

		holder.setTitle(getItem(position).getName());

		return convertView;
	}

	/**
	 * Set list items
	 */
	public void setItems(ArrayList<ZooItem> list)
	{
		this.items = list;
	}

	/**
	 * AnimalHolder
	 */
	public class AnimalHolder
	{

		public TextView titleView;

		public AnimalHolder(Context c, View v)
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
