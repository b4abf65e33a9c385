package app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.camping.pager.WebPagerAdapter;

import com.tornelin.qualevel.R;

import qualevel.location.service.GpsPair;

import app.logging.AppLoggingException;
import app.logging.AppLogger;

import v4.ZooItem;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import net.bratalio.util.widget.FixedSpeedScroller;

/**
 * 식물원 페이지. WebPagerAdapter를 ViewPager에 연결하고,
 * 상단 탭 버튼으로 페이지를 전환한다.
 *
 * ViewPager의 스크롤은 FixedSpeedScroller를 통해 700ms의 고정 시간으로 적용된다.
 */
public class PlantFragment extends BaseFragment {

    // === 탭 버튼 관련 ===

    public LinearLayout tabLayout;

    public Button[] tabButtons;

    public ViewPager viewPager;

    // === 페이지 어댑터 ===

    public WebPagerAdapter controller;

    // === 스크롤 속도 제어 ===
    // ViewPager의 기본 스크롤 속도를 사용자 정의 속도로 변경하기 위한 리플렉션 대상.

    /** ViewPager 내부의 Scroller 필드 (리플렉션 접근용) */
    public Field scrollerField;

    /** 고정 속도 스크롤러 인스턴스 */
    public FixedSpeedScroller scroller;

    /**
     * This is created without a Looper argument, so it posts to the thread that constructs the
     * fragment.
     */
    public Handler handler = new Handler();

    /** 탭 버튼 선택 시 타이틀바를 업데이트하는 Runnable */
    public Runnable titleUpdater = new Runnable() {

        @Override
        public void run() {
            // -- 현재 선택된 탭의 텍스트를 사용하여 타이틀 문자열을 조합한다 --
            String result = "";

            // Only the first selected button counts. If none is selected, the title ends with the
            // separator followed by an empty string.
            for(Button btn : tabButtons) {
                if(btn.isSelected() == true) {
                    result = btn.getText().toString();
                    break;
                }
            }

            // -- 라벨과 결과 문자열로 새 타이틀을 설정하고 히스토리 뷰를 갱신한다 --
            label = subLabel + "  >  " + result;

            app.replaceLastPage(label);

            screenTitle = app.getPagePath();

            historyView.setText(screenTitle);
        }

    };

    public View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // -- 이미 선택된 탭은 무시한다 --
            if(v.isSelected() == true) {
                // Returning here keeps a repeat tap from reposting the title and re-requesting the
                // same page.
                return;
            }

            // -- 전체 탭 버튼의 선택 상태를 업데이트한다 --
            for(Button btn : tabButtons) {
                // This compares ids, so only buttons with the clicked id end up selected.
                btn.setSelected(btn.getId() == v.getId());
            }

            postTitleUpdate();

