/*
 * Drives the main list of MainItem cards. Each card has a title, a comment, a background image and
 * a menu button that opens the tab for the card's type. The constructor runs filterByDate first
 * and keeps only the filtered copy; setItems stores whatever it is given, with no filtering. Row
 * height can be forced through setRowHeight, which each bound row then applies. The context must
 * be an Activity_Main, since image loading and tab switching both go through BaseListAdapter's
 * activity field.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelin.qualevel.R;

import java.util.ArrayList;
import java.util.Calendar;

import net.bratalio.util.logger.WitchesLog;

import v4.MainItem;

public class MainListAdapter extends BaseListAdapter
{

	public ArrayList<MainItem> items;
	/**
	 * Integer.MIN_VALUE marks that no height has been chosen. applyRowHeight acts only on values
	 * above zero, so rows keep their layout height until setRowHeight receives a positive number.
	 */
	public int rowHeight = Integer.MIN_VALUE;

	/**
	 * Constructor
	 */
	public MainListAdapter(Context c, ArrayList<MainItem> al)
	{
		super(c);
		setItems(filterByDate(al));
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
	public MainItem getItem(int position)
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
		MainHolder holder;

		if (convertView != null && convertView.getTag() instanceof MainHolder)
		{
			holder = (MainHolder)convertView.getTag();
		}
		else
		{
			convertView = inflater.inflate(R.layout.layout_list_main_new, parent, false);
			holder = new MainHolder(context, convertView);
			convertView.setTag(holder);
		}

		// The position is stored before binding because the shared click listener reads it at tap
		// time, after the row may have been reused.
		holder.setPosition(position);
		holder.setTitle(getItem(position).getTitle());
		holder.setComment(getItem(position).getComment());
		holder.setBackground(getItem(position).getBackground());

		holder.applyRowHeight();
		holder.bindClick();

		return convertView;
	}

	public final ArrayList<MainItem> filterByDate(ArrayList<MainItem> mainItems)
	{
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1; // zero-based
		int date = calendar.get(Calendar.DAY_OF_MONTH);
		// Builds today's date as the year followed by a zero-padded month and day. For example,
		// month 3 and day 7 give the suffix 0307, so the whole string is eight digits that parse
		// to an int ordered like the calendar.
		String nowDate = Integer.toString(year) + String.format("%02d", month) + String.format("%02d", date);

		ArrayList<MainItem> filtered = new ArrayList<MainItem>();
		for (MainItem item : mainItems)
		{
			// Items that are not events always pass, and getType() must not be null. An event passes
			// only when both getStartEvDay() and getEndEvDay() are present and today falls within them.
			if (!item.getType().equals("Event"))
			{
				filtered.add(item);
			}
			else if (item.getStartEvDay() == null || item.getEndEvDay() == null)
			{
				// events without a date range are left out
			}
			else
			{
				try
				{
					// Dashes are stripped and the rest is parsed as an int, so the range check is
					// a plain number comparison with both ends inclusive. It matches calendar
					// order only when the stored days are written as year, month and day with
					// two-digit month and day. A value that does not parse leaves the event out
					// through the catch.
					int eventDateFrom = Integer.parseInt(item.getStartEvDay().replace("-", ""));
					int eventDateTo = Integer.parseInt(item.getEndEvDay().replace("-", ""));
					int today = Integer.parseInt(nowDate);
					WitchesLog.E(item.getTitle() + " = " + eventDateFrom + " ~ " + eventDateTo + " ? " + today);
					if (eventDateFrom <= today && eventDateTo >= today)
					{
						filtered.add(item);
					}
				}
				catch (NumberFormatException ne)
				{
					System.out.print("NumberFormatException");
				}
			}
		}
		return filtered;
	}

	public void setRowHeight(int height)
	{
		// notifyDataSetChanged makes the list rebind its rows, which is when applyRowHeight sets
		// the new height. A value of zero or less leaves rows that were already resized unchanged.
		rowHeight = height;
		notifyDataSetChanged();
	}

	/**
	 * Set list items
	 */
	public void setItems(ArrayList<MainItem> list)
	{
		this.items = list;
	}

	/**
	 * MainHolder
	 */
	public class MainHolder
	{

		public RelativeLayout rootLayout;
		public ImageView backgroundView;
		public Button menuButton;
		public TextView titleView;
		public TextView commentView;
		public int position;

		public MainHolder(Context c, View v)
		{
			// rootLayout
			rootLayout = (RelativeLayout)v.findViewById(R.id.layout_root);;
			backgroundView = (ImageView)v.findViewById(R.id.iv_main_background);
			menuButton = (Button)v.findViewById(R.id.btn_main_menu);
			titleView = (TextView)v.findViewById(R.id.tv_main_title);
			commentView = (TextView)v.findViewById(R.id.tv_main_comment);
		}

		public void setBackground(String background)
		{
			activity.getImageLoader().displayImage(null, backgroundView);
			activity.getImageLoader().displayImage(background, backgroundView);
		}

		public void setComment(String comment)
		{
			commentView.setText(comment);
		}

		public void applyRowHeight()
		{
			if (rowHeight > 0)
			{
				ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
				params.height = rowHeight;
				rootLayout.setLayoutParams(params);
				rootLayout.setVisibility(View.VISIBLE);
			}
		}

		public void bindClick()
		{
			menuButton.setOnClickListener(clickListener);
		}

		public void setPosition(int position)
		{
			this.position = position;
		}

		public void setTitle(String title)
		{
			titleView.setText(title);
			// The title doubles as the menu button's content description, which is the text
			// accessibility services read for it.
			menuButton.setContentDescription(title);
		}

		public final OnClickListener clickListener = new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Selection is cleared on every tap. A type that matches none of the cases,
				// including a match that differs only in letter case, then opens no tab.
				activity.clearTabSelection();
				switch (getItem(position).getType())
				{
				case "Park":
					activity.openQualevelTab(null);
					break;

				case "Zoo":
					activity.openAnimalTab(null);
					break;

				case "Camping":
					activity.openRecommendTab(null);
					break;

				case "Plant":
					activity.openGuideTab(null);
					break;

				case "Event":
					// Only events open a tab with arguments: getUrl() as "Url" and getTitle() as "Lable", with
					// the keys used as spelled.
					Bundle b = new Bundle();
					b.putString("Url", getItem(position).getUrl());
					b.putString("Lable", getItem(position).getTitle());
					activity.openEventTab(b);
					break;

				case "Theme":
					activity.openThemeTab(null);
					break;

				}
			}

		};
	}
}
