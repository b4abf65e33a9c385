/*
 * Builds a two-page pager in which each page is a WebView with its own progress bar and error
 * icon, loading a start URL read from the app config. The pager asks for each position through
 * instantiateItem, which inflates a layout chosen by position and sets up the matching WebView.
 * The web and chrome clients then send progress, errors and link taps back to the fields of
 * whichever page reported them. Both pages share the inherited hasError flag and failedViews set,
 * plus pageHandler and resetErrorTask. goBack returns true only when it moved the current page's
 * WebView back.
 */
package app.camping.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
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

public class EncyclopediaPagerAdapter extends BasePagerAdapter {
    /**
     * The first* fields stay null until position 0 has been built, and the second* fields until
     * position 1 has been built; goBack reads the WebView of the page the pager currently shows.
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
        // Fixed at two pages, positions 0 and 1, matching the two cases in createPage.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object instantiateItem returns is the inflated view itself, so an identity
        // comparison matches a page to its view.
        return view == ((View) object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // The base class's ViewGroup overload reaches this View overload through PagerAdapter's
        // default delegation, then records the returned view for recycleViews.
        View view = createPage(position);
        ((ViewPager) container).addView(view, 0);
        return view;
    }

    /**
     * pager decides which page's WebView goes back on back presses, so it must be the ViewPager
     * this adapter is attached to.
     */
    public EncyclopediaPagerAdapter(Context context, ViewPager pager) {
        super(context);
        this.pager = pager;
    }

    public final View createPage(int viewKind) {
        // The position is zero-padded to two digits, so position 1 gives
        // layout_pager_encyclopedia_01.
        String pageTitle = "layout_pager_encyclopedia_" + String.format("%02d", Integer.valueOf(viewKind));
        // getIdentifier returns 0 when no layout has that name, and inflating id 0 fails, so each
        // position needs its layout, and each layout needs the three view ids the init methods
        // look up.
        int resId = this.context.getResources().getIdentifier(pageTitle, "layout", this.packageName);
        View view = View.inflate(this.context, resId, null);
        // Positions other than 0 and 1 would inflate a view but set nothing up; getCount never
        // asks for them.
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
        // Each page build replaces pageHandler and resetErrorTask, so once both pages exist these
        // fields hold the ones made by the page built last, and either page's load posts that
        // task.
        this.pageHandler = new Handler();
        this.resetErrorTask = new Runnable() {
            @Override
            public void run() {
                EncyclopediaPagerAdapter.this.hasError = false;
            }
        };
        this.firstWebView.getSettings().setGeolocationEnabled(true);
        this.firstWebView.getSettings().setJavaScriptEnabled(true);
        this.firstWebView.getSettings().setLoadsImagesAutomatically(true);
        this.firstWebView.getSettings().setSavePassword(false);
        this.firstWebView.getSettings().setSaveFormData(false);
        this.firstWebView.getSettings().setSupportZoom(true);
        this.firstWebView.getSettings().setLightTouchEnabled(true);
        // LOAD_DEFAULT: cached content follows normal HTTP caching rules.
        this.firstWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        this.firstWebView.getSettings().setDefaultTextEncodingName("EUC-KR");
        String agent = this.firstWebView.getSettings().getUserAgentString();
        // The app's agent string is put in front of the WebView's default, so the default agent
        // still follows it.
        this.firstWebView.getSettings().setUserAgentString(this.context.getString(R.string.webview_agent) + agent);
        this.firstWebView.getSettings().setSupportMultipleWindows(false);
        this.firstWebView.getSettings().setBuiltInZoomControls(false);
        this.firstWebView.getSettings().setUseWideViewPort(true);
        // An initial scale of 1 percent together with the wide viewport starts the page zoomed
        // out.
        this.firstWebView.setInitialScale(1);
        this.firstWebView.setHorizontalScrollbarOverlay(true);
        this.firstWebView.setVerticalScrollbarOverlay(true);
        this.firstWebView.setWebViewClient(new EncyclopediaWebClient());
        this.firstWebView.setWebChromeClient(new EncyclopediaChromeClient());
        // Loading about:blank first leaves a blank entry behind the start page, and goBack stops
        // at that entry.
        this.firstWebView.loadUrl("about:blank");
        // The same config URL is compared again in onPageFinished to spot a return to the start
        // page.
        this.firstWebView.loadUrl(this.app.getConfig().getEncyclopediaFirstUrl());
    }

