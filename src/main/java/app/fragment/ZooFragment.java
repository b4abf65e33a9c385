/*
 * Hosts a four-tab map pager. onViewCreated builds the pager, its adapter and the tab buttons,
 * then wires tab clicks and page changes. A tab click selects one button, queues a title refresh
 * on the handler and moves the pager; showing page 0 also shows the adapter's bottom menu and the
 * temporary button. Heading, location, route and item-state callbacks are forwarded to the adapter
 * once it exists, and back presses are offered to the adapter before the base class.
 */
package app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.tornelin.qualevel.R;

import qualevel.location.service.GpsPair;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import net.bratalio.util.widget.FixedSpeedScroller;

import app.camping.pager.ZooMapPager;
import app.logging.AppLogger;
import app.logging.AppLoggingException;
import v4.ZooItem;

public class ZooFragment extends BaseFragment {

    /**
     * Created in initViews and null before the view exists, which is why most forwarding methods
     * check it.
     */
    private ZooMapPager pagerAdapter;
    /**
     * One entry per child of the tab layout, in child order; index 0 is selected at bind time.
     */
    private Button[] tabButtons;
    private LinearLayout tabLayout;
    private ViewPager viewPager;
    private FixedSpeedScroller scroller;
    private Field scrollerField;
    /**
     * Bound to the looper of the thread that constructs the fragment; title updates run through
     * it.
     */
    private Handler handler = new Handler();

