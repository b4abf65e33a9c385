/*
 * Shows the fragment's url in an embedded WebView with a progress bar and an error image.
 * onViewCreated binds the views, configures the WebView, and loads a blank page before the target
 * page, so the blank page marks the bottom of the back history. PageWebViewClient records load
 * errors in errorShown, shows or hides the error image when a page finishes, and resets the flag
 * 500 ms later. It also hands "intent:" links to other apps, falling back to the store, and
 * rewrites one reservation URL pattern before loading. isBackEnabled steps back through the
 * WebView history but stops before the blank page.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tornelin.qualevel.R;

import java.net.URISyntaxException;

import net.bratalio.util.logger.WitchesLog;

public class WebViewFragment extends BaseFragment {

	public WebView webView;
	public ProgressBar progressBar;
	/**
	 * Set by onReceivedError, read by onPageFinished, cleared by hideErrorRunnable.
	 */
	public boolean errorShown = false;
	public ImageView errorImage;

	/**
	 * 새로운 프레그먼트 생성
	 */
    public static WebViewFragment newInstance( Bundle args) {
        WebViewFragment fragment = new WebViewFragment();
		if( args != null ) fragment.setArguments( args);
        
        return fragment;
    }

    /**
     * Must run before setupWebView and before any page finishes, because it assigns the webView,
     * handler and runnable that the clients use.
     */
    public final void bindViews(View root) {
    	
    	titleView.setText( getLabel());
    	
    	webView = (WebView) root.findViewById( R.id.layout_webview);
    	progressBar = (ProgressBar) root.findViewById( R.id.pregress_webview);
    	errorImage = (ImageView) root.findViewById( R.id.iv_error);
    	
		handler = new Handler();
		hideErrorRunnable = new Runnable() {
			
			@Override
			public void run() {
				
				errorShown = false;
			}
		};
    }
    
    /**
     * 웹뷰 설정
     */
    @SuppressLint("SetJavaScriptEnabled")
	public final void setupWebView( ) {

        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT);
        // Encoding applied to pages that declare no charset.
        webView.getSettings().setDefaultTextEncodingName( "EUC-KR");
        String userAgent = webView.getSettings().getUserAgentString( );
        // Prefixes the device's own user agent with the app's string resource.
        webView.getSettings().setUserAgentString( getString( R.string.webview_agent) + userAgent );
        webView.getSettings().setSupportMultipleWindows(false);

        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        // Together with the wide viewport, an initial scale of 1 percent asks the WebView to start
        // fully zoomed out.
        webView.setInitialScale( 1);
        
        webView.setHorizontalScrollbarOverlay( true);
        webView.setVerticalScrollbarOverlay(  true);

        webView.setWebViewClient( new PageWebViewClient());
        webView.setWebChromeClient( new ProgressChromeClient());

        // Loading the blank page first leaves it as the first history entry, which isBackEnabled
        // checks for.
        webView.loadUrl( "about:blank");
        webView.loadUrl( url);
    }

    public Handler handler;

    public Runnable hideErrorRunnable;
    
    /**
     * 웹뷰 콜백
     *
     */
    public class PageWebViewClient extends WebViewClient {
    			
		@Override
		public void onPageFinished(WebView view, String url) {
			
			super.onPageFinished(view, url);
			
        	// The image follows the flag at each page finish; once the delayed reset clears it,
        	// the next finish hides the image unless another error arrives.
        	if( errorShown) {
            	errorImage.setVisibility( View.VISIBLE);
        	} else {
            	errorImage.setVisibility( View.GONE);
        	}
			
         	if( errorShown ) {
        		handler.postDelayed( hideErrorRunnable, 500);
         	}
         	
         	// Exact string comparison with the start url, so a page that finishes under a
         	// redirected address leaves the cache, history and form data as they are.
         	if( url.equals( WebViewFragment.this.url)) {
				webView.clearCache( true);
				webView.clearHistory( );
				webView.clearFormData( );
         	}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Any listed code sets the flag; other codes leave it unchanged.
			switch( errorCode ) {
			
			case WebViewClient.ERROR_AUTHENTICATION:             // 서버에서 사용자 인증 실패    
			case WebViewClient.ERROR_BAD_URL:                           // 잘못된 URL
			case WebViewClient.ERROR_CONNECT:                          // 서버로 연결 실패    
			case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:  // SSL handshake 수행 실패    
			case WebViewClient.ERROR_FILE:                                // 일반 파일 오류    
			case WebViewClient.ERROR_FILE_NOT_FOUND:            // 파일을 찾을 수 없습니다    
			case WebViewClient.ERROR_HOST_LOOKUP:             // 서버 또는 프록시 호스트 이름 조회 실패    
			case WebViewClient.ERROR_IO:                                    // 서버에서 읽거나 서버로 쓰기 실패    
			case WebViewClient.ERROR_PROXY_AUTHENTICATION:  // 프록시에서 사용자 인증 실패    
			case WebViewClient.ERROR_REDIRECT_LOOP:            // 너무 많은 리디렉션    
			case WebViewClient.ERROR_TIMEOUT:                      // 연결 시간 초과    
			case WebViewClient.ERROR_TOO_MANY_REQUESTS:    // 페이지 로드 중 너무 많은 요청 발생
			case WebViewClient.ERROR_UNKNOWN:                    // 일반 오류    
			case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:    // 지원되지 않는 인증 체계
			case WebViewClient.ERROR_UNSUPPORTED_SCHEME:    // URI가 지원되지 않는 방식
				
				errorShown = true;
			}
		}
    	    	
		/**
		 * 하위 버전에 대한 url loading처리
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
												
			// The link is parsed into an Intent, marked browsable, and stripped of its explicit
			// component and selector, so it starts only by implicit resolution. If no app handles
			// it, the store app is tried for the intent's package and then the web store;
			// returning true keeps the WebView from loading the link itself, even when parsing
			// fails and only a log entry is written.
			if( url.startsWith("intent:")) {
				
				try {
					
					Intent intent = Intent.parseUri( url, Intent.URI_INTENT_SCHEME);
					intent.addCategory( Intent.CATEGORY_BROWSABLE);
					intent.setComponent( null);
					intent.setSelector( null);
					try {
						
						startActivity( intent);
						
                    }catch( ActivityNotFoundException ane ) {
                        
                        try {
                            
                            Intent onMarketIntent = new Intent( Intent.ACTION_VIEW);
                            onMarketIntent.setData( Uri.parse( "market://details?id=" + intent.getPackage()));
                            startActivity( onMarketIntent);
                            
                        }catch( ActivityNotFoundException ane2 ) {
                            
                            Intent offMarketIntent = new Intent( Intent.ACTION_VIEW);
                            offMarketIntent.setData( Uri.parse( "https://play.google.com/store/apps/details?id=" + intent.getPackage()));
                            startActivity( offMarketIntent);
                        }
                    }
					
				} catch (URISyntaxException e) {
					
					WitchesLog.Exception( e);
				}
				
				return true;
			}
			
			// Reservation view links in either scheme are rewritten by the literal replacements
			// below before loading.
			if( url.contains("https://yeyak.seoul.go.kr/reservation/view") || url.contains("http://yeyak.seoul.go.kr/reservation/view") ) {

				
				url = url.replace("S1502061413437872620", "S150206141343787262");
				url = url.replace("https://yeyak.seoul.go.kr/reservation/view", "https://yeyak.seoul.go.kr/mobile/detailView");
				url = url.replace("http://yeyak.seoul.go.kr/reservation/view", "http://yeyak.seoul.go.kr/mobile/detailView");
			}
			
			// Every other link loads in this same WebView, and returning true tells the WebView
			// the load is already handled.
			view.loadUrl( url);	
			return true;
		}

		/**
		 * API 21 이상에 대한 url loading처리
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
												
			String	url = request.getUrl().toString();
			
			if( url.startsWith("intent:")) {
				
				try {
					
					Intent intent = Intent.parseUri( url, Intent.URI_INTENT_SCHEME);
					intent.addCategory( Intent.CATEGORY_BROWSABLE);
					intent.setComponent( null);
					intent.setSelector( null);
					try {
						
						startActivity( intent);
						
                    }catch( ActivityNotFoundException ane ) {
                        
                        try {
                            
                            Intent onMarketIntent = new Intent( Intent.ACTION_VIEW);
                            onMarketIntent.setData( Uri.parse( "market://details?id=" + intent.getPackage()));
                            startActivity( onMarketIntent);
                            
                        }catch( ActivityNotFoundException ane2 ) {
                            
                            Intent offMarketIntent = new Intent( Intent.ACTION_VIEW);
                            offMarketIntent.setData( Uri.parse( "https://play.google.com/store/apps/details?id=" + intent.getPackage()));
                            startActivity( offMarketIntent);
                        }
                    }
					
				} catch (URISyntaxException e) {
					
					WitchesLog.Exception( e);
				}
				
				return true;
			}
			
			if( url.contains("https://yeyak.seoul.go.kr/reservation/view") || url.contains("http://yeyak.seoul.go.kr/reservation/view") ) {

				
				url = url.replace("S1502061413437872620", "S150206141343787262");
				url = url.replace("https://yeyak.seoul.go.kr/reservation/view", "https://yeyak.seoul.go.kr/mobile/detailView");
				url = url.replace("http://yeyak.seoul.go.kr/reservation/view", "http://yeyak.seoul.go.kr/mobile/detailView");
			}
			
			view.loadUrl( url);	
			return true;
		}
    }
    
    public class ProgressChromeClient extends WebChromeClient {
    	
    	@Override
    	public void onProgressChanged(WebView view, int newProgress) {
    		
        	// Any value under 100 shows the bar and exactly 100 hides it; the progress value is
        	// set in both cases.
        	if( newProgress < 100) {
        		
        		progressBar.setVisibility( View.VISIBLE);
        	} else if( newProgress == 100) {
        		
        		progressBar.setVisibility( View.GONE);
        	}        		
        	
        	progressBar.setProgress( newProgress);
    	}
    }
	
	/**
	 * 하드웨어 또는 뒤로가기 처리
	 */
	@Override
	public boolean isBackEnabled( ) {
		
		// Returns true, meaning back is handled, while isActivityReady() holds, without touching
		// the history.
		if( isActivityReady( )) return true;
		
		if( goBack ) {
			
			if( webView.canGoBack( )) {
				
				WebBackForwardList mWebBackForwardList = webView.copyBackForwardList( );
				// Looks at the entry just before the current one; when it is the initial blank
				// page, false is returned so the host handles back instead.
				WebHistoryItem historyItem = mWebBackForwardList.getItemAtIndex( mWebBackForwardList.getCurrentIndex( ) - 1); 
				
				if( historyItem.getUrl( ).equals( "about:blank")) {
					
					return false;
				}
				
				webView.goBack( );
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String getDefaultTitle( ) {

		return label;
	}

	@Override
	public int getTitleBarLayoutId() {

		return R.layout.layout_titlebar;
	}
	
	@Override
	public int getContentLayoutId() {

		return R.layout.fragment_webview;
	}
	
	@Override
	public int getHistoryLayoutId() {
		
		return R.layout.layout_history;
	}
	
	@Override
	public void release() {
	}

	@Override
	public void onCreate( Bundle savedInstanceState) {
	
		super.onCreate( savedInstanceState);
	}
	
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState) {
	
		super.onViewCreated( view, savedInstanceState);
		
		// Views must be bound before setupWebView uses webView.
		bindViews( view);
		setupWebView( );
		sendScreenView("webview", getLabel());
	}
}
