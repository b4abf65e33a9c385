/*
 * Drives Twitter login, logout, posting and timeline reads through twitter4j, keeping login state
 * and OAuth tokens in SNSInfo static fields and persisting them to the "TWITTER" shared
 * preferences. Login is a chain: Async_Twitter_Login gets a request token, TwitterDialog shows the
 * authorization page, TwitterDialogListener receives the token and verifier, and
 * Async_Twitter_AccessToken exchanges them and saves the result. Posting and timeline calls
 * rebuild SNSInfo.TwitterInstance from the stored access token and then start a background task
 * that reads that shared instance. When the user is not logged in, these calls start the login
 * chain instead. Login and logout results are reported to the registered
 * OnLoginStateUpdateListener.
 */
package net.bratalio.sns.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import net.bratalio.sns.AsyncSns;
import net.bratalio.sns.MessagePostHelper;
import net.bratalio.sns.OnDialogListener;
import net.bratalio.sns.OnLoginStateUpdateListener;
import net.bratalio.sns.R;
import net.bratalio.sns.SNSDialogError;
import net.bratalio.sns.SNSError;
import net.bratalio.sns.SNSInfo;
import net.bratalio.sns.SNSTimeLineItem;
import net.bratalio.sns.SNSUtils;

import twitter4j.StatusUpdate;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.MediaProvider;

public class TwitterController {

    public static final String TAG = "TAG_TWITTER";

    /***************************************************************************
     * 1. 멤버변수 
     **************************************************************************/
    
    public ArrayList<SNSTimeLineItem> mTwitterItems = new ArrayList<>();
    /**
     * Used for every preferences read and write, string resource, toast and dialog in this class
     * and its inner tasks.
     */
    private Activity mActivity = null;
    private ImageUpload twitImageUpload = null;

    // 로그인 상태 변화를 알려주기 위한 리스너
    private OnLoginStateUpdateListener mLoginStateUpdateListener = null;
    
    /***************************************************************************
     * 2. 일반 메소드
     **************************************************************************/
    