    public static ZooFragment newInstance(Bundle args) {
        ZooFragment fragment = new ZooFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Must run after initViews, which fills tabButtons and creates viewPager; needs at least one
     * tab button so that index 0 exists.
     */
    private void bindTabs() {
        for (final Button tabButton : tabButtons) {
            tabButton.setOnClickListener(this.tabClickListener);
        }
        this.tabButtons[0].setSelected(true);
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        postTitleUpdate();
    }

    private void initViews(View view) {
        this.titleView.setText(getLabel());
        this.viewPager = ((ViewPager) view.findViewById(R.id.layout_viewpager));
        // With a limit of 3, from any page the other three stay built, so all four tab pages are
        // kept alive.
        this.viewPager.setOffscreenPageLimit(3);
        this.pagerAdapter = new ZooMapPager(getActivity(), this, this.viewPager);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCurrentItem(0);
        // Swap the pager's internal scroller for one with a fixed, slower page transition
        try {
            this.scrollerField = ViewPager.class.getDeclaredField("mScroller");
            this.scrollerField.setAccessible(true);
            this.scroller = new FixedSpeedScroller(viewPager.getContext());
            this.scroller.setDuration(700);
            this.scrollerField.set(this.viewPager, this.scroller);
        } catch (IllegalArgumentException exception) {
            System.out.println("IllegalArgumentException Occurred!");
        } catch (IllegalAccessException exception) {
            System.out.println("IllegalAccessException Occurred!");
        } catch (NoSuchFieldException exception) {
            System.out.println("NoSuchFieldException Occurred!");
        } catch (Exception exception) {
            System.out.println("Exception Occurred!");
        }

        this.tabLayout = (LinearLayout) view.findViewById(R.id.layout_tab);
        // Buttons are found by generated ids, so the layout must name them btn_tab_00, btn_tab_01
        // and so on; for example i = 3 looks up btn_tab_03 in the app package.
        this.tabButtons = new Button[this.tabLayout.getChildCount()];
        for (int i = 0; i < this.tabButtons.length; i++) {
            String btnIdStr = "btn_tab_" + String.format("%02d", i);
            int btnId = getResources().getIdentifier(btnIdStr, "id", this.packageName);
            this.tabButtons[i] = ((Button) view.findViewById(btnId));
        }
    }

    /**
     * Uses pagerAdapter without a null check, so it may only be called after initViews.
     */
    public boolean canHandleBack() {
        return this.pagerAdapter.isLocationShown();
    }

    public void refreshAdapter() {
        if (this.pagerAdapter != null) {
            this.pagerAdapter.notifyAdapters();
        }
    }

    private void postTitleUpdate() {
        this.handler.post(this.titleUpdateTask);
    }

    /**
     * Builds the label as subLabel, "  >  " and the selected tab's text, or an empty tab part when
     * none is selected. Each run replaces the last history entry.
     */
    private Runnable titleUpdateTask = new Runnable() {
        @Override
        public void run() {
            String tabText = "";
            for (int i = 0; i < ZooFragment.this.tabButtons.length; i++) {
                if (ZooFragment.this.tabButtons[i].isSelected()) {
                    tabText = ZooFragment.this.tabButtons[i].getText().toString();
                    break;
                }
            }
            ZooFragment.this.label = (ZooFragment.this.subLabel + "  >  " + tabText);
            ZooFragment.this.app.replaceLastPage(ZooFragment.this.label);
            // After the replacement the history view shows the app's whole page path, not just
            // this fragment's label.
            ZooFragment.this.screenTitle = ZooFragment.this.app.getPagePath();
            ZooFragment.this.historyView.setText(ZooFragment.this.screenTitle);
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the tab that is already selected does nothing, so no title refresh or page
            // move is repeated.
            if (v.isSelected()) {
                return;
            }
            for (int i = 0; i < ZooFragment.this.tabButtons.length; i++) {
                // Matching by view id leaves only the clicked button selected.
                ZooFragment.this.tabButtons[i].setSelected(ZooFragment.this.tabButtons[i].getId() == v.getId());
            }
            ZooFragment.this.postTitleUpdate();
            // Button 00 maps to page 0 through button 03 to page 3; any other id leaves the page
            // unchanged.
            switch (v.getId()) {
                case R.id.btn_tab_00:
                    ZooFragment.this.viewPager.setCurrentItem(0);
                    break;
                case R.id.btn_tab_01:
                    ZooFragment.this.viewPager.setCurrentItem(1);
                    break;
                case R.id.btn_tab_02:
                    ZooFragment.this.viewPager.setCurrentItem(2);
                    break;
                case R.id.btn_tab_03:
                    ZooFragment.this.viewPager.setCurrentItem(3);
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            return;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            return;
        }

        @Override
        public void onPageSelected(int position) {
            // Runs for swipes as well as tab clicks; page 0 shows the bottom menu and the
            // temporary button, and every other page hides the button.
            if (position == 0) {
                ZooFragment.this.pagerAdapter.showBottomMenu();
                ZooFragment.this.setTmpButtonVisibility(View.VISIBLE);
            } else {
                ZooFragment.this.setTmpButtonVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Resets the adapter's view; isBackEnabled calls it when a location is shown.
     */
    public void handleBack() {
        this.pagerAdapter.resetView();
        return;
    }

    /**
     * Passes the degree value to the adapter's fade image; ignored before initViews.
     */
    @Override
    public void onValueChanged(float degree) {
        if (this.pagerAdapter != null) {
            this.pagerAdapter.updateFadeImage(degree);
        }
    }

    @Override
    public void onLocationChanged(double lat, double lng) {
        if (this.pagerAdapter != null) {
            this.pagerAdapter.updateMyLocation(lat, lng);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (this.pagerAdapter != null) {
            this.pagerAdapter.recycleBitmaps();
        }
        super.onDestroy();
    }

    @Override
    public void onStateChanged(ZooItem zooItem) {
        if (this.pagerAdapter != null) {
            this.pagerAdapter.onItemSelected(zooItem);
        }
    }

    /**
     * Returns true when the press is handled here, first by resetting a shown location and then by
     * the adapter's own handling; otherwise the base class decides.
     */
    @Override
    public boolean isBackEnabled() {
        if (canHandleBack()) {
            handleBack();
            return true;
        }
        if ((this.pagerAdapter != null) && this.pagerAdapter.handleBackPress()) {
            return true;
        }
        return super.isBackEnabled();
    }

    @Override
    public void onResume() {
        // Refreshes the adapter each time the fragment resumes; skipped if there is no adapter
        // yet.
        super.onResume();
        refreshAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            AppLogger.log(getActivity(), "http://app.example/zoo");
        } catch (AppLoggingException e) {
            System.out.print("AppLoggingException");
        } catch (UnsupportedEncodingException e) {
            System.out.print("UnsupportedEncodingException");
        }
        initViews(view);
        bindTabs();
        sendScreenView("zoo", "미리내공원");
    }

    @Override
    public void onRouteUpdated(ArrayList<GpsPair> pairs) {
        if (this.pagerAdapter != null) {
            this.pagerAdapter.onGpsUpdate(pairs);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_zoo;
    }

    @Override
    public int getHistoryLayoutId() {
        return R.layout.layout_history;
    }

    @Override
    public int getTitleBarLayoutId() {
        return R.layout.layout_titlebar_zoo;
    }

    @Override
    public String getDefaultTitle() {
        return getString(R.string.str_main_title_01);
    }

    @Override
    public void release() {
        if (this.pagerAdapter != null) {
            this.pagerAdapter.recycleViews();
        }
    }
}