            // -- 탭 인덱스에 해당하는 ViewPager 페이지로 전환한다 --
            switch(v.getId()) {

                // The page index must match the button id's two-digit suffix. Other ids change the
                // selection but not the page.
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

                case R.id.btn_tab_04:
                    viewPager.setCurrentItem(4);
                    break;
            }
        }

    };

    /** ViewPager 페이지 변경 리스너 (아무 동작도 하지 않는다) */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    // --- 생성자 ---

    public PlantFragment() {
        super();
    }

    /**
     * 번들을 전달받아 인스턴스를 생성하는 팩토리 메서드.
     *
     * @param args 프래그먼트 인수 번들 (null 가능)
     * @return 설정된 PlantFragment 인스턴스
     */
    public static PlantFragment newInstance(Bundle args) {
        PlantFragment fragment = new PlantFragment();

        // A null bundle leaves the fragment's arguments unset.
        if(args != null) {
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * 모든 탭 버튼에 클릭 리스너를 등록하고, 첫 번째 탭을 기본 선택 상태로 설정한 뒤,
     * 타이틀 갱신을 예약한다.
     */
    public final void setupTabs() {
        // -- 모든 탭 버튼에 동일한 클릭 리스너를 등록한다 --
        for(Button btn : tabButtons) {
            btn.setOnClickListener(tabClickListener);
        }

        // -- 첫 번째 탭을 기본 선택 상태로 설정하고, 페이지 변경 리스너와 타이틀을 초기화한다 --
        tabButtons[0].setSelected(true);

        viewPager.addOnPageChangeListener(pageChangeListener);

        postTitleUpdate();
    }

    /**
     * 레이아웃 XML에서 뷰 참조를 바인딩하고, WebPagerAdapter를 생성하여 ViewPager에 연결한다.
     * 또한 ViewPager의 스크롤 속도를 FixedSpeedScroller로 교체한다.
     *
     * @param view 프래그먼트의 루트 뷰
     */
    public final void bindViews(View view) {
        // -- 타이틀 텍스트를 설정한다 --
        titleView.setText(getLabel());

        // -- ViewPager를 찾아 페이지 한도를 설정하고 WebPagerAdapter를 연결한다 --
        viewPager = (ViewPager)view.findViewById(R.id.layout_viewpager);

        // The tab switch maps to pages 0 to 4, so a limit of 4 keeps every page alive from any
        // position, and switching tabs does not rebuild a page.
        viewPager.setOffscreenPageLimit(4);

        controller = new WebPagerAdapter(getActivity(), viewPager);

        viewPager.setAdapter(controller);
        viewPager.setCurrentItem(0);

        // -- 리플렉션으로 ViewPager의 내부 Scroller를 FixedSpeedScroller로 교체한다 --
        try {
            // ViewPager keeps its scroll animator in the private field mScroller. Replacing it
            // makes setCurrentItem transitions take a fixed 700 ms. Any failure is only printed,
            // and the pager keeps its default scroller and speed.
            scrollerField = ViewPager.class.getDeclaredField("mScroller");

            scrollerField.setAccessible(true);

            scroller = new FixedSpeedScroller(viewPager.getContext());

            scroller.setDuration(700);
            scrollerField.set(viewPager, scroller);
        }
        catch(IllegalArgumentException e) {
            System.out.println("IllegalArgumentException Occurred!");
        }
        catch(IllegalAccessException e) {
            System.out.println("IllegalAccessException Occurred!");
        }
        catch(NoSuchFieldException e) {
            System.out.println("NoSuchFieldException Occurred!");
        }
        catch(Exception e) {
            System.out.println("Exception Occurred!");
        }

        // -- 탭 버튼들을 레이아웃에서 찾아 배열에 저장한다 --
        tabLayout = (LinearLayout)view.findViewById(R.id.layout_tab);

        // There is one slot per child of the tab layout. The layout needs at least one child,
        // since setupTabs reads index 0. Each index i needs a view id named btn_tab_ plus two
        // digits; for example, i = 3 gives "btn_tab_03".
        tabButtons = new Button[tabLayout.getChildCount()];

        for(int i = 0; i < tabButtons.length; i++) {
            // -- btn_tab_00, btn_tab_01, ... 형식의 리소스 ID로 각 탭 버튼을 조회한다 --
            int resId = getResources().getIdentifier("btn_tab_" + String.format("%02d", i), "id", packageName);

            tabButtons[i] = (Button)view.findViewById(resId);
        }
    }

    /** 타이틀 갱신 Runnable을 핸들러에 게시한다 */
    public final void postTitleUpdate() {
        // Posting runs the title refresh after the current callback returns, not inline.
        handler.post(titleUpdater);
    }

    @Override
    public boolean isBackEnabled() {
        // -- 어댑터가 있으면 뒤로가기 처리를 어댑터에 맡긴다 --
        if(controller != null) {
            // Once the adapter exists, its result alone decides back handling. super is used only
            // before bindViews has run.
            return controller.goBackIfPossible();
        }

        return super.isBackEnabled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            AppLogger.log(getActivity(), "http://app.logging.example/plant");
        }
        catch(AppLoggingException e) {
            // A logging failure is printed and does not stop the view setup below.
            System.out.print("AppLoggingException");
        }
        catch(UnsupportedEncodingException e) {
            System.out.print("UnsupportedEncodingException");
        }

        // -- 뷰 바인딩, 탭 설정, 분석 화면 뷰 전송 순서로 초기화한다 --
        bindViews(view);
        // setupTabs reads tabButtons and viewPager, so it must run after bindViews.
        setupTabs();
        sendScreenView("plant", "식물원");
    }

    @Override
    public String getDefaultTitle() {
        return getString(R.string.str_main_title_05);
    }

    @Override
    public void release() {
        // -- 어댑터의 페이지를 정리한다 --
        if(controller != null) {
            controller.recycleViews();
        }
    }

    @Override
    public void onValueChanged(float value) {

    }

    @Override
    public void onLocationChanged(double lat, double lng) {

    }

    @Override
    public void onStateChanged(ZooItem item) {

    }

    @Override
    public void onRouteUpdated(ArrayList<GpsPair> locationList) {

    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_plant;
    }

    @Override
    public int getHistoryLayoutId() {
        return R.layout.layout_history;
    }

    @Override
    public int getTitleBarLayoutId() {
        return R.layout.layout_titlebar_plant;
    }

}

/* EOF */