    public TwitterController ( Activity activity ) 
    {
        mActivity = activity;
        // Restores the saved login flag and tokens into SNSInfo before any other call, so a new
        // controller reflects the last persisted state.
        loadProperties();
        // System.setProperty is process-wide, so on Android versions before FROYO this turns off
        // HTTP keep-alive for every connection in the app, not only for Twitter.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ) {
            System.setProperty("http.keepAlive", "false");
        }
    }
    
    /*
     * TwitterController 인스턴스를 생성함
     */
    public static TwitterController getTwitter ( Activity activity ) {
        // Creates a new controller on each call. Each one reloads the preferences in its
        // constructor and holds its own listener, so listeners are not shared between instances.
        return new TwitterController( activity );
    }
    
    // OAuth 정보를 앱 내부에 저장하기 위해 사용. 그 값을 가져옴
    private void loadProperties () {
        // Missing keys default to false and empty strings, so on first run
        // the user reads as logged out with no tokens.
        SharedPreferences pref = mActivity.getSharedPreferences( "TWITTER", Context.MODE_PRIVATE );

        SNSInfo.isLoginTwitter = ( pref.getBoolean("TWITTER_LOGIN", false) );
        SNSInfo.TWITTER_USER_NAME = ( pref.getString("TWITTER_USER_NAME", "") );
        SNSInfo.TWITTER_KEY_TOKEN = ( pref.getString("TWITTER_KEY_TOKEN", "") );
        SNSInfo.TWITTER_SECRET_KEY_TOKEN = ( pref.getString("TWITTER_SECRET_KEY_TOKEN", "") );
    }
    
    // OAuth 정보를 앱 내부에 저장하기 위한 메소드
    private void saveProperties () {
        // The preference file name and keys must match loadProperties exactly, or saved state
        // would not be read back on the next start.
        SharedPreferences pref = mActivity.getSharedPreferences( "TWITTER", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean( "TWITTER_LOGIN", SNSInfo.isLoginTwitter );
        editor.putString( "TWITTER_USER_NAME", SNSInfo.TWITTER_USER_NAME );
        editor.putString( "TWITTER_KEY_TOKEN", SNSInfo.TWITTER_KEY_TOKEN );
        editor.putString( "TWITTER_SECRET_KEY_TOKEN", SNSInfo.TWITTER_SECRET_KEY_TOKEN );

        // commit() writes synchronously. It is reached from doInBackground, so the disk write
        // stays off the UI thread.
        editor.commit();
    }

    // 로그인, 로그아웃 상태 변화를 통보하기 위한 리스너 객체를 저장
    public void setLoginStateUpdateListener( OnLoginStateUpdateListener listener ) {
        mLoginStateUpdateListener = listener;

        // Fires once immediately so the new listener can show the current state without waiting
        // for the next login or logout. Passing null only clears the listener.
        if ( mLoginStateUpdateListener != null ) {
            mLoginStateUpdateListener.OnLoginStateUpdate();
        }
    }
    
    // 저장된 access token으로 트위터 인스턴스를 생성함
    private void getTwitInstance() 
    {
        // Any exception during setup is silently ignored. SNSInfo.TwitterInstance then keeps
        // whatever value it had before, and the task started next uses that value.
        try 
        {
            // 트윗 인스턴스 설정 set 
            ConfigurationBuilder builder = new ConfigurationBuilder();
            // When logged out these are the empty strings left by loadProperties or logout.
            // Callers only reach this method when SNSInfo.isLoginTwitter is true.
            builder.setOAuthAccessToken( SNSInfo.TWITTER_KEY_TOKEN );
            builder.setOAuthAccessTokenSecret( SNSInfo.TWITTER_SECRET_KEY_TOKEN );
            builder.setOAuthConsumerKey( "YOUR_TWITTER_CONSUMER_KEY" );
            builder.setOAuthConsumerSecret( "YOUR_TWITTER_CONSUMER_SECRET" );
            // The server URLs must be set before build(), because the built Configuration is what
            // TwitterFactory uses.
            setServerURLs( builder );
            Configuration configuration = builder.build();
            
            // set parameter
            SNSInfo.TwitterInstance
                = new TwitterFactory(configuration).getInstance();

            
            // 이미지 업로드를 위한 twitpic configuration 설정
            twitter4j.auth.OAuthAuthorization twitPicUploadHandler = new twitter4j.auth.OAuthAuthorization(configuration);
            twitImageUpload = new twitter4j.media.ImageUploadFactory( getConfiguration("YOUR_TWITPIC_API_KEY") ).getInstance( MediaProvider.TWITPIC, twitPicUploadHandler );
            
        } 
        catch (Exception ignore) {
        }
    }
    
    // 트위터 라이브러리와의 통신을 위한 설정 인스턴스를 생성
    private Configuration getConfiguration (String strAuthToken) {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setMediaProviderAPIKey( strAuthToken );
        return builder.build();
    }

    // 트위터 서버 주소를 설정(string resource)에서 읽어 지정함
    private void setServerURLs ( ConfigurationBuilder builder ) {
        builder.setOAuthRequestTokenURL( mActivity.getString(R.string.twitter_oauth_request_token_url) );
        builder.setOAuthAccessTokenURL( mActivity.getString(R.string.twitter_oauth_access_token_url) );
        builder.setRestBaseURL( mActivity.getString(R.string.twitter_rest_base_url) );
    }

    // 로그인 상태이거나 로그인을 위한 인터넷 인증을 거쳐서 로그인 상태로 되면 리스트를 구함
    public void GetUserTimeLine () {
        // The instance is rebuilt first because the timeline task reads SNSInfo.TwitterInstance.
        // When logged out, only the login flow starts, and the caller must ask for the timeline
        // again after login succeeds.
        if ( SNSInfo.isLoginTwitter ) {
            
            // 트위터 객체 생성
            getTwitInstance(); 
            
            // 트위터 타임라인 조회
            new Async_Twitter_TimeLine( mActivity )
                .executeAsync();
        }
        else {
            // 트위터 인증
            LogIn();
        }
    }
    
    // 로그인 상태이거나 로그인을 위한 인터넷 인증을 거쳐서 로그인 상태로 되면 포스팅을 보냄
    public void Send (String strContent) 
    {
        // Same pattern as the other Send overloads: normalize the text, rebuild the instance, then
        // post. When logged out the content is not kept, so the caller must call Send again once
        // logged in.
        if ( SNSInfo.isLoginTwitter )
        {
            // 컨텐츠 등록 여부 검사
            strContent =
                ( MessagePostHelper.regularText(strContent, mActivity.getString(R.string.sns_no_content)) );
            
            // 트위터 객체 생성
            getTwitInstance(); 
            
            // 트위터 메세지 보내기
            new Async_Twitter_Post( mActivity, strContent )
                .executeAsync();
        }
        else
        {
            // 트위터 인증
            LogIn();
        }
    }
    /**
     * Image given as a file path. Async_Twitter_Post attaches it only if the trimmed path names a
     * file larger than 10 bytes.
     */
    public void Send ( String strContent, String strImgPath ) {
        if ( SNSInfo.isLoginTwitter ) {
            // 컨텐츠 등록 여부 검사
            strContent =
                ( MessagePostHelper.regularText(strContent, mActivity.getString(R.string.sns_no_content)) );
            
            // 트위터 객체 생성
            getTwitInstance(); 
            
            // 트위터 메세지 보내기
            new Async_Twitter_Post( mActivity, strContent, strImgPath )
                .executeAsync();
        }
        else {
            // 트위터 인증
            LogIn();
        }
    }
    /**
     * Image given as a Bitmap. The post task first writes it to a JPEG file, because the status
     * media is attached as a File.
     */
    public void Send ( String strContent, Bitmap imgBitmap ) {
        if ( SNSInfo.isLoginTwitter ) {
            // 컨텐츠 등록 여부 검사
            strContent =
                ( MessagePostHelper.regularText(strContent, mActivity.getString(R.string.sns_no_content)) );
            
            // 트위터 객체 생성
            getTwitInstance(); 
            
            // 트위터 메세지 보내기
            new Async_Twitter_Post( mActivity, strContent, imgBitmap )
                .executeAsync();
        }
        else {
            // 트위터 인증
            LogIn();
        }
    }
    /**
     * Image given as a File. It is attached only if it exists and is larger than 10 bytes.
     */
    public void Send ( String strContent, File imgFile ) {
        if ( SNSInfo.isLoginTwitter ) {
            // 컨텐츠 등록 여부 검사
            strContent =
                ( MessagePostHelper.regularText(strContent, mActivity.getString(R.string.sns_no_content)) );
            
            // 트위터 객체 생성
            getTwitInstance(); 
            
            // 트위터 메세지 보내기
            new Async_Twitter_Post( mActivity, strContent, imgFile )
                .executeAsync();
        }
        else {
            // 트위터 인증
            LogIn();
        }
    }
    
    // 로그아웃 상태로 되며 로그인 창을 띄우지는 않음
    public void LogOut () {
        // Does nothing when already logged out. Unlike GetUserTimeLine and Send, it never opens a
        // login page.
        if ( SNSInfo.isLoginTwitter ) {
            // 트위터 로그아웃
            new Async_Twitter_Logout( mActivity )
                .executeAsync();
        }
    }

    // 로그아웃 상태일 때 로그인을 시작함
    public void LogIn () {
        // Does nothing when already logged in, so repeated taps cannot open a second authorization
        // dialog while the flag is set.
        if ( ! SNSInfo.isLoginTwitter ) {
            // 트위터 로그인
            new Async_Twitter_Login( mActivity )
                .executeAsync();
        }
    }
    
    // 현재 로그인 상태를 상황에 따라 로그인 또는 로그아웃 상태로 변화시킬 때 호출
    public void LogInStateChange () {

        // Toggles the state: logged out starts login, logged in starts logout. The listener is
        // told the outcome when the access-token or logout task finishes.
        if ( ! SNSInfo.isLoginTwitter ) {
            // 트위터 로그인
            new Async_Twitter_Login( mActivity )
                .executeAsync();
        } else {
            // 트위터 로그아웃
            new Async_Twitter_Logout( mActivity )
                .executeAsync();
        }
    }
    
    
    // 비트맵을 지정된 경로에 JPEG 파일로 저장하고 그 파일을 반환함
    private File SaveBitmapToFileCache ( Bitmap bitmap, String strFilePath, String strFileName ) {

        // Missing parent folders are created. A false return from mkdirs is not checked, so a
        // failure only shows up later when the file is created.
        File dir = new File(strFilePath);
        if( !dir.exists() )
            dir.mkdirs();

        // The path and name are joined directly, so strFilePath must end with a separator. The
        // only caller passes ".../Capture/" and "capture.jpg".
        File fileCacheItem = new File(strFilePath + strFileName);

        OutputStream out = null;

        try
        {
            // createNewFile returns false if the file already exists. FileOutputStream then
            // truncates it, so each call overwrites the same file.
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);

            // Quality 100 is the highest JPEG quality setting, so file size is not reduced.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } catch (Exception e) {
            // Failures are only printed. The file is returned anyway, and the caller's
            // exists/length check decides whether it is attached.
            e.printStackTrace();
        }
        finally {
            try {
                if ( out != null )
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fileCacheItem;
    }
    



    /***************************************************************************
     * 3. 안드로이드 스레드 객체
     **************************************************************************/
    
    /**
     * 트위터 로그인을 위한 request token을 구함
     */
    public class Async_Twitter_Login
        extends AsyncSns {

        private RequestToken mRequestToken;
        
        public Async_Twitter_Login (Context c)
        {
            // Login needs no message or image, so the message, path, bitmap and file slots passed
            // to AsyncSns are all null.
            super( c, null, null, null, null );
        }

        @Override
        public Boolean doInBackground( String... params ) {
            // Cookies are cleared first so the authorization page does not reuse an earlier web
            // session.
            try {
                // 웹 쿠키를 지움
                SNSUtils.clearCookies( mContext );
                
                // 생성 인자를 구성
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setDebugEnabled(true);
                builder.setOAuthConsumerKey( "YOUR_TWITTER_CONSUMER_KEY" );
                builder.setOAuthConsumerSecret( "YOUR_TWITTER_CONSUMER_SECRET" );
                setServerURLs( builder );
                
                // 트위터 객체 생성
                Configuration configuration = builder.build();
                TwitterFactory factory = new TwitterFactory( configuration );
                twitter4j.Twitter twitter = factory.getInstance();
                // A network call. Any exception here or above makes the task return false, and
                // onPostExecute then shows the generic error toast.
                RequestToken requestToken = twitter.getOAuthRequestToken();
                
                // 생성된 트위터 객체를 클래스 멤버에 보관
                SNSInfo.TwitterInstance = (twitter);
                // The instance and request token are kept in SNSInfo because
                // Async_Twitter_AccessToken later reads both to finish the exchange. This task
                // must run before that one.
                SNSInfo.TwitterRequestToken = (requestToken);
            }
            catch( TwitterException ex )
            {
                return false;
            }
            catch(Exception ex) {
                return false;
            }
            
            return true;
        }
        
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            
            if (result) {
                // RequestToken.getAuthorizationURL() reads twitter4j's global configuration, not this one's, so the page address comes from the setting
                new TwitterDialog( mActivity, mActivity.getString(R.string.twitter_oauth_authorization_url) + "?oauth_token=" + SNSInfo.TwitterRequestToken.getToken(), new TwitterDialogListener() ).show();
            }
            else {
                Toast.makeText( mContext, mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT ).show();
            }
        }
        
    }
    
    // TWITTER access token를 구함
    private void AccessToken ( String strOAuthToken, String strOAuthVerifier ) {
        // Both values go into params, but the access-token task reads only params[1], the
        // verifier.
        new Async_Twitter_AccessToken( mActivity )
            .executeAsync( strOAuthToken, strOAuthVerifier );
    }

    // 로그인에 사용됨
    public class TwitterDialogListener 
        implements OnDialogListener 
    {
        /**
         * Private, so only this controller creates the listener it hands to TwitterDialog.
         */
        private TwitterDialogListener () {}

        @Override
        public void onComplete ( Bundle values ) {
            // These keys must match the ones TwitterDialog puts into its Bundle. An absent key
            // yields null here.
            String strOAuthToken =
                values.getString( "OauthToken" );
            String strOAuthVerifier =
                values.getString( "OauthVerifier" );
            
            AccessToken( strOAuthToken, strOAuthVerifier );
        }
        
        @Override
        public void onSNSError (SNSError e) {
            Toast.makeText( mActivity, mActivity.getString(R.string.twitter_login_error),
                Toast.LENGTH_SHORT ).show();
        }

        @Override
        public void onSNSDialogError (SNSDialogError e) {
            Toast.makeText( mActivity, mActivity.getString(R.string.twitter_login_error),
                Toast.LENGTH_SHORT ).show();
        }

        /**
         * Cancelling does nothing, so the user stays logged out and sees no message.
         */
        @Override
        public void onCancel () {}

    }


    /**
     * 트위터 access token을 받는다. 
     */
    public class Async_Twitter_AccessToken
        extends AsyncSns {

        public Async_Twitter_AccessToken ( Activity activity ) {
            super( activity, null, null, null, null );
        }

        @Override
        public Boolean doInBackground( String... params ) {
            String strOAuthVerifier = "";
            twitter4j.Twitter twitter;
            twitter4j.auth.AccessToken accessToken;
            
            try {
                twitter = SNSInfo.TwitterInstance;
                // The token in params[0] is ignored. The exchange relies on the request token
                // stored by Async_Twitter_Login, paired with this verifier.
                strOAuthVerifier = params[1];
                // Throws if no login task has stored an instance and request token, or if the
                // verifier is rejected. Either way the task returns false and nothing is saved.
                accessToken = twitter.getOAuthAccessToken( SNSInfo.TwitterRequestToken,
                    strOAuthVerifier );
                
                // 로그인 상태를 설정
                SNSInfo.isLoginTwitter = true;
                // OAuth token값 등을 SNSInfo에 저장
                SNSInfo.TWITTER_KEY_TOKEN =
                    accessToken.getToken();
                SNSInfo.TWITTER_SECRET_KEY_TOKEN
                    = accessToken.getTokenSecret();
                // 트위터 로그인 정보 갱신
                SNSInfo.TwitterAccessToken =
                    accessToken;
                // getScreenName makes another network call, and it runs before saveProperties, so
                // the tokens and name are persisted together only after it succeeds.
                SNSInfo.TWITTER_USER_NAME =
                    twitter.getScreenName();
                
                // Preference에 저장
                saveProperties();
            }
            catch (TwitterException ex) {
                return false;
            }
            catch (Exception e) {
                return false;
            }
            
            return true;
        }
        
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            
            if (result) {
                Toast.makeText( mContext, mContext.getString(R.string.twitter_login), Toast.LENGTH_SHORT ).show();
            }
            else {
                Toast.makeText( mContext, mContext.getString(R.string.twitter_login_error), Toast.LENGTH_SHORT ).show();
            }
            
            // The listener is called after both success and failure so that callers can refresh
            // their UI either way.
            if ( mLoginStateUpdateListener != null ) {
                mLoginStateUpdateListener.OnLoginStateUpdate();
            }
        }
        
    }
    
    /**
     * 트위터에서 로그아웃한다. 
     */
    public class Async_Twitter_Logout
        extends AsyncSns {

        public Async_Twitter_Logout (Context c)
        {
            super( c, null, null, null, null );
        }

        @Override
        public Boolean doInBackground( String... params ) {
            
            // Logout is local only: no Twitter call is made, and the cookies, in-memory flag and
            // tokens are cleared and then saved.
            try {
                // 웹페이지에 로그인 정보가 남지 않도록 처리한다.
                SNSUtils.clearCookies( mContext );

                // 로그인 상태를 설정
                SNSInfo.isLoginTwitter = false;
                // OAuth token 값을 비움
                SNSInfo.TWITTER_KEY_TOKEN = "";
                // TWITTER_USER_NAME is not cleared here, so the previous name is still saved after
                // logout.
                SNSInfo.TWITTER_SECRET_KEY_TOKEN = "";
                
                // Preference에 저장
                saveProperties();
                
            }
            catch (Exception e) {
                return false;
            }
            
            return true;
        }
        
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            
            
            if (result) {
                // Both branches show a toast, so the user sees the outcome whether or not the save
                // succeeded.
                Toast.makeText( mActivity, mContext.getString(R.string.twitter_logout), Toast.LENGTH_SHORT ).show();
            }
            else {
                Toast.makeText( mContext, mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT ).show();
            }
            
            if ( mLoginStateUpdateListener != null ) {
                mLoginStateUpdateListener.OnLoginStateUpdate();
            }
        }

    }
    
    
    /**
     * 트위터에 메시지 (텍스트 + 이미지) 보냄
     */
    public class Async_Twitter_Post
        extends AsyncSns {

        /**
         * Holds the TwitterException message for onPostExecute. It stays null for any other exception.
         */
        public String mErrorMessage;

        /**
         * Each constructor fills exactly one image slot of AsyncSns (path, bitmap or file) and
         * passes null for the others. The text-only form passes none.
         */
        public Async_Twitter_Post (Context c, String strMessage)
        {
            super( c, strMessage, null, null, null );
        }
        
        public Async_Twitter_Post ( Context c, String strMessage, String strImagePath ) {
            super( c, strMessage, strImagePath, null, null );
        }
        
        public Async_Twitter_Post ( Context c, String strMessage, Bitmap imgBitmap ) {
            super( c, strMessage, null, imgBitmap, null );
        }
        
        public Async_Twitter_Post ( Context c, String strMessage, File imgFile ) {
            super( c, strMessage, null, null, imgFile );
        }

        @Override
        public Boolean doInBackground( String... params ) {

            // Only one image is attached, chosen in order: a non-blank path, then a bitmap, then a
            // file. A non-blank path that names a missing file still blocks the bitmap and file
            // branches.
            try {
                // 메시지를 100자 단위로 잘라 첫 부분만 사용함
                mMessage = MessagePostHelper.cutText(mMessage, 100)[0];
                
                // 포스팅 내용을 구성
                StatusUpdate status =
                    new StatusUpdate(mMessage);

                // 이미지 파일이 첨부되었는지 확인하고 이미지를 첨부함
                if ( mImagePath != null && ! mImagePath.trim().isEmpty() ) {
                    mFile = new File( mImagePath.trim() );
                    // Files of 10 bytes or less are skipped, and the status is then posted as text
                    // only.
                    if ( mFile.exists() && mFile.length() > 10 )
                        status.media(mFile);
                }
                else if ( mImageBitmap != null ) {
                    // 지정된 폴더에 저장하도록 한다.
                    mFile = SaveBitmapToFileCache( mImageBitmap,
                        Environment.getExternalStorageDirectory().getAbsolutePath()+"/Capture/",
                        "capture.jpg" );
                    // Re-checked because SaveBitmapToFileCache returns the file even when writing
                    // failed.
                    if ( mFile.exists() && mFile.length() > 10 )
                        status.media( mFile );
                }
                else if ( mImageFile != null && mImageFile.exists() && mImageFile.length() > 10 ) {
                    status.media(mImageFile);
                }
                
                // 포스팅
                SNSInfo.TwitterInstance.updateStatus( status );

            }
            catch (TwitterException ex) {
                // 오류 메시지는 onPostExecute에서 표시함
                mErrorMessage = ex.getMessage();
                // Returning false routes to onPostExecute, which picks the toast based on
                // mErrorMessage.
                return false;
            }
            catch (Exception e) {
                // Other exceptions, such as a null SNSInfo.TwitterInstance, leave mErrorMessage
                // null, so only the generic error toast is shown.
                return false;
            }
            
            return true;
        }
        
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            
            if (result) {
                Toast.makeText( mContext, mContext.getString(R.string.twitter_post), Toast.LENGTH_SHORT ).show();
            }
            else {
                
                // For example, a TwitterException whose message contains "Status is a duplicate"
                // gives the multiple-content toast. A message such as "timeout" gives the
                // sns_error text + " - timeout". A null or empty message gives sns_error_occurred.
                if ( mErrorMessage != null && mErrorMessage.contains("Status is a duplicate") )
                    Toast.makeText( mContext, mContext.getString(R.string.sns_multiple_content), Toast.LENGTH_SHORT ).show();
                else if ( mErrorMessage != null && ! mErrorMessage.isEmpty() )
                    Toast.makeText( mContext, mContext.getString(R.string.sns_error)+" - "+mErrorMessage, Toast.LENGTH_SHORT ).show();
                else
                    Toast.makeText( mContext, mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT ).show();
                
            }
        }
        
    }

    
    /**
     * Get User Timeline
     */
    public class Async_Twitter_TimeLine
        extends AsyncSns {

        public Async_Twitter_TimeLine (Context c)
        {
            super( c, null, null, null, null );
        }

        @Override
        public Boolean doInBackground( String... params ) {
            
            // The list is cleared before the request, so a failure partway through leaves it empty
            // or partly filled.
            try {
                
                // 매번 호출시마다 리스트를 초기화함
                mTwitterItems.clear();
                
                // getUserTimeline() with no arguments returns the logged-in user's recent
                // statuses, as one page in the library's default size.
                for ( twitter4j.Status twit : SNSInfo.TwitterInstance.getUserTimeline() )
                {
                    User userInfo =
                        twit.getUser();
                    
                    // Dates are formatted with the shared SNSInfo.DateFormat, so every SNS
                    // timeline shows the same date format.
                    Date twitterDate =
                        twit.getCreatedAt();
                    String strDate =
                            SNSInfo.DateFormat.format(twitterDate);
                    
                    String strName =
                        userInfo.getName();
                    String strText =
                        twit.getText();
                    String strImg = 
                        userInfo.getProfileImageURL();
                    // Timeline items carry no source text. An empty string fills that constructor
                    // slot.
                    String strSource = "";
                    
                    Log.e( "TAG", strName+", "+strDate+", "+strText+", "+strImg );

                    // 타임라인 항목 추가
                    mTwitterItems.add(
                        new SNSTimeLineItem( 
                            strName,
                            strDate, 
                            strText, 
                            strSource,
                            strImg
                            ) 
                        );
                }
                
            }
            catch (TwitterException ex) {
                return false;
            }
            catch (Exception e) {
                return false;
            }
            
            return true;
        }
        
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            
            // On success no toast is shown. The results stay in mTwitterItems for the caller to
            // read.
            if (!result) {
                Toast.makeText( mContext, mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT ).show();
            }
        }

    }
    
}
