/*
 * Drives login, logout, feed reading and posting for the Facebook client kept in the shared static
 * fields of SNSInfo, and runs each network step as an AsyncSns task. Building a controller sets up
 * the shared instance and restores the login flag, user name and token from the "FACEBOOK"
 * preferences. Login first clears cookies in the background, then opens the login dialog. The
 * dialog's listener, on completion, starts a task that requests "me" and saves the now valid
 * state. Send and GetUserTimeLine need the cached login flag and start the login flow instead when
 * it is false. Login-state changes are reported to an optional listener.
 */
package net.bratalio.sns.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookController {
	public static final String TAG = "TAG_FACEBOOK";
	/**
	 * Cleared at the start of each timeline fetch and refilled by the background task, so it holds
	 * only the latest feed's entries that had a non-empty message, or just the entries parsed
	 * before a failure.
	 */
	public ArrayList<SNSTimeLineItem> mFacebookItems = new ArrayList<SNSTimeLineItem>();
	
	private Activity mActivity = null;	
	private OnLoginStateUpdateListener mLoginStateUpdateListener = null;
	
	public FacebookController(Activity activity) {
		mActivity = activity;
		// Replaces the shared instance on every construction; loadProperties must follow, because
		// it hands the stored token to this new instance.
		SNSInfo.FacebookInstance = Facebook.initInstance(activity);
		loadProperties();
		
		// Sets a system property read by the platform HTTP stack so that connections are not kept
		// alive, only on API levels below Froyo (8).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}		
	}
	
	/**
	 * Private, and reached only from FacebookDialogListener.onComplete, after the login web dialog
	 * reports success.
	 */
	private void AccessToken() {
		new Async_Facebook_AccessToken(mActivity).executeAsync();		
	}
	
	/**
	 * Returns a new controller on each call, so each call also re-creates the shared instance and
	 * reloads the preferences.
	 */
	public static FacebookController getFacebook(Activity activity) {
		return new FacebookController(activity);
	}
	
	/**
	 * With nothing stored, the user is logged out and the token is the
	 * empty string, which is still handed to the instance.
	 */
	private void loadProperties() {
		SharedPreferences pref = mActivity.getSharedPreferences("FACEBOOK", Context.MODE_PRIVATE);
		SNSInfo.isLoginFacebook = pref.getBoolean("FACEBOOK_LOGIN", false);
		SNSInfo.FACEBOOK_USER_NAME = pref.getString("FACEBOOK_USER_NAME", "");
		SNSInfo.FACEBOOK_ACCESS_TOKEN = pref.getString("FACEBOOK_ACCESS_TOKEN", "");	
		SNSInfo.FacebookInstance.setAccessToken(SNSInfo.FACEBOOK_ACCESS_TOKEN);
	}
	
	/**
	 * Uses commit, which writes synchronously and is also called from a background task. It then
	 * re-applies the token: after logout this turns the null set on the instance into the saved
	 * empty string.
	 */
	private void saveProperties() {
		SharedPreferences pref = mActivity.getSharedPreferences("FACEBOOK", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("FACEBOOK_LOGIN", SNSInfo.isLoginFacebook);
		editor.putString("FACEBOOK_USER_NAME", SNSInfo.FACEBOOK_USER_NAME);
		editor.putString("FACEBOOK_ACCESS_TOKEN", SNSInfo.FACEBOOK_ACCESS_TOKEN);
		editor.commit();
		SNSInfo.FacebookInstance.setAccessToken(SNSInfo.FACEBOOK_ACCESS_TOKEN);
	}
	
	/**
	 * The fetch reports only through mFacebookItems and its own completion handling. When logged
	 * out, the request turns into a login attempt and no fetch happens.
	 */
	public void GetUserTimeLine() {
		if(SNSInfo.isLoginFacebook) {
			SNSInfo.FacebookInstance.setAccessToken(SNSInfo.FACEBOOK_ACCESS_TOKEN);
			new Async_Facebook_TimeLine(mActivity).executeAsync();
		}
		else {			
			LogIn();
		}
	}
	
	public void LogIn() {		
		if (!SNSInfo.isLoginFacebook) {
			new Async_Facebook_Login(mActivity).executeAsync();
		}
	}
	
	/**
	 * Chooses login or logout from the cached flag alone, without asking the server.
	 */
	public void LogInStateChange() {		
		if (!SNSInfo.isLoginFacebook) {
			new Async_Facebook_Login(mActivity).executeAsync();
		}
		else {
			new Async_Facebook_Logout(mActivity).executeAsync();
		}
	}
	
	public void LogOut() {
		if (SNSInfo.isLoginFacebook) {
			new Async_Facebook_Logout(mActivity).executeAsync();
		}
	}
	
	/**
	 * Validates the token that the login dialog left on the shared instance and stores it together
	 * with the account name.
	 */
	public class Async_Facebook_AccessToken extends AsyncSns {
		public Async_Facebook_AccessToken(Activity activity) {
			super(activity, null, null, null, null);
		}
		
        /**
         * Marks the user logged in only when the "me" request succeeds; otherwise the error toast
         * is shown and the login state stays as it was.
         */
        @Override
        public Boolean doInBackground(final String... args) {    	
        	try {
        		// Any failure here, whether network, JSON parsing or a missing "name" field, lands
        		// in the catch and leaves the login flag unchanged.
        		String response = SNSInfo.FacebookInstance.request("me");
        		JSONObject account = new JSONObject(response);   	
        		SNSInfo.FACEBOOK_USER_NAME = account.getString("name");
			}
			catch (Exception e) {
				SNSInfo.FACEBOOK_USER_NAME = "";
				return false;
			}
        	
        	// These fields must be set before saveProperties, because it persists whatever they
        	// hold at that moment.
        	SNSInfo.isLoginFacebook = true;	
        	SNSInfo.FACEBOOK_ACCESS_TOKEN = SNSInfo.FacebookInstance.getAccessToken();
        	saveProperties();        	
              
            return true;
        }
 
        @Override
        public void onPostExecute(final Boolean success) {
        	super.onPostExecute(success);
        	if (success) {	
        		Toast.makeText(mContext, mContext.getString(R.string.facebook_login), Toast.LENGTH_SHORT).show();
        	}
        	else {
        		Toast.makeText(mContext, mContext.getString(R.string.facebook_login_error), Toast.LENGTH_SHORT).show();
        	}
        	
        	// Notified after success and after failure, so a UI can re-read
        	// SNSInfo.isLoginFacebook either way.
        	if(mLoginStateUpdateListener != null) {
	    		mLoginStateUpdateListener.OnLoginStateUpdate();
	    	}
        }
	}
	
	/**
	 * The background step calls SNSUtils.clearCookies and re-creates the instance. The UI-thread
	 * step then opens the login dialog.
	 */
	public class Async_Facebook_Login extends AsyncSns {
		
		public Async_Facebook_Login(Context context) {
			super(context, null, null, null, null);
		}
		
        @Override
        public Boolean doInBackground(final String... args) {  
        	SNSUtils.clearCookies(mContext);
        	// Re-initializes only an existing instance: a null instance stays null, and the
        	// post-execute step then shows the generic error toast.
        	if ( SNSInfo.FacebookInstance != null ) {
        		SNSInfo.FacebookInstance = Facebook.initInstance(mContext);
        	}
              
            return true;
        }
 
        @Override
        public void onPostExecute(final Boolean success) {
        	super.onPostExecute(success);
        	if (success) {	
        		if ( SNSInfo.FacebookInstance != null ) {
        			// Passes the controller's activity rather than mContext. The listener's
        			// onComplete chains into AccessToken().
        			SNSInfo.FacebookInstance.login(FacebookController.this.mActivity, SNSInfo.FACEBOOK_PERMISSIONS, new FacebookDialogListener());  
        		}
        		else {
	        		Toast.makeText(mContext, mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();
	        	}
        	}
        	else {
        		Toast.makeText(mContext, mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();
        	}
        }
	}
	
	/**
	 * A null, empty or "false" logout response, or any exception, counts as failure and leaves the
	 * local login state untouched.
	 */
	public class Async_Facebook_Logout extends AsyncSns {
		public Async_Facebook_Logout(Context context) {
			super(context, null, null, null, null);
		}
		
        @Override
        public Boolean doInBackground(final String... args) {    	
        	try {
        		String response = SNSInfo.FacebookInstance.logout(FacebookController.this.mActivity);        		
        		if(response == null || response.isEmpty() || response.equals("false")) {
        			return false;
        		}
        	}
        	catch (MalformedURLException e) {
                return false;
            }
            catch (IOException e) {
                return false;
            }
            catch (Exception e) {
                return false;
            }
              
            return true;
        }
 
        @Override
        public void onPostExecute(final Boolean success) {
        	super.onPostExecute(success);
        	if (success) {	
        		// Clears token and expiry on the instance and the shared fields, then saves them,
        		// so the next loadProperties reads a logged-out state with empty name and token.
        		SNSInfo.FacebookInstance.setAccessToken(null);    		
        		SNSInfo.FacebookInstance.setAccessExpires(0);
        		SNSInfo.isLoginFacebook = false;
        		SNSInfo.FACEBOOK_ACCESS_TOKEN = "";
        		SNSInfo.FACEBOOK_USER_NAME = "";
	    		saveProperties();
	    		Toast.makeText(mContext, mContext.getString(R.string.facebook_logout), Toast.LENGTH_SHORT).show();
	    	}
	    	else {	    		
	    		Toast.makeText(mContext, mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();
	    	}
        	
        	// Notified on both outcomes, matching the access-token task.
        	if(mLoginStateUpdateListener != null) {
	    		mLoginStateUpdateListener.OnLoginStateUpdate();
	    	}
        }
	}
	
	public class Async_Facebook_TimeLine extends AsyncSns {
		public Async_Facebook_TimeLine(Context context) {
			super(context, null, null, null, null);
		}
		
        @Override
        public Boolean doInBackground(final String... args) {    	
            try {    
            	mFacebookItems.clear();
            	// The parsed response must hold a "data" array, and each entry must have a "from"
            	// object with "id" and "name". A missing field throws and ends the whole fetch
            	// through the generic catch.
            	String response = SNSInfo.FacebookInstance.request("me/feed");            	
            	Log.d("TAG", "response string : " + response);
            	JSONObject jsonObject = SNSUtils.parseJson(response);
            	JSONArray jsonArray  = jsonObject.getJSONArray("data");
            	
            	for (int i=0; i<jsonArray.length(); i++) {
            		jsonObject = jsonArray.getJSONObject(i);
            		JSONObject from = jsonObject.getJSONObject("from");
            		String id = from.getString("id");
            		String name = from.getString("name");
            		// Builds the sender's small picture URL: for sender id 42 this gives the
            		// facebook_graph_url resource followed by "42/picture?type=small".
            		String profileImage = mContext.getString(R.string.facebook_graph_url) + id + "/picture?type=small";
            		String text = "";
            		if(jsonObject.has("message")) {
            			text = jsonObject.getString("message");
            		}
            		String createTime = "";
            		if(jsonObject.has("created_time")) {
	            		String str = jsonObject.getString("created_time");
	            		// Parsed with SNSInfo.OriginalDateFormat and re-formatted with
	            		// SNSInfo.DateFormat. A parse failure throws and aborts the remaining
	            		// entries.
	            		Date date = SNSInfo.OriginalDateFormat.parse(str);
	        			createTime = SNSInfo.DateFormat.format(date);
            		}
            		
        			// Entries without a message are skipped only after the date step, so an
        			// unparsable date on such an entry still ends the fetch.
        			if(text == null || text.isEmpty()) {
        				continue;
        			}
        			
        			SNSTimeLineItem item = new SNSTimeLineItem(name, createTime, text, "", profileImage);
            		mFacebookItems.add(item);    		    
            		Log.e("TAG", name + ", " + createTime + ", " + text + ", " + profileImage);
            	}            	
            }
            catch (SNSError e) {            	 
                return false;
            }
            catch (IOException e) {             
                return false;
            }
            catch (Resources.NotFoundException e) {            	
                return false;
            }
            catch (Exception e) {
            	return false;
            }
              
            return true;
        }
 
        @Override
        public void onPostExecute(final Boolean success) {
        	super.onPostExecute(success);
        	if (!success) {	    		
        		Toast.makeText(mContext, mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();;
	    	}
        }
	}
	
	public class Async_Facebook_Post extends AsyncSns {
		/**
		 * Raw Graph response kept so onPostExecute can inspect it for an error body.
		 */
		public String mResponse;
		
		/**
		 * Each constructor fills at most one image slot of AsyncSns: a path string, a Bitmap or a
		 * File. The message-only form leaves all three null.
		 */
		public Async_Facebook_Post(Context context, String message) {
			super(context, message, null, null, null);
		}
		
		public Async_Facebook_Post(Context context, String message, String image) {
			super(context, message, image, null, null);
		}

		public Async_Facebook_Post(Context context, String message,Bitmap bitmap) {
			super(context, message, null, bitmap, null);
		}
		
		public Async_Facebook_Post(Context context, String message, File file) {
			super(context, message, null, null, file);
		}
		
        @Override
        public Boolean doInBackground(final String... args) {    	
            try {            	
            	// Keeps only the first piece that MessagePostHelper.cutText returns for a limit of
            	// 1000; the rest of the message is dropped.
            	mMessage = MessagePostHelper.cutText(mMessage, 1000)[0];
            	
            	Bundle parameters = new Bundle();
            	parameters.putString("message", mMessage);
            	// The same text goes into both "message" and "name", with an empty link and a
            	// fixed description.
            	parameters.putString("name", mMessage);
	    	    parameters.putString("link", "");
	    	    parameters.putString("description", "Message from Android.");
            	
	    	    // Image precedence is path string, then Bitmap, then File. With a path, a missing
	    	    // file or one of 10 bytes or less falls back to a text-only post to "me/feed"; for
	    	    // example, an 8-byte file posts no photo.
	    	    if(mImagePath != null && !mImagePath.trim().isEmpty()) {    	    	
	    	    	mFile = new File(mImagePath.trim());
	    	    	if(mFile.exists() && mFile.length() > 10) {
	    	    		byte[] data = MessagePostHelper.getBytesFromFile(mFile);
		    	    	// The byte-array key is the path string as given, untrimmed, while the
		    	    	// Bitmap branch uses "picture.jpg" and the File branch the file's name.
		    	    	parameters.putByteArray(mImagePath, data);
		    	    	mResponse = SNSInfo.FacebookInstance.request("me/photos", parameters, "POST");
	    	    	}
	    	    	else {
	    	    		mResponse = SNSInfo.FacebookInstance.request("me/feed", parameters, "POST");
	    	    	}
	    	    }
	    	    else if (mImageBitmap != null) {
	    	    	byte[] data = MessagePostHelper.getBytesFromBitmap(mImageBitmap);
	    	    	parameters.putByteArray("picture.jpg", data);
	    	    	mResponse = SNSInfo.FacebookInstance.request("me/photos", parameters, "POST");
	    	    }
	    	    else if (mImageFile != null) {	    	    	
	    	    	if(mImageFile.exists() && mImageFile.length() > 10) {
		    	    	byte[] data = MessagePostHelper.getBytesFromFile(mImageFile);
		    	    	parameters.putByteArray(mImageFile.getName(), data);
		    	    	mResponse = SNSInfo.FacebookInstance.request("me/photos", parameters, "POST");
	    	    	}
	    	    	else {
	    	    		mResponse = SNSInfo.FacebookInstance.request("me/feed", parameters, "POST");
	    	    	}
	    	    }
	    	    else {
	    	    	mResponse = SNSInfo.FacebookInstance.request("me/feed", parameters, "POST");
	    	    }
            }
            catch (IOException e) {
            	Log.e("test", "test");
                return false;
            }
            catch (Resources.NotFoundException e) {
            	Log.e("test", "test");
                return false;
            }
            catch (Exception e) {
            	Log.e("test", "test");
            	return false;
            }
              
            return true;
        }
 
        @Override
        public void onPostExecute(final Boolean success) {
        	super.onPostExecute(success);
        	if (success) {	    		
        		// Success here means only that no exception was thrown. Graph errors arrive in the
        		// body, so any response containing "error" is turned into a message by
        		// SNSUtils.getErrorMessage.
        		if(mResponse != null && mResponse.contains("error")) {
        			// error message
        			mResponse = SNSUtils.getErrorMessage(mResponse);
        			
        			// Duplicate-content wording maps to sns_multiple_content and a rate-limit
        			// message to sns_limited_content. Any other non-empty text is shown verbatim
        			// after sns_error, and an empty one gets the generic toast.
        			if(mResponse.contains("Try posting something different") || mResponse.contains("Duplicate status message")) {
        				Toast.makeText(mContext, mContext.getString(R.string.sns_multiple_content), Toast.LENGTH_SHORT).show();;
        			}
        			else if(mResponse.contains("Application request limit reached")) {
        				Toast.makeText(mContext, mContext.getString(R.string.sns_error) + " - " + mContext.getString(R.string.sns_limited_content), Toast.LENGTH_SHORT).show();;
        			}
        			else {
        				if(!mResponse.isEmpty()) {
        					Toast.makeText(mContext, mContext.getString(R.string.sns_error) + " - " + mResponse, Toast.LENGTH_SHORT).show();;
	        			}
	        			else {
	        				Toast.makeText(mContext, mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();;
	        			}
        			}
        		}
        		else {
        			Toast.makeText(mContext, mContext.getString(R.string.facebook_post), Toast.LENGTH_SHORT).show();;
        		}
	    	}
        	else {	    		
        		Toast.makeText(mContext, mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();;
	    	}
        }
	}
	
	/**
	 * Private constructor: only this controller creates it, for the login dialog.
	 */
	public class FacebookDialogListener implements OnDialogListener {
		private FacebookDialogListener() {
		}
		
		@Override
		public void onComplete(Bundle values) {
			// The returned values are not read here; the follow-up task takes the token from the
			// shared instance.
			AccessToken();
		}
	
		@Override
		public void onSNSError(SNSError e) {
			Toast.makeText(mActivity, mActivity.getString(R.string.facebook_login_error), Toast.LENGTH_SHORT).show();
		}
	
		@Override
		public void onSNSDialogError(SNSDialogError e) {
			Toast.makeText(mActivity, mActivity.getString(R.string.facebook_login_error), Toast.LENGTH_SHORT).show();
		}
	
		/**
		 * Cancelling changes nothing and does not notify the login-state listener.
		 */
		@Override
		public void onCancel() {
		}
	}
	
	/**
	 * Notifies at once on a non-null listener, so the UI can match the current state before any
	 * task runs.
	 */
	public void setLoginStateUpdateListener(OnLoginStateUpdateListener listener) {
		mLoginStateUpdateListener = listener;
		if(mLoginStateUpdateListener != null) {
			mLoginStateUpdateListener.OnLoginStateUpdate();
		}
	}

	/**
	 * Every Send overload follows the same steps. It normalizes the message with
	 * MessagePostHelper.regularText, using the sns_no_content string, re-applies the stored token
	 * and starts a post task. When logged out it starts login instead, and the message is not
	 * kept.
	 */
	public void Send(String message) {
		if(SNSInfo.isLoginFacebook) {
			message = MessagePostHelper.regularText(message, mActivity.getString(R.string.sns_no_content));    		
			SNSInfo.FacebookInstance.setAccessToken(SNSInfo.FACEBOOK_ACCESS_TOKEN);
			new Async_Facebook_Post(mActivity, message).executeAsync();
		}
		else {
			LogIn();
		}
	}
	
	public void Send(String message, Bitmap bitmap) {
    	if(SNSInfo.isLoginFacebook) {
    		message = MessagePostHelper.regularText(message, mActivity.getString(R.string.sns_no_content));    		    		
			SNSInfo.FacebookInstance.setAccessToken(SNSInfo.FACEBOOK_ACCESS_TOKEN);
			new Async_Facebook_Post(mActivity, message, bitmap).executeAsync();
		}
		else {
			LogIn();
		}
	}
	
	/**
	 * The path goes to the String-image constructor, so it is trimmed and size-checked in the
	 * background before any upload.
	 */
	public void Send(String message, String filePath) {
    	if(SNSInfo.isLoginFacebook) {
    		message = MessagePostHelper.regularText(message, mActivity.getString(R.string.sns_no_content));    		    		
			SNSInfo.FacebookInstance.setAccessToken(SNSInfo.FACEBOOK_ACCESS_TOKEN);
			new Async_Facebook_Post(mActivity, message, filePath).executeAsync();
		}
		else {
			LogIn();
		}
	}

	/**
	 * A missing or tiny File is sent as a text-only feed post rather than failing.
	 */
	public void Send(String message, File file) {
    	if(SNSInfo.isLoginFacebook) {
    		message = MessagePostHelper.regularText(message, mActivity.getString(R.string.sns_no_content));    		    		
    		SNSInfo.FacebookInstance.setAccessToken(SNSInfo.FACEBOOK_ACCESS_TOKEN);
			new Async_Facebook_Post(mActivity, message, file).executeAsync();
		}
		else {
			LogIn();
		}
	}
}
