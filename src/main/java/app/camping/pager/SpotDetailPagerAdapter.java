/*
 * Builds the two pages of a spot detail screen inside a ViewPager. Page 0 shows the spot's image
 * carousel, title, introduction and guide image. Page 1 holds a spinner of related items, a
 * WebView that loads the chosen item's page, and share and favorite buttons. The constructor reads
 * the keys from the fragment and looks up the spot and its item list before any page is built, so
 * both pages bind from the same state. Choosing an item loads its page, and that page calls back
 * through the JavaScript bridge with the values the share and favorite buttons use afterwards.
 */
package app.camping.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tornelin.qualevel.R;

import java.util.ArrayList;

import net.bratalio.util.logger.WitchesLog;
import net.bratalio.util.widget.CircleIndicator;

import app.fragment.ZooSpotFragment;
import loader.AnimalImageLoader;
import adapter.AnimalSpinnerAdapter;
import v4.ZooItem;

public class SpotDetailPagerAdapter extends BasePagerAdapter {
	public ViewPager pager = null;
	public CircleIndicator pageIndicator = null;
	public SpotImagePagerAdapter imageAdapter = null;
	
	public ZooSpotFragment fragment;
	public ZooItem spot = null;
	public ArrayList<ZooItem> spots = null;
	
	public TextView spotTitle;
	public TextView spotIntroduce;
	public ImageView guideImage;
	public WebView webView;
	public ProgressBar progressBar;
	public ImageView errorImage;
	public Runnable retryTask;
	public Handler retryHandler;
	public Handler bridgeHandler;
	public Runnable bridgeTask;
	public Button animalTypeButton;
	public Button shareButton;
	public Button favoriteButton;
	public LinearLayout buttonLayout;
	public TextView animalNameView;
	public Spinner spinner;
	public AnimalSpinnerAdapter spinnerAdapter;
	
	public AnimalImageLoader animalImageLoader;
	
	/**
	 * Both keys start empty and are filled by readArguments. spotKey picks the spot and its item
	 * list; selectedSpotKey is compared with each item's subtitle.
	 */
	public String spotKey = "";
	public String selectedSpotKey = "";
	public String animalId;
	public String animalName;
	public String animalCategory;
	public String shareUrl;
	public String favoriteKey;
	
	/**
	 * Index of the item to preselect in the spinner. It stays 0 when no subtitle matches or the
	 * item list is missing.
	 */
	public int selectedIndex = 0;
	
	/**
	 * Order matters: loadSpotData needs the keys set by readArguments. Both run before any page is
	 * instantiated, so spot, spots and selectedIndex are ready when the pages bind.
	 */
	public SpotDetailPagerAdapter(Context context, ZooSpotFragment fragment) {
		super(context);
		this.fragment = fragment;
		readArguments();
		loadSpotData();
	}
	
	@Override
	public int getCount() {
		// Always two pages, matching the two cases handled in createPage.
		return 2;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = createPage(position);
		((ViewPager)container).addView(view, 0);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}
	
	public final View createPage(int position) {
		// The position is zero-padded to two digits to build the layout name, so position 1 gives
		// the suffix 01, which is then resolved by name among this package's layout resources.
		String page = String.format("%02d", position);
		int layoutId = context.getResources().getIdentifier("layout_pager_zoospot_"+page, "layout", packageName);
		View view = View.inflate(context, layoutId, null);
		switch(position) {
		case 0:
			bindInfoViews(view);
			break;
			
		case 1:
			bindDetailViews(view);
			break;
		}
		return view;
	}
	
	/**
	 * Clears the loader created when page 0 was bound, and does nothing if that page was never
	 * built.
	 */
	public void releaseImages() {
		if(animalImageLoader != null)
			animalImageLoader.clear();
	}
	
	public final void readArguments() {
		spotKey = fragment.getCodeHouse();
		selectedSpotKey = fragment.getCodeAnimal();
	}	
	
	/**
	 * The item list is looked up by the same spotKey as the spot. The loop keeps the first item
	 * whose subtitle equals selectedSpotKey; if the third item matches, selectedIndex becomes 2.
	 */
	public final void loadSpotData() {
		spot = app.getPlace(spotKey);
		spots = app.getPlacesByCategory().get(spotKey);
		
		if(spots != null) {
			for(int i=0; i<spots.size(); i++) {
				if(spots.get(i).getSubtitle().equals(selectedSpotKey)) {
					selectedIndex = i;
					break;
				}				
			}
		}		
	}
	
