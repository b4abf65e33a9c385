/*
 * Adapts a list of ZooItem objects for an Android spinner, showing each item's name in a one-line
 * text row. getView and getDropDownView both go through bindName and differ only in the platform
 * layout they inflate. A position is used directly as an index into items.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import app.adapter.BaseListAdapter;
import v4.ZooItem;

/**
 * Spinner of the animals of one house: each row shows the animal's name, and a position picks the
 * animal at that index of the list.
 */
public class AnimalSpinnerAdapter extends BaseListAdapter
{

	/**
	 * Holds the caller's list itself, not a copy made here, and getCount and getItem read it on
	 * every call.
	 */
	public ArrayList<ZooItem> items;

	public AnimalSpinnerAdapter(Context c, ArrayList<ZooItem> al)
	{
		super(c);
		items = al;
	}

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
		// The id is the position, so a row's id changes when items are inserted or removed ahead
		// of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return bindName(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return bindName(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	public View bindName(int position, View convertView, ViewGroup parent, int layoutId)
	{
		if (convertView == null)
			convertView = inflater.inflate(layoutId, parent, false);
		((TextView)convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
		return convertView;
	}
}
