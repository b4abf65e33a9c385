/*
 * Serves as the abstract base for the app's screens. onCreate installs the shared base layout, and
 * initViews fills it: it inflates the header and footer that subclasses name, caches the footer's
 * numbered buttons and styles the system bars for the running API level. Every popup is held in
 * the single dialog field, and each show method first dismisses whatever is showing, so a new
 * popup replaces the old one. The shared click listeners read selectedItem, animalList, shareTitle
 * and shareMessage as the last show call left them. Fragment helpers pop the back stack in step
 * with the application's page stack, and onDestroy hands cleanup to the subclass before unbinding
 * views.
 */
package app.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tornelin.qualevel.App_SeoulQualeVel;
import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_Main;
import com.tornelin.qualevel.activity.Activity_NotificationArrive;
import com.tornelin.qualevel.activity.Activity_YouTube;
import com.tornelin.qualevel.activity.SpotRepository;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.adapter.AnimalListAdapter;
import app.database.ConfigDb;

import app.logging.AppLogger;
import app.logging.AppLoggingException;

import androidx.core.app.ActivityCompat;
import app.util.LocaleUtil;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.bratalio.sns.SNSHelper;
import net.bratalio.util.logger.WitchesLog;
import net.bratalio.util.util.CommonUtil;
import net.bratalio.util.uuid.UUIDUtil;
import net.bratalio.util.viewunbind.ViewUnbindHelper;
import net.bratalio.util.widget.AutoScaleImageView;

