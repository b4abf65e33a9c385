/*
 * Hosts the encyclopedia's ViewPager with a row of tab buttons and keeps the title bar's path text
 * matched to the selected tab. onViewCreated runs initViews, which builds the adapter, swaps in a
 * slower scroller and finds one button per adapter page, then setupTabs, which wires the buttons
 * and selects the first. setupTabs depends on the tabButtons array that initViews fills. A tab
 * click selects only that button, moves the pager and posts titleRunnable, which rebuilds the
 * label from the selected button's text, while back presses go to the adapter first.
 */
package app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.camping.pager.EncyclopediaPagerAdapter;
import app.logging.AppLogger;
import app.logging.AppLoggingException;

import com.tornelin.qualevel.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import net.bratalio.util.widget.FixedSpeedScroller;

public class EncyclopediaFragment extends BaseFragment
{
	public ViewPager viewPager;
	public Button[] tabButtons;

	public Handler handler = new Handler();
	public EncyclopediaPagerAdapter pagerAdapter;
	public FixedSpeedScroller fixedScroller;
	public Field scrollerField;
	
	public static EncyclopediaFragment newInstance(Bundle bundle)
	{
		EncyclopediaFragment fragment = new EncyclopediaFragment();
		if( bundle != null )
		{
			fragment.setArguments(bundle);
		}
		return fragment;
	}
	
	@Override
	public int getContentLayoutId()
	{
		return R.layout.fragment_encyclopedia;
	}
	
	@Override
	public int getHistoryLayoutId()
	{
		return R.layout.layout_history;
	}
	
	@Override
	public int getTitleBarLayoutId()
	{
		return R.layout.layout_titlebar_encyclopedia;
	}
	
	@Override
	public String getDefaultTitle()
	{
		return getString(R.string.str_btn_bottom_02);
	}
	
	@Override
	public void release()
	{
		// release can run before initViews has built the adapter, hence the null check.
		if( pagerAdapter != null )
		{
			pagerAdapter.recycleViews();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		try
		{
			AppLogger.log(getActivity(), "http://app.B012.sample.example/encyclopedia");
		}
		catch( AppLoggingException ex )
		{
			System.out.print("AppLoggingException");
		}
		catch( UnsupportedEncodingException ex )
		{
			System.out.print("UnsupportedEncodingException");
		}
		
		//---------------------------------------------------------------------------------
		// 화면초기화
		//---------------------------------------------------------------------------------
		initViews(view);
		
		//---------------------------------------------------------------------------------
		// 텝 설정
		//---------------------------------------------------------------------------------
		setupTabs();
		
		// ============================================================================
		// 화면이 로딩된 사실을 전송해야함
		// ============================================================================
		sendScreenView("encyclopedia", "동식물백과");
	}
	
	public final void initViews(View view)
	{
		//---------------------------------------------------------------------------------
		// 타이틀뷰 설정
		//---------------------------------------------------------------------------------
		titleView.setText(getLabel());
		
		//---------------------------------------------------------------------------------
		// viewPager 설정
		//---------------------------------------------------------------------------------
		viewPager = (ViewPager)view.findViewById(R.id.layout_viewpager);
		// Keeps one page on either side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
		pagerAdapter = new EncyclopediaPagerAdapter(getActivity(), viewPager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		
		//---------------------------------------------------------------------------------
		// viewPager 스크롤 속도조절
		//---------------------------------------------------------------------------------
		try
		{
			// Replaces the ViewPager's private mScroller by reflection so page changes animate
			// over 700 ms; any failure is only printed and the pager keeps the scroller it already
			// has.
			scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);

			fixedScroller = new FixedSpeedScroller(viewPager.getContext());
			fixedScroller.setDuration(700);

			scrollerField.set(viewPager, fixedScroller);
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("IllegalArgumentException Occurred!");
		}
		catch (IllegalAccessException e)
		{
			System.out.println("IllegalAccessException Occurred!");
		}
		catch (NoSuchFieldException e)
		{
			System.out.println("NoSuchFieldException Occurred!");
		}
		catch (Exception e)
		{
			System.out.println("Exception Occurred!");
		}

		//---------------------------------------------------------------------------------
		// 텝 버튼 설정
		//---------------------------------------------------------------------------------
		LinearLayout tabLayout = (LinearLayout)view.findViewById(R.id.layout_tab);
		// There is one button per adapter page, looked up by name: index 0 gives "btn_tab_00" and
		// index 1 gives "btn_tab_01"; getIdentifier returns 0 when no such id exists.
		tabButtons = new Button[pagerAdapter.getCount()];
		
		for( int index = 0 ; index < tabButtons.length ; index++ )
		{
			String id = "btn_tab_" + String.format("%02d", index);
			int resId = this.getResources().getIdentifier(id, "id", this.packageName);
			tabButtons[index] = (Button)view.findViewById(resId);
		}
	}
	
	public final void setupTabs()
	{
		// Each button must be non-null here, since every one gets the shared click listener.
		for( Button button : tabButtons )
		{
			button.setOnClickListener(tabClickListener);
		}
		
		//---------------------------------------------------------------------------------
		// 텝 초기 설정
		//---------------------------------------------------------------------------------
		tabButtons[0].setSelected(true);
		viewPager.addOnPageChangeListener(pageChangeListener);
		
		updateTabTitle();
	}
	
	public View.OnClickListener tabClickListener = new View.OnClickListener()
			
	{
		@Override
		public void onClick(View view)
		{
			// Clicking the tab that is already selected does nothing, so neither the pager nor the
			// title is touched.
			if( view.isSelected() )
				return;
			
			for(Button button : tabButtons)
			{
				// Buttons are matched by id, so exactly the clicked one ends up selected.
				button.setSelected(button.getId() == view.getId());
			}
			
			updateTabTitle();
			
			// Only these two ids move the pager, to pages 0 and 1.
			switch(view.getId())
			{
				case R.id.btn_tab_00:
					viewPager.setCurrentItem(0);
					break;
				case R.id.btn_tab_01:
					viewPager.setCurrentItem(1);
					break;
			}
		}
	};
	
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int position)
		{
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}
		
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	};
	
	/**
	 * Posting defers the title update until the current setup or click handling has returned.
	 */
	public final void updateTabTitle()
	{
		handler.post(titleRunnable);
	}
	
	/**
	 * Builds the label as subLabel, two spaces, ">", two spaces and the selected tab's text; for
	 * example "Nature" and "Plants" give "Nature  >  Plants", and with no button selected the tab
	 * part is empty. The label replaces the app's last page entry, and the resulting path is shown
	 * in historyView.
	 */
	public Runnable titleRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			String title = "";
			for( Button button : tabButtons )
			{
				if( button.isSelected() )
				{
					title = button.getText().toString();
					break;
				}
			}
			
			label = subLabel + "  >  " + title;
			app.replaceLastPage(label);
			screenTitle = app.getPagePath();
			historyView.setText(screenTitle);
		}
	};
	
	/**
	 * Back handling goes to the adapter's goBack once it exists; before initViews creates it, the
	 * base class decides.
	 */
	@Override
	public boolean isBackEnabled()
	{
		if( pagerAdapter != null )
		{
			return pagerAdapter.goBack();
		}
		else
		{
			return super.isBackEnabled();
		}
	}
}
