/*
 * Shows a dialog holding a WebView that loads the authorization URL and watches for a redirect
 * whose address starts with a fixed callback prefix. When such a page starts loading, the web view
 * is hidden and a progress dialog is shown. When it finishes, oauth_token and oauth_verifier are
 * read from the query and sent once to the listener's onComplete, and both dialogs close.
 * Malformed callback queries go to onSNSError, and page load errors go to onSNSDialogError. The
 * progress dialog is created in onCreate, so the dialog must be shown before the web view's
 * callbacks can use it.
 */
package net.bratalio.sns.twitter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.bratalio.sns.OnDialogListener;
import net.bratalio.sns.R;
import net.bratalio.sns.SNSDialogError;
import net.bratalio.sns.SNSError;

@SuppressLint("SetJavaScriptEnabled")
public class TwitterDialog extends Dialog {

    // FILL_PARENT와 MATCH_PARENT는 위젯의 크기가 상위 구성요소와 동일하게 맞춰준다.
    private static final FrameLayout.LayoutParams MATCH_PARENT =
        new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );
    
    private Context mContext;
    private LinearLayout mContent;
    private OnDialogListener mListener;
    
    private String mUrl;
    /**
     * Stays null until a callback page is parsed. It is then set once, so a second finished
     * callback page cannot report again.
     */
    private Bundle mBundle;
    private WebView mWebView;
    /**
     * Non-cancelable, so the user cannot dismiss it while the callback page is being handled.
     */
    public Dialog mProgressDialog;

    public TwitterDialog (Context context, String url, OnDialogListener listener) {
        super( context, R.style.Dialog_SNS );
        
        mContext = context;
        mUrl = url;
        mListener = listener;
    }
    
    // 프로그래스 다이얼로그를 생성한다.
    private Dialog createProgressDialog () {
        Dialog progressDialog =
            new Dialog( mContext, R.style.Dialog_Progress );
        progressDialog.setContentView( R.layout.layout_dialog_progress );
        return progressDialog;
    }
    
    /**
     * Returns the top of the window's visible display frame, which is the height taken above the
     * window, typically by the status bar.
     */
    private int getStatusBarSize () {
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame( rect );
        return rect.top;
    }
    
    // WebView를 설정
    private void setUpWebView () {
        mWebView = new WebView( mContext );
        mWebView.setVerticalScrollBarEnabled( false );
        mWebView.setHorizontalScrollBarEnabled( false );
        mWebView.setWebViewClient( new TwitterWebViewClient() );
        // JavaScript is turned on so the authorization page can run its scripts.
        mWebView.getSettings().setJavaScriptEnabled( true );
        mWebView.setLayoutParams( MATCH_PARENT );
        mWebView.loadUrl( mUrl );
        mContent.addView( mWebView );
    }

    /**
     * 다이얼로그가 생성될 때 호출됨
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // Created before setUpWebView so that it exists before the WebView starts loading and its
        // client callbacks run.
        mProgressDialog = createProgressDialog();
        mProgressDialog.setCancelable( false );
        
        mContent = new LinearLayout( getContext() );
        mContent.setOrientation( LinearLayout.VERTICAL );
        mContent.setBackgroundColor( Color.WHITE );
        
        setUpWebView();
        
        getWindow().setLayout( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT - getStatusBarSize() );
        this.addContentView( mContent,
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) );
        
    }

    // 인터넷 인증을 위한 웹사이트 설정
    public class TwitterWebViewClient
        extends WebViewClient {

        private TwitterWebViewClient () {}

        // 리스너에 인증 결과를 보냄
        // oauth verifier 값을 얻을 수 있다.
        @Override
        public void onPageFinished ( WebView view, String url ) {
            super.onPageFinished( view, url );
            // Only pages under the callback prefix are parsed. Every other page, including the
            // authorization page itself, is shown normally.
            if ( url != null && url.startsWith( "http://m.naver.com" ))
            {
                try {
                    // For example, "prefix?oauth_token=abc&oauth_verifier=xyz" gives
                    // ["oauth_token=abc", "oauth_verifier=xyz"], so the token is abc and the
                    // verifier is xyz. Only the first two parameters are checked, and a parameter
                    // with an empty value like "oauth_verifier=" throws on [1].
                    String[] strVerifier =
                        url.split( "\\?" )[1].split( "&" );
                    
                    String oauth_token = "";
                    String oauth_verifier = "";
                    
                    if ( strVerifier[0].startsWith( "oauth_token" ) )
                        oauth_token = strVerifier[0].split( "=" )[1];
                    else if ( strVerifier[1].startsWith( "oauth_token" ) )
                        oauth_token = strVerifier[1].split( "=" )[1];

                    // A parameter that is not found is passed on as an empty string. With no query or a
                    // single parameter (e.g. a denial), the lookup throws and an error is reported.
                    if ( strVerifier[0].startsWith( "oauth_verifier" ) )
                        oauth_verifier = strVerifier[0].split( "=" )[1];
                    else if ( strVerifier[1].startsWith( "oauth_verifier" ) )
                        oauth_verifier = strVerifier[1].split( "=" )[1];
                    
                    if ( mBundle == null ) {
                        mBundle =
                            new Bundle();
                        mBundle.putString("OauthToken", oauth_token);
                        mBundle.putString("OauthVerifier", oauth_verifier);
                        
                        // The listener is called before the dismissals, so the access-token task
                        // is already started when the dialog closes.
                        mListener.onComplete( mBundle );
                        mProgressDialog.dismiss();
                        dismiss();
                    }
                }
                catch (ArrayIndexOutOfBoundsException e) {
                    System.out.println( "ArrayIndexOutOfBoundsException occured" );
                    // The failing URL is passed into SNSError, and the dialogs close, ending this
                    // login attempt.
                    mListener.onSNSError( new SNSError(url) );
                    mProgressDialog.dismiss();
                    dismiss();
                }
                catch (Exception e) {
                    // Other exceptions are only printed. The dialog stays open with the web view
                    // hidden and the progress dialog showing.
                    System.out.println( "Exception occured" );
                }
            }
        }

        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon) {
            super.onPageStarted( view, url, favicon );
            
            if ( url != null && url.startsWith("http://m.naver.com") )
            {
                // Hidden so the callback page is not shown while it is parsed, with only the
                // progress dialog visible.
                view.setVisibility( View.INVISIBLE );
                mProgressDialog.show();
            }

        }
        
        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError( view, errorCode, description, failingUrl );
            // Any load error reports the failing URL and its description, then closes both
            // dialogs, ending the login attempt.
            mListener.onSNSDialogError( new SNSDialogError(description, errorCode, failingUrl) );
            mProgressDialog.dismiss();
            dismiss();
        }

    }


}
