/*
 * Builds a two-page pager in which each page is a WebView with its own progress bar and error
 * icon, loading an event start URL read from the app config. instantiateItem inflates a layout
 * chosen by position and sets up the matching WebView. The web and chrome clients route progress,
 * errors and link taps back to that page's fields. The pages share the inherited hasError flag and
 * failedViews set, plus pageHandler and resetErrorTask. Each link tap is logged, a reservation
 * link is rewritten first, and the URL is then loaded in the same view. goBack reports whether it
 * moved the current page back.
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

import app.fragment.EventFragment;

import com.tornelin.qualevel.R;

import app.logging.AppLogger;
import app.logging.AppLoggingException;

import java.io.UnsupportedEncodingException;

public class EventPagerAdapter extends BasePagerAdapter {
    /**
     * The first* fields stay null until position 0 has been built, and the second* ones until
     * position 1 has been built.
     */
    public ImageView firstErrorIcon;
    public ProgressBar firstProgress;
    public WebView firstWebView;
    public ImageView secondErrorIcon;
    public ProgressBar secondProgress;
    public WebView secondWebView;
    public ViewPager pager = null;
    public Handler pageHandler;
    public Runnable resetErrorTask;

    @Override
    public int getCount() {
        // Two pages, positions 0 and 1, the two cases createPage sets up.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the inflated view itself, so identity decides the match.
        return view == ((View) object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Reached from the base class's ViewGroup overload through PagerAdapter's default
        // delegation, which then records the returned view for recycleViews.
        View view = createPage(position);
        ((ViewPager) container).addView(view, 0);
        return view;
    }

    /**
     * fragment is accepted but not kept. pager must be the ViewPager this adapter is attached to,
     * since it picks the page for back presses.
     */
    public EventPagerAdapter(Context context, EventFragment fragment, ViewPager pager) {
        super(context);
        this.pager = pager;
    }

    public final View createPage(int viewKind) {
        // Position 0 gives layout_pager_event_00, since the number is zero-padded to two digits.
        String pageTitle = "layout_pager_event_" + String.format("%02d", Integer.valueOf(viewKind));
        // getIdentifier returns 0 when no layout has that name, and inflating id 0 fails, so each
        // position needs a layout that holds the three ids the init methods look up.
        int resId = this.context.getResources().getIdentifier(pageTitle, "layout", this.packageName);
        View view = View.inflate(this.context, resId, null);
        // Any other position gets an inflated view with nothing set up; getCount keeps positions
        // to 0 and 1.
        switch (viewKind) {
            case 0:
                initFirstPage(view);
                break;
            case 1:
                initSecondPage(view);
                break;
        }
        return view;
    }

    public final void initFirstPage(View view) {
        this.firstWebView = (WebView) view.findViewById(R.id.layout_webview);
        this.firstProgress = (ProgressBar) view.findViewById(R.id.pregress_webview);
        this.firstErrorIcon = (ImageView) view.findViewById(R.id.iv_error);
        // Each page build replaces the handler and the reset task, so both pages end up sharing
        // the ones made by the page built last.
        this.pageHandler = new Handler();
        this.resetErrorTask = new Runnable() {
            @Override
            public void run() {
                EventPagerAdapter.this.hasError = false;
            }
        };
        this.firstWebView.getSettings().setGeolocationEnabled(true);
        this.firstWebView.getSettings().setJavaScriptEnabled(true);
        this.firstWebView.getSettings().setLoadsImagesAutomatically(true);
        this.firstWebView.getSettings().setSavePassword(false);
        this.firstWebView.getSettings().setSaveFormData(false);
        this.firstWebView.getSettings().setSupportZoom(true);
        this.firstWebView.getSettings().setLightTouchEnabled(true);
        this.firstWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        this.firstWebView.getSettings().setDefaultTextEncodingName("EUC-KR");
        String agent = this.firstWebView.getSettings().getUserAgentString();
        // The app's agent string goes in front of the WebView's default one.
        this.firstWebView.getSettings().setUserAgentString(this.context.getString(R.string.webview_agent) + agent);
        this.firstWebView.getSettings().setSupportMultipleWindows(false);
        this.firstWebView.getSettings().setBuiltInZoomControls(false);
        this.firstWebView.getSettings().setUseWideViewPort(true);
        // A 1 percent initial scale with a wide viewport starts the page zoomed out.
        this.firstWebView.setInitialScale(1);
        this.firstWebView.setHorizontalScrollbarOverlay(true);
        this.firstWebView.setVerticalScrollbarOverlay(true);
        this.firstWebView.setWebViewClient(new EventWebClient());
        this.firstWebView.setWebChromeClient(new EventChromeClient());
        // The blank entry placed before the start page is the point where goBack stops.
        this.firstWebView.loadUrl("about:blank");
        // onPageFinished compares against this same URL to clear history when the start page is
        // reached again.
        this.firstWebView.loadUrl(this.app.getConfig().getEventFirstUrl());
    }

    public final void initSecondPage(View view) {
        this.secondWebView = (WebView) view.findViewById(R.id.layout_webview);
        this.secondProgress = (ProgressBar) view.findViewById(R.id.pregress_webview);
        this.secondErrorIcon = (ImageView) view.findViewById(R.id.iv_error);
        this.pageHandler = new Handler();
        this.resetErrorTask = new Runnable() {
            @Override
            public void run() {
                EventPagerAdapter.this.hasError = false;
            }
        };
        this.secondWebView.getSettings().setGeolocationEnabled(true);
        this.secondWebView.getSettings().setJavaScriptEnabled(true);
        this.secondWebView.getSettings().setLoadsImagesAutomatically(true);
        this.secondWebView.getSettings().setSavePassword(false);
        this.secondWebView.getSettings().setSaveFormData(false);
        this.secondWebView.getSettings().setSupportZoom(true);
        this.secondWebView.getSettings().setLightTouchEnabled(true);
        this.secondWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        this.secondWebView.getSettings().setDefaultTextEncodingName("EUC-KR");
        String agent = this.secondWebView.getSettings().getUserAgentString();
        this.secondWebView.getSettings().setUserAgentString(this.context.getString(R.string.webview_agent) + agent);
        this.secondWebView.getSettings().setSupportMultipleWindows(false);
        this.secondWebView.getSettings().setBuiltInZoomControls(false);
        this.secondWebView.getSettings().setUseWideViewPort(true);
        this.secondWebView.setInitialScale(1);
        this.secondWebView.setHorizontalScrollbarOverlay(true);
        this.secondWebView.setVerticalScrollbarOverlay(true);
        this.secondWebView.setWebViewClient(new EventWebClient());
        this.secondWebView.setWebChromeClient(new EventChromeClient());
        this.secondWebView.loadUrl("about:blank");
        // Same setup as the first page, stored in the second* fields, with the second event URL.
        this.secondWebView.loadUrl(this.app.getConfig().getEventSecondUrl());
    }

    /**
     * Returns false to leave the back press to the caller. Example: with history about:blank,
     * start, detail and detail showing, it goes back to start and returns true; on start the
     * previous entry is about:blank, so it returns false.
     */
    public boolean goBack() {
        if (this.pager.getCurrentItem() == 0 && this.firstWebView.canGoBack()) {
            WebBackForwardList bbList = this.firstWebView.copyBackForwardList();
            // canGoBack being true guarantees a current index of at least 1, so index minus 1
            // exists.
            String beforeUrl = bbList.getItemAtIndex(bbList.getCurrentIndex() - 1).getUrl();
            if (beforeUrl.equals("about:blank")) {
                return false;
            }
            this.firstWebView.goBack();
            return true;
        } else if (this.pager.getCurrentItem() != 1 || !this.secondWebView.canGoBack()) {
            return false;
        } else {
            WebBackForwardList bbList = this.secondWebView.copyBackForwardList();
            String beforeUrl = bbList.getItemAtIndex(bbList.getCurrentIndex() - 1).getUrl();
            if (beforeUrl.equals("about:blank")) {
                return false;
            }
            this.secondWebView.goBack();
            return true;
        }
    }

    /**
     * Each WebView gets its own instance; callbacks find their page by comparing the view
     * argument.
     */
    public class EventWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the page whose load finished shows or hides its icon, by its own load.
            showLoadError(view, view == EventPagerAdapter.this.firstWebView ? EventPagerAdapter.this.firstErrorIcon : EventPagerAdapter.this.secondErrorIcon);
            // The shared flag is reset after 500 ms.
            if (EventPagerAdapter.this.hasError) {
                EventPagerAdapter.this.pageHandler.postDelayed(EventPagerAdapter.this.resetErrorTask, 500L);
            }
            // Reaching a start URL clears the cache with its disk files, the history and the form
            // data, so back presses stop there. The URL, not the finishing WebView, picks which
            // WebView is cleared.
            if (url.equals(EventPagerAdapter.this.app.getConfig().getEventFirstUrl())) {
                EventPagerAdapter.this.firstWebView.clearCache(true);
                EventPagerAdapter.this.firstWebView.clearHistory();
                EventPagerAdapter.this.firstWebView.clearFormData();
            }
            if (url.equals(EventPagerAdapter.this.app.getConfig().getEventSecondUrl())) {
                EventPagerAdapter.this.secondWebView.clearCache(true);
                EventPagerAdapter.this.secondWebView.clearHistory();
                EventPagerAdapter.this.secondWebView.clearFormData();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any other code leaves hasError as it was.
            switch (errorCode) {
                case ERROR_TOO_MANY_REQUESTS:
                case ERROR_FILE_NOT_FOUND:
                case ERROR_FILE:
                case ERROR_BAD_URL:
                case ERROR_FAILED_SSL_HANDSHAKE:
                case ERROR_UNSUPPORTED_SCHEME:
                case ERROR_REDIRECT_LOOP:
                case ERROR_TIMEOUT:
                case ERROR_IO:
                case ERROR_CONNECT:
                case ERROR_PROXY_AUTHENTICATION:
                case ERROR_AUTHENTICATION:
                case ERROR_UNSUPPORTED_AUTH_SCHEME:
                case ERROR_HOST_LOOKUP:
                case ERROR_UNKNOWN:
                    EventPagerAdapter.this.hasError = true;
                    // The view's next onPageFinished removes it from the set and shows its error
                    // icon; a second error before then adds nothing.
                    EventPagerAdapter.this.failedViews.add(view);
                    return;
                default:
                    return;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Reservation links are rewritten to the mobile detail path, https staying https. One
            // fixed token anywhere in such a URL also loses its last character.
            if (url.contains("https://yeyak.seoul.go.kr/reservation/view") || url.contains("http://yeyak.seoul.go.kr/reservation/view")) {
                // replace changes every match; the https and http replacements each match only
                // their own scheme, and the rest of the URL is kept.
                url = url.replace("S1502061413437872620", "S150206141343787262").replace("https://yeyak.seoul.go.kr/reservation/view", "https://yeyak.seoul.go.kr/mobile/detailView").replace("http://yeyak.seoul.go.kr/reservation/view", "http://yeyak.seoul.go.kr/mobile/detailView");
            }
            // Logging runs on every tap, before the load; a logging failure only prints the
            // exception's name, and the load still goes ahead.
            try {
                AppLogger.log(EventPagerAdapter.this.activity, "http://app.park.example/event/information");
            } catch (AppLoggingException e) {
                System.out.print("AppLoggingException");
            } catch (UnsupportedEncodingException e) {
                System.out.print("UnsupportedEncodingException");
            }
            // The possibly rewritten URL is loaded here, and returning true keeps the WebView from
            // loading the tapped URL itself.
            view.loadUrl(url);
            return true;
        }
    }

    public class EventChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Progress updates the bar of the page whose WebView reports it; 100 hides only that bar.
            if (view == EventPagerAdapter.this.firstWebView) {
                // Progress runs 0 to 100: below 100 shows the bar, 100 hides it, and the value is
                // set either way.
                if (progress < 100) {
                    EventPagerAdapter.this.firstProgress.setVisibility(View.VISIBLE);
                } else if (progress == 100) {
                    EventPagerAdapter.this.firstProgress.setVisibility(View.GONE);
                }
                EventPagerAdapter.this.firstProgress.setProgress(progress);
            }
            if (view == EventPagerAdapter.this.secondWebView) {
                if (progress < 100) {
                    EventPagerAdapter.this.secondProgress.setVisibility(View.VISIBLE);
                } else if (progress == 100) {
                    EventPagerAdapter.this.secondProgress.setVisibility(View.GONE);
                }
                EventPagerAdapter.this.secondProgress.setProgress(progress);
            }
        }
    }
}
