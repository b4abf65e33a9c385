package net.bratalio.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.bratalio.sns.facebook.FacebookController;
import net.bratalio.sns.twitter.TwitterController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One controller per network for an activity, sharing one login-state listener, and the
 * KakaoTalk link.
 */
public class SNSHelper {
	public static final String KAKAO_APP_KEY = "YOUR_KAKAO_APP_KEY";
	public static final String KAKAO_PACKAGE = "com.kakao.talk";

	private Activity mActivity;
	private TwitterController mTwitter;
	private FacebookController mFacebook;

	private SNSHelper(Activity activity) {
		mActivity = activity;
		mTwitter = TwitterController.getTwitter(activity);
		mFacebook = FacebookController.getFacebook(activity);
	}

	public static SNSHelper newInstance(Activity activity) {
		return new SNSHelper(activity);
	}

	public boolean isLoginTwitter() {
		return SNSInfo.isLoginTwitter;
	}

	public boolean isLoginFacebook() {
		return SNSInfo.isLoginFacebook;
	}

	public TwitterController getTwitter() {
		return mTwitter;
	}

	public FacebookController getFacebook() {
		return mFacebook;
	}

	public void setLoginStateUpdateListener(OnLoginStateUpdateListener listener) {
		mTwitter.setLoginStateUpdateListener(listener);
		mFacebook.setLoginStateUpdateListener(listener);
	}

	/**
	 * Sends a KakaoTalk link message through the KakaoTalk app, or opens its store page when the app
	 * is missing. The message is always sent as text; linkText goes with a web link unless link is
	 * the no_link setting, image is shown unless it is the no_image setting, and a non-empty
	 * appButton adds a button that opens this app with that text.
	 */
	public void sendKakaoTalkLink(String linkText, String link, String image, String appButton, String message) {
		if (!isInstalled(KAKAO_PACKAGE)) {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + KAKAO_PACKAGE)));
			return;
		}

		try {
			JSONArray objs = new JSONArray();
			objs.put(new JSONObject().put("objtype", "label").put("text", message));
			if (image != null && !image.isEmpty() && !image.equals(mActivity.getString(R.string.no_image))) {
				objs.put(new JSONObject().put("objtype", "image").put("src", image));
			}
			if (link != null && !link.isEmpty() && !link.equals(mActivity.getString(R.string.no_link))) {
				objs.put(new JSONObject().put("objtype", "link").put("text", linkText)
					.put("action", new JSONObject().put("type", "web").put("url", link)));
			}
			if (appButton != null && !appButton.isEmpty()) {
				objs.put(new JSONObject().put("objtype", "button").put("text", appButton)
					.put("action", new JSONObject().put("type", "app")));
			}

			String uri = "kakaolink://send?appkey=" + KAKAO_APP_KEY
				+ "&apppkg=" + mActivity.getPackageName()
				+ "&linkver=3.5"
				+ "&objs=" + URLEncoder.encode(objs.toString(), "UTF-8");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			intent.setPackage(KAKAO_PACKAGE);
			mActivity.startActivity(intent);
		}
		catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean isInstalled(String packageName) {
		try {
			mActivity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
