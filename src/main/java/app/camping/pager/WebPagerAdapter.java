/*
 * Builds a five-page ViewPager in which each page is a WebView that loads one start URL from the
 * user's plant configuration and has its own progress bar and error image. instantiateItem calls
 * createPage, which inflates one shared layout and runs the init method for that position. Each
 * init stores the page's views in its numbered fields, configures the WebView and attaches a
 * PageViewClient and a ProgressChromeClient. Both clients find the page by comparing the reporting
 * WebView with those fields. The handler, resetFlagTask and the inherited hasError flag are shared
 * by all pages, and goBackIfPossible uses the pager's current item to pick the WebView that goes
 * back.
 */
package app.camping.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.tornelin.qualevel.R;

import v4.MapConfig;

public class WebPagerAdapter extends BasePagerAdapter {
    /**
     * Source of the five start URLs. createPage fetches it again each time a page is created, and
     * PageViewClient compares finished URLs against it.
     */
    public      MapConfig   plantUrls                   = null;

    /**
     * Each field is set only by the matching initWebPageN, so it stays null until the pager has
     * created that position. The client callbacks and goBackIfPossible identify pages through
     * these fields.
     */
    public      WebView     webViewPage0                ;
    public      WebView     webViewPage1                ;
    public      WebView     webViewPage2                ;
    public      WebView     webViewPage3                ;
    public      WebView     webViewPage4                ;

    /**
     * Read by goBackIfPossible to decide which page's WebView the back action applies to.
     */
    public      ViewPager   pager                       = null;

    public      ProgressBar progressPage0               ;
    public      ProgressBar progressPage1               ;
    public      ProgressBar progressPage2               ;
    public      ProgressBar progressPage3               ;
    public      ProgressBar progressPage4               ;

    public      ImageView   errorPage0                  ;
    public      ImageView   errorPage1                  ;
    public      ImageView   errorPage2                  ;
    public      ImageView   errorPage3                  ;
    public      ImageView   errorPage4                  ;

    /**
     * Replaced by every initWebPageN, so the page created last owns the instances that
     * onPageFinished posts to. The task only clears the shared hasError flag, so the same task
     * serves every page.
     */
    public      Handler     handler                     ;
    public      Runnable    resetFlagTask               ;


    public WebPagerAdapter(Context context, ViewPager pager) {
        super(context);
        // Kept so goBackIfPossible can read the current item.
        this.pager = pager;
    }

    @Override
    public boolean isViewFromObject(View page, Object object) {
        // Each page view is its own key object, because instantiateItem returns the inflated view
        // itself.
        return page == (View) object;
    }

    @Override
    public int getCount() {
        // Must match the cases in createPage, the five numbered field sets, and the five
        // start URLs.
        return 5;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // A page is built from scratch each time it is instantiated, including a new load of its
        // start URL.
        View page = createPage(position);
        ((ViewPager) container).addView(page, 0);
        return page;
    }

    /**
     * Drives the progress bar of whichever page reports progress. Below 100 the bar is made
     * visible, and in both cases the value is set, so a report of 40 shows the bar at 40.
     */
    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // The bar that gets updated belongs to the page whose WebView reported the progress. At
            // 100 only that bar is hidden.
            if (view == webViewPage0) {
                if (newProgress < 100) {
                    progressPage0.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    progressPage0.setVisibility(View.GONE);
                }
                progressPage0.setProgress(newProgress);
            }

            // The blocks are separate ifs, but each WebView is stored in one numbered field only,
            // so at most one bar changes per call.
            if (view == webViewPage1) {
                if (newProgress < 100) {
                    progressPage1.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    progressPage1.setVisibility(View.GONE);
                }
                progressPage1.setProgress(newProgress);
            }

            if (view == webViewPage2) {
                if (newProgress < 100) {
                    progressPage2.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    progressPage2.setVisibility(View.GONE);
                }
                progressPage2.setProgress(newProgress);
            }

            if (view == webViewPage3) {
                if (newProgress < 100) {
                    progressPage3.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    progressPage3.setVisibility(View.GONE);
                }
                progressPage3.setProgress(newProgress);
            }

