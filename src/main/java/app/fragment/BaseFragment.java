/*
 * Abstract base for screens. It reads launch arguments in onCreate and inflates a shared base
 * layout. Then, in onViewCreated, it fills the title-bar, history and content slots with layouts
 * chosen by the subclass's ids. It registers the screen's label on the application's page path,
 * wires the back button, and posts an update that shows that path in the history view. Subclasses
 * supply the layout ids, the default title and release(), and may override the no-op sensor,
 * location, selection and route hooks.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tornelin.qualevel.App_SeoulQualeVel;
import com.tornelin.qualevel.R;

import app.base.BaseDialogActivity;
import app.util.LocaleUtil;
import v4.ZooItem;
import qualevel.location.service.GpsPair;

import java.lang.reflect.Field;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public abstract class BaseFragment extends Fragment {

    /**
     * Set in setupViews and null until then, so sendScreenView and titleUpdater depend on
     * setupViews having run.
     */
    public App_SeoulQualeVel app = null;



    /**********************************************************************
     * 		Argument Variables									    	    *
     **********************************************************************/
    public String url = "";

    /**
     * Pushed onto the application's page path and shown in the title. It is filled from the
     * "Lable" argument and falls back to getDefaultTitle when null or empty.
     */
    public String label = "";

    /**
     * Read from the same argument as label, so subclasses can keep it as a base while label is
     * extended.
     */
    public String subLabel = "";

    public String screenTitle = "";

    public String spotType = "";

    public String codeName = "";

    public String codeHouse = "";

    public String codeAnimal = "";

    public String routeStart = "";

    public String routeEnd = "";

    public String packageName = "";

    public boolean goBack = false;

    /**********************************************************************
     * 		Member Variables									    	    *
     **********************************************************************/
    public LayoutInflater layoutInflater = null;

    public ViewGroup titleBarContainer = null;

    public ViewGroup historyContainer = null;

    public ViewGroup contentContainer = null;

    public FrameLayout titleBarLayout = null;

    public FrameLayout historyLayout = null;

    public FrameLayout contentLayout = null;

    public TextView titleView = null;

    public Button backButton = null;

    public TextView historyView = null;

    /**
     * These ids are assigned in setupViews from a fixed base plus the sum of the three layout ids.
     */
    public int historyId;

    public int titleBarId;

    public int backButtonId;

    public Handler handler = null;

    /**
     * Built in setupViews and posted by scheduleTitleUpdate; it shows the current page path in
     * historyView when that view exists.
     */
    public Runnable titleUpdater = null;

    /**
     * Looked up in setupViews; it stays null when there is no title bar or no such view in the
     * window.
     */
    public Button tmpButton = null;


    public int tabIndex;

    /**
     * Attached to the base view in onCreateView, so touches that reach it are consumed instead of
     * passing to views beneath this fragment.
     */
    public View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Block caught touch events from propagating
            return true;
        }
    };

    /**
     * Called from onDestroy right after super.onDestroy and before the image cache is cleared.
     */
    public abstract void release();

    /**
     * The hosting activity must be a BaseDialogActivity, or the cast throws ClassCastException.
     * The result is whatever that activity's dismissDialogIfShowing returns.
     */
    public boolean isActivityReady() {
        return ((BaseDialogActivity) getActivity()).dismissDialogIfShowing();
    }

    /**
     * A value of 0 or less leaves the matching slot unfilled and hidden; the same rule applies to
     * the history and content ids.
     */
    public abstract int getTitleBarLayoutId();

    public abstract int getHistoryLayoutId();

    public abstract int getContentLayoutId();

    public abstract String getDefaultTitle();

    public String getCodeAnimal(){
        return codeAnimal;
    }

    public String getCodeHouse(){
        return codeHouse;
    }

    public String getLabel() { return label; }

    /**
     * If getArguments() is null, the NullPointerException is caught and false is returned; a
     * missing key also yields false.
     */
    public boolean getBooleanArg(String argKey) {
        boolean booleanResult = false;
        try {
            booleanResult = getArguments().getBoolean(argKey);
        } catch (RuntimeException e) {
            System.out.println("RuntimeException Occured");
        }
        return booleanResult;
    }

    /**
     * If getArguments() is null, the exception is caught and 0 is returned, which is also what a
     * missing key gives.
     */
    public int getIntArg(String argKey) {
        int intResult = 0;
        try {
            intResult = getArguments().getInt(argKey);
        } catch (RuntimeException e) {
            System.out.println("RuntimeException Occured");
        }
        return intResult;
    }

    /**
     * Starts from "", so a null bundle yields "". A bundle without the key yields null from
     * Bundle.getString, which setupViews treats like empty for label.
     */
    public String getStringArg(String argKey) {
        String strResult = "";
        try {
            strResult = getArguments().getString(argKey);
        } catch (RuntimeException e) {
            System.out.println("RuntimeException Occured");
        }
        return strResult;
    }

    /**
     * Must run while attached, since it reads the activity and the application. It pushes label
     * onto the page path on every call.
     */
    public final void setupViews(View baseView) {

        if (label == null || label.isEmpty()) {
            label = getDefaultTitle();
            subLabel = getDefaultTitle();
        }

        // Kept for subclasses that resolve resource ids by name.
        this.packageName = getActivity().getPackageName();

        this.app = ((App_SeoulQualeVel) getActivity().getApplication());
        app.pushPage(label);

        this.layoutInflater = getActivity().getLayoutInflater();

        // Each slot is inflated without a parent, and only for a positive layout id; attachContent
        // then adds it to its frame or hides that frame.
        this.titleBarContainer = getTitleBarLayoutId() > 0
                ? (ViewGroup) layoutInflater.inflate(getTitleBarLayoutId(), null) : null;
        this.historyContainer = getHistoryLayoutId() > 0
                ? (ViewGroup) layoutInflater.inflate(getHistoryLayoutId(), null) : null;
        this.contentContainer = getContentLayoutId() > 0
                ? (ViewGroup) layoutInflater.inflate(getContentLayoutId(), null) : null;

        titleBarLayout = (FrameLayout) baseView.findViewById(R.id.layout_titlebar);
        historyLayout = (FrameLayout) baseView.findViewById(R.id.layout_history);
        contentLayout = (FrameLayout) baseView.findViewById(R.id.layout_content);


        attachContent(titleBarContainer, titleBarLayout);
        attachContent(historyContainer, historyLayout);
        attachContent(contentContainer, contentLayout);


        // Setup TitleBar
        if (titleBarContainer != null) {
            // The id is a fixed base plus the sum of the three layout ids, so it depends on which
            // layouts the subclass uses. After the view is re-identified, later window-wide
            // lookups for R.id.tv_title no longer match this view.
            titleBarId = 2131231066
                    + getTitleBarLayoutId() + getHistoryLayoutId() + getContentLayoutId();
            // Looked up through the activity rather than baseView, so the search covers the whole
            // window hierarchy.
            titleView = (TextView) getActivity().findViewById(R.id.tv_title);
            titleView.setId(titleBarId);
            titleView.setText(label);

            backButtonId = 2131230761
                    + getTitleBarLayoutId() + getHistoryLayoutId() + getContentLayoutId();
            backButton = (Button) getActivity().findViewById(R.id.btn_back);
            backButton.setId(backButtonId);
            backButton.setOnClickListener(backClickListener);

            getTitleBarLayoutId();
            getHistoryLayoutId();
            getContentLayoutId();

            // The optional button, if found, is given the same id as the back button.
            tmpButton = (Button) getActivity().findViewById(R.id.btn_tmp);
            if (tmpButton != null) {
                tmpButton.setId(backButtonId);
            }

        }

        if (historyContainer != null) {
            // Uses the same base and sum as titleBarId, so the history view gets the same id value
            // as the title view.
            historyId = 2131231066
                    + getTitleBarLayoutId() + getHistoryLayoutId() + getContentLayoutId();
            historyView = (TextView) getActivity().findViewById(R.id.tv_history);
            historyView.setId(historyId);
        }
        // The handler is created on the thread running setupViews, the main thread during
        // onViewCreated, so titleUpdater runs there.
        handler = new Handler();
        titleUpdater = new Runnable() {
            public void run() {
                if (historyView != null) {
                    // Read after pushPage above, so the path already includes this screen's label.
                    screenTitle = app.getPagePath();
                    historyView.setText(screenTitle);
                    historyView.setSelected(true);
                }
            }
        };
    }

    /**
     * Does nothing when the application has no analytics instance. It needs app, so call it only
     * after setupViews.
     */
    public void sendScreenView(String class_name, String screen_name) {
        if (app.getFirebaseAnalytics() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_class", class_name);
            bundle.putString("screen_name", screen_name);
            app.getFirebaseAnalytics().logEvent(
                    "screen_view", bundle);
        }
    }

    /**
     * Posting rather than running directly delays the history text until the current main-thread
     * work, including view setup, has finished.
     */
    public final void scheduleTitleUpdate() { handler.post(titleUpdater); }

    /**
     * Keys are used exactly as spelled here, including "Lable" for both label and subLabel.
     * Missing values fall back as each getter describes.
     */
    public final void readArguments() {
        label = getStringArg("Lable");
        subLabel = getStringArg("Lable");
        spotType = getStringArg("SpotType");
        codeName = getStringArg("CodeName");
        codeHouse = getStringArg("CodeHouse");

        codeAnimal = getStringArg("CodeAnimal");

        routeStart = getStringArg("RouteStart");
        routeEnd = getStringArg("RouteEnd");
        tabIndex = getIntArg("Tab");
        url = getStringArg("Url");
        goBack = getBooleanArg("GoBack");
    }

    /**
     * A true result stops backClickListener from calling the activity's handleBackPress.
     */
    public boolean isBackEnabled() { return isActivityReady(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading here sets the fields before onViewCreated calls setupViews, which relies on
        // label.
        readArguments();
    }

    /**
     * The direction comes only from LocaleUtil.isForward; transit and nextAnim are ignored.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            if (LocaleUtil.isForward()) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_open_enter);
            } else {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_close_enter);
            }
        } else {
            if (LocaleUtil.isForward()) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_open_exit);
            } else {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_close_exit);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the view holds the three frame slots that setupViews fills.
        View baseView = inflater.inflate(R.layout.fragment_base, null);
        baseView.setOnTouchListener(touchBlocker);

        return baseView;
    }

    @Override
    public void onDestroy() {

        // release() runs after the base teardown, and the image loader is checked only afterwards.
        super.onDestroy();
        release();

        // The memory cache is cleared only when a loader exists and reports itself initialised.
        if (((BaseDialogActivity) getActivity()).getImageLoader() != null) {
            if (((BaseDialogActivity) getActivity()).getImageLoader().isInited()) {
                ((BaseDialogActivity) getActivity()).getImageLoader().clearMemoryCache();
            }
        }
        // This requests a collection but does not force one.
        System.gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // getDeclaredField sees only fields declared on the concrete class itself, so a
            // webView field from an intermediate superclass is not found. A null field value fails
            // at removeAllViews and lands in the generic catch.
            Field field = getClass().getDeclaredField("webView");
            field.setAccessible(true);
            WebView theWebView = (WebView) field.get(this);
            theWebView.removeAllViews();
            theWebView.destroy();
        } catch (NoSuchFieldException e) {
            System.out.print("NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            System.out.print("IllegalArgumentException");
        } catch (IllegalAccessException e) {
            System.out.print("IllegalAccessException");
        } catch (Exception e) {
            System.out.print("Exception");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setupViews must come first, because it creates the handler and titleUpdater that
        // scheduleTitleUpdate posts.
        super.onViewCreated(view, savedInstanceState);

        setupViews(view);
        scheduleTitleUpdate();
    }

    /**
     * holder must be a ViewGroup. For example, a subclass whose history layout id is 0 passes a
     * null container, so historyLayout becomes GONE.
     */
    public final void attachContent(ViewGroup content, View holder) {
        if (content != null) {
            ((ViewGroup) holder).addView(content);
            holder.setVisibility(View.VISIBLE);
        } else {
            holder.setVisibility(View.GONE);
        }
    }

    /**
     * Only a false result from isBackEnabled forwards the press to the activity's handleBackPress.
     */
    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isBackEnabled()) {
                ((BaseDialogActivity) getActivity()).handleBackPress();
            }
        }
    };

    // No-op by default; subclasses override
    public void onValueChanged(float degree) {

    }

    // No-op by default; subclasses override
    public void onLocationChanged(double lat, double lng) {

    }

    // No-op by default; subclasses override
    public void onStateChanged(ZooItem zooItem) {

    }

    // No-op by default; subclasses override
    public void onRouteUpdated(ArrayList<GpsPair> route) {

    }

    /**
     * Sets the listener only when tmpButton exists and returns it, so callers get null when there
     * is none.
     */
    public Button setTmpButtonListener(View.OnClickListener onClick) {

        if (tmpButton != null) {
            tmpButton.setOnClickListener(onClick);
        }
        return tmpButton;
    }

    /**
     * Expects tmpButton to be present; result is a View visibility constant such as View.GONE.
     */
    public void setTmpButtonVisibility(int result) {
        tmpButton.setVisibility(result);
    }


}
