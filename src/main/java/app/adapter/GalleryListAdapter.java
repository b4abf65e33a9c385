/*
 * Shows GalleryItem entries as rows holding a thumbnail, a title and a date, and reuses row views
 * through a GalleryHolder kept in each view's tag. Images load through the image loader of
 * BaseListAdapter's activity field. That field is set only when the adapter is built with an
 * Activity_Main context.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelin.qualevel.R;

import java.util.ArrayList;

import v4.GalleryItem;

public class GalleryListAdapter extends BaseListAdapter
{

	/**
	 * This is the caller's own list, stored by setItems. The adapter reads it directly on every
	 * count and lookup, so it must not be null.
	 */
	public ArrayList<GalleryItem> items;

	/**
	 * Constructor
	 */
	public GalleryListAdapter(Context c, ArrayList<GalleryItem> al)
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
	public GalleryItem getItem(int position)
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
		GalleryHolder holder;

		if (convertView != null && convertView.getTag() instanceof GalleryHolder)
		{
			holder = (GalleryHolder)convertView.getTag();
		}
		else
		{
			convertView = inflater.inflate(R.layout.layout_list_gallery, parent, false);
			holder = new GalleryHolder(context, convertView);
			convertView.setTag(holder);
		}

		// Title, date and thumbnail are set on every call, reused rows included, so no value from
		// a previous item stays visible.
		holder.setTitle(getItem(position).getTitle());
		// The date string from getDate() is shown exactly as stored, with no formatting.
		holder.setDate(getItem(position).getDate());
		holder.setThumbnail(getItem(position).getThumbnailUrl());

		return convertView;
	}

	/**
	 * Set list items
	 */
	public void setItems(ArrayList<GalleryItem> list)
	{
		this.items = list;
	}

	/**
	 * GalleryHolder
	 */
	public class GalleryHolder
	{

		public ImageView thumbnailView;
		public TextView titleView;
		public TextView dateView;

		public GalleryHolder(Context context, View v)
		{
			// rootLayout
			RelativeLayout rootLayout = (RelativeLayout)v.findViewById(R.id.layout_root);
			thumbnailView = (ImageView)v.findViewById(R.id.iv_list_thumbnail);
			titleView = (TextView)v.findViewById(R.id.tv_list_title);
			dateView = (TextView)v.findViewById(R.id.tv_list_date);
		}

		public void setDate(String date)
		{
			dateView.setText(date);
		}

		public void setThumbnail(String thumbnail)
		{
			// The loader is called with null before the row's own URL, so a reused row's final
			// request is for its current item. With any context other than Activity_Main, activity
			// is null here.
			activity.getImageLoader().displayImage(null, thumbnailView);
			activity.getImageLoader().displayImage(thumbnail, thumbnailView);
		}

		public void setTitle(String title)
		{
			titleView.setText(title);
		}
	}
}