	public final void bindInfoViews(View view) {
		// A new loader is created each time page 0 is built, replacing the one releaseImages would
		// clear.
		animalImageLoader = new AnimalImageLoader();
		pager = (ViewPager)view.findViewById(R.id.layout_viewpager);
		pageIndicator = (CircleIndicator)view.findViewById(R.id.layout_indicator);
		spotTitle = (TextView)view.findViewById(R.id.tv_spot_title);
		spotIntroduce = (TextView)view.findViewById(R.id.tv_spot_introduce);
		guideImage = (ImageView)view.findViewById(R.id.iv_guide);
		
		// Without a spot or image list the page keeps its inflated views, with no carousel adapter
		// and no text.
		if(spot != null && spot.getImageUrls() != null) {
			imageAdapter = new SpotImagePagerAdapter(context, spot.getImageUrls());
			pager.setAdapter(imageAdapter);
			// Starts the carousel in the middle of its repeated range so it can be swiped either
			// way from the first image.
			pager.setCurrentItem(imageAdapter.getStartPosition());
			pageIndicator.setItemSize(imageAdapter.getItemCount());
			pageIndicator.setIndicatorRes(R.layout.layout_indicator_animal);
			pageIndicator.setPager(pager, imageAdapter, true);
			
			spotTitle.setText(spot.getName());
			spotIntroduce.setText(spot.getDescription());
			animalImageLoader.loadImage(spot.getGuideImage(), guideImage);
		}
	}	
	
