/*
 * Shows the augmented-reality route view inside the shared base layout: a camera preview with
 * marker overlays, a title bar, a back button and the page path. onCreate reads the label, code
 * name and marker data from the arguments. onViewCreated logs the visit, then initViews inflates
 * the title bar, history and content layouts into the base containers and records the page path.
 * refreshHistory then posts the path text update, and setupMixare loads the marker bitmaps and
 * adds the camera and overlay views. The inherited AR state is created only on the first setup,
 * guarded by isInited.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.base.BaseDialogActivity;
import app.logging.AppLogger;
import app.logging.AppLoggingException;
import app.util.LocaleUtil;

import com.tornelin.qualevel.App_SeoulQualeVel;
import com.tornelin.qualevel.R;
import com.tornelin.qualevel.mixare.DataView;
import com.tornelin.qualevel.mixare.MixContext;
import com.tornelin.qualevel.mixare.MixareFragment;
import com.tornelin.qualevel.mixare.download.DownloadManager;
import com.tornelin.qualevel.mixare.gui.PaintScreen;

import java.io.UnsupportedEncodingException;

public class RouteArFragment extends MixareFragment {
    public App_SeoulQualeVel app = null;
    /**
     * Read from the arguments in readArguments and used in the page path and the title.
     */
    public String label = "";
	public String historyValue = "";

    public String codeName = "";

    public ViewGroup titleBarView = null;
    public ViewGroup historyView = null;
    public ViewGroup contentView = null;

    public FrameLayout titleBarContainer = null;
    public FrameLayout historyContainer = null;
    public FrameLayout contentContainer = null;

    public TextView titleText = null;
    public TextView historyText = null;
    public Button backButton = null;

	/**
	 * Replacement ids that initViews gives to the found title, history and back views.
	 */
	public int titleTextId = 0;
	public int historyTextId = 0;
    public int backButtonId = 0;

    public LayoutInflater inflater = null;
    /**
     * historyUpdater copies the app's current page path into historyText; refreshHistory posts it
     * to this handler.
     */
    public Handler handler;
    public Runnable historyUpdater;

    public static RouteArFragment newInstance(Bundle arguments) {
        RouteArFragment fragment = new RouteArFragment();

        if(arguments != null) {
            fragment.setArguments(arguments);
        }

        return fragment;
    }

    /**
     * Returns an empty string when there is no argument bundle, because the null access throws and
     * is caught. Returns null when the bundle lacks the key, as Bundle.getString does.
     */
    public String getArgument(String name) {
        String value = "";

        try{
            Bundle arguments = getArguments();
            value = arguments.getString(name);
        }catch(RuntimeException e){
            System.out.println("RuntimeException Occured");
        }

        return value;
    }

    public final void initViews(View v) {
        String packageName = getActivity().getPackageName();
        app = (App_SeoulQualeVel) getActivity().getApplication();
        // The page is pushed before historyUpdater reads app.getPagePath, so the path shown
        // includes this page.
        app.pushPage("대공원길안내  >  " + label + "AR 길찾기");

        mTextSize = getResources().getDimensionPixelSize(R.dimen._15dp);
        setTarget(codeName);

        inflater = getActivity().getLayoutInflater();

        titleBarView = (ViewGroup)inflater.inflate(R.layout.layout_titlebar, null);
        historyView = (ViewGroup)inflater.inflate(R.layout.layout_history, null);
        contentView = (ViewGroup)inflater.inflate(R.layout.fragment_findroutear, null);

        titleBarContainer = (FrameLayout)v.findViewById(R.id.layout_titlebar);
        historyContainer = (FrameLayout)v.findViewById(R.id.layout_history);
        contentContainer = (FrameLayout)v.findViewById(R.id.layout_content);

        // The inflated layouts must be attached before the activity-wide findViewById calls below
        // can find their views.
        attachGroup(titleBarView, titleBarContainer);
        attachGroup(historyView, historyContainer);
        attachGroup(contentView, contentContainer);

        if(titleBarView != null) {
			// Renumbering the found view means a later activity lookup by R.id.tv_title no longer
			// returns it; the back button and history text are renumbered the same way.
			titleTextId = -64617881;
            titleText = (TextView) getActivity().findViewById(R.id.tv_title);
			titleText.setId(titleTextId);
			titleText.setText(label + "AR 길찾기");

            backButtonId = -64618186;
            backButton = (Button)getActivity().findViewById(R.id.btn_back);
            backButton.setId(backButtonId);
            backButton.setOnClickListener(backClickListener);
        }

        if(historyView != null) {
			historyTextId = -64617881;
            historyText = (TextView)getActivity().findViewById(R.id.tv_history);
			historyText.setId(historyTextId);
        }

        handler = new Handler();
        historyUpdater = new Runnable() {
            @Override
            public void run() {
                // The null check covers a history view that was not found.
                if(historyText != null){
                    historyValue = app.getPagePath();
                    historyText.setText(historyValue);
					historyText.setSelected(true);
                }
            }
        };
    }

	/**
	 * Posts rather than runs, so the text updates after the current main-thread message, here
	 * after onViewCreated returns.
	 */
	public final void refreshHistory(){
		handler.post(historyUpdater);
	}

    public final void setupMixare(View v) {
        // Three rows of two marker bitmaps, indexed as [row][column].
        ic_type = new Bitmap[][] {
                { ((BitmapDrawable) getResources().getDrawable(R.drawable.img_mixare_marker_00)).getBitmap(), ((BitmapDrawable) getResources().getDrawable(R.drawable.img_mixare_marker_01)).getBitmap() },
                { ((BitmapDrawable) getResources().getDrawable(R.drawable.img_mixare_marker_10)).getBitmap(), ((BitmapDrawable) getResources().getDrawable(R.drawable.img_mixare_marker_11)).getBitmap() },
                { ((BitmapDrawable) getResources().getDrawable(R.drawable.img_mixare_marker_20)).getBitmap(), ((BitmapDrawable) getResources().getDrawable(R.drawable.img_mixare_marker_21)).getBitmap() }
        };

        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // The wake lock is only created here; this class does not acquire it.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");

        killOnError();
        camScreen = new CameraSurface(this);
        augScreen = new AugmentedView(this);

        // The camera preview fills the container, and the overlay is added second so it draws
        // above the preview.
        contentContainer.addView(camScreen,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer.addView(augScreen,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        // isInited keeps the context, screen painter, data view and download manager from being
        // rebuilt when the view is created again, while the camera and overlay views are rebuilt
        // every time.
        if(!isInited) {
            mixContext = new MixContext(this);
            dWindow = new PaintScreen();
            dataView = new DataView(mixContext);
            dataView.setIconClickListener(getOnMarkerClickListener());
            mixContext.setDownloadManager(new DownloadManager(mixContext, dataView));

            setZoomLevel();
            isInited = true;
        }
    }

    /**
     * Called from onCreate before any view exists, so initViews can use label and codeName.
     */
    public final void readArguments() {
        label = getArgument("Lable");
		label = getArgument("Lable");
        codeName = getArgument("CodeName");
        mMixareData = getArgument("MixareDate");
    }

    /**
     * The view must be a ViewGroup; a null group hides its container instead of attaching.
     */
    public final void attachGroup(ViewGroup group, View view) {
        if(group != null) {
            ((ViewGroup) view).addView(group);
            view.setVisibility(View.VISIBLE);
        }
        else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.readArguments();
    }

    /**
     * Picks one of four slides from enter and LocaleUtil.isForward: forward uses the open pair and
     * backward the close pair, and enter selects the entering animation of each pair.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if(enter && LocaleUtil.isForward()){ return AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_open_enter); }
        else if(!enter && LocaleUtil.isForward()){ return AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_open_exit); }
        else if(enter && !LocaleUtil.isForward()){ return AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_close_enter); }
        else{ return AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_close_exit); }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root touch listener returns true, so touches on empty areas stop at this view
        // instead of reaching views behind the fragment.
        View view = inflater.inflate(R.layout.fragment_base, null);
        view.setOnTouchListener(consumeTouchListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Logging failures are printed and setup continues; initViews must run before setupMixare,
        // which adds views to contentContainer.
        try {
            AppLogger.log(getActivity(), "http://app.B012.qualevel.seoul.go.kr/route/ar");
        }
        catch (AppLoggingException e) {
            System.out.print("AppLoggingException");
        }
        catch (UnsupportedEncodingException e) {
            System.out.print("UnsupportedEncodingException");
        }

        initViews(view);
		refreshHistory();
        setupMixare(view);
    }

    // click listener
    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The hosting activity must be a BaseDialogActivity, otherwise this cast throws.
            BaseDialogActivity activity = (BaseDialogActivity) getActivity();
            activity.handleBackPress();
        }
    };

    public View.OnTouchListener consumeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
}
