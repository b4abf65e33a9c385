/*
 * Shows the authorization page in a full-window WebView inside a dialog and watches redirects for
 * the configured redirect address. When a redirect starts with that address, the WebView client
 * takes the code or error from the URL, reports it through the OnDialogListener and closes the
 * dialog; other addresses load normally. A separate progress dialog is shown while each page loads
 * and hidden when it finishes or fails. onCreate builds both the progress dialog and the WebView,
 * so clearCache and the client callbacks depend on it having run.
 */
package net.bratalio.sns.instagram;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.bratalio.sns.OnDialogListener;
import net.bratalio.sns.R;
import net.bratalio.sns.SNSError;

@SuppressLint(
{"NewApi", "SetJavaScriptEnabled"})
public class InstagramDialog extends Dialog
{
	private static final FrameLayout.LayoutParams MATCH_PARENT = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	private String mAuthUrl;
	private OnDialogListener mListener;
	private LinearLayout mContent;
	private WebView mWebView;
	private Context mContext;
	public Dialog mProgressDialog;
	private String mRedirectUri;
	// Set on the first code redirect and never cleared, so onComplete runs at most once per dialog
	// object.
	private Bundle mBundle;

	public InstagramDialog(Context context, String authUrl, String redirectUrl, OnDialogListener listener)
	{
		super(context, R.style.Dialog_SNS);
		mContext = context;
		mAuthUrl = authUrl;
		mListener = listener;
		mRedirectUri = redirectUrl;
	}

	private Dialog createProgressDialog()
	{
		Dialog dialog = new Dialog(mContext, R.style.Dialog_Progress);
		dialog.setContentView(R.layout.layout_dialog_progress);
		return dialog;
	}

	public class InstagramWebViewClient extends WebViewClient
	{
		private InstagramWebViewClient()
		{
		}

		@Override
		public void onPageFinished(WebView webView, String url)
		{
			super.onPageFinished(webView, url);
			// mProgressDialog exists here because onCreate creates it before the WebView starts
			// loading.
			mProgressDialog.dismiss();
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon)
		{
			super.onPageStarted(webView, url, favicon);
			mProgressDialog.show();
		}

		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(webView, errorCode, description, failingUrl);
			// Reports the error and closes both dialogs; the page is not loaded again.
			mListener.onSNSError(new SNSError(description));
			mProgressDialog.dismiss();
			InstagramDialog.this.dismiss();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url)
		{
			Log.d("TAG", "Redirecting URL " + url);
			// Prefix match on the configured redirect address; e.g. with redirect R, "R?code=abc"
			// yields the code "abc".
			if (url.startsWith(mRedirectUri))
			{
				if (url.contains("code"))
				{
					// parts[1] is the text between the first and second '=' in the whole address.
					String[] parts = url.split("=");
					if (mBundle == null)
					{
						mBundle = new Bundle();
						mBundle.putString("Code", parts[1]);
						mListener.onComplete(mBundle);
					}
				}
				else if (url.contains("error"))
				{
					String[] parts = url.split("=");
					// Reports the text after the last '='; e.g. "R?error=e" reports "e".
					mListener.onSNSError(new SNSError(parts[parts.length - 1]));
				}
				mProgressDialog.dismiss();
				InstagramDialog.this.dismiss();

				// Returning true stops the WebView from loading the redirect address itself.
				return true;
			}
			return false;
		}
	}

	public void clearCache()
	{
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearFormData();
	}

	private int getStatusBarSize()
	{
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top of the visible display frame is the height taken by the status bar above it.
		return rect.top;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		mListener.onCancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mProgressDialog = createProgressDialog();
		mProgressDialog.setCancelable(false);

		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		mContent.setBackgroundColor(Color.WHITE);

		setUpWebView();
		getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT - getStatusBarSize());
		addContentView(mContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@SuppressWarnings("deprecation")
	private void setUpWebView()
	{
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new InstagramWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setLayoutParams(MATCH_PARENT);

		// The first load starts here, so onPageStarted shows the progress dialog that onCreate
		// created just before.
		mWebView.loadUrl(mAuthUrl);
		mContent.addView(this.mWebView);
	}
}