	public final void bindDetailViews(View view) {
		animalTypeButton = (Button)view.findViewById(R.id.btn_animal_type);
		shareButton = (Button)view.findViewById(R.id.btn_share);
		favoriteButton = (Button)view.findViewById(R.id.btn_favorite);
		animalNameView = (TextView)view.findViewById(R.id.tv_animal_name);
		buttonLayout = (LinearLayout)view.findViewById(R.id.layout_animal_button);
		spinner = (Spinner)view.findViewById(R.id.spinner_animal);
		webView = (WebView)view.findViewById(R.id.layout_webview);
		progressBar = (ProgressBar)view.findViewById(R.id.pregress_webview);
		errorImage = (ImageView)view.findViewById(R.id.iv_error);
		
		// These handlers belong to the thread that binds the page. Bridge calls arrive on a
		// WebView background thread and post their view updates here.
		bridgeHandler = new Handler();
		bridgeTask = new Runnable() {
			@Override
			public void run() {
				// Opens the state store only long enough to check whether the current item is a
				// favorite. It then shows the buttons that were hidden when the item was selected.
				activity.getStateStore().openReadable();
				favoriteButton.setBackgroundResource(activity.getStateStore().hasIndex(favoriteKey, animalId)?R.drawable.btn_spot_favorite_on:R.drawable.btn_spot_favorite_off);
				activity.getStateStore().close();
				buttonLayout.setVisibility(View.VISIBLE);
				animalNameView.setText(animalName);
			}
		};		
				
		retryHandler = new Handler();
		retryTask = new Runnable() {
			@Override
			public void run() {
				// Runs after the delay set in onPageFinished, so the next load starts without the
				// previous failure.
				hasError = false;
			}
		};
		
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		String userAgent = webView.getSettings().getUserAgentString();
		// The app's agent string is put in front of the default one instead of replacing it.
		webView.getSettings().setUserAgentString(context.getString(R.string.webview_agent) + userAgent);
		webView.getSettings().setSupportMultipleWindows(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.setInitialScale(1);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setWebViewClient(new SpotWebViewClient());
		webView.setWebChromeClient(new SpotChromeClient());
		// Pages reach the SpotJsBridge methods under the name jscall.
		webView.addJavascriptInterface(new SpotJsBridge(), "jscall");
		// A blank page stays until a spinner selection loads an item's page.
		webView.loadUrl("about:blank");
		
		// The spinner and buttons get listeners only when the item list exists. Otherwise they
		// stay unwired.
		if(spots != null) {
			spinnerAdapter = new AnimalSpinnerAdapter(context, spots);
			spinner.setAdapter(spinnerAdapter);
			spinner.setOnItemSelectedListener(itemSelectedListener);
			// The listener is set before the selection, so the preselected item's page is loaded
			// through onItemSelected.
			spinner.setSelection(selectedIndex);
			animalTypeButton.setOnClickListener(clickListener);
			shareButton.setOnClickListener(clickListener);
			favoriteButton.setOnClickListener(clickListener);
		}
	}	
	
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_animal_type:
				spinner.performClick();
				break;
				
			case R.id.btn_share:
				activity.showShareDialog(animalName, shareUrl);
				break;
				
			// Toggles the favorite inside one writable transaction. An existing record for
			// favoriteKey and animalId is deleted; otherwise a new one is saved. The button image
			// changes only when the store call reports success. All values come from the last
			// getAnimal bridge call.
			case R.id.btn_favorite:
				activity.getStateStore().openWritableTransaction();
				// The record id is fetched before the existence check because the delete branch
				// needs it.
				int animalFavoriteIndex = activity.getStateStore().getIdByIndex(favoriteKey, animalId);
				if(activity.getStateStore().hasIndex(favoriteKey, animalId)) {
					if(activity.getStateStore().deleteRecord(favoriteKey, animalFavoriteIndex)) {
						favoriteButton.setBackgroundResource(R.drawable.btn_spot_favorite_off);
					}
				} else {
					if(activity.getStateStore().saveRecord(favoriteKey, animalId, animalName, animalCategory, shareUrl)) {
						favoriteButton.setBackgroundResource(R.drawable.btn_spot_favorite_on);
					}
				}				
				// Commits and closes on both branches, even when the delete or save fails.
				activity.getStateStore().commitAndClose();
				break;
			}
		}
	};
	
	public AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The name shows at once, and the buttons are hidden until the newly loaded page
			// reports its item through the bridge. The item's description field is the address
			// loaded here.
			animalNameView.setText(spots.get(position).getName());
			webView.loadUrl(spots.get(position).getDescription());
			buttonLayout.setVisibility(View.INVISIBLE);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	public class SpotWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// The flag is set by onReceivedError during this load. The error image is shown when
			// it is set and hidden after a clean load.
			if(hasError)
				errorImage.setVisibility(View.VISIBLE);
			else
				errorImage.setVisibility(View.GONE);
			
			if(hasError) {
				// Half a second later retryTask clears the flag, so the error does not carry over
				// to the next load.
				retryHandler.postDelayed(retryTask, 500);
			}
		}		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			// Only the listed codes set the flag; any other code leaves it unchanged.
			switch(errorCode) {
			case WebViewClient.ERROR_AUTHENTICATION:            
			case WebViewClient.ERROR_BAD_URL:                   
			case WebViewClient.ERROR_CONNECT:                   
			case WebViewClient.ERROR_FILE:                      
			case WebViewClient.ERROR_FILE_NOT_FOUND:            
			case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:      
			case WebViewClient.ERROR_HOST_LOOKUP:               
			case WebViewClient.ERROR_IO:                        
			case WebViewClient.ERROR_PROXY_AUTHENTICATION:      
			case WebViewClient.ERROR_REDIRECT_LOOP:             
			case WebViewClient.ERROR_TIMEOUT:                   
			case WebViewClient.ERROR_TOO_MANY_REQUESTS:         
			case WebViewClient.ERROR_UNKNOWN:                   
			case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:   
			case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
				hasError = true;
				break;				
			}
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// reservation links are redirected to the mobile detail page
			if(url.contains("https://yeyak.seoul.go.kr/reservation/view") ||
					url.contains("http://yeyak.seoul.go.kr/reservation/view")) {
				url = url.replace("S1502061413437872620", "S150206141343787262");
				url = url.replace("https://yeyak.seoul.go.kr/reservation/view", "https://yeyak.seoul.go.kr/mobile/detailView");
				url = url.replace("http://yeyak.seoul.go.kr/reservation/view", "http://yeyak.seoul.go.kr/mobile/detailView");
			}
			WitchesLog.E(url);
			
			// site pages and the rewritten reservation page load here; other links are not followed
			if(url.contains("zoo_animal_02")||url.contains("flora_plants02")||url.contains("yeyak.seoul.go.kr/mobile/detailView")) {
				view.loadUrl(url);
			} 
			return true;
		}
	}	
	public class SpotChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {			
			// Below 100 the bar is shown and at 100 it is hidden; the progress value is set either
			// way.
			if(newProgress < 100) {
				progressBar.setVisibility(View.VISIBLE);
			} else if(newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			}
			progressBar.setProgress(newProgress);
		}
	}
	
	public class SpotJsBridge {
		@JavascriptInterface
		public void getAnimal(String favoriteKey, String animalName, String animalCategory, String shareUrl, String animalId) {
			// The fields are written on the bridge thread. The view updates are posted to
			// bridgeHandler so they run on the thread that created it.
			SpotDetailPagerAdapter.this.animalId = animalId;
			SpotDetailPagerAdapter.this.animalName = animalName;
			SpotDetailPagerAdapter.this.animalCategory = animalCategory;
			SpotDetailPagerAdapter.this.shareUrl = shareUrl;
			SpotDetailPagerAdapter.this.favoriteKey = favoriteKey;
			bridgeHandler.post(bridgeTask);
		}
	}
	
	public ZooItem getSpot() {
		return spot;
	}
}