    public final void initSecondPage(View view) {
        this.secondWebView = (WebView) view.findViewById(R.id.layout_webview);
        this.secondProgress = (ProgressBar) view.findViewById(R.id.pregress_webview);
        this.secondErrorIcon = (ImageView) view.findViewById(R.id.iv_error);
        this.pageHandler = new Handler();
        this.resetErrorTask = new Runnable() {
            @Override
            public void run() {
                EncyclopediaPagerAdapter.this.hasError = false;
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
        this.secondWebView.setWebViewClient(new EncyclopediaWebClient());
        this.secondWebView.setWebChromeClient(new EncyclopediaChromeClient());
        this.secondWebView.loadUrl("about:blank");
        // Same setup as the first page, but the views go to the second* fields and the start URL
        // is the second one.
        this.secondWebView.loadUrl(this.app.getConfig().getEncyclopediaSecondUrl());
    }

    /**
     * A false result leaves the back press to the caller. Example: with history about:blank,
     * start, article and the article showing, the entry before is start, so it goes back and
     * returns true; on start the entry before is about:blank, so it returns false.
     */
    public boolean goBack() {
        if (this.pager.getCurrentItem() == 0 && this.firstWebView.canGoBack()) {
            WebBackForwardList bbList = this.firstWebView.copyBackForwardList();
            // canGoBack being true means the current index is at least 1, so index minus 1 is a
            // valid entry.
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
     * One instance is set on each WebView, so the callbacks tell the pages apart through the view
     * argument.
     */
    public class EncyclopediaWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the page whose load finished shows or hides its icon, by its own load.
            showLoadError(view, view == EncyclopediaPagerAdapter.this.firstWebView ? EncyclopediaPagerAdapter.this.firstErrorIcon : EncyclopediaPagerAdapter.this.secondErrorIcon);
            // The shared flag clears 500 ms later.
            if (EncyclopediaPagerAdapter.this.hasError) {
                EncyclopediaPagerAdapter.this.pageHandler.postDelayed(EncyclopediaPagerAdapter.this.resetErrorTask, 500L);
            }
            // On a start URL the cache, with its disk files because of the true argument, the
            // history and the form data are cleared, so back presses cannot go behind the start
            // page. The branch is picked by URL, not by which WebView finished.
            if (url.equals(EncyclopediaPagerAdapter.this.app.getConfig().getEncyclopediaFirstUrl())) {
                EncyclopediaPagerAdapter.this.firstWebView.clearCache(true);
                EncyclopediaPagerAdapter.this.firstWebView.clearHistory();
                EncyclopediaPagerAdapter.this.firstWebView.clearFormData();
            }
            if (url.equals(EncyclopediaPagerAdapter.this.app.getConfig().getEncyclopediaSecondUrl())) {
                EncyclopediaPagerAdapter.this.secondWebView.clearCache(true);
                EncyclopediaPagerAdapter.this.secondWebView.clearHistory();
                EncyclopediaPagerAdapter.this.secondWebView.clearFormData();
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
                    // Marking the view makes its next onPageFinished show its error icon; adding a
                    // view already in the set changes nothing.
                    EncyclopediaPagerAdapter.this.hasError = true;
                    EncyclopediaPagerAdapter.this.failedViews.add(view);
                    return;
                default:
                    return;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isTour = false;
            // A URL containing either marker opens in the activity's encyclopedia detail tab instead of in this
            // WebView.
            if (url.contains("zoo_animal_02") || url.contains("flora_plants02")) {
                isTour = true;
            }
            if (isTour) {
                Bundle bundle = new Bundle();
                bundle.putString("Url", url);
                // The bundle carries the tapped URL, a label read from string resources and GoBack
                // set to false; the keys must match what openEncyclopediaDetailTab reads.
                bundle.putString("Lable", EncyclopediaPagerAdapter.this.context.getResources().getString(R.string.str_btn_bottom_05));
                bundle.putBoolean("GoBack", false);
                EncyclopediaPagerAdapter.this.activity.openEncyclopediaDetailTab(bundle);
            } else {
                view.loadUrl(url);
            }
            // True in both branches stops the WebView from loading the URL by itself; a URL
            // without a marker is loaded into the same view explicitly.
            return true;
        }
    }

    public class EncyclopediaChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Progress goes to the bar of the page whose WebView reports it, and 100 hides only
            // that bar.
            if (view == EncyclopediaPagerAdapter.this.firstWebView) {
                // Progress runs from 0 to 100: below 100 shows the bar, 100 hides it, and the
                // bar's value is set in either case.
                if (progress < 100) {
                    EncyclopediaPagerAdapter.this.firstProgress.setVisibility(View.VISIBLE);
                } else if (progress == 100) {
                    EncyclopediaPagerAdapter.this.firstProgress.setVisibility(View.GONE);
                }
                EncyclopediaPagerAdapter.this.firstProgress.setProgress(progress);
            }
            if (view == EncyclopediaPagerAdapter.this.secondWebView) {
                if (progress < 100) {
                    EncyclopediaPagerAdapter.this.secondProgress.setVisibility(View.VISIBLE);
                } else if (progress == 100) {
                    EncyclopediaPagerAdapter.this.secondProgress.setVisibility(View.GONE);
                }
                EncyclopediaPagerAdapter.this.secondProgress.setProgress(progress);
            }
        }
    }
}