import v4.GalleryItem;
import v4.RouteItem;
import v4.StampGroup;
import v4.ZooItem;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class BaseDialogActivity extends AppCompatActivity {

	/**
	 * Subclasses return a layout resource id, and any value of zero or below means none. The
	 * header goes into contentLayout and the footer into bottomLayout, and a missing one hides its
	 * container.
	 */
	public abstract int getHeaderLayoutRes();			//header layout  resource
	public abstract int getFooterLayoutRes();			//footer layout resource

	/**
	 * May return null, because initViews checks for null before trimming.
	 */
	public abstract String getPageTitle();				//page title

	/**
	 * Assigned in initViews by casting getApplication(), so it is null until onCreate has run. It
	 * supplies the image loader, the place lookup, the page stack and analytics.
	 */
	public App_SeoulQualeVel app = null;
	public SNSHelper snsHelper	= null;
	public FragmentManager fragmentManager;
	public FragmentTransaction fragmentTransaction;
	public Fragment currentFragment;

	/**
	 * Both flags are sampled once in initViews and never refreshed. getNavigationBarHeight reads
	 * them, so they describe the configuration at creation time.
	 */
	public boolean isLandscapeMode = false;
	public boolean hasNavigationBar = false;

	public LinearLayout baseLayout;
	public FrameLayout contentLayout;
	public FrameLayout bottomLayout;
	public FrameLayout statusBarLayout;
	public FrameLayout navigationBarLayout;
	public ImageView bottomLine;
	public ImageView bottomShadow;

	public ViewGroup headerView = null;
	public ViewGroup footerView = null;

	public LayoutInflater inflater = null;
	/**
	 * Only assigned on the KitKat branch of initViews, where it is reused for both the status and
	 * navigation placeholder views.
	 */
	public LinearLayout.LayoutParams statusBarLayoutParams = null;

	/**
	 * Holds one slot per footer child, filled by looking up ids named btn_bottom_00, btn_bottom_01
	 * and so on. It stays null when the screen has no footer, and selectBottomButton checks for
	 * that.
	 */
	public View[] bottomButtons;
	public ImageLoader imageLoader;
	public ImageLoaderConfiguration imageLoaderConfig;

	/**
	 * Every show method replaces this reference. dismissDialogIfShowing sets it to null only when
	 * the dialog was actually showing, so a hidden dialog can stay referenced.
	 */
	public Dialog dialog;
	/**
	 * Written by showZooHouseDialog, which swaps a missing lookup result for an empty list.
	 * dialogButtonClickListener reads it to choose the spot type and the first animal code.
	 */
	public ArrayList<ZooItem> animalList = null;
	/**
	 * Set by the house, spot, convenient and camping dialogs so that the listeners know which
	 * place the open popup shows. The gallery and route dialogs take a parameter of the same name
	 * and leave this field alone.
	 */
	public ZooItem selectedItem;

	/**
	 * shareMessage already embeds the title in brackets. The share listeners prepend shareTitle
	 * again when they build the outgoing text.
	 */
	public String shareTitle;
	public String shareMessage;

	/**
	 * Saved by showQuestDialog before it checks permissions, so that onRequestPermissionsResult
	 * can reopen the same quest with the same listener once both permissions are granted.
	 */
	public ZooItem pendingItem;
	public OnClickListener pendingListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before initViews, because every findViewById there looks inside activity_base.
		setContentView(R.layout.activity_base);

		initViews();
	}


	public final void initViews()
	{
		// The cast throws ClassCastException if the application class is a different type.
		// SpotRepository is initialised with it before any subclass hook runs.
		app = (App_SeoulQualeVel)getApplication();
		SpotRepository.init(app);

		snsHelper = SNSHelper.newInstance(this);

		fragmentManager = getSupportFragmentManager();

		// The configuration is built first and then passed in, so the loader returned here is the
		// one getImageLoader hands to every dialog.
		imageLoaderConfig = app.buildDefaultImageLoaderConfiguration(this);
		imageLoader = app.initImageLoader(imageLoaderConfig);

		//initialize post init
		onPostInit();

		// Runs after onPostInit, so an override of that hook sees these flags still false and the
		// view fields below still null.
		isLandscapeMode = isLandscape();
		hasNavigationBar = hasSoftNavigationBar();

		String title = getPageTitle();
		if(title != null)
			title = getPageTitle().trim();

		//init the header footer
		inflater = getLayoutInflater();
		// Each layout is inflated without a parent and attached later by attachOptionalView. For
		// example, getFooterLayoutRes() returning 0 leaves footerView null, which hides
		// bottomLayout and both bottom line images.
		headerView = getHeaderLayoutRes() > 0 ? (ViewGroup) inflater.inflate(getHeaderLayoutRes(), null) : null;
		footerView = getFooterLayoutRes() > 0 ? (ViewGroup) inflater.inflate(getFooterLayoutRes(), null) : null;

		baseLayout = (LinearLayout) findViewById(R.id.layout_base);
		contentLayout = (FrameLayout) findViewById(R.id.layout_content);
		bottomLayout = (FrameLayout) findViewById(R.id.layout_bottom);
		statusBarLayout = (FrameLayout) findViewById(R.id.layout_statusbar);
		navigationBarLayout = (FrameLayout) findViewById(R.id.layout_navigationbar);
		bottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		bottomShadow = (ImageView) findViewById(R.id.iv_bottom_shadow);

		String packageName = "";

		//attach the view
		attachOptionalView(headerView, contentLayout);
		attachOptionalView(footerView, bottomLayout);

		if(footerView != null)
		{
			// The main screen shows the shadow image under its footer, while every other screen
			// with a footer shows the plain line.
			if(this instanceof Activity_Main)
			{
				bottomLine.setVisibility(View.GONE);
				bottomShadow.setVisibility(View.VISIBLE);
			}
			else
			{
				bottomLine.setVisibility(View.VISIBLE);
				bottomShadow.setVisibility(View.GONE);
			}

			// The array length equals the footer's child count, and slot i looks up the id
			// "btn_bottom_" plus a two-digit index, so i = 3 resolves "btn_bottom_03". The footer
			// layout must use that id pattern, counted from 00.
			bottomButtons = new View[footerView.getChildCount()];
			packageName = getPackageName();

			for(int i = 0; i < bottomButtons.length; i++)
			{
				int resId = getResources().getIdentifier("btn_bottom_" + String.format("%02d", i), "id", packageName);
				bottomButtons[i] = findViewById(resId);
			}
		}
		else
		{
			bottomLine.setVisibility(View.GONE);
			bottomShadow.setVisibility(View.GONE);
		}

		// The base layout supplies its own header, so the support action bar is hidden whenever a
		// theme provides one.
		if(getSupportActionBar() != null)
			getSupportActionBar().hide();

		// android status / navigation bar setting
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// setSystemUiVisibility replaces all flags, so this leaves only the light-status-bar
			// flag set. That flag draws dark icons so they stay visible on the white status bar.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			getWindow().setStatusBarColor(Color.WHITE);
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// On Lollipop through M-1 the window colours come from colour resources. These
			// versions leave the placeholder views untouched.
			getWindow().setStatusBarColor(getResources().getColor(R.color.md_white_1000));
			getWindow().setNavigationBarColor(getResources().getColor(R.color.md_black_1000));
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// Have status bar
			statusBarLayoutParams = (LinearLayout.LayoutParams)statusBarLayout.getLayoutParams();
			// On KitKat the window colours cannot be set, so statusBarLayout is sized to the
			// platform status-bar height and tinted to act as the bar's background.
			statusBarLayoutParams.height = getStatusBarHeight();
			statusBarLayout.setLayoutParams(statusBarLayoutParams);
			statusBarLayout.setBackgroundColor(getResources().getColor(R.color.md_text_white));
			statusBarLayout.setVisibility(View.VISIBLE);

			// Have navigation bar
			statusBarLayoutParams = (LinearLayout.LayoutParams)navigationBarLayout.getLayoutParams();
			// Gets 0 when the device had no soft navigation bar or was in landscape when initViews
			// ran.
			statusBarLayoutParams.height = getNavigationBarHeight();
			navigationBarLayout.setBackgroundColor(getResources().getColor(R.color.md_black_1000));
			navigationBarLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			// Below KitKat neither placeholder view is used, so both collapse.
			statusBarLayout.setVisibility(View.GONE);
			navigationBarLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	/**
	 * Sends a "screen_view" event carrying the screen class and name. When the application has no
	 * analytics instance, the event is silently dropped.
	 */
	public void logScreenView(String screenClass, String screenName) {
		if (app.getFirebaseAnalytics() != null) {
			Bundle b = new Bundle();
			b.putString("screen_class", screenClass);
			b.putString("screen_name", screenName);
			app.getFirebaseAnalytics().logEvent("screen_view", b);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/*
	 * subclasses override this to run extra setup during initViews()
	 */
	public void onPostInit()
	{
		// Empty by default. initViews calls it after the app, SNS helper, fragment manager and
		// image loader are set, but before any view field is looked up.
		;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Subclass cleanup runs after super.onDestroy and before the views under layout_base are
		// unbound, so the views still exist during releaseResources.
		releaseResources();
		ViewUnbindHelper.unbindReferences(this, R.id.layout_base);

		// The memory cache is cleared only when the loader exists and reports being initialised.
		if(imageLoader != null)
			if(imageLoader.isInited())
				imageLoader.clearMemoryCache();

		// Only a request to the VM, which may ignore it.
		System.gc();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Code 1 is the request showQuestDialog makes. Other codes, including the 2 from
		// getDeviceUuid, fall to default and trigger nothing.
		switch(requestCode)
		{
			case 1:
				// The toast names whichever permissions are still denied: both, storage only, or
				// camera only. Only when camera and storage are both granted does the saved quest
				// dialog reopen.
				if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					CommonUtil.showToast(getApplicationContext(), "푸른동물원 애플리케이션의 카메라 및 외부저장소 사용을 승인해 주세요.");
				}
				else if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					CommonUtil.showToast(getApplicationContext(), "푸른동물원 애플리케이션의 외부저장소사용을 승인해 주세요.");
				}
				else if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				{
					CommonUtil.showToast(getApplicationContext(), "푸른동물원 애플리케이션의 카메라 사용을 승인해 주세요.");
				}
				else
				{
					showQuestDialog(pendingItem, pendingListener);
				}

				break;

			default:
				break;
		}
	}


	/**
	 * Trims the application's page stack and clears the navigating flag even when there is nothing
	 * to pop. A null name with POP_BACK_STACK_INCLUSIVE removes every back-stack entry.
	 */
	public void popAllFragments()
	{
		app.trimPageStack();
		LocaleUtil.setNavigating(false);

		// Checks the fragments currently added, not the back-stack entry count.
		if(isFragmentStackEmpty())
			return;

		try
		{
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		catch(IllegalStateException ex)
		{
			// popBackStack throws IllegalStateException when called after the activity state is
			// saved. The exception is only printed, so the application's page stack stays trimmed
			// even though the fragments remain.
			System.out.print("IllegalStateException");
		}
	}

	/**
	 * When the back stack holds exactly 1 entry, the first bottom button is reselected before the page
	 * and the fragment are popped. It does nothing when there are no fragments.
	 */
	public void handleBackPress(){
		LocaleUtil.setNavigating(false);
		if(isFragmentStackEmpty()){
			return;
		}else{
			if((fragmentManager.getBackStackEntryCount() > 0) && fragmentManager.getBackStackEntryCount() == 1){
				selectBottomButton();
			}
			// Pops the application's page record together with the fragment entry. popBackStack is
			// asynchronous, so the fragment change happens after this method returns.
			app.popPage();
			fragmentManager.popBackStack();
		}
	}

	/**
	 * The layout argument is cast to ViewGroup. addView throws IllegalStateException if the view
	 * already has a parent, so each header or footer instance can be attached only once.
	 */
	public final void attachOptionalView(ViewGroup view, View layout)
	{
		if(view != null)
		{
			((ViewGroup)layout).addView(view);
			layout.setVisibility(View.VISIBLE);
		}
		else
		{
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from onDestroy after super.onDestroy, while the view tree is still bound.
	 */
	public abstract void releaseResources();

	/*
	 * android status, navigation bar setting
	 */
	public void setFullScreen()
	{
		// The fullscreen window flag hides the status bar, and the system UI flags below then
		// adjust the navigation bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			getWindow().getDecorView().setSystemUiVisibility(8);
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// Immersive sticky with hidden navigation lets a swipe show the bars briefly before
			// they hide again. This value also replaces the light-status-bar flag set in
			// initViews.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	/**
	 * Takes resolved colour ints, unlike setSystemBarColorRes, which takes resource ids.
	 * statusBarLayoutColor is used only for the KitKat placeholder view, because later versions
	 * colour the window directly.
	 */
	public void setSystemBarColors(int statusBarColor, int statusBarLayoutColor, int navigationBarColor, boolean fullScreen)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(statusBarColor);
			getWindow().setNavigationBarColor(navigationBarColor);
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			statusBarLayout.setBackgroundColor(statusBarLayoutColor);
			navigationBarLayout.setBackgroundColor(navigationBarColor);
		}

		applyFullScreen(fullScreen);
	}

	/**
	 * Same flow as setSystemBarColors, except each argument is a colour resource id resolved
	 * through getResources().getColor.
	 */
	public void setSystemBarColorRes(int statusBarColor, int statusBarLayoutColor, int navigationBarColor, boolean fullScreen)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(getResources().getColor(statusBarColor));
			getWindow().setNavigationBarColor(getResources().getColor(navigationBarColor));
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			statusBarLayout.setBackgroundColor(getResources().getColor(statusBarLayoutColor));
			navigationBarLayout.setBackgroundColor(getResources().getColor(navigationBarColor));
		}

		applyFullScreen(fullScreen);
	}

	/**
	 * Passing false changes nothing, so it does not restore bars that were hidden earlier.
	 */
	public void applyFullScreen(boolean fullScreen)
	{
		if(fullScreen)
		{
			statusBarLayout.setVisibility(View.GONE);
			navigationBarLayout.setVisibility(View.GONE);

			setFullScreen();
		}
	}

	/**
	 * Looks up the platform dimen status_bar_height in the android package and converts it to
	 * pixels. Returns 0 when the resource is not found.
	 */
	public final int getStatusBarHeight()
	{
		int result = 0;

		int resourceId = 0;

		Resources resources = getApplicationContext().getResources();

		if(isTabletLayout())
		{
			resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		}
		else
		{
			resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		}

		if(resourceId > 0)
		{
			result = resources.getDimensionPixelSize(resourceId);
		}

		return result;
	}

	/**
	 * Returns 0 unless a soft bar was detected and the screen was in portrait at creation.
	 * Otherwise it picks a platform dimen for tablets or phones and returns its pixel size, or 0
	 * if the dimen is missing.
	 */
	public final int getNavigationBarHeight()
	{
		int result = 0;

		int resourceId = 0;

		Resources resources = getApplicationContext().getResources();

		if(hasNavigationBar && !isLandscapeMode)
		{
			if(isTabletLayout())
			{
				resourceId = resources.getIdentifier(isLandscape() ? "navigation_bar_height_landscape" : "navigation_bar_height", "dimen", "android");
			}
			else
			{
				resourceId = resources.getIdentifier(isLandscape() ? "navigation_bar_width" : "navigation_bar_height", "dimen", "android");
			}

			if(resourceId > 0)
			{
				result = getApplicationContext().getResources().getDimensionPixelSize(resourceId);
			}
		}

		return result;
	}

	/**
	 * The real metrics cover the whole panel, while getMetrics excludes system decorations. Any
	 * gap counts as a soft bar; for example, a real height of 1920 against a usable height of 1794
	 * gives true.
	 */
	public boolean hasSoftNavigationBar()
	{
		boolean result = false;

		Display d = getWindowManager().getDefaultDisplay();

		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		d.getRealMetrics(realDisplayMetrics);

		int realHeight = realDisplayMetrics.heightPixels;
		int realWidth = realDisplayMetrics.widthPixels;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		d.getMetrics(displayMetrics);

		int displayHeight = displayMetrics.heightPixels;
		int displayWidth = displayMetrics.widthPixels;

		result = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;

		return result;
	}

	public boolean isTabletLayout()
	{
		// The size bits are masked out of screenLayout, so large and xlarge screens count as
		// tablets and small or normal ones do not.
		return (getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean isFragmentStackEmpty()
	{
		// A null fragment list is treated the same as an empty one.
		return ((fragmentManager.getFragments() == null) || (fragmentManager.getFragments().isEmpty()));
	}

	public final boolean isLandscape()
	{
		return getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Reads the class name of the top activity of the most recent task. Returns true when the
	 * notification or YouTube activity's fully qualified name ends with that name, and false on an
	 * empty list or a SecurityException.
	 */
	public boolean isNotificationOrYouTubeOnTop()
	{
		boolean result = false;
		String topActivityName = "";
		ActivityManager activityManager;

		try
		{
			activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);

			if(!(taskInfo == null || taskInfo.isEmpty()))
			{
				topActivityName = taskInfo.get(0).topActivity.getClassName();

				String actNotification = Activity_NotificationArrive.class.getName();
				String actYouTube = Activity_YouTube.class.getName();

				if(actNotification.endsWith(topActivityName) || actYouTube.endsWith(topActivityName))
					result = true;
			}
		}
		catch(SecurityException se)
		{
			;
		}

		return result;
	}

	/**
	 * The dialog cannot be cancelled by back or an outside tap. It closes only through the
	 * caller's listener, which both buttons share, or through the next show call.
	 */
	public void showEventDialog(final OnClickListener listener)
	{
		dismissDialogIfShowing();

		dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.layout_dialog_event);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.CENTER);

		Button buttonDone = (Button)dialog.findViewById(R.id.btn_dialog_done);
		Button buttonClose = (Button)dialog.findViewById(R.id.btn_dialog_close);

		buttonDone.setOnClickListener(listener);
		buttonClose.setOnClickListener(listener);

		dialog.show();
	}

	public void showZooHouseDialog(ZooItem place)
	{
		dismissDialogIfShowing();

		selectedItem = place;
		// Looks up the animals grouped under the place's code. A missing key becomes an empty
		// list, which selects the no-animal layout and skips the count and list setup below.
		animalList = app.getPlacesByCategory().get(selectedItem.getCode());

		if(animalList == null)
			animalList = new ArrayList<ZooItem>();

		dialog = new Dialog(this, R.style.Dialog_Bottom);


		if(animalList == null || animalList.isEmpty())
			dialog.setContentView(R.layout.layout_dialog_zoo_house_info_noamimal);
		else
			dialog.setContentView(R.layout.layout_dialog_zoo_house_info);


		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		ImageView dialogImage = (ImageView)dialog.findViewById(R.id.iv_dialog_thumbnail);
		TextView dialogTitle = (TextView)dialog.findViewById(R.id.tv_dialog_title);
		TextView dialogEngTitle = (TextView)dialog.findViewById(R.id.tv_dialog_subtitle);
		TextView dialogIntroduce = (TextView)dialog.findViewById(R.id.tv_dialog_introduce);
		Button dialogClose = (Button)dialog.findViewById(R.id.btn_dialog_close);
		Button dialogInfo = (Button)dialog.findViewById(R.id.btn_dialog_info);

		// The info button's label is the place name followed by a fixed suffix.
		// dialogButtonClickListener handles both this button and close.
		dialogInfo.setText(place.getName() + " 소개");
		dialogTitle.setText(place.getName());
		dialogEngTitle.setText(place.getSubtitle());
		dialogIntroduce.setText(place.getDescription());

		getImageLoader().displayImage(place.getImageUrl(), dialogImage);

		dialogClose.setOnClickListener(dialogButtonClickListener);
		dialogInfo.setOnClickListener(dialogButtonClickListener);

		// The count shows the list size, and each row opens the animal's tab through
		// dialogItemClickListener.
		if(animalList != null && !animalList.isEmpty())
		{
			int countAnimals = animalList.size();

			TextView dialogCount = (TextView)dialog.findViewById(R.id.tv_dialog_count);
			dialogCount.setText(Integer.toString(countAnimals));

			ListView listAnimal = (ListView)dialog.findViewById(R.id.lv_dialog_animal);
			listAnimal.setAdapter(new AnimalListAdapter(this, animalList));
			listAnimal.setOnItemClickListener(dialogItemClickListener);
		}

		dialog.show();
	}

	/**
	 * Reuses the camping layout. Description and phone are hidden when null or empty, and unlike
	 * the camping dialog, whitespace-only text still counts as present.
	 */
	public void showSpotInfoDialog(ZooItem place)
	{
		dismissDialogIfShowing();

		selectedItem = place;
		dialog = new Dialog(this, R.style.Dialog_Bottom);
		dialog.setContentView(R.layout.layout_dialog_zoo_camping_info);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		ImageView dialogImage = (ImageView)dialog.findViewById(R.id.iv_dialog_thumbnail);
		TextView dialogTitle = (TextView)dialog.findViewById(R.id.tv_dialog_title);
		TextView dialogIntroduce = (TextView)dialog.findViewById(R.id.tv_dialog_introduce);
		TextView dialogTel = (TextView)dialog.findViewById(R.id.tv_dialog_phonenumber);
		Button dialogClose = (Button)dialog.findViewById(R.id.btn_dialog_close);

		dialogTitle.setText(place.getName());

		if(!(place.getDescription() == null || place.getDescription().isEmpty()))
		{
			dialogIntroduce.setVisibility(View.VISIBLE);
			dialogIntroduce.setText(place.getDescription());
		}
		else
		{
			dialogIntroduce.setVisibility(View.GONE);
		}

		if(!(place.getPhoneNumber() == null || place.getPhoneNumber().isEmpty()))
		{
			dialogTel.setVisibility(View.VISIBLE);
			// The phone number is inserted into the str_dialog_phonenumber format string.
			dialogTel.setText(String.format(getResources().getString(R.string.str_dialog_phonenumber), place.getPhoneNumber()));
		}
		else
		{
			dialogTel.setVisibility(View.GONE);
		}

		getImageLoader().displayImage(place.getImageUrl(), dialogImage);

		dialogClose.setOnClickListener(dialogButtonClickListener);

		dialog.show();
	}

	public void showShareDialog(String title, String content)
	{
		showShareDialogFull(title, content, null, null, null);
	}

	/**
	 * Stores the texts that shareClickListener later reads. For example, title "Zoo" and content
	 * "Open" give shareMessage "[Zoo]\nOpen", and the listener then sends "Zoo\n[Zoo]\nOpen".
	 */
	public final void showShareDialogFull(String title, String content, String listBytesFilePath, Bitmap attachBitmap, File attachFile)
	{
		dismissDialogIfShowing();

		shareTitle = title;
		shareMessage = "[" + title + "]" + "\n" + content;

		dialog = new Dialog(this, R.style.Dialog_SubMenu);
		dialog.setContentView(R.layout.layout_dialog_share);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Anchored at the top right as a small popup sized to its own content.
		dialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);

		LinearLayout layoutButton = (LinearLayout)dialog.findViewById(R.id.layout_dialog);

		View btnClose = dialog.findViewById(R.id.btn_dialog_close);
		View btnTwitter = dialog.findViewById(R.id.btn_dialog_twitter);
		View btnFacebook = dialog.findViewById(R.id.btn_dialog_facebook);
		View btnKakao = dialog.findViewById(R.id.btn_dialog_kakao);

		btnClose.setOnClickListener(shareClickListener);
		btnTwitter.setOnClickListener(shareClickListener);
		btnFacebook.setOnClickListener(shareClickListener);
		btnKakao.setOnClickListener(shareClickListener);

		dialog.show();
	}

	public OnClickListener shareClickListener = new OnClickListener()
	{

		@Override public void onClick(View v)
		{
			// Dismisses first, so the close button, which matches no branch below, simply closes
			// the popup.
			dismissDialogIfShowing();

			String shareText = shareTitle + "\n" + shareMessage;

			int resid = v.getId();

			if(resid == R.id.btn_dialog_facebook)
			{
				// If the Facebook share alias is among the resolved ACTION_SEND targets, an
				// instruction dialog opens. Otherwise the store page for the Facebook app opens.
				if(isFacebookHandlerAvailable("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"))
					showFacebookShareDialog();
				else
					openMarketFrom("com.facebook.katana");
			}
			else if(resid == R.id.btn_dialog_kakao)
			{
				// Sends shareText through the SNS helper's Kakao link, with fixed strings for the
				// header, link, image and button.
				snsHelper.sendKakaoTalkLink(
					getString(R.string.use_text)
					, getString(net.bratalio.sns.R.string.no_link)
					, getString(net.bratalio.sns.R.string.no_image)
					, getString(R.string.use_appbutton)
					, shareText
				);
			}
			else if(resid == R.id.btn_dialog_twitter)
			{
				if(checkAppInstalled("com.twitter.android"))
				{
					Uri twitterUri = Uri.parse("twitter://post?message=" + shareText);
					Intent intent = new Intent(Intent.ACTION_VIEW, twitterUri);
					startActivity(intent);
				}
				else
				{
					openMarketFrom("com.twitter.android");
				}
			}
		}
	};

	/**
	 * Replaces the share popup with a full-screen dialog. Its confirm button copies the text to
	 * the clipboard and then launches the Facebook share activity directly by component name, with
	 * an empty EXTRA_TEXT.
	 */
	public final void showFacebookShareDialog()
	{
		dismissDialogIfShowing();

		final String shareText = shareTitle + "\n" + shareMessage;

		dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.layout_dialog_facebook);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.CENTER);

		View btnConfirm = dialog.findViewById(R.id.btn_dialog_confirm);
		btnConfirm.setOnClickListener(new OnClickListener()
		{
			@Override
			@SuppressLint("NewApi") public void onClick(View v)
			{

				if(dialog != null && dialog.isShowing())
					dialog.dismiss();

				// The legacy text clipboard path runs only below Honeycomb. Newer versions store a
				// plain-text ClipData labelled "message".
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					ClipboardManager clipBoard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					clipBoard.setText(shareMessage);
				}
				else
				{
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					android.content.ClipData clip = android.content.ClipData.newPlainText("message", shareText);
					clipboard.setPrimaryClip(clip);
				}

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, "");

				ComponentName fbComponentName = new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
				sharingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// Setting the component explicitly skips the chooser. These flags reset the target
				// task if needed and return to the home screen after it.
				sharingIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
				sharingIntent.setComponent(fbComponentName);
				startActivity(sharingIntent);
			}
		});

		dialog.show();
	}

	/**
	 * Lists every activity that accepts a plain-text ACTION_SEND. It returns true only when a
	 * target whose class name contains "facebook" exactly equals the given handler name, and logs
	 * each such candidate.
	 */
	public final boolean isFacebookHandlerAvailable(String faceBookHandler)
	{
		boolean result = false;

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, "");

		PackageManager packageManager = getPackageManager();

		List<ResolveInfo> resolvedInfoList = packageManager.queryIntentActivities(sharingIntent, 0);

		for(ResolveInfo resolveInfo : resolvedInfoList)
		{
			if(resolveInfo.activityInfo.name.contains("facebook"))
			{
				ActivityInfo activity = resolveInfo.activityInfo;
				WitchesLog.E("activity.name == " + activity.name);

				if(activity.name.equals(faceBookHandler))
				{
					result = true;
					break;
				}
			}
		}

		return result;
	}

	public final void openMarketFrom(String packageName)
	{
		if(packageName != null && !packageName.trim().isEmpty())
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);// 원하는 market 정보를 담는다
			intent.setData(Uri.parse("market://details?id=" + packageName));// market application으로 화면 전환
			startActivity(intent);// market으로 이동
		}
	}

	/**
	 * Scans every installed application linearly and returns on the first exact package match.
	 * pkgName must not be null, because equals is called on it.
	 */
	public final boolean checkAppInstalled(String pkgName)
	{
		List<ApplicationInfo> packages;
		PackageManager pm = getPackageManager();
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

		for(ApplicationInfo packageInfo : packages)
		{
			if(pkgName.equals(packageInfo.packageName))
				return true;
		}

		return false;
	}

	public void showConvenientInfoDialog(ZooItem place)
	{
		dismissDialogIfShowing();

		selectedItem = place;
		dialog = new Dialog(this, R.style.Dialog_Bottom);

		dialog.setContentView(R.layout.layout_dialog_zoo_convenient_info);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		RelativeLayout dialogThumbLayout = (RelativeLayout)dialog.findViewById(R.id.layout_dialog_thumbnail);
		LinearLayout dialogInfoLayout = (LinearLayout)dialog.findViewById(R.id.layout_dialog_info);
		ImageView dialogImage = (ImageView)dialog.findViewById(R.id.iv_dialog_thumbnail);
		TextView dialogTitle = (TextView)dialog.findViewById(R.id.tv_dialog_title);
		TextView dialogIntroduce = (TextView)dialog.findViewById(R.id.tv_dialog_introduce);
		TextView dialogTel = (TextView)dialog.findViewById(R.id.tv_dialog_phonenumber);
		Button dialogClose = (Button)dialog.findViewById(R.id.btn_dialog_close);

		dialogTitle.setText(place.getName());

		// Description text that starts with "http" is hidden along with null or blank text, so a
		// place whose description is only a link shows no introduction.
		if(!(place.getDescription() == null || place.getDescription().trim().isEmpty()) && !place.getDescription().startsWith("http"))
		{
			dialogIntroduce.setVisibility(View.VISIBLE);
			dialogIntroduce.setText(place.getDescription());
		}
		else
		{
			dialogIntroduce.setVisibility(View.GONE);
		}

		if(!(place.getPhoneNumber() == null || place.getPhoneNumber().trim().isEmpty()))
		{
			dialogTel.setVisibility(View.VISIBLE);
			dialogTel.setText(String.format(getResources().getString(R.string.str_dialog_phonenumber), place.getPhoneNumber()));
		}
		else
		{
			dialogTel.setVisibility(View.GONE);
		}

		// Because && binds tighter than ||, this reads as "description visible or phone visible".
		// For example, a link-only description with a blank phone hides the whole info block.
		if(!(place.getDescription() == null || place.getDescription().trim().isEmpty()) && !place.getDescription().startsWith("http") || !(place.getPhoneNumber() == null || place.getPhoneNumber().trim().isEmpty()))
			dialogInfoLayout.setVisibility(View.VISIBLE);
		else
			dialogInfoLayout.setVisibility(View.GONE);

		// A blank image URL collapses the thumbnail area instead of loading nothing into it.
		if(!(place.getImageUrl() == null || place.getImageUrl().trim().isEmpty()))
		{
			dialogThumbLayout.setVisibility(View.VISIBLE);
			getImageLoader().displayImage(place.getImageUrl(), dialogImage);
		}
		else
		{
			dialogThumbLayout.setVisibility(View.GONE);
		}

		dialogClose.setOnClickListener(dialogButtonClickListener);

		dialog.show();
	}

	/**
	 * Same layout and flow as showSpotInfoDialog, except that description and phone are trimmed
	 * before the emptiness check.
	 */
	public void showCampingInfoDialog(ZooItem place)
	{
		dismissDialogIfShowing();

		selectedItem = place;
		dialog = new Dialog(this, R.style.Dialog_Bottom);
		dialog.setContentView(R.layout.layout_dialog_zoo_camping_info);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		ImageView dialogImage = (ImageView)dialog.findViewById(R.id.iv_dialog_thumbnail);
		TextView dialogTitle = (TextView)dialog.findViewById(R.id.tv_dialog_title);
		TextView dialogIntroduce = (TextView)dialog.findViewById(R.id.tv_dialog_introduce);
		TextView dialogTel = (TextView)dialog.findViewById(R.id.tv_dialog_phonenumber);
		Button dialogClose = (Button)dialog.findViewById(R.id.btn_dialog_close);

		dialogTitle.setText(place.getName());

		if(!(place.getDescription() == null || place.getDescription().trim().isEmpty()))
		{
			dialogIntroduce.setVisibility(View.VISIBLE);
			dialogIntroduce.setText(place.getDescription());
		}
		else
		{
			dialogIntroduce.setVisibility(View.GONE);
		}

		if(!(place.getPhoneNumber() == null || place.getPhoneNumber().trim().isEmpty()))
		{
			dialogTel.setVisibility(View.VISIBLE);
			dialogTel.setText(String.format(getResources().getString(R.string.str_dialog_phonenumber), place.getPhoneNumber()));
		}
		else
		{
			dialogTel.setVisibility(View.GONE);
		}

		getImageLoader().displayImage(place.getImageUrl(), dialogImage);

		dialogClose.setOnClickListener(dialogButtonClickListener);

		dialog.show();
	}

	public void showGalleryDialog(GalleryItem selectedItem)
	{
		dismissDialogIfShowing();

		ImageView iv_dialog_gallery;



		try
		{
			// A log call is made each time the gallery opens. Its two checked exceptions are
			// printed and ignored, so logging never blocks the dialog.
			AppLogger.log(this, "http://app.b012.park.example/park/picture");
		} catch(AppLoggingException ex)
		{
			System.out.print("AppLoggingException");
		}catch(UnsupportedEncodingException eue){
			System.out.print("UnsupportedEncodingException");
		}

		dialog = new Dialog(this, R.style.Dialog_Gallery);
		dialog.setContentView(R.layout.layout_dialog_gallery);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);

		Button btnClose = (Button)dialog.findViewById(R.id.btn_back);
		TextView txtTitle = (TextView)dialog.findViewById(R.id.tv_title);

		iv_dialog_gallery = (ImageView)dialog.findViewById(R.id.iv_dialog_gallery);

		// This parameter shadows the selectedItem field, so the field keeps its previous value and
		// the dialog close still goes through dialogButtonClickListener.
		txtTitle.setText(selectedItem.getTitle());

		btnClose.setOnClickListener(dialogButtonClickListener);

		getImageLoader().displayImage(selectedItem.getImageUrl(), iv_dialog_gallery);

		dialog.show();
	}

	public void showWebtoonDialog(GalleryItem selectedItem)
	{
		dismissDialogIfShowing();

		try
		{
			AppLogger.log(this, "http://app.b012.park.example/park/webtoon");
		} catch(AppLoggingException ex)
		{
			System.out.print("AppLoggingException");
		}catch(UnsupportedEncodingException eue){
			System.out.print("UnsupportedEncodingException");
		}

		dialog = new Dialog(this, R.style.Dialog_Gallery);
		dialog.setContentView(R.layout.layout_dialog_webtoon);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);

		Button btnClose = (Button)dialog.findViewById(R.id.btn_back);
		TextView txtTitle = (TextView)dialog.findViewById(R.id.tv_title);

		LinearLayout dialog_webtoon_layout = (LinearLayout)dialog.findViewById(R.id.layout_dialog_webtoon);

		txtTitle.setText(selectedItem.getTitle());

		btnClose.setOnClickListener(dialogButtonClickListener);

		// One AutoScaleImageView is stacked per URL, and all share the same full-width
		// LayoutParams. With no URLs the dialog is built and stored in the dialog field but never
		// shown.
		if(!(selectedItem.getImageUrls() == null || selectedItem.getImageUrls().length == 0))
		{
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

			ImageView dialog_webtoon_layout_iv;
			for(String imgLink : selectedItem.getImageUrls())
			{
				dialog_webtoon_layout_iv = new AutoScaleImageView(this);
				dialog_webtoon_layout_iv.setLayoutParams(params);
				getImageLoader().displayImage(imgLink, dialog_webtoon_layout_iv);

				dialog_webtoon_layout.addView(dialog_webtoon_layout_iv);
			}

			dialog.show();

		}
	}

	public void showZooRoadDialog(StampGroup curGroup)
	{
		dismissDialogIfShowing();

		dialog = new Dialog(this, R.style.Dialog_Bottom);
		dialog.setContentView(R.layout.layout_dialog_zoo_road_info);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		TextView dialogTitle = (TextView)dialog.findViewById(R.id.tv_dialog_title);
		TextView dialogDistance = (TextView)dialog.findViewById(R.id.tv_dialog_distance);
		TextView dialogTime = (TextView)dialog.findViewById(R.id.tv_dialog_time);
		TextView dialogAnimal = (TextView)dialog.findViewById(R.id.tv_dialog_animal);
		Button dialogClose = (Button)dialog.findViewById(R.id.btn_dialog_close);

		dialogTitle.setText(curGroup.getName());
		// Distance and time are inserted into their string formats. The animal line is shown
		// exactly as the stamp group returns it.
		dialogDistance.setText(String.format(getResources().getString(R.string.str_dialog_distance), curGroup.getDistance()));
		dialogTime.setText(String.format(getResources().getString(R.string.str_dialog_time), curGroup.getTime()));
		dialogAnimal.setText(curGroup.getAnimals());

		dialogClose.setOnClickListener(dialogButtonClickListener);

		dialog.show();
	}

	@SuppressLint("RtlHardcoded")
	public void showFindRouteDialog(RouteItem selectedItem, OnClickListener listener)
	{
		dismissDialogIfShowing();

		dialog = new Dialog(this, R.style.Dialog_Bottom);
		dialog.setContentView(R.layout.layout_dialog_findroute);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		LinearLayout layoutButton = (LinearLayout)dialog.findViewById(R.id.layout_dialog_button);

		TextView dialogTitle = (TextView)dialog.findViewById(R.id.tv_dialog_title);

		// Button i is found by the id "btn_dialog_" plus a two-digit index, one per child of the
		// button row. All buttons share the caller's listener, which must tell them apart by view
		// id.
		Button[] arrButton = new Button[layoutButton.getChildCount()];
		dialogTitle.setText(selectedItem.getName());

		for(int i = 0; i < arrButton.length; i++)
		{
			int resId = getResources().getIdentifier("btn_dialog_" + String.format("%02d", i), "id", getPackageName());
			arrButton[i] = (Button)dialog.findViewById(resId);

			arrButton[i].setOnClickListener(listener);
		}

		dialog.show();
	}

	@SuppressLint("RtlHardcoded")
	public void showFindRouteArDialog(OnClickListener listener)
	{
		dismissDialogIfShowing();

		dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.layout_dialog_findroute_ar);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.CENTER);

		Button dialogConfirm = (Button)dialog.findViewById(R.id.btn_dialog_confirm);

		dialogConfirm.setOnClickListener(listener);

		dialog.show();
	}

	/**
	 * The arguments are saved before anything else, so a permission round trip can replay them. If
	 * either permission is missing, both are requested with code 1 and no dialog appears until
	 * onRequestPermissionsResult calls back here.
	 */
	public void showQuestDialog(ZooItem place, OnClickListener listener)
	{
		pendingItem = place;
		pendingListener = listener;

		dismissDialogIfShowing();

		if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
		}
		else
		{
			dialog = new Dialog(this, R.style.Dialog_Bottom);
			dialog.setContentView(R.layout.layout_dialog_zoo_quest);

			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);

			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			dialog.getWindow().setGravity(Gravity.CENTER);

			ImageView questImage = (ImageView)dialog.findViewById(R.id.iv_dialog_thumbnail);
			TextView questTitle = (TextView)dialog.findViewById(R.id.tv_dialog_title);
			TextView questSubtitle = (TextView)dialog.findViewById(R.id.tv_dialog_subtitle);
			TextView questIntroduce = (TextView)dialog.findViewById(R.id.tv_dialog_introduce);
			Button dialogClose = (Button)dialog.findViewById(R.id.btn_dialog_close);
			Button dialogQuest = (Button)dialog.findViewById(R.id.btn_dialog_quest);
			Button dialogHint = (Button)dialog.findViewById(R.id.btn_dialog_hint);

			questSubtitle.setText(place.getSubtitle());
			questIntroduce.setText(place.getDescription());

			// Only the first image URL is used, and the thumbnail stays empty when the array is
			// null or empty.
			if(place.getImageUrls() != null && place.getImageUrls().length > 0)
				getImageLoader().displayImage(place.getImageUrls()[0], questImage);

			dialogClose.setOnClickListener(dialogButtonClickListener);
			// The quest and hint buttons go to the caller's listener, while close uses the shared
			// dismiss listener.
			dialogQuest.setOnClickListener(listener);
			dialogHint.setOnClickListener(listener);

			dialog.show();
		}
	}

	public void showQuestIntroduceDialog(OnClickListener listener)
	{
		dismissDialogIfShowing();

		dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.layout_dialog_zoo_quest_introduce);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.CENTER);

		ImageView questImage = (ImageView)dialog.findViewById(R.id.iv_dialog_thumbnail);
		TextView questTitle = (TextView)dialog.findViewById(R.id.tv_dialog_title);
		Button dialogShow = (Button)dialog.findViewById(R.id.btn_dialog_show);
		Button dialogDone = (Button)dialog.findViewById(R.id.btn_dialog_done);

		// Both buttons go to the caller's listener, which decides whether to dismiss.
		dialogShow.setOnClickListener(listener);
		dialogDone.setOnClickListener(listener);

		dialog.show();
	}

	public void showQuestCompleteDialog()
	{
		dismissDialogIfShowing();

		dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.layout_dialog_zoo_quest_complete);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.CENTER);

		ImageView questImage = (ImageView)dialog.findViewById(R.id.iv_dialog_thumbnail);
		TextView questTitle = (TextView)dialog.findViewById(R.id.tv_dialog_title);
		Button dialogDone = (Button)dialog.findViewById(R.id.btn_dialog_done);

		// The done button goes to dialogButtonClickListener, which only dismisses because its id
		// is not btn_dialog_info.
		dialogDone.setOnClickListener(dialogButtonClickListener);

		dialog.show();
	}

	public void showIntroduceDialog(ZooItem place)
	{
		dismissDialogIfShowing();

		dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.layout_dialog_qualevel_introduce);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.CENTER);

		ImageView dialogImage = (ImageView)dialog.findViewById(R.id.iv_dialog_thumbnail);
		TextView dialogTitle = (TextView)dialog.findViewById(R.id.tv_dialog_title);
		TextView dialogIntroduce = (TextView)dialog.findViewById(R.id.tv_dialog_introduce);
		ImageButton dialogClose = (ImageButton)dialog.findViewById(R.id.btn_dialog_close);

		dialogTitle.setText(place.getName());
		dialogIntroduce.setText(place.getDescription());

		getImageLoader().displayImage(place.getImageUrl(), dialogImage);

		dialogClose.setOnClickListener(dialogButtonClickListener);

		dialog.show();
	}

	/**
	 * The button whose index equals selectedIndex starts selected, and an out-of-range index
	 * selects none. Buttons are found by "btn_zoo_convenient_NN" ids, and the listener also
	 * receives taps on the popup background.
	 */
	public void showConvenientDialog(final int selectedIndex, final LinearLayout anchor, OnClickListener listener)
	{
		dismissDialogIfShowing();

		dialog = new Dialog(this, R.style.Dialog_ZooBottom);
		dialog.setContentView(R.layout.layout_dialog_zoo_convenient);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		final LinearLayout layoutPopup = (LinearLayout)dialog.findViewById(R.id.layout_dialog);
		LinearLayout layoutContent = (LinearLayout)dialog.findViewById(R.id.layout_dialog_content);
		LinearLayout layoutButton = (LinearLayout)dialog.findViewById(R.id.layout_dialog_btn);
		final LinearLayout layoutArrow = (LinearLayout)dialog.findViewById(R.id.layout_dialog_arrow);

		Button[] arrButton = new Button[layoutButton.getChildCount()];
		layoutPopup.setOnClickListener(listener);

		for(int i = 0; i < arrButton.length; i++)
		{
			int resId = getResources().getIdentifier("btn_zoo_convenient_" + String.format("%02d", i), "id", getPackageName());
			arrButton[i] = (Button)dialog.findViewById(resId);

			arrButton[i].setSelected(i == selectedIndex);
			arrButton[i].setOnClickListener(listener);
		}

		layoutPopup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// The listener removes itself on its first call, so the padding is computed once
				// after the first layout pass, using the API-appropriate removal method.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					layoutPopup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					layoutPopup.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				// The bottom padding lifts the popup above the footer and anchor, minus the arrow
				// height. For example, 150 + 120 - 30 gives 240 pixels.
				int maxHeight = bottomLayout.getMeasuredHeight() + anchor.getMeasuredHeight() - layoutArrow.getMeasuredHeight();
				layoutPopup.setPadding(0, 0, 0, maxHeight);
			}
		});

		dialog.show();
	}

	/**
	 * Mirrors showConvenientDialog, with the road layout and "btn_zoo_road_NN" button ids.
	 */
	public void showRoadDialog(final int selectedIndex, final LinearLayout anchor, final OnClickListener listener)
	{
		dismissDialogIfShowing();

		dialog = new Dialog(this, R.style.Dialog_ZooBottom);
		dialog.setContentView(R.layout.layout_dialog_zoo_road);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		final LinearLayout layoutPopup = (LinearLayout)dialog.findViewById(R.id.layout_dialog);
		LinearLayout layoutContent = (LinearLayout)dialog.findViewById(R.id.layout_dialog_content);
		LinearLayout layoutButton = (LinearLayout)dialog.findViewById(R.id.layout_dialog_btn);
		final LinearLayout layoutArrow = (LinearLayout)dialog.findViewById(R.id.layout_dialog_arrow);

		Button[] arrButton = new Button[layoutButton.getChildCount()];

		layoutPopup.setOnClickListener(listener);

		for(int i = 0; i < arrButton.length; i++)
		{
			int resId = getResources().getIdentifier("btn_zoo_road_" + String.format("%02d", i), "id", getPackageName());
			arrButton[i] = (Button)dialog.findViewById(resId);

			arrButton[i].setSelected(i == selectedIndex);
			arrButton[i].setOnClickListener(listener);
		}

		layoutPopup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					layoutPopup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					layoutPopup.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				int maxHeight = bottomLayout.getMeasuredHeight() + anchor.getMeasuredHeight() - layoutArrow.getMeasuredHeight();
				layoutPopup.setPadding(0, 0, 0, maxHeight);
			}
		});

		dialog.show();
	}

	public void showRoadInfoDialog(ZooItem place)
	{
		dismissDialogIfShowing();

		dialog = new Dialog(this, R.style.Dialog_Bottom);
		dialog.setContentView(R.layout.layout_dialog_qualevel_road_info);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		RelativeLayout dialogIntroduceLayout = (RelativeLayout)dialog.findViewById(R.id.layout_dialog_info);
		TextView dialogTitle = (TextView)dialog.findViewById(R.id.tv_dialog_title);
		TextView dialogIntroduce = (TextView)dialog.findViewById(R.id.tv_dialog_introduce);
		Button dialogClose = (Button)dialog.findViewById(R.id.btn_dialog_close);

		dialogTitle.setText(place.getName());

		// The whole info block collapses when the description is null or empty. Whitespace-only
		// text still counts as present here.
		if(!(place.getDescription() == null || place.getDescription().isEmpty()))
		{
			dialogIntroduceLayout.setVisibility(View.VISIBLE);
			dialogIntroduce.setText(place.getDescription());
		}
		else
		{
			dialogIntroduceLayout.setVisibility(View.GONE);
		}

		dialogClose.setOnClickListener(dialogButtonClickListener);

		dialog.show();
	}

	@SuppressLint("RtlHardcoded")
	public void showSubMenuDialog(OnClickListener listener)
	{
		dismissDialogIfShowing();

		dialog = new Dialog(this, R.style.Dialog_SubMenu);
		dialog.setContentView(R.layout.layout_dialog_main_submenu);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);

		// Submenu buttons are found by "btn_dialog_NN" ids, one per child of the popup layout, and
		// all report to the caller's listener.
		LinearLayout layoutButton = (LinearLayout)dialog.findViewById(R.id.layout_dialog);
		Button[] arrButton = new Button[layoutButton.getChildCount()];

		for(int i = 0; i < arrButton.length; i++)
		{
			int resId = getResources().getIdentifier("btn_dialog_" + String.format("%02d", i), "id", getPackageName());
			arrButton[i] = (Button)dialog.findViewById(resId);

			arrButton[i].setOnClickListener(listener);
		}

		dialog.show();
	}

	public boolean isDialogShowing()
	{
		return (dialog != null && dialog.isShowing());
	}

	/**
	 * Returns true only when it actually closed a dialog. A dialog that exists but is not showing
	 * is left referenced and the method returns false.
	 */
	public boolean dismissDialogIfShowing()
	{
		if(isDialogShowing())
		{
			dialog.dismiss();
			dialog = null;

			return true;
		}
		else
		{
			return false;
		}
	}

	public Dialog getDialog()
	{
		return dialog;
	}

	public OnClickListener dialogButtonClickListener = new OnClickListener()
	{
		@Override public void onClick(View v)
		{
			// Every button using this listener closes the popup. Only the info button on the main
			// screen goes further.
			dismissDialogIfShowing();

			if(v.getId() == R.id.btn_dialog_info && BaseDialogActivity.this instanceof Activity_Main)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("Tab", 0);

				// Opens tab 0 for the place. The spot type is "Theme" when the place had no
				// animals, and the animal code is empty in that case. Both values come from the
				// last showZooHouseDialog call.
				String spotType = "Theme";

				if(!(animalList == null || animalList.isEmpty()))
					spotType = selectedItem.getType();

				bundle.putString("SpotType", spotType);
				bundle.putString("CodeHouse", selectedItem.getCode());

				String animal = "";
				if((animalList != null) && (!animalList.isEmpty()))
				{
					animal = animalList.get(0).getSubtitle();
				}

				bundle.putString("CodeAnimal", animal);
				bundle.putString("Lable", selectedItem.getName());
				bundle.putBoolean("GoBack", false);
				((Activity_Main)BaseDialogActivity.this).openTabFromResult(bundle);
			}
		}
	};

	public OnItemClickListener dialogItemClickListener = new OnItemClickListener()
	{
		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(BaseDialogActivity.this instanceof Activity_Main)
			{
				// The adapter is read back from the dialog's own list, so the tapped row maps to
				// the same items that were displayed.
				if(getDialog() != null)
				{
					ListView listAnimal = (ListView)getDialog().findViewById(R.id.lv_dialog_animal);
					AnimalListAdapter adapter = (AnimalListAdapter)listAnimal.getAdapter();
					ZooItem selectedAnimal = adapter.getItem(position);

					Bundle bundle = new Bundle();
					// Opens tab 1 with the tapped animal's subtitle as the animal code. The tab
					// opens before the popup is dismissed.
					bundle.putInt("Tab", 1);
					bundle.putString("CodeHouse", selectedItem.getCode());
					bundle.putString("CodeAnimal", selectedAnimal.getSubtitle());
					bundle.putString("Lable", selectedItem.getName());
					bundle.putBoolean("GoBack", false);
					((Activity_Main)BaseDialogActivity.this).openTabFromResult(bundle);

					dismissDialogIfShowing();
				}
			}
		}
	};

	// 코드 문자열에서 "S", "A" 문자를 제거한다.
	public String stripTextMarkers(String code)
	{
		// A null code gives "". Every uppercase S and A is removed and lowercase letters are kept,
		// so "SA12a" becomes "12a".
		String result = null;

		if(code == null)
		{
			result = "";
		}
		else
		{
			result = code.replace("S", "");
			result = result.replace("A", "");
		}

		return result;
	}

	public String getScreenCode() {
		return "A";
	}

	/*
	 * 현재 시간 출력 하는 메소드
	 */
	public String getCurrentTimeString()
	{
		// Produces a 14-digit local timestamp with year, month, day, hour, minute and second in
		// that order, and writes it to stdout and the log before returning it.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
		Date currentTime = new Date();
		String mTime = simpleDateFormat.format(currentTime);
		System.out.println(mTime);
		WitchesLog.E(mTime);
		return mTime;
	}

	public String getGcmToken(ConfigDb db)
	{
		String result = "";

		// The database is opened for reading and closed around a single lookup. The result is
		// whatever getValue returns for the "GcmToken" key.
		db.openReadable();
		String gcmToken = db.getValue("GcmToken");
		db.close();

		result = gcmToken;

		return result;
	}
	public String getDeviceUuid()
	{
		String result = "";

		// Without READ_PHONE_STATE this returns "" and requests the permission with code 2.
		// onRequestPermissionsResult does nothing for that code, so the caller has to ask again
		// later.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE }, 2);
		}
		else
		{
			// The UUID helper is created on first use with the application context and reused
			// after that.
			if(uuidUtil == null)
			{
				uuidUtil = UUIDUtil.getInstance(getApplicationContext());
			}

			result = uuidUtil.getUUID();
		}

		return result;
	}

	public UUIDUtil uuidUtil;

	public List<Fragment> getFragmentList()
	{
		return fragmentManager.getFragments();
	}

	public ImageLoader getImageLoader()
	{
		return imageLoader;
	}

	public SNSHelper getSnsHelper()
	{
		// Recreates the helper lazily in case it is still null when this is called.
		if(snsHelper == null)
		{
			snsHelper = SNSHelper.newInstance(this);
		}

		return snsHelper;
	}

	public void selectBottomButton()
	{
		// Clears the selection on every footer button and then selects the first. Without a footer
		// this does nothing.
		if(bottomButtons != null)
		{
			for(View button : bottomButtons)
				button.setSelected(false);

			bottomButtons[0].setSelected(true);
		}
	}
}
