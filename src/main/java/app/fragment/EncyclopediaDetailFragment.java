/*
 * Shows one encyclopedia entry as a web page in a WebView and lets the user share it or toggle it
 * as a favorite. onViewCreated calls initViews before setupWebView, and the order matters because
 * setupWebView uses the webView field that initViews assigns. The loaded page calls getAnimal on
 * the "jscall" bridge, which stores the entry's kind, name, detail, share link and code in fields
 * and posts detailRunnable. That runnable reads the favorite state from the activity's state store
 * and makes the button row visible. The click listener reads the same fields, so it relies on
 * getAnimal having run first, while the web and chrome clients share errorShown and the progress
 * bar.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.BaseDialogActivity;
import app.logging.AppLogger;
import app.logging.AppLoggingException;

import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_Main;

import java.io.UnsupportedEncodingException;

public class EncyclopediaDetailFragment extends BaseFragment
{
	public WebView webView;
	public ProgressBar progressBar;
	public LinearLayout buttonLayout;

	public Handler detailHandler;
	public Runnable detailRunnable;

	public Button favoriteButton, shareButton;
	public TextView animalNameView;
	
	public Handler errorHandler;
	public Runnable resetErrorRunnable;

	/**
	 * These entry fields are filled only by AnimalJsBridge.getAnimal and stay null until the page
	 * calls it; the share and favorite clicks pass them on as they stand.
	 */
	public String animalCode;
	public String animalName;
	public String animalKind;
	public String animalDetail;
	public String shareUrl;
	
	/**
	 * Set by onReceivedError for any listed error code and read in onPageFinished;
	 * resetErrorRunnable clears it 500 ms after a load that finished with it set.
	 */
	public boolean errorShown = false;
	
	public ImageView errorImage;
	
	/**
	 * A null bundle leaves the fragment without arguments instead of setting null.
	 */
	public static EncyclopediaDetailFragment newInstance(Bundle bundle)
	{
		EncyclopediaDetailFragment fragment = new EncyclopediaDetailFragment();
		if( bundle != null )
		{
			fragment.setArguments(bundle);
		}
		return fragment;
	}
	
	@Override
	public int getContentLayoutId()
	{
		return R.layout.fragment_encyclopediadetail;
	}
	
	@Override
	public int getHistoryLayoutId()
	{
		return R.layout.layout_history;
	}
	
	@Override
	public int getTitleBarLayoutId()
	{
		return R.layout.layout_titlebar;
	}
	
	@Override
	public String getDefaultTitle()
	{
		return getString(R.string.str_btn_bottom_02);
	}
	
	/**
	 * This screen holds no adapter views, so there is nothing to recycle here.
	 */
	@Override
	public void release()
	{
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
		
		// Logging failures are only printed, so they never stop the views and WebView from being
		// set up.
		try
		{
			AppLogger.log(getActivity(), "http://app.B012.sample.example/encyclopedia/information");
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
		// 웹뷰 설정
		//---------------------------------------------------------------------------------
		setupWebView();
	}
	
	public final void initViews(View view)
	{
		//---------------------------------------------------------------------------------
		// 타이틀뷰 설정
		//---------------------------------------------------------------------------------
		titleView.setText(getLabel());

		shareButton = (Button)view.findViewById(R.id.btn_share);
		favoriteButton = (Button)view.findViewById(R.id.btn_favorite);
		animalNameView = (TextView)view.findViewById(R.id.tv_animal_name);
		buttonLayout = (LinearLayout)view.findViewById(R.id.layout_animal_button);

		webView = (WebView)view.findViewById(R.id.layout_webview);
		progressBar = (ProgressBar)view.findViewById(R.id.pregress_webview);
		errorImage = (ImageView)view.findViewById(R.id.iv_error);
		
		//---------------------------------------------------------------------------------
		// 핸들러에 로직 등록
		//---------------------------------------------------------------------------------
		detailHandler = new Handler();
		// Runs on the thread that created detailHandler, after getAnimal has filled the fields; it
		// keeps the store open only long enough to check whether this kind and code are saved, and
		// closes it before touching the views.
		detailRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// The screen may have been left since the post; then nothing is shown.
				if( getActivity() == null )
					return;

				((Activity_Main)getActivity()).getStateStore().openReadable();

				// hasIndex true picks the "on" drawable and false picks the "off" one, so the icon
				// reflects the stored state when the page loads.
				int favoriteOption = ((((Activity_Main)getActivity()).getStateStore().hasIndex(animalKind, animalCode) == true)
						? R.drawable.btn_spot_favorite_on : R.drawable.btn_spot_favorite_off);
				favoriteButton.setBackgroundResource(favoriteOption);

				((Activity_Main)getActivity()).getStateStore().close();
				
				buttonLayout.setVisibility(View.VISIBLE);
				animalNameView.setText(animalName);
				
				// ============================================================================
				// 화면이 로딩된 사실을 전송해야함
				// ============================================================================
				sendScreenView("encyclopedia/information", animalName + " 상세정보");
			}
		};

		errorHandler = new Handler();
		// Only clears the flag; the error image itself is shown or hidden at the next
		// onPageFinished.
		resetErrorRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				errorShown = false;
			}
		};

		//---------------------------------------------------------------------------------
		// 뷰에 리스너 등록
		//---------------------------------------------------------------------------------
		shareButton.setOnClickListener(buttonClickListener);
		favoriteButton.setOnClickListener(buttonClickListener);
	}

	public View.OnClickListener buttonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch( view.getId() )
			{
				// Shares whatever name and link the page last reported through getAnimal.
				case R.id.btn_share:
					((Activity_Main)getActivity()).showShareDialog(animalName, shareUrl);
					break;
				case R.id.btn_favorite:
					((Activity_Main)getActivity()).getStateStore().openWritableTransaction();

					// The row id is looked up before removal because deleteRecord takes the
					// kind and that id, not the code.
					int rowId = ((Activity_Main)getActivity()).getStateStore().getIdByIndex(animalKind, animalCode);
					boolean isFavorite = ((Activity_Main)getActivity()).getStateStore().hasIndex(animalKind, animalCode);
					
					// A saved entry is deleted by row id and the icon turns off only if
					// deleteRecord reports success; an unsaved one is stored with all five fields
					// and the icon turns on only if saveRecord succeeds, so a failed write leaves
					// the icon unchanged.
					if( isFavorite == true )
					{
						if( ((Activity_Main)getActivity()).getStateStore().deleteRecord(animalKind, rowId) )
						{
							favoriteButton.setBackgroundResource(R.drawable.btn_spot_favorite_off);
						}
					}
					else
					{
						if( ((Activity_Main)getActivity()).getStateStore().saveRecord(animalKind, animalCode, animalName, animalDetail, shareUrl) )
						{
							favoriteButton.setBackgroundResource(R.drawable.btn_spot_favorite_on);
						}
					}
					
					((Activity_Main)getActivity()).getStateStore().commitAndClose();

					// After the commit, only the first RefreshableFragment in the activity's list
					// is reloaded so it picks up the changed record; later ones are skipped by the
					// break.
					if( ((BaseDialogActivity)getActivity()).isFragmentStackEmpty() == false )
					{
						for( Fragment fragment : ((BaseDialogActivity)getActivity()).getFragmentList() )
						{
							if( fragment instanceof RefreshableFragment )
							{
								((RefreshableFragment)fragment).reloadData();
								// 첫 번째 항목만 갱신
								break;
							}
						}
					}

					break;
			}
		}
	};

	public class AnimalJsBridge
	{
		@JavascriptInterface
		public void getAnimal(String kind, String name, String detail, String share, String code)
		{
			// A detached fragment drops the call, so no fields change and detailRunnable is not
			// posted.
			if( EncyclopediaDetailFragment.this.getActivity() == null )
				return;

			animalKind = kind;
			animalName = name;
			animalDetail = detail;
			shareUrl = share;
			animalCode = code;

			detailHandler.post(detailRunnable);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public final void setupWebView()
	{
		webView.getSettings().setGeolocationEnabled(true);

		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		String oldUserAgent = webView.getSettings().getUserAgentString();
		// The resource string is placed in front of the WebView's default agent, which stays
		// intact at the end.
		webView.getSettings().setUserAgentString(getString(R.string.webview_agent) + oldUserAgent);

		webView.getSettings().setSupportMultipleWindows(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);

		// With wide view port on, a scale of 1 percent starts the page as far zoomed out as the
		// WebView allows.
		webView.setInitialScale(1);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollbarOverlay(true);

		webView.setWebViewClient(new DetailWebViewClient());
		webView.setWebChromeClient(new DetailChromeClient());
		webView.addJavascriptInterface(new AnimalJsBridge(), "jscall");
		
		// about:blank is loaded first so the view shows nothing before url from the base fragment
		// arrives.
		webView.loadUrl("about:blank");
		webView.loadUrl(url);
	}
	
	public class DetailWebViewClient extends WebViewClient
	{
		/**
		 * Returning true tells the WebView the navigation is handled, so link taps inside the page
		 * load nothing.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			
			// The error image follows errorShown, which onReceivedError sets during a failed load
			// before this callback runs.
			if( errorShown == true )
			{
				errorImage.setVisibility(View.VISIBLE);
			}
			else
			{
				errorImage.setVisibility(View.GONE);
			}

			if( errorShown == true )
			{
				// A load that finishes within 500 ms still shows the error
				// image.
				errorHandler.postDelayed(resetErrorRunnable, 500);
			}

			// Only the fragment's own start url triggers clearing cache, history and form data;
			// the earlier about:blank finish does not.
			if( url.equals(EncyclopediaDetailFragment.this.url) )
			{
				webView.clearCache(true);
				webView.clearHistory();
				webView.clearFormData();
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Any of these codes flags an error; codes outside the list leave errorShown as it
			// was.
			switch(errorCode)
			{
				case WebViewClient.ERROR_AUTHENTICATION:
				case WebViewClient.ERROR_BAD_URL:
				case WebViewClient.ERROR_CONNECT:
				case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
				case WebViewClient.ERROR_FILE:
				case WebViewClient.ERROR_FILE_NOT_FOUND:
				case WebViewClient.ERROR_HOST_LOOKUP:
				case WebViewClient.ERROR_IO:
				case WebViewClient.ERROR_PROXY_AUTHENTICATION:
				case WebViewClient.ERROR_REDIRECT_LOOP:
				case WebViewClient.ERROR_TIMEOUT:
				case WebViewClient.ERROR_TOO_MANY_REQUESTS:
				case WebViewClient.ERROR_UNKNOWN:
				case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
				case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
				{
					errorShown = true;
					break;
				}
			}
		}
	}
	
	public class DetailChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// Below 100 shows the bar and exactly 100 hides it; the value is applied either way so
			// the bar tracks each step.
			if( newProgress < 100 )
			{
				progressBar.setVisibility(View.VISIBLE);
			}
			else if( newProgress == 100 )
			{
				progressBar.setVisibility(View.GONE);
			}
			
			progressBar.setProgress(newProgress);
		}
	}
}