            if (view == webViewPage4) {
                if (newProgress < 100) {
                    progressPage4.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    progressPage4.setVisibility(View.GONE);
                }
                progressPage4.setProgress(newProgress);
            }
        }

    }

    /**
     * Handles load outcomes for all five WebViews. onReceivedError marks a failure, onPageFinished
     * reports it and clears data when a start URL finishes, and shouldOverrideUrlLoading keeps
     * navigation inside the WebView.
     */
    public class PageViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the page whose load finished shows or hides its error image, by its own load.
            showLoadError(view, view == webViewPage0 ? errorPage0 : view == webViewPage1 ? errorPage1
                    : view == webViewPage2 ? errorPage2 : view == webViewPage3 ? errorPage3 : errorPage4);
            // hasError is set by onReceivedError. While it is set, resetFlagTask is posted to
            // clear it 500 ms later, so a later load starts with the flag clear unless it fails
            // too.
            if (hasError) {
                handler.postDelayed(resetFlagTask, 500);
            }
            // When one of the five start URLs finishes, the WebView tied to that URL has its
            // cache, including disk files, its history and its form data cleared. Only the URL is
            // compared, not the reporting view, so a page that navigates to another page's start
            // URL clears that other page. A redirect that ends on a different URL skips the
            // clearing.
            if (url.equals(plantUrls.getUseGuideUrl())) {
                webViewPage0.clearCache(true);
                webViewPage0.clearHistory();
                webViewPage0.clearFormData();

            }
            if (url.equals(plantUrls.getGardenIntroduceUrl())) {
                webViewPage1.clearCache(true);
                webViewPage1.clearHistory();
                webViewPage1.clearFormData();

            }
            if (url.equals(plantUrls.getRoseIntroduceUrl())) {
                webViewPage2.clearCache(true);
                webViewPage2.clearHistory();
                webViewPage2.clearFormData();

            }
            if (url.equals(plantUrls.getSessionUrl())) {
                webViewPage3.clearCache(true);
                webViewPage3.clearHistory();
                webViewPage3.clearFormData();

            }
            if (url.equals(plantUrls.getReservationUrl())) {
                webViewPage4.clearCache(true);
                webViewPage4.clearHistory();
                webViewPage4.clearFormData();

            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only the listed error codes mark the load as failed. Any other code falls through
            // the switch and leaves hasError and failedViews unchanged.
            switch (errorCode) {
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
                    hasError = true;
                    failedViews.add(view);
                    break;
            }
        }

        // Reservation links are redirected to the mobile detail page
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The identifier literal is swapped first, then the reservation path is rewritten.
            // The https form stays on https, and the http form goes to the http mobile path.
            String uri = url;
            // The https form is tested first. A URL in the https form does not contain the http
            // form of the path, so in this branch the http replace changes nothing unless both
            // forms appear. A URL in neither form is loaded unchanged.
            if (url.contains("https://yeyak.seoul.go.kr/reservation/view")) {
                uri = url.replace("S1502061413437872620", "S150206141343787262");
                uri = uri.replace("https://yeyak.seoul.go.kr/reservation/view", "https://yeyak.seoul.go.kr/mobile/detailView");
                uri = uri.replace("http://yeyak.seoul.go.kr/reservation/view", "http://yeyak.seoul.go.kr/mobile/detailView");
            } else if (url.contains("http://yeyak.seoul.go.kr/reservation/view")) {
                uri = url.replace("S1502061413437872620", "S150206141343787262");
                uri = uri.replace("http://yeyak.seoul.go.kr/reservation/view", "http://yeyak.seoul.go.kr/mobile/detailView");
            }
            // Returning true after loading the URL ourselves keeps every link, rewritten or not,
            // inside this WebView instead of handing it to another app.
            view.loadUrl(uri);
            return true;
        }
    }

    public final View createPage(int position) {
        // Every position inflates the same layout, so each init finds views by the same ids, and
        // only the numbered fields tell the pages apart.
        View page = View.inflate(context, R.layout.layout_pager_plant, null) ;
        // The config is fetched before the init call because each initWebPageN loads its start URL
        // from it. Positions outside 0 to 4 return a page whose WebView is never set up.
        plantUrls = app.getUserInfo().getPlantConfig();
        switch (position) {
            case 0:
                initWebPage0(page);
                break;
            case 1:
                initWebPage1(page);
                break;
            case 2:
                initWebPage2(page);
                break;
            case 3:
                initWebPage3(page);
                break;
            case 4:
                initWebPage4(page);
                break;
        }
        return page;
    }

    public final void initWebPage0(View page) {
        webViewPage0    = (WebView)     page.findViewById(R.id.layout_webview) ;
        progressPage0   = (ProgressBar) page.findViewById(R.id.pregress_webview) ;
        errorPage0      = (ImageView)   page.findViewById(R.id.iv_error);
        // A new Handler is bound to the looper of the calling thread, which for instantiateItem is
        // the UI thread. Each init replaces the handler and task of earlier pages, but a task
        // already posted still runs.
        handler         = new Handler();
        resetFlagTask = new Runnable() {
            @Override
            public void run() {
                hasError = false;
            }
        };

        webViewPage0.getSettings().setGeolocationEnabled(true);
        webViewPage0.getSettings().setJavaScriptEnabled(true);
        webViewPage0.getSettings().setLoadsImagesAutomatically(true);
        webViewPage0.getSettings().setSavePassword(false);
        webViewPage0.getSettings().setSaveFormData(false);
        webViewPage0.getSettings().setSupportZoom(true);
        webViewPage0.getSettings().setLightTouchEnabled(true);
        webViewPage0.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Pages that declare no charset are decoded as EUC-KR.
        webViewPage0.getSettings().setDefaultTextEncodingName("EUC-KR");

        String agent = webViewPage0.getSettings().getUserAgentString();
        // The agent string from resources is prefixed to the WebView's default agent, so the
        // standard agent still follows it.
        webViewPage0.getSettings().setUserAgentString(context.getString(R.string.webview_agent) + agent);
        webViewPage0.getSettings().setSupportMultipleWindows(false);
        webViewPage0.getSettings().setBuiltInZoomControls(false);
        webViewPage0.getSettings().setUseWideViewPort(true);
        // A scale of 1 is 1 percent. With the wide viewport this opens pages zoomed out as far as
        // the WebView allows.
        webViewPage0.setInitialScale(1);
        webViewPage0.setHorizontalScrollbarOverlay(true);
        webViewPage0.setVerticalScrollbarOverlay(true);
        // Each WebView gets its own client instances, but every client reads all the numbered
        // fields to find its page.
        webViewPage0.setWebViewClient(new PageViewClient());
        webViewPage0.setWebChromeClient(new ProgressChromeClient());

        // about:blank is loaded first so that it sits below the start URL in history;
        // goBackIfPossible stops going back when the previous entry is about:blank.
        webViewPage0.loadUrl("about:blank");
        webViewPage0.loadUrl(plantUrls.getUseGuideUrl());
    }

    /**
     * Same setup as initWebPage0, for position 1 and getGardenIntroduceUrl.
     */
    public final void initWebPage1(View page) {
        webViewPage1    = (WebView)     page.findViewById(R.id.layout_webview) ;
        progressPage1   = (ProgressBar) page.findViewById(R.id.pregress_webview) ;
        errorPage1      = (ImageView)   page.findViewById(R.id.iv_error);
        // As in every init, this replaces the shared handler and resetFlagTask, so the page
        // created last owns them.
        handler         = new Handler();
        resetFlagTask = new Runnable() {
            @Override
            public void run() {
                hasError = false;
            }
        };

        webViewPage1.getSettings().setGeolocationEnabled(true);
        webViewPage1.getSettings().setJavaScriptEnabled(true);
        webViewPage1.getSettings().setLoadsImagesAutomatically(true);
        webViewPage1.getSettings().setSavePassword(false);
        webViewPage1.getSettings().setSaveFormData(false);
        webViewPage1.getSettings().setSupportZoom(true);
        webViewPage1.getSettings().setLightTouchEnabled(true);
        webViewPage1.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewPage1.getSettings().setDefaultTextEncodingName("EUC-KR");

        String agent = webViewPage1.getSettings().getUserAgentString();
        webViewPage1.getSettings().setUserAgentString(context.getString(R.string.webview_agent) + agent);
        webViewPage1.getSettings().setSupportMultipleWindows(false);
        webViewPage1.getSettings().setBuiltInZoomControls(false);
        webViewPage1.getSettings().setUseWideViewPort(true);
        webViewPage1.setInitialScale(1);
        webViewPage1.setHorizontalScrollbarOverlay(true);
        webViewPage1.setVerticalScrollbarOverlay(true);
        webViewPage1.setWebViewClient(new PageViewClient());
        webViewPage1.setWebChromeClient(new ProgressChromeClient());

        // Same blank entry below the start URL as on page 0, for the back check in
        // goBackIfPossible.
        webViewPage1.loadUrl("about:blank");
        webViewPage1.loadUrl(plantUrls.getGardenIntroduceUrl());
    }

    /**
     * Same setup as initWebPage0, for position 2 and getRoseIntroduceUrl.
     */
    public final void initWebPage2(View page) {
        webViewPage2    = (WebView)     page.findViewById(R.id.layout_webview) ;
        progressPage2   = (ProgressBar) page.findViewById(R.id.pregress_webview) ;
        errorPage2      = (ImageView)   page.findViewById(R.id.iv_error);
        handler         = new Handler();
        resetFlagTask = new Runnable() {
            @Override
            public void run() {
                hasError = false;
            }
        };

        webViewPage2.getSettings().setGeolocationEnabled(true);
        webViewPage2.getSettings().setJavaScriptEnabled(true);
        webViewPage2.getSettings().setLoadsImagesAutomatically(true);
        webViewPage2.getSettings().setSavePassword(false);
        webViewPage2.getSettings().setSaveFormData(false);
        webViewPage2.getSettings().setSupportZoom(true);
        webViewPage2.getSettings().setLightTouchEnabled(true);
        webViewPage2.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewPage2.getSettings().setDefaultTextEncodingName("EUC-KR");

        String agent = webViewPage2.getSettings().getUserAgentString();
        webViewPage2.getSettings().setUserAgentString(context.getString(R.string.webview_agent) + agent);
        webViewPage2.getSettings().setSupportMultipleWindows(false);
        webViewPage2.getSettings().setBuiltInZoomControls(false);
        webViewPage2.getSettings().setUseWideViewPort(true);
        webViewPage2.setInitialScale(1);
        webViewPage2.setHorizontalScrollbarOverlay(true);
        webViewPage2.setVerticalScrollbarOverlay(true);
        webViewPage2.setWebViewClient(new PageViewClient());
        webViewPage2.setWebChromeClient(new ProgressChromeClient());

        // Same blank entry below the start URL as on page 0, for the back check in
        // goBackIfPossible.
        webViewPage2.loadUrl("about:blank");
        webViewPage2.loadUrl(plantUrls.getRoseIntroduceUrl());
    }

    /**
     * Same setup as initWebPage0, for position 3 and getSessionUrl.
     */
    public final void initWebPage3(View page) {
        webViewPage3    = (WebView)     page.findViewById(R.id.layout_webview) ;
        progressPage3   = (ProgressBar) page.findViewById(R.id.pregress_webview) ;
        errorPage3      = (ImageView)   page.findViewById(R.id.iv_error);
        handler         = new Handler();
        resetFlagTask = new Runnable() {
            @Override
            public void run() {
                hasError = false;
            }
        };

        webViewPage3.getSettings().setGeolocationEnabled(true);
        webViewPage3.getSettings().setJavaScriptEnabled(true);
        webViewPage3.getSettings().setLoadsImagesAutomatically(true);
        webViewPage3.getSettings().setSavePassword(false);
        webViewPage3.getSettings().setSaveFormData(false);
        webViewPage3.getSettings().setSupportZoom(true);
        webViewPage3.getSettings().setLightTouchEnabled(true);
        webViewPage3.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewPage3.getSettings().setDefaultTextEncodingName("EUC-KR");

        String agent = webViewPage3.getSettings().getUserAgentString();
        webViewPage3.getSettings().setUserAgentString(context.getString(R.string.webview_agent) + agent);
        webViewPage3.getSettings().setSupportMultipleWindows(false);
        webViewPage3.getSettings().setBuiltInZoomControls(false);
        webViewPage3.getSettings().setUseWideViewPort(true);
        webViewPage3.setInitialScale(1);
        webViewPage3.setHorizontalScrollbarOverlay(true);
        webViewPage3.setVerticalScrollbarOverlay(true);
        webViewPage3.setWebViewClient(new PageViewClient());
        webViewPage3.setWebChromeClient(new ProgressChromeClient());

        // Same blank entry below the start URL as on page 0, for the back check in
        // goBackIfPossible.
        webViewPage3.loadUrl("about:blank");
        webViewPage3.loadUrl(plantUrls.getSessionUrl());
    }

    /**
     * Same setup as initWebPage0, for position 4 and getReservationUrl.
     */
    public final void initWebPage4(View page) {
        webViewPage4    = (WebView)     page.findViewById(R.id.layout_webview) ;
        progressPage4   = (ProgressBar) page.findViewById(R.id.pregress_webview) ;
        errorPage4      = (ImageView)   page.findViewById(R.id.iv_error);
        handler         = new Handler();
        resetFlagTask = new Runnable() {
            @Override
            public void run() {
                hasError = false;
            }
        };

        webViewPage4.getSettings().setGeolocationEnabled(true);
        webViewPage4.getSettings().setJavaScriptEnabled(true);
        webViewPage4.getSettings().setLoadsImagesAutomatically(true);
        webViewPage4.getSettings().setSavePassword(false);
        webViewPage4.getSettings().setSaveFormData(false);
        webViewPage4.getSettings().setSupportZoom(true);
        webViewPage4.getSettings().setLightTouchEnabled(true);
        webViewPage4.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewPage4.getSettings().setDefaultTextEncodingName("EUC-KR");

        String agent = webViewPage4.getSettings().getUserAgentString();
        webViewPage4.getSettings().setUserAgentString(context.getString(R.string.webview_agent) + agent);
        webViewPage4.getSettings().setSupportMultipleWindows(false);
        webViewPage4.getSettings().setBuiltInZoomControls(false);
        webViewPage4.getSettings().setUseWideViewPort(true);
        webViewPage4.setInitialScale(1);
        webViewPage4.setHorizontalScrollbarOverlay(true);
        webViewPage4.setVerticalScrollbarOverlay(true);
        webViewPage4.setWebViewClient(new PageViewClient());
        webViewPage4.setWebChromeClient(new ProgressChromeClient());

        // Same blank entry below the start URL as on page 0, for the back check in
        // goBackIfPossible.
        webViewPage4.loadUrl("about:blank");
        webViewPage4.loadUrl(plantUrls.getReservationUrl());
    }
    /**
     * Returns true only when it moved the current page's WebView back one entry; false tells the
     * caller to handle the back press itself. Only the WebView at the pager's current item is
     * examined. Example: with entries about:blank, start URL and article, and the article current
     * at index 2, index 1 is the start URL, so goBack runs and true is returned. With the start
     * URL current, index 0 is about:blank, so false is returned and the blank entry is never
     * shown.
     */
    public boolean goBackIfPossible() {
        if (pager.getCurrentItem() == 0 && webViewPage0.canGoBack() == true)
        {
            WebBackForwardList webBackForwardList = webViewPage0.copyBackForwardList();
            // canGoBack was true, so an earlier entry exists and the current index minus one is at
            // least 0.
            String strPrevUrl = (webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1)).getUrl();

            if (strPrevUrl.equals("about:blank"))
                return false;

            webViewPage0.goBack();
            return true;
        }
        else if (pager.getCurrentItem() == 1 && webViewPage1.canGoBack() == true)
        {
            WebBackForwardList webBackForwardList = webViewPage1.copyBackForwardList();
            String strPrevUrl = (webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1)).getUrl();

            if (strPrevUrl.equals("about:blank"))
                return false;

            webViewPage1.goBack();
            return true;
        }
        else if (pager.getCurrentItem() == 2 && webViewPage2.canGoBack() == true) {
            WebBackForwardList webBackForwardList = webViewPage2.copyBackForwardList();
            String strPrevUrl = (webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1)).getUrl();

            if (strPrevUrl.equals("about:blank"))
                return false;

            webViewPage2.goBack();
            return true;
        }
        else if (pager.getCurrentItem() == 3 && webViewPage3.canGoBack() == true)
        {
            WebBackForwardList webBackForwardList = webViewPage3.copyBackForwardList();
            String strPrevUrl = (webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1)).getUrl();

            if (strPrevUrl.equals("about:blank"))
                return false;

            webViewPage3.goBack();
            return true;
        }
        else if (pager.getCurrentItem() == 4 && webViewPage4.canGoBack() == true)
        {
            // Same back check as for the other positions, for the reservation page at position 4.
            WebBackForwardList webBackForwardList = webViewPage4.copyBackForwardList();
            String strPrevUrl = (webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1)).getUrl();

            if (strPrevUrl.equals("about:blank"))
                return false;

            webViewPage4.goBack();
            return true;
        }
        else
            return false;
    }
}
