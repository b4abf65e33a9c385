/*
 * Shows the full map screen as a ViewPager filled by MapPagerAdapter, with a row of tab buttons
 * that selects pages and a breadcrumb title naming the chosen tab. onViewCreated logs the visit
 * and then runs initViews, setupPages and bindTabs in that order, since bindTabs uses the pager
 * and buttons that initViews creates. Compass, location, route and stamp callbacks are passed on
 * to the adapter, and back presses are offered to it first. All of these are ignored until the
 * adapter exists.
 */
package app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.tornelin.qualevel.R;

import app.camping.pager.MapPagerAdapter;
import app.logging.AppLogger;
import app.logging.AppLoggingException;
import v4.ZooItem;

import qualevel.location.service.GpsPair;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import net.bratalio.util.util.CommonUtil;
import net.bratalio.util.widget.FixedSpeedScroller;

public class QualevelFragment extends BaseFragment {
	private MapPagerAdapter adapter;
	private ViewPager pager;
	private Button[] tabButtons;
	private Field scrollerField;
	private FixedSpeedScroller scroller;
	private LinearLayout tabLayout;
	static public QualevelFragment newInstance(Bundle args) {
		QualevelFragment fragment = new QualevelFragment();
		if (args != null) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	
	private void initViews(View contentView) {
		titleView.setText(getLabel());
		pager = (ViewPager) contentView.findViewById(R.id.layout_viewpager);
		// Keeps up to three pages on each side of the current one alive, so switching among nearby
		// tabs does not rebuild them.
		pager.setOffscreenPageLimit(3);
		
		adapter = new MapPagerAdapter(getActivity(), pager);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		try {
			// Replace the pager's scroller to slow down page transitions
			scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			
			scroller = new FixedSpeedScroller(pager.getContext());
			scroller.setDuration(700);
			
			scrollerField.set(pager, scroller);
		}catch(IllegalArgumentException e) {
			System.out.println("IllegalArgumentException Occurred!");
		} catch(IllegalAccessException e) {
			System.out.println("IllegalAccessException Occurred!");
		} catch (NoSuchFieldException e) {
			System.out.println("NoSuchFieldException Occurred!");
		} catch(Exception e) {
			System.out.println("Exception Occurred!");
		}
		tabLayout = (LinearLayout) contentView.findViewById(R.id.layout_tab);
		// One slot per child of the tab row. Each index i is matched to the view id named btn_tab_
		// plus i in two digits, so child 3 maps to btn_tab_03, and every index needs such an id
		// for bindTabs to work.
		tabButtons = new Button[tabLayout.getChildCount()];
		
		for (int i = 0; i < tabButtons.length; i++) {
			int id = getResources().getIdentifier(
					"btn_tab_" + String.format("%02d", i), "id", packageName);
			tabButtons[i] = (Button) contentView.findViewById(id);
		}
	}

	private void setupPages() {
	}
	
	private void bindTabs() {
		for(Button tabButton : tabButtons) {
			tabButton.setOnClickListener(tabClickListener);
		}
		// Marks the first tab to match page 0, which initViews already selected.
		tabButtons[0].setSelected(true);
		pager.addOnPageChangeListener(pageChangeListener);
		postTitleUpdate();
	}
	
	View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Tapping the current tab does nothing; otherwise only the tapped button stays
			// selected.
			if(view.isSelected()) return;
			for(Button tabButton : tabButtons) {
				tabButton.setSelected(tabButton.getId() == view.getId());
			}
			
			// The title update is queued on the handler and runs after this click finishes.
			postTitleUpdate();
			
			switch (view.getId()) {
			case R.id.btn_tab_00:
				pager.setCurrentItem(0);
				break;
			case R.id.btn_tab_01:
				pager.setCurrentItem(1);
				break;
			case R.id.btn_tab_02:
				pager.setCurrentItem(2);
				break;
			case R.id.btn_tab_03:
				pager.setCurrentItem(3);
				break;
			default:
				break;
			}
		}
	};
	
	private void postTitleUpdate() {
		handler.post(titleUpdater);
	}
	
	private Handler handler = new Handler();
	private Runnable titleUpdater = new Runnable() {
		@Override
		public void run() {
			// If no tab is selected, the tab part of the title stays empty.
			String tabText = "";
			for (Button tabButton : tabButtons) {
				if (tabButton.isSelected()) {
					tabText = tabButton.getText().toString();
					break;
				}
			}
			
			// Example: a subLabel of Map and a selected tab text of Zoo give Map  >  Zoo, which
			// replaces the app's last page entry before the whole page path is shown in the
			// history view.
			label = subLabel + "  >  " + tabText;
			app.replaceLastPage(label);
			screenTitle = app.getPagePath();
			historyView.setText(screenTitle);
		}
	};
	
	View.OnClickListener dialogClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			isActivityReady();
			// Nothing happens until the places by code are loaded; each known button then shows a
			// toast with a fixed route name.
			if(app.getPlacesByCode() == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.btn_dialog_00:
				CommonUtil.showToast(getActivity(), "만남의 길");
				break;
			case R.id.btn_dialog_01:
				CommonUtil.showToast(getActivity(), "호수 둘레길");
				break;
			case R.id.btn_dialog_02:
				CommonUtil.showToast(getActivity(), "동물원 둘레길");
				break;
			case R.id.btn_dialog_03:
				CommonUtil.showToast(getActivity(), "숲속愛길");
				break;
			default:
				break;
			}
		}
	};
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Only page 2 reacts to selection, by showing the adapter's bottom panel; scroll
			// events are ignored.
			if (position == 2) {
				adapter.showBottomPanel();
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	@Override
	public int getContentLayoutId() {
		return R.layout.fragment_qualevel;
	}

	@Override
	public int getHistoryLayoutId() {
		return R.layout.layout_history;
	}

	@Override
	public int getTitleBarLayoutId() {
		return R.layout.layout_titlebar_qualevel;
	}
	
	@Override
	public void onValueChanged(float azimuth) {
		if(adapter != null) {
			adapter.updateCompassScale(azimuth);
		}
	}

	@Override
	public void onLocationChanged(double lat, double lng) {
		if(adapter != null) {
			adapter.updatePosition(lat, lng);
		}
	}

	@Override
	public boolean isBackEnabled() {
		// Once the adapter exists, its handleBack result decides the back behavior; before that
		// the base class decides.
		if(adapter != null) {
			return adapter.handleBack();
		}
		return super.isBackEnabled();
	}
	
	@Override
	public void onStateChanged(ZooItem item) {
		if(adapter != null) {
			adapter.onStampChanged(item);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void release() {
		if(adapter != null) {
			adapter.recycleViews();
		}
	}
	
	@Override
	public String getDefaultTitle() {
		return getString(R.string.str_main_title_00);
	}

	@Override
	public void onDestroy() {
		// Bitmaps are recycled before the base teardown runs.
		if(adapter != null) {
			adapter.recycleBitmaps();
		}
		super.onDestroy();
	}
	
	@Override
	public void onViewCreated(View contentView, Bundle savedInstanceState) {
		super.onViewCreated(contentView, savedInstanceState);
		
		try {
			AppLogger.log(getActivity(), "http://app.tracking.example/qualevel");
		} catch (AppLoggingException  e) {
			System.out.print("AppLoggingException");
			
		} catch (UnsupportedEncodingException e) {
			System.out.print("UnsupportedEncodingException");
		}
		initViews(contentView);
		setupPages();
		bindTabs();
		sendScreenView("qualevel", "전체 지도");
	}

	@Override
	public void onRouteUpdated(ArrayList<GpsPair> route) {
		if(adapter != null) {
			adapter.onLocationsUpdated(route);
		}
	}
}
