package net.bratalio.sns.facebook;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.bratalio.sns.OnDialogListener;
import net.bratalio.sns.R;
import net.bratalio.sns.SNSDialogError;
import net.bratalio.sns.SNSError;
import net.bratalio.sns.SNSUtils;

@SuppressLint("SetJavaScriptEnabled")
public class FacebookDialog extends Dialog{	
	private static final FrameLayout.LayoutParams MATCH_PARENT = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	
	private LinearLayout mContent;
	
	private Context mContext;
	private WebView mWebView;
	public Dialog mProgressDialog;
	
	private String mUrl;
	private OnDialogListener mListener;

	public FacebookDialog(Context context, String url, OnDialogListener listener) {
		super(context, R.style.Dialog_SNS);
		
		mContext = context;
		mUrl = url;
		mListener = listener;
	}
	
	private Dialog createProgressDialog() {
		Dialog progressDialog = new Dialog(mContext, R.style.Dialog_Progress);
		progressDialog.setContentView(R.layout.layout_dialog_progress);
		return progressDialog;
	}
	
	/**
	 * Uses the top of the window's visible display frame as the status bar height.
	 */
	private int getStatusBarSize() {
		Rect rect = new Rect();
	    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
	    return rect.top;
	}
	
	private void setUpWebView() {
		mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new FacebookWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(MATCH_PARENT);
        mWebView.loadUrl(mUrl);
        mContent.addView(mWebView);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must exist before setUpWebView starts loading, because onPageStarted calls show on it.
		mProgressDialog = createProgressDialog();
		mProgressDialog.setCancelable(false);
		
		mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setBackgroundColor(Color.WHITE);
        setUpWebView();
        
        getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT - getStatusBarSize());
        addContentView(mContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	public class FacebookWebViewClient extends WebViewClient {
		private FacebookWebViewClient() {
		}
		
		@Override
        public void onPageFinished(WebView view, String url) { 
			super.onPageFinished(view, url);
			mProgressDialog.dismiss(); 
        }
		
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mProgressDialog.show();
        }
		
		@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mListener.onSNSDialogError(new SNSDialogError(description, errorCode, failingUrl));
			mProgressDialog.dismiss();
			dismiss();
        }
		
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Checks "error" first, then "error_type". "access_denied" or
			// "OAuthAccessDeniedException" count as a cancel, any other value as an SNSError, and
			// no error at all as completion with every parsed value.
			if (url.startsWith("fbconnect://success")) {
				Bundle values = SNSUtils.parseUrl(url);

				String error = values.getString("error");
				if (error == null) {
				    error = values.getString("error_type");
				}
				
				if (error == null) {
					mListener.onComplete(values);
				} 
				else if (error.equals("access_denied") ||
						error.equals("OAuthAccessDeniedException")) {
					mListener.onCancel();
				} 
				else {
					mListener.onSNSError(new SNSError(error));
				}
				
				mProgressDialog.dismiss();
				FacebookDialog.this.dismiss();
				return true;
			} 
			else if (url.startsWith("fbconnect://cancel")) {
				mListener.onCancel();
				mProgressDialog.dismiss();
				FacebookDialog.this.dismiss();
				return true;
			} 
			else if (url.contains("touch")) {
				return false;
			}
			
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
	}
}
