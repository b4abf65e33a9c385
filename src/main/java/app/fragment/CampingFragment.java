/*
 * Camping screen on top of BaseFragment: a ViewPager of pages from CampingPagerAdapter, switched
 * by a row of tab buttons. The selected tab's text is appended to the history path. After the base
 * view setup, it logs the visit, builds the pager and tabs, then reports a screen view. Compass,
 * location, selection and route events and back presses go to the adapter once it exists. The
 * adapter's bitmaps and views are freed on destroy.
 */
package app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.tornelin.qualevel.R;

import app.camping.pager.CampingPagerAdapter;
import app.logging.AppLogger;
import app.logging.AppLoggingException;
import v4.ZooItem;
import qualevel.location.service.GpsPair;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import net.bratalio.util.util.CommonUtil;
import net.bratalio.util.widget.FixedSpeedScroller;

public class CampingFragment extends BaseFragment {



    public LinearLayout tabLayout = null;

    public ViewPager viewPager = null;

    public CampingPagerAdapter pagerAdapter = null;

    /**
     * Filled in initViewPager by resource name, with one entry per child of the tab layout.
     */
    public Button[] tabButtons = null;

    public Handler tabHandler = new Handler();

    public Field scrollerField;

    public FixedSpeedScroller scroller;

    /**
     * Builds label as subLabel, then "  >  ", then the first selected tab's text; for example,
     * subLabel "A" with tab "B" selected gives "A  >  B". Replacing the last page swaps this
     * screen's entry instead of adding one per tab change. With no tab selected the text is empty.
     * It needs historyView from the base setup.
     */
    public Runnable tabTitleUpdater = new Runnable() {
        @Override
        public void run() {
            String tabTitle = "";
            for (Button tabButton : tabButtons) {
                if (tabButton.isSelected()) {
                    tabTitle = tabButton.getText().toString();
                    break;
                }
            }
            label = subLabel + "  >  " + tabTitle;
            app.replaceLastPage(label);
            screenTitle = app.getPagePath();
            historyView.setText(screenTitle);
        }
    };

