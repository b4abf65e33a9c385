/*
 * Shows a spot's details as a two-page pager with left and right switch buttons, and plays the
 * spot's audio while page 0 is showing. The starting page comes from tabIndex; selecting page 0
 * starts or resumes the audio player kept on the app object, and selecting page 1 pauses it.
 * Starting a new player first interrupts the stored one. When playback completes, a back press is
 * scheduled once, one second later. onDestroy cancels that pending press, interrupts the player
 * and releases the adapter's images.
 */
package app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.tornelin.qualevel.R;
import com.bratalio.audio.streamer.AudioStreamPlayer;
import com.bratalio.audio.streamer.OnAudioStreamInterface;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import net.bratalio.util.widget.FixedSpeedScroller;

import app.base.BaseDialogActivity;
import app.camping.pager.SpotDetailPagerAdapter;
import app.logging.AppLogger;
import app.logging.AppLoggingException;

public class ZooSpotFragment extends BaseFragment {

    /**
     * playStarted is set when page 0 first starts the player; after that a started player is
     * resumed instead of restarted. completionHandled is never reset, so at most one back press is
     * scheduled per fragment.
     */
    private boolean playStarted = false;
    private boolean completionHandled = false;

    private Button leftButton;
    private Button rightButton;

    private ViewPager viewPager;
    private FixedSpeedScroller scroller;
    private Field scrollerField;
    /**
     * Runs title updates and the delayed back press; bound to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler();

    /**
     * Created in initViews; onDestroy and release check it for null.
     */
    private SpotDetailPagerAdapter pagerAdapter;

