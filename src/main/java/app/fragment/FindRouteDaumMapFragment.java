/*
 * Shows a route between two labelled places in an embedded WebView map page, placed below a top
 * margin chosen from the physical screen size. onViewCreated runs initViews first, which finds the
 * views and computes the margin, and then setupWebView, which configures the WebView and loads a
 * blank page followed by the inherited url. RouteWebViewClient hands intent: links to other apps,
 * records load errors in errorShown, hides controls of the map page with injected scripts and
 * shows or hides the error image. ProgressChromeClient drives the progress bar and answers
 * location prompts. Both inner clients reach the fragment's views, handler and task through the
 * static getters.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.logging.AppLogger;
import app.logging.AppLoggingException;

import com.tornelin.qualevel.R;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import net.bratalio.util.logger.WitchesLog;

public class FindRouteDaumMapFragment extends BaseFragment {
    public WebView webView = null;
	public ProgressBar progressBar = null;
	public ImageView errorImage = null;
    public TextView startLabel = null;
    public TextView endLabel = null;
    /**
     * Physical diagonal in inches, filled by initViews; 7 or more selects the smaller tablet top
     * margin.
     */
    public double screenDiagonal = 0.0; // 화면 대각선.

    /**
     * Main-thread handler and the task that clears errorShown; onPageFinished posts the task 500
     * ms after a page that reported an error.
     */
    public Handler handler;
    public Runnable hideErrorTask;

    /**
     * Top margin in pixels that setupWebView applies to the WebView, so initViews must run before
     * it.
     */
    public int topMargin = 0;
    /**
     * Set by either onReceivedError for the listed error codes and read by onPageFinished to
     * decide whether the error image shows.
     */
    public boolean errorShown = false;

    /**
     * Null arguments leave the fragment without an argument bundle.
     */
    public static FindRouteDaumMapFragment newInstance(Bundle arguments) {
        FindRouteDaumMapFragment fragment = new FindRouteDaumMapFragment();

        if(arguments != null) {
            fragment.setArguments(arguments);
        }

        return fragment;
    }

    @Override
    public String getDefaultTitle() {
        return label;
    }

    @Override
    public int getTitleBarLayoutId() {
        return R.layout.layout_titlebar;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_findroutedaummap;
    }

    @Override
    public int getHistoryLayoutId() {
        return R.layout.layout_history;
    }

    /**
     * Assigns every view field and the error-reset task; setupWebView and the web clients read
     * them, so this must run before any page loads.
     */
    public final void initViews(View v) {
        // 화면 대각선 크기 계산, 7 이상은 태블릿으로 간주한다.
        // 스크린 크기가 태블릿 사이즈에 속하는 경우에는 다음 마진 사이즈를 적용한다.

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Pixels divided by dots per inch gives inches per side. Example: 1080 by 1920 px at 420
        // dpi is about 2.57 by 4.57 in, a diagonal near 5.24, so the phone margin is used; 1600 by
        // 2560 at 213 dpi gives about 14.2, so the tablet margin is used.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);

        screenDiagonal = Math.sqrt(x + y);
        topMargin = getResources().getDimensionPixelSize(screenDiagonal >= 7 ? R.dimen.m_40dp : R.dimen.m_87dp);

        int mapHeight = getResources().getDimensionPixelSize(R.dimen.m_170dp);

        titleView.setText(getLabel());

        webView = (WebView)v.findViewById(R.id.layout_webview);
		progressBar = (ProgressBar)v.findViewById(R.id.pregress_webview);
		errorImage = (ImageView)v.findViewById(R.id.iv_error);

        startLabel = (TextView)v.findViewById(R.id.tv_findroute_start);
        endLabel = (TextView)v.findViewById(R.id.tv_findroute_end);

        // routeStart and routeEnd are inherited fields that label the two ends of the route.
        startLabel.setText(routeStart);
        endLabel.setText(routeEnd);

        handler = new Handler();
        // Only resets the flag; the error image keeps the state onPageFinished gave it until the
        // next page finishes.
        hideErrorTask = new Runnable() {
            @Override
            public void run() {
                errorShown = false;
            }
        };
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView() {
        // Geolocation is enabled here, but each origin is still checked in
        // ProgressChromeClient.onGeolocationPermissionsShowPrompt.
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSavePassword(false); // 웹브라우저가 패스워드를 저장하는 것을 방지하기 위함
        webView.getSettings().setSaveFormData(false); // 웹브라우저가 텍스트박스 입력 값을 저장하는 것을 방지하기 위함
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setBuiltInZoomControls(false);
        // A wide viewport with an initial scale of 1 starts the page zoomed out to fit the screen
        // width.
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(1);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setWebViewClient(new RouteWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        // The blank page becomes the oldest history entry; isBackEnabled stops stepping back when
        // the previous entry is this page, so the map is not replaced by an empty view.
        webView.loadUrl("about:blank");
        webView.loadUrl(url);

        WitchesLog.E("URL == " + url);

        // WebView의 레이아웃 매개변수를 가져와서 margin_top을 조정합니다.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)webView.getLayoutParams();

        // margin_top 위치를 조정합니다.
        params.setMargins(0, topMargin, 0, 0);

        // WebView에 새로운 매개변수를 다시 설정합니다.
        webView.setLayoutParams(params);
    }

    /**
     * Returns true when isActivityReady holds or after the WebView steps back one page. Returns
     * false when goBack is off, when there is no history, or when the previous entry is the blank
     * page loaded first.
     */
    @Override
    public boolean isBackEnabled() {
        if(isActivityReady()){ return true; }

        if(goBack && webView.canGoBack()) {
            WebBackForwardList list = webView.copyBackForwardList();

            // Current index minus one is always a valid entry here, because canGoBack guarantees
            // an earlier one.
            if(list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl().equals("about:blank")) {
                return false;
            }
            else {
                webView.goBack();

                return true;
            }
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters: initViews assigns webView and topMargin before setupWebView uses them.
     * Logging failures are printed and do not stop setup.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            AppLogger.log(getActivity(), "http://app.B012.qualevel.seoul.go.kr/route/information");
        }
        catch (AppLoggingException e) {
            System.out.print("AppLoggingException");
        }
        catch (UnsupportedEncodingException e) {
            System.out.print("UnsupportedEncodingException");
        }

        initViews(view);
        setupWebView();
        onPostSetup();
    }

    @Override
    public void release(){}

    // post setup
    public final void onPostSetup() {

    }

    // webview client
    public class RouteWebViewClient extends WebViewClient {
        /**
         * From API 21 the platform passes a request object; its URL string goes to the older
         * overload, so both paths share one rule.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) { return shouldOverrideUrlLoading(view, request.getUrl().toString()); }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // intent: links are parsed into an Intent and started outside the WebView. True is
            // returned for them even when parsing fails, so the WebView never loads such a URL
            // itself; any other URL returns false and loads in place.
            if(url.startsWith("intent:")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Adding BROWSABLE and clearing the component and selector makes the intent
                    // resolve only to activities that accept links from a browser, not to a
                    // component named inside the link.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {startActivity(intent);}
                    catch (ActivityNotFoundException ex) {
                        // If no app handles the intent, the store app is opened on the intent's
                        // package; if that also fails, the store's web page is opened. An
                        // exception from that last startActivity is not caught here.
                        try {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id="+intent.getPackage()));
                            startActivity(marketIntent);
                        }
                        catch(ActivityNotFoundException e) {
                            Intent webIntent = new Intent(Intent.ACTION_VIEW);
                            webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+intent.getPackage()));
                            startActivity(webIntent);
                        }
                    }
                }
                catch (URISyntaxException e) {
                    WitchesLog.Exception(e);
                }

                return true;
            }

			return false;
        }

		/**
		 * Both error callbacks map the same codes onto errorShown, and unlisted codes leave the
		 * flag unchanged. This form is delivered only from API 23, and unlike the older form it
		 * also fires for subresources such as images, so a single failed image sets the flag.
		 */
		@TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            switch(error.getErrorCode()) {
				case ERROR_UNSUPPORTED_AUTH_SCHEME: // -3
				case ERROR_UNKNOWN: // -1
				case ERROR_HOST_LOOKUP:
                case ERROR_CONNECT:
				case ERROR_REDIRECT_LOOP:
                case ERROR_UNSUPPORTED_SCHEME:
				case ERROR_FAILED_SSL_HANDSHAKE:
				case ERROR_BAD_URL:
				case ERROR_FILE:
				case ERROR_FILE_NOT_FOUND:
				case ERROR_TOO_MANY_REQUESTS:
				case ERROR_IO:
				case ERROR_TIMEOUT:
				case ERROR_PROXY_AUTHENTICATION:
				case ERROR_AUTHENTICATION:
					errorShown = true;
					break;
            }
        }

        /**
         * Older form, which reports main-page errors only; it lets devices below API 23 set
         * errorShown as well.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

			switch(errorCode) {
				case ERROR_UNSUPPORTED_AUTH_SCHEME: // -3
				case ERROR_UNKNOWN: // -1
				case ERROR_HOST_LOOKUP:
				case ERROR_CONNECT:
				case ERROR_REDIRECT_LOOP:
				case ERROR_UNSUPPORTED_SCHEME:
				case ERROR_FAILED_SSL_HANDSHAKE:
				case ERROR_BAD_URL:
				case ERROR_FILE:
				case ERROR_FILE_NOT_FOUND:
				case ERROR_TOO_MANY_REQUESTS:
				case ERROR_IO:
				case ERROR_TIMEOUT:
				case ERROR_PROXY_AUTHENTICATION:
				case ERROR_AUTHENTICATION:
					errorShown = true;
					break;
			}
        }

        /**
         * The WebView is hidden while each page loads and shown again in onPageFinished; INVISIBLE
         * keeps its place in the layout.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            getParentWebView(FindRouteDaumMapFragment.this).setVisibility(View.INVISIBLE);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // 카카오지도 UI 요소 제거
            view.loadUrl("javascript:var con = document.getElementsByClassName('mctr_roadview'); con[0].setAttribute('style','display: none;');");
            view.loadUrl("javascript:var con = document.getElementsByClassName('mctr_optlayer'); con[0].setAttribute('style','display: none;');");
            view.loadUrl("javascript:var con = document.getElementsByClassName('mctr_fullscreen'); con[0].setAttribute('style','display: none;');");

            // Each script runs as its own javascript: load and addresses only the first element of
            // its class, or the element with the given id.
            view.loadUrl("javascript:var con = document.getElementsByClassName('link_app'); con[0].setAttribute('style','display: none;');");
            view.loadUrl("javascript:var con = document.getElementsByClassName('mfiy_wrap'); con[0].setAttribute('style','display: none;');");
            view.loadUrl("javascript:var con = document.getElementById('footerWrap'); con.setAttribute('style','display: none;');");

            // Shows the WebView again after onPageStarted hid it.
            if(getParentWebView(FindRouteDaumMapFragment.this).getVisibility() != View.VISIBLE){
				view.setVisibility(View.VISIBLE);
			}

            // errorShown still reflects any error during this load, because the reset task runs
            // only after the 500 ms delay posted below.
            if(errorShown){
                getErrorImage(FindRouteDaumMapFragment.this).setVisibility(View.VISIBLE);
			}
            else{
                getErrorImage(FindRouteDaumMapFragment.this).setVisibility(View.GONE);
			}

			// After 500 ms the flag is cleared, so the next load starts without the earlier error;
			// the image itself changes only at the next onPageFinished.
			if(errorShown){
				getHandler(FindRouteDaumMapFragment.this).postDelayed(getHideErrorTask(FindRouteDaumMapFragment.this), 500);
            }

            // 시작 URL 로딩이 끝나면 캐시와 기록을 지운다.
            if(url.equals(FindRouteDaumMapFragment.this.url)){
				// The check is an exact string match, so a load that ends on a different URL after
				// a redirect skips this clearing.
				getParentWebView(FindRouteDaumMapFragment.this).clearCache(true);
				getParentWebView(FindRouteDaumMapFragment.this).clearHistory();
				getParentWebView(FindRouteDaumMapFragment.this).clearFormData();
			}
        }
    }

	// progress web chrome client
    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar shows and at exactly 100 it hides; the progress value is set in
            // both cases.
            if(newProgress < 100) {
                getProgressBar(FindRouteDaumMapFragment.this).setVisibility(View.VISIBLE);
            }
            else if(newProgress == 100){
				getProgressBar(FindRouteDaumMapFragment.this).setVisibility(View.GONE);
			}

            getProgressBar(FindRouteDaumMapFragment.this).setProgress(newProgress);
        }

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// Only the route map page's own origin is granted location; any other origin is
			// refused. retain=false means the answer is not remembered.
			Uri page = Uri.parse(url), asking = Uri.parse(origin);
			callback.invoke(origin, page.getScheme() != null && page.getScheme().equalsIgnoreCase(asking.getScheme())
					&& page.getAuthority() != null && page.getAuthority().equalsIgnoreCase(asking.getAuthority()), false);
		}
	}

    /**
     * Static accessors used by the inner clients; each returns the field as it currently stands,
     * which is null before initViews runs.
     */
    public static WebView getParentWebView(FindRouteDaumMapFragment frag) {
        return frag.webView;
    }

    public static ImageView getErrorImage(FindRouteDaumMapFragment frag) {
        return frag.errorImage;
    }

	public static Runnable getHideErrorTask(FindRouteDaumMapFragment frag) {
		return frag.hideErrorTask;
	}

	public static Handler getHandler(FindRouteDaumMapFragment frag) {
		return frag.handler;
    }

	public static ProgressBar getProgressBar(FindRouteDaumMapFragment frag) {
		return frag.progressBar;
	}
}
