/*
 * Drives the Instagram login, logout and feed flow for one activity, keeping login state in static
 * SNSInfo fields and in a private preferences file named "Instagram". The constructor stores the
 * shared Instagram object in SNSInfo and loads saved state into it. LogIn runs
 * Async_Instagram_Login, which opens the web dialog; its InstagramDialogListener passes the
 * returned code to Async_Instagram_AccessToken, which exchanges it, fills SNSInfo and saves.
 * Async_Instagram_Logout clears and saves the same fields, Async_Instagram_TimeLine fills
 * mInstagramItems from the feed, and the registered OnLoginStateUpdateListener is notified after
 * token exchange and logout.
 */
package net.bratalio.sns.instagram;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.bratalio.sns.AsyncSns;
import net.bratalio.sns.OnDialogListener;
import net.bratalio.sns.OnLoginStateUpdateListener;
import net.bratalio.sns.R;
import net.bratalio.sns.SNSDialogError;
import net.bratalio.sns.SNSError;
import net.bratalio.sns.SNSInfo;
import net.bratalio.sns.SNSTimeLineItem;
import net.bratalio.sns.SNSUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InstagramController
{
	public final static String TAG = "TAG_INSTAGRAM";
	/**
	 * Cleared and refilled by each Async_Instagram_TimeLine run from one feed request made with
	 * count 10.
	 */
	public ArrayList<SNSTimeLineItem> mInstagramItems = new ArrayList<SNSTimeLineItem>();
	private Activity mActivity = null;
	private OnLoginStateUpdateListener mLoginStateUpdateListener = null;

	public InstagramController(Activity activity)
	{
		mActivity = activity;
		// Must come before loadProperties, which pushes the saved token into this instance.
		SNSInfo.InstagramInstance = Instagram.initInstance(mActivity);
		loadProperties();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
		{
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * Reached from InstagramDialogListener.onComplete with the code taken from the redirect
	 * address.
	 */
	private void AccessToken(String accessCode)
	{
		Async_Instagram_AccessToken task = new Async_Instagram_AccessToken(mActivity);
		task.executeAsync(accessCode);
	}

	/**
	 * Builds a new controller on every call, each reloading preferences; only the Instagram object
	 * is shared between them.
	 */
	static public InstagramController getInstagram(Activity activity)
	{
		return new InstagramController(activity);
	}

	private void loadProperties()
	{
		// Keys must match those in saveProperties; missing keys default to logged out and empty
		// strings.
		SharedPreferences pref = mActivity.getSharedPreferences("Instagram", Activity.MODE_PRIVATE);
		SNSInfo.isLoginInstagram = pref.getBoolean("INSTAGRAM_LOGIN", false);
		SNSInfo.INSTAGRAM_ID = pref.getString("INSTAGRAM_ID", "");
		SNSInfo.INSTAGRAM_USER_NAME = pref.getString("INSTAGRAM_USER_NAME", "");
		SNSInfo.INSTAGRAM_FULL_NAME = pref.getString("INSTAGRAM_FULL_NAME", "");
		SNSInfo.INSTAGRAM_ACCESS_TOKEN = pref.getString("INSTAGRAM_ACCESS_TOKEN", "");
		SNSInfo.INSTAGRAM_PROFILE_PICTURE = pref.getString("INSTAGRAM_PROFILE_PICTURE", "");
		// Keeps the request token in step with the loaded value, so later get and post calls send
		// it.
		SNSInfo.InstagramInstance.setAccessToken(SNSInfo.INSTAGRAM_ACCESS_TOKEN);
	}

	private void saveProperties()
	{
		SharedPreferences pref = mActivity.getSharedPreferences("Instagram", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("INSTAGRAM_LOGIN", SNSInfo.isLoginInstagram);
		edit.putString("INSTAGRAM_ID", SNSInfo.INSTAGRAM_ID);
		edit.putString("INSTAGRAM_USER_NAME", SNSInfo.INSTAGRAM_USER_NAME);
		edit.putString("INSTAGRAM_FULL_NAME", SNSInfo.INSTAGRAM_FULL_NAME);
		edit.putString("INSTAGRAM_ACCESS_TOKEN", SNSInfo.INSTAGRAM_ACCESS_TOKEN);
		edit.putString("INSTAGRAM_PROFILE_PICTURE", SNSInfo.INSTAGRAM_PROFILE_PICTURE);
		// commit writes synchronously; the token is then pushed into the instance, so after logout
		// it holds an empty token.
		edit.commit();

		SNSInfo.InstagramInstance.setAccessToken(SNSInfo.INSTAGRAM_ACCESS_TOKEN);
	}

	/**
	 * When logged out this starts the login flow instead of fetching; the token is re-pushed first
	 * in case the instance was changed since loading.
	 */
	public void GetUserTimeLine()
	{
		if (SNSInfo.isLoginInstagram)
		{
			SNSInfo.InstagramInstance.setAccessToken(SNSInfo.INSTAGRAM_ACCESS_TOKEN);
			Async_Instagram_TimeLine task = new Async_Instagram_TimeLine(mActivity);
			task.executeAsync();
		}
		else
		{
			LogIn();
		}
	}

	public void LogIn()
	{
		if (!SNSInfo.isLoginInstagram)
		{
			Async_Instagram_Login task = new Async_Instagram_Login(mActivity);
			task.executeAsync();
		}
	}

	/**
	 * Toggles: logs in when logged out, otherwise logs out.
	 */
	public void LogInStateChange()
	{
		if (!SNSInfo.isLoginInstagram)
		{
			Async_Instagram_Login task = new Async_Instagram_Login(mActivity);
			task.executeAsync();
		}
		else
		{
			Async_Instagram_Logout task = new Async_Instagram_Logout(mActivity);
			task.executeAsync();
		}
	}

	public void LogOut()
	{
		if (SNSInfo.isLoginInstagram)
		{
			Async_Instagram_Logout task = new Async_Instagram_Logout(mActivity);
			task.executeAsync();
		}
	}

	/**
	 * Fires once at once so the caller can show the current state, then again after each token
	 * exchange or logout task.
	 */
	public void setLoginStateUpdateListener(OnLoginStateUpdateListener listener)
	{
		mLoginStateUpdateListener = listener;
		if (listener != null)
		{
			listener.OnLoginStateUpdate();
		}
	}

	public class Async_Instagram_Login extends AsyncSns
	{
		public Async_Instagram_Login(Context context)
		{
			super(context, null, null, null, null);
		}

		@Override
		public Boolean doInBackground(String... args)
		{
			// initInstance is called again only when an instance already exists, which refreshes
			// the resource addresses and returns that same object.
			SNSUtils.clearCookies(mContext);

			if (SNSInfo.InstagramInstance != null)
			{
				SNSInfo.InstagramInstance = Instagram.initInstance(mContext);
			}

			return true;
		}

		@Override
		public void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if (result)
			{
				if (SNSInfo.InstagramInstance != null)
				{
					// A new listener is passed each time, but login reuses an existing dialog,
					// which keeps the listener it was built with.
					SNSInfo.InstagramInstance.login(mContext, new InstagramDialogListener());
				}
				else
				{
					Toast.makeText(mContext, mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(mContext, mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class Async_Instagram_Logout extends AsyncSns
	{

		public Async_Instagram_Logout(Context context)
		{
			super(context, null, null, null, null);
		}

		@Override
		public Boolean doInBackground(String... args)
		{
			try
			{
				// Any exception from clearing or saving becomes false and a toast; the listener
				// below is notified in either case.
				SNSInfo.InstagramInstance.logout(mContext);
				saveProperties();
			}
			catch (Exception e)
			{
				return false;
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if (!result)
			{
				Toast.makeText(mContext, mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();
			}

			if (mLoginStateUpdateListener != null)
			{
				mLoginStateUpdateListener.OnLoginStateUpdate();
			}
		}
	}

	public class Async_Instagram_TimeLine extends AsyncSns
	{
		public Async_Instagram_TimeLine(Context context)
		{
			super(context, null, null, null, null);
		}

		@Override
		public Boolean doInBackground(String... args)
		{
			try
			{
				// Cleared before the request, so a failed fetch never leaves items from an earlier
				// run.
				mInstagramItems.clear();
				String results = "";
				List<NameValuePair> mList = new ArrayList<NameValuePair>(1);
				mList.add(new BasicNameValuePair("count", "10"));

				// createRequest adds a leading slash only when missing and appends the
				// access_token pair to mList.
				results = SNSInfo.InstagramInstance.createRequest("GET", "/users/self/feed", mList);

				// An empty body skips parsing and still counts as success with no items.
				if (!results.equals(""))
				{
					JSONTokener tokener = new JSONTokener(results);
					JSONObject root = (JSONObject) tokener.nextValue();
					JSONArray data = root.getJSONArray("data");
					int length = data.length();

					String userName;
					String date;
					String text;
					String thumnail;
					String profile_picture;
					if (length > 0)
					{
						for (int i = 0; i < length; i++)
						{
							JSONObject image = data.getJSONObject(i).getJSONObject("images");
							JSONObject low_resolution = image.getJSONObject("low_resolution");
							JSONObject user = data.getJSONObject(i).getJSONObject("user");
							// A post without a caption has a null caption; its text is then empty.
							JSONObject caption = data.getJSONObject(i).optJSONObject("caption");

							userName = user.getString("full_name");
							date = data.getJSONObject(i).getString("created_time");
							// created_time is seconds since the epoch as text; e.g. "1400000000"
							// becomes 1400000000000 milliseconds before formatting.
							date = SNSInfo.DateFormat.format(new java.util.Date(Long.parseLong(date) * 1000L));
							text = caption != null ? caption.getString("text") : "";
							thumnail = low_resolution.getString("url");
							profile_picture = user.getString("profile_picture");

							SNSTimeLineItem item = new SNSTimeLineItem(userName, date, text, thumnail, profile_picture);
							mInstagramItems.add(item);

							Log.e("TAG", userName + ", " + date + ", " + text + ", " + profile_picture);
						}
					}
				}
			}
			catch (JSONException e)
			{
				// A missing key in any item stops the loop; items parsed before it stay in
				// mInstagramItems while the task reports failure.
				return false;
			}
			catch (Exception e)
			{
				return false;
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if (!result)
			{
				Toast.makeText(mContext, mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class Async_Instagram_AccessToken extends AsyncSns
	{
		public Async_Instagram_AccessToken(Activity activity)
		{
			super(activity, null, null, null, null);
		}

		@Override
		public Boolean doInBackground(String... args)
		{
			try
			{
				// Form body for the authorization-code grant; code is the value the dialog
				// captured from the redirect.
				List<NameValuePair> mList = new ArrayList<NameValuePair>(5);
				mList.add(new BasicNameValuePair("client_id", ""));
				mList.add(new BasicNameValuePair("client_secret", ""));
				mList.add(new BasicNameValuePair("redirect_uri", "http://m.naver.com"));
				mList.add(new BasicNameValuePair("grant_type", "authorization_code"));
				mList.add(new BasicNameValuePair("code", args[0]));

				// Sent to the token address directly rather than through createRequest, so no base
				// address is prefixed; any token the instance already holds is appended too.
				String response = SNSInfo.InstagramInstance.post(Instagram.INSTAGRAM_ACCESS_TOKEN_URL, mList);
				JSONTokener tokener;
				JSONObject object;
				JSONObject user;

				if (!response.equals(""))
				{
					tokener = new JSONTokener(response);
					object = (JSONObject) tokener.nextValue();
					// The response must be an object with access_token and a nested user object; a
					// missing key throws JSONException and the task returns false before
					// saveProperties runs.
					user = object.getJSONObject("user");

					SNSInfo.INSTAGRAM_ID = user.getString("id");
					SNSInfo.INSTAGRAM_USER_NAME = user.getString("username");
					SNSInfo.INSTAGRAM_FULL_NAME = user.getString("full_name");
					SNSInfo.INSTAGRAM_ACCESS_TOKEN = object.getString("access_token");
					SNSInfo.INSTAGRAM_PROFILE_PICTURE = user.getString("profile_picture");
				}

				SNSInfo.isLoginInstagram = true;
				// Persists the fields and pushes the new token into the Instagram instance for
				// later requests.
				saveProperties();

			}
			catch (JSONException e)
			{
				return false;
			}
			catch (Exception e)
			{
				return false;
			}

			return true;
		}

		@Override
		public void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if (!result)
			{
				// 로그인 실패시 구현사항
				Toast.makeText(mContext, mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();
			}

			// Notified on failure too, so the listener can redraw from whatever state SNSInfo now
			// holds.
			if (mLoginStateUpdateListener != null)
			{
				mLoginStateUpdateListener.OnLoginStateUpdate();
			}
		}
	}

	/**
	 * Its constructor is private, so only this controller creates it, inside
	 * Async_Instagram_Login.
	 */
	public class InstagramDialogListener implements OnDialogListener
	{
		private InstagramDialogListener()
		{
		}

		@Override
		public void onComplete(Bundle values)
		{
			// Get AccessToken from Instagram
			String code = values.getString("Code");
			AccessToken(code);
		}

		@Override
		public void onSNSError(SNSError e)
		{
			Toast.makeText(mActivity, mActivity.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSNSDialogError(SNSDialogError e)
		{
			Toast.makeText(mActivity, mActivity.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel()
		{
		}
	}
}