    public static ZooSpotFragment newInstance(Bundle args)
    {
        ZooSpotFragment fragment = new ZooSpotFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Must follow initViews, which creates the buttons, pager and adapter used here. tabIndex 0
     * selects the left button and starts playback at once; tabIndex 1 selects the right button and
     * leaves audio off until page 0 is shown.
     */
    private void bindTabs() {
        this.leftButton.setOnClickListener(this.tabClickListener);
        this.rightButton.setOnClickListener(this.tabClickListener);
        this.leftButton.setSelected(this.tabIndex == 0);
        this.rightButton.setSelected(this.tabIndex == 1);
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        if (this.tabIndex == 0) {
            this.playStarted = true;
            startPlayer();
        }
        postTitleUpdate();
    }

    private void initViews(View view) {
        this.titleView.setText(getLabel());
        this.viewPager = ((ViewPager) view.findViewById(R.id.layout_viewpager));
        // With only two pages, a limit of 1 keeps both built.
        this.viewPager.setOffscreenPageLimit(1);
        this.pagerAdapter = new SpotDetailPagerAdapter(getActivity(), this);
        this.viewPager.setAdapter(this.pagerAdapter);
        // The first page follows tabIndex, matching the button selection made in bindTabs.
        this.viewPager.setCurrentItem(this.tabIndex);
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

        this.leftButton = ((Button) view.findViewById(R.id.btn_switch_left));
        this.rightButton = ((Button) view.findViewById(R.id.btn_switch_right));
        // Theme spots hide both switch buttons; the null check keeps a missing spotType from
        // throwing.
        if ((this.spotType != null) && (this.spotType.equals("Theme"))) {
            this.leftButton.setVisibility(View.GONE);
            this.rightButton.setVisibility(View.GONE);
        }
    }

    private void startPlayer() {
        // Without a spot there is no audio URL, so nothing is interrupted or started.
        if (this.pagerAdapter.getSpot() == null) {
            return;
        }
        // The app object keeps one player; the previous one is interrupted before it is replaced,
        // so this path never leaves two streams running.
        if (this.app.getAudioStreamPlayer() != null) {
            this.app.getAudioStreamPlayer().interrupt();
        }
        AudioStreamPlayer asp = new AudioStreamPlayer(getActivity());
        // The listener is attached before play so that completion is reported to this fragment.
        asp.setOnAudioStreamInterface(this.audioStreamListener);
        asp.setUrlString(this.pagerAdapter.getSpot().getAudioUrl());
        asp.play();
        this.app.setAudioStreamPlayer(asp);
    }

    private void postTitleUpdate() {
        this.handler.post(this.titleUpdateTask);
    }

    private Runnable titleUpdateTask = new Runnable() {
        @Override
        public void run() {
            // Uses the left button's text when it is selected and the right button's otherwise,
            // including when neither is selected; for example, subLabel "Lion" with right text
            // "Info" gives "Lion  >  Info".
            String tabText = (ZooSpotFragment.this.leftButton.isSelected() ? ZooSpotFragment.this.leftButton : ZooSpotFragment.this.rightButton).getText().toString();
            ZooSpotFragment.this.label = (ZooSpotFragment.this.subLabel + "  >  " + tabText);
            // The history view then shows the app's whole page path after this replacement.
            ZooSpotFragment.this.app.replaceLastPage(ZooSpotFragment.this.label);
            ZooSpotFragment.this.screenTitle = ZooSpotFragment.this.app.getPagePath();
            ZooSpotFragment.this.historyView.setText(ZooSpotFragment.this.screenTitle);
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the button that is already selected does nothing.
            if (v.isSelected()) {
                return;
            }
            ZooSpotFragment.this.leftButton.setSelected(ZooSpotFragment.this.leftButton.getId() == v.getId());
            ZooSpotFragment.this.rightButton.setSelected(ZooSpotFragment.this.rightButton.getId() == v.getId());
            ZooSpotFragment.this.postTitleUpdate();
            // Left maps to page 0 and right to page 1; the page change then drives the audio
            // through onPageSelected.
            switch (v.getId()) {
                case R.id.btn_switch_left:
                    ZooSpotFragment.this.viewPager.setCurrentItem(0);
                    break;
                case R.id.btn_switch_right:
                    ZooSpotFragment.this.viewPager.setCurrentItem(1);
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
            if (position == 0) {
                // Starts a new player when this fragment has not started one, when none is stored,
                // or when the stored one is not started; otherwise a paused player is resumed and
                // a playing one is left alone.
                if ((!ZooSpotFragment.this.playStarted) || (ZooSpotFragment.this.app.getAudioStreamPlayer() == null) || (!ZooSpotFragment.this.app.getAudioStreamPlayer().isStart())) {
                    ZooSpotFragment.this.playStarted = true;
                    ZooSpotFragment.this.startPlayer();
                } else if (ZooSpotFragment.this.app.getAudioStreamPlayer().isPause()) {
                    ZooSpotFragment.this.app.getAudioStreamPlayer().resume();
                }
            } else if (position == 1) {
                // Pauses only a started player that is not already paused; with no player, nothing
                // happens.
                if ((ZooSpotFragment.this.app.getAudioStreamPlayer() != null) && (ZooSpotFragment.this.app.getAudioStreamPlayer().isStart()) && (!ZooSpotFragment.this.app.getAudioStreamPlayer().isPause())) {
                    ZooSpotFragment.this.app.getAudioStreamPlayer().pause();
                }
            }
        }
    };

    /**
     * Asks the hosting activity to handle a back press; posted at most once, after playback
     * completes.
     */
    private Runnable backPressTask = new Runnable() {
        @Override
        public void run() {
            ((BaseDialogActivity) ZooSpotFragment.this.getActivity()).handleBackPress();
        }
    };

    private OnAudioStreamInterface audioStreamListener = new OnAudioStreamInterface() {
        @Override
        public void onAudioPlayerBuffering()
        {
        }

        @Override
        public void onAudioPlayerCompletion()
        {
            if (ZooSpotFragment.this.completionHandled) {
                return;
            }
            ZooSpotFragment.this.completionHandled = true;
            // Delays the back press by 1000 ms; onDestroy removes it if the fragment is destroyed
            // before it runs.
            ZooSpotFragment.this.handler.postDelayed(ZooSpotFragment.this.backPressTask, 1000L);
        }

        @Override
        public void onAudioPlayerCurrentTime(int currentTime)
        {
        }

        @Override
        public void onAudioPlayerDuration(int duration)
        {
        }

        @Override
        public void onAudioPlayerError()
        {
        }

        @Override
        public void onAudioPlayerPause()
        {
        }

        @Override
        public void onAudioPlayerStart()
        {
        }

        @Override
        public void onAudioPlayerStop()
        {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending task keeps backPressTask from running after destruction; the stored
        // player is interrupted even if another fragment started it.
        this.handler.removeCallbacks(this.backPressTask);
        if (this.app.getAudioStreamPlayer() != null) {
            this.app.getAudioStreamPlayer().interrupt();
        }
        if (this.pagerAdapter != null) {
            this.pagerAdapter.releaseImages();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            AppLogger.log(getActivity(), "http://app.example/zoo/information");
        } catch (AppLoggingException e) {
            System.out.print("AppLoggingException");
        } catch (UnsupportedEncodingException e) {
            System.out.print("UnsupportedEncodingException");
        }
        initViews(view);
        // bindTabs may start audio, so playback begins as soon as the view is created when
        // tabIndex is 0.
        bindTabs();
        sendScreenView("zoo/information", getLabel() + " 상세 정보");
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_zoospot;
    }

    @Override
    public int getHistoryLayoutId() {
        return R.layout.layout_history;
    }

    @Override
    public int getTitleBarLayoutId() {
        return R.layout.layout_titlebar_zoospot;
    }

    @Override
    public String getDefaultTitle() {
        // Returns label, which titleUpdateTask replaces with the subLabel-and-tab form once it
        // runs.
        return this.label;
    }

    @Override
    public void release() {
        // Recycles the adapter's views; its images are released separately in onDestroy.
        if (this.pagerAdapter != null) {
            this.pagerAdapter.recycleViews();
        }
    }
}
