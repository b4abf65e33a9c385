/*
 * Lists ZooItem entries with a house name, a title and a detail button per row. Tapping the button
 * hands notificationActivity.finishWithResult an Intent describing the tapped item. getView
 * resolves the house name through two application-level maps, fills an ArriveHouseHolder and binds
 * it to the row's position; the holder's click listener later reads that position and the current
 * spot. The context must be an Activity_NotificationArrive, because BaseListAdapter sets
 * notificationActivity only for that type and the click handler uses it.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelin.qualevel.R;

import java.util.ArrayList;

import v4.ZooItem;

public class ArriveHouseListAdapter extends BaseListAdapter
{

	public ArrayList<ZooItem> items;
	/**
	 * When false, the click reports the fixed spot type "Theme" instead of the spot's own getType().
	 */
	public boolean spotTypeEnabled = true;

	/**
	 * Constructor
	 */
	public ArriveHouseListAdapter(Context c, ArrayList<ZooItem> al, boolean spotTypeEnabled)
	{
		super(c);
		setItems(al);

		this.spotTypeEnabled = spotTypeEnabled;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ArriveHouseHolder holder;

		if (convertView != null && convertView.getTag() instanceof ArriveHouseHolder)
		{
			holder = (ArriveHouseHolder)convertView.getTag();
		}
		else
		{
			convertView = inflater.inflate(R.layout.layout_list_arrive_house, parent, false);
			holder = new ArriveHouseHolder(context, convertView);
			convertView.setTag(holder);
		}

		// The item's getParentCode() is mapped to a place code, then to a place whose getName() is read directly.
		// Both lookups must find an entry.
		String code = application.getLabelMap().get(getItem(position).getParentCode());
		holder.setHouse(application.getPlacesByName().get(code).getName());
		holder.setTitle(getItem(position).getName());
		// This must run on every call, reused rows included, so that the listener reports the item
		// now shown and not the one the row first held.
		holder.bind(position);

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
	 * ArriveHouseHolder
	 */
	public class ArriveHouseHolder
	{

		public TextView houseView;
		public TextView titleView;
		public Button detailButton;
		public int position;

		public ArriveHouseHolder(Context c, View v)
		{
			// rootLayout
			LinearLayout rootLayout = (LinearLayout)v.findViewById(R.id.layout_root);
			houseView = (TextView)v.findViewById(R.id.tv_list_house);
			titleView = (TextView)v.findViewById(R.id.tv_list_title);
			detailButton = (Button)v.findViewById(R.id.btn_list_detail);
		}

		public void setHouse(String house)
		{
			// Wraps the name in brackets, so a house named Aquarium shows as [Aquarium].
			houseView.setText(String.format("[%s]", house));
		}

		public void setTitle(String title)
		{
			titleView.setText(title);
		}

		public void bind(int position)
		{
			this.position = position;
			detailButton.setOnClickListener(clickListener);
		}

		/**
		 * Created once per holder and shared across rebinds. It reads the holder's position field
		 * when tapped, not when bound.
		 */
		public OnClickListener clickListener = new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent data = new Intent();
				// Tab is fixed at 1 and GoBack at false. CodeHouse and Lable come from the current
				// spot, while CodeAnimal is the tapped item's getSubtitle().
				data.putExtra("Tab", 1);
				data.putExtra("SpotType", spotTypeEnabled ? notificationActivity.getSpot().getType() : "Theme");
				data.putExtra("CodeHouse", notificationActivity.getSpot().getCode());
				data.putExtra("CodeAnimal", getItem(position).getSubtitle());
				data.putExtra("Lable", notificationActivity.getSpot().getName());
				data.putExtra("GoBack", false);
				notificationActivity.finishWithResult(data);
			}

		};
	}
}
