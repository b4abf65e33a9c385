/*
 * Builds a three-page ViewPager of gallery lists. instantiateItem calls createPage, which inflates
 * a layout chosen by position and hands it to one init method; that method loads a list from the
 * app's gallery data and attaches a ListView and its click listener. Page 0 opens a video activity
 * for a tapped item, and page 2 opens a dialog through the inherited activity. Page 1 has one
 * ListView that two tab buttons switch between an animal-category adapter and an adapter for all
 * other items. The tab listener and the page 1 item listener share the buttons' selected state,
 * which decides which adapter is live.
 */
package app.camping.pager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_YouTube;

import java.util.ArrayList;

import net.bratalio.util.logger.WitchesLog;

import app.adapter.GalleryListAdapter;
import v4.GalleryData;
import v4.GalleryItem;

public class PictureGalleryPagerAdapter extends BasePagerAdapter {
	
	/**
	 * Backing lists for the adapters. Page 1 fills animalItems and otherItems in place, while
	 * pages 0 and 2 replace generalItems and plantItems with the lists returned by the gallery
	 * data.
	 */
	public ArrayList<GalleryItem> generalItems = new ArrayList<GalleryItem>();
	public ArrayList<GalleryItem> animalItems = new ArrayList<GalleryItem>();
	public ArrayList<GalleryItem> otherItems = new ArrayList<GalleryItem>();
	public ArrayList<GalleryItem> plantItems = new ArrayList<GalleryItem>();
	
	public GalleryListAdapter generalAdapter;
	public GalleryListAdapter animalAdapter;
	public GalleryListAdapter otherAdapter;
	public GalleryListAdapter plantAdapter;
	
	public ListView generalListView;
	/**
	 * The ListView of page 1 serves both tabs, so otherAdapter is shown through this view and no
	 * separate view exists for otherItems.
	 */
	public ListView animalListView;
	public ListView plantListView;
	
	/**
	 * The selected state of these two buttons records which tab of page 1 is active;
	 * animalItemClickListener reads it to pick the adapter a tapped position belongs to.
	 */
	public Button tabButtonFirst;
	public Button tabButtonSecond;
	
	public PictureGalleryPagerAdapter(Context context) {
		super(context);
	}
	
	@Override
	public boolean isViewFromObject(View page, Object object) {
		// Each page view is its own key object, because instantiateItem returns the inflated view
		// itself.
		return page == (View) object;
	}

	@Override
	public int getCount() {
		// Must match the three cases in createPage and the layouts named with suffixes 00 to 02.
		return 3;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View page = createPage(position);
		((ViewPager) container).addView(page, 0);
		return page;
	}
	
	public View.OnClickListener tabClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Tapping the tab that is already active returns early, so the list is not handed the
			// same adapter again.
			if (v.isSelected()) {
				return;
			}
			
			switch (v.getId()) {
			case R.id.btn_picture_tab_00:
				tabButtonFirst.setSelected(true);
				tabButtonSecond.setSelected(false);
				// The shared ListView gets the other adapter, so its rows are replaced by the
				// chosen tab's list.
				animalListView.setAdapter(animalAdapter);
				break;
			case R.id.btn_picture_tab_01:
				tabButtonFirst.setSelected(false);
				tabButtonSecond.setSelected(true);
				animalListView.setAdapter(otherAdapter);
				break;
			}
		}
	};
	
	public AdapterView.OnItemClickListener generalItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes generalAdapter, the only adapter set on generalListView; when
			// it yields no item, the click does nothing.
			GalleryItem item = generalAdapter.getItem(position);
			if (item != null) {
			    Intent intent = new Intent(activity, Activity_YouTube.class);
			    // The extra keys are spelled exactly as the receiving activity must read them.
			    intent.putExtra("Lable", item.getTitle());
			    intent.putExtra("Url", item.getUrl());
			    activity.startActivity(intent);
			}
		}
	};
	
	public AdapterView.OnItemClickListener animalItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			GalleryItem item = null;
			// Both tabs share animalListView, so the tapped list is known only from the tab state
			// that tabClickListener keeps.
			if (tabButtonFirst.isSelected()) {
				item = animalAdapter.getItem(position);
			} else {
				item = otherAdapter.getItem(position);
			}
			if (item != null) {
				activity.showGalleryDialog(item);
			}
		}
	};
	
	public AdapterView.OnItemClickListener plantItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			GalleryItem item = plantAdapter.getItem(position);
			if (item != null) {
				activity.showWebtoonDialog(item);
			}
		}
	};
	
	public final void initGeneralPage(View page) {
		GalleryData dataHolder = app.getGuide();
		// The list from the gallery data is used as is, replacing the field's initial empty list.
		generalItems = dataHolder.getMovieItems();
		generalListView = (ListView) page.findViewById(R.id.lv_gallery);
	    generalAdapter = new GalleryListAdapter(context, generalItems);
	    generalListView.setAdapter(generalAdapter);
	    generalListView.setOnItemClickListener(generalItemClickListener);
	}
	
	public final void initAnimalPage(View page) {
		GalleryData dataHolder = app.getGuide();
		ArrayList<GalleryItem> items = dataHolder.getPictureItems();
		for (GalleryItem item : items) {
			// Items whose category equals the literal exactly go to the first tab; every other
			// item, whatever its category, goes to the second. getCategory must not return null,
			// or this call throws.
			if (item.getCategory().equals("동물"))
				animalItems.add(item);
			else
				otherItems.add(item);
			WitchesLog.E("ITEM = " + item.getTitle() + ", " + item.getCategory());
		}
		animalListView = (ListView) page.findViewById(R.id.lv_gallery);
		animalAdapter = new GalleryListAdapter(context, animalItems);
		otherAdapter = new GalleryListAdapter(context, otherItems);
		animalListView.setAdapter(animalAdapter);
		tabButtonFirst = (Button) page.findViewById(R.id.btn_picture_tab_00);
		tabButtonSecond = (Button) page.findViewById(R.id.btn_picture_tab_01);
		animalListView.setOnItemClickListener(animalItemClickListener);
		tabButtonFirst.setOnClickListener(tabClickListener);
		tabButtonSecond.setOnClickListener(tabClickListener);
		// Page 1 opens on the first tab, which matches animalAdapter set above; without this,
		// neither button is selected and item clicks would read from otherAdapter.
		tabButtonFirst.setSelected(true);
	}
	
	public final void initPlantPage(View page) {
		GalleryData dataHolder = app.getGuide();
		plantItems = dataHolder.getWebtoonItems();
		plantListView = (ListView) page.findViewById(R.id.lv_gallery);
	    plantAdapter = new GalleryListAdapter(context, plantItems);
	    plantListView.setAdapter(plantAdapter);
	    plantListView.setOnItemClickListener(plantItemClickListener);
	}
	
	public final View createPage(int position) {
		Resources resources = context.getResources();
		// The layout is looked up by name with a two-digit suffix, so position 1 resolves
		// "layout_pager_gallery_01" in the package given by packageName.
		int resId = resources.getIdentifier("layout_pager_gallery_" + String.format("%02d", position), "layout", packageName);
		View page = View.inflate(context, resId, null);
		switch (position) {
		case 0:
			initGeneralPage(page);
			break;
		case 1:
			initAnimalPage(page);
			break;
		case 2:
			initPlantPage(page);
			break;
		}
		return page;
	}
}