    /**
     * A null args leaves the fragment without arguments, so readArguments falls back to "", 0 and
     * false.
     */
    public static CampingFragment newInstance(Bundle args) {
        CampingFragment campingFragment = new CampingFragment();
        if (args != null) {
            campingFragment.setArguments(args);
        }
        return campingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Bitmaps are recycled before super.onDestroy, which then calls release() to recycle the
        // adapter's views.
        if (pagerAdapter != null) {
            pagerAdapter.recycleBitmaps();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super.onViewCreated runs setupViews first, which sets the titleView, packageName and
        // historyView that later steps use.
        super.onViewCreated(view, savedInstanceState);
        // Logging failures are printed and ignored, so the screen still builds.
        try {
            AppLogger.log(getActivity(), "http://app.B012.leisure.example/camping");
        } catch (AppLoggingException e) {
            System.out.print("AppLoggingException");
        } catch (UnsupportedEncodingException e) {
            System.out.print("UnsupportedEncodingException");
        }

        initViewPager(view);
        bindTabs();
        sendScreenView("camping", "캠핑장");
    }

    public final void initViewPager(View baseView) {

        // titleView is set because getTitleBarLayoutId returns a real layout, so the base filled
        // the title-bar slot.
        titleView.setText(getLabel());

        viewPager = (ViewPager) baseView.findViewById(R.id.layout_viewpager);
        // Keeps up to three pages on each side of the current one alive, so switching between
        // nearby tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new CampingPagerAdapter(getActivity(), viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        //////////////////////////////////////////////////////////////////////
        // Setup FixedSpeedScroller

        try {
            // Replaces ViewPager's private mScroller with a FixedSpeedScroller given a duration of
            // 700. If the reflection fails, the pager keeps its own scroller and only a message is
            // printed.
            scrollerField = ViewPager.class.getDeclaredField("mScroller"); //NoSuchFieldException
            scrollerField.setAccessible(true);
            int duration = 700;
            scroller = new FixedSpeedScroller(viewPager.getContext());
            scroller.setDuration(duration);
            scrollerField.set(viewPager, scroller);
        } catch (IllegalArgumentException e){
            System.out.println("IllegalArgumentException Occurred!");
        } catch (IllegalAccessException e){
            System.out.println("IllegalAccessException Occurred!");
        } catch (NoSuchFieldException e){
            System.out.println("NoSuchFieldException Occurred!");
        } catch (Exception e){
            System.out.println("Exception Occurred!");
        }


        //////////////////////////////////////////////////////////////////////

        tabLayout = (LinearLayout) baseView.findViewById(R.id.layout_tab);
        // The array size follows the tab layout's child count, so each child is expected to be one
        // tab button.
        tabButtons = new Button[tabLayout.getChildCount()];

        for (int i = 0; i < tabButtons.length; i++) {
            // Names use a two-digit index: i = 0 gives "btn_tab_00" and i = 3 gives "btn_tab_03".
            int tabId = this.getResources().getIdentifier(
                    "btn_tab_" + String.format("%02d", i), "id", packageName);
            tabButtons[i] = (Button) baseView.findViewById(tabId);
        }
    }

    public final void bindTabs() {
        for (Button tabButton : tabButtons) {
            tabButton.setOnClickListener(tabClickListener);
        }
        // Selecting the first tab matches setCurrentItem(0) above; this needs at least one child
        // in the tab layout.
        tabButtons[0].setSelected(true);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The posted update puts the first tab's text into the history path.
        postTabTitleUpdate();
    }

    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click on the tab that is already selected changes nothing.
            if (v.isSelected()) {
                return;
            }
            for (Button tabButton : tabButtons) {
                // Only the button whose id equals the clicked view's id ends up selected.
                tabButton.setSelected(tabButton.getId() == v.getId());
            }
            // Posted before the page change; it runs later and reads the new selection.
            postTabTitleUpdate();

            // Only ids btn_tab_00 to btn_tab_03 move the pager; any other tab id changes the
            // selection without moving it.
            switch (v.getId()) {
                case R.id.btn_tab_00:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.btn_tab_01:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.btn_tab_02:
                    viewPager.setCurrentItem(2);
                    break;
                case R.id.btn_tab_03:
                    viewPager.setCurrentItem(3);

                    break;
                default:
                    break;
            }
        }

    };

    /**
     * All three callbacks are empty, so swiping pages leaves the tab selection and title as they
     * were. Those change only through tab clicks.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    };

    public final void postTabTitleUpdate() {
        tabHandler.post(tabTitleUpdater);
    }

    @Override
    public void onValueChanged(float degree) {
        // Events that arrive before initViewPager creates the adapter are dropped.
        if (pagerAdapter != null) {
            pagerAdapter.scaleCompass(degree);
        }
    }

    @Override
    public void onLocationChanged(double lat, double lng) {
        if (pagerAdapter != null) {
            pagerAdapter.updateMyPosition(lat, lng);
        }
    }

    @Override
    public boolean isBackEnabled() {
        // Once the adapter exists, its answer replaces the base dialog check entirely; true keeps
        // the press from reaching the activity.
        if (pagerAdapter != null) {
            return pagerAdapter.handleBackPressed();
        }
        return super.isBackEnabled();
    }

    @Override
    public void release() {
        // Called from BaseFragment.onDestroy, after onDestroy here has already recycled the
        // bitmaps.
        if (pagerAdapter != null) {
            pagerAdapter.recycleViews();
        }
    }

    @Override
    public int getTitleBarLayoutId() {
        return R.layout.layout_titlebar_camping;
    }

    @Override
    public int getHistoryLayoutId() {
        return R.layout.layout_history;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_camping;
    }

    @Override
    public String getDefaultTitle() {
        // setupViews uses this when the label argument is missing or empty.
        return getString(R.string.str_main_title_03);
    }


    @Override
    public void onStateChanged(ZooItem zooItem) {
        if (pagerAdapter != null) {
            pagerAdapter.onItemSelected(zooItem);
        }
    }

    @Override
    public void onRouteUpdated(ArrayList<GpsPair> route) {
        if (pagerAdapter != null) {
            pagerAdapter.onGpsUpdate(route);
        }
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Dismisses any showing dialog first and ignores the result, then shows a fixed toast
            // text chosen by button id; other ids do nothing.
            isActivityReady();

            switch (view.getId()) {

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
}
