/*
 * Runs each network's sign-in, posting, timeline reading and sign-out against the stub server:
 * through the main screen's My menu for Twitter and Facebook, and through the controllers for
 * Instagram and KakaoTalk links. Login pages are handled by waiting for the dialog, asking the
 * server where its page redirects, and feeding that callback URL to the dialog's WebViewClient, as
 * a browser would. Results are seen through toasts, static SNSInfo fields, shared preferences and
 * the button's background. Posts carry System.nanoTime() because the server treats a repeated text
 * as a duplicate.
 */
package net.bratalio.sns;

import static app.fragment.Screens.background;
import static com.tornelin.qualevel.activity.StartTest.waitFor;
import static net.bratalio.sns.SnsTestSupport.findWebView;
import static net.bratalio.sns.SnsTestSupport.redirectOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.tornelin.qualevel.activity.StartTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.bratalio.sns.facebook.FacebookController;
import net.bratalio.sns.facebook.FacebookDialog;
import net.bratalio.sns.instagram.Instagram;
import net.bratalio.sns.instagram.InstagramController;
import net.bratalio.sns.instagram.InstagramDialog;
import net.bratalio.sns.twitter.TwitterController;
import net.bratalio.sns.twitter.TwitterDialog;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.fragment.Screens;

/** Each network's jobs against the stub server: Twitter and Facebook sign in and out by My menu's buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.PlayServices.class)
public class SocialJobsTest {
	/**
	 * myMenuButton replaces this with the main screen, so toasted and later lookups use that
	 * activity from then on.
	 */
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		SnsTestSupport.startServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private boolean toasted(int resId) {
		// Only the latest toast is compared, so the wait must happen before any other toast
		// appears.
		return activity.getString(resId).equals(ShadowToast.getTextOfLatestToast());
	}

	/** Waits for the login dialog of the given kind and returns its web view. */
	private WebView loginPage(Class<? extends Dialog> type) throws Exception {
		// Waits until the latest dialog is of the requested type and is showing, then searches its
		// window for the WebView.
		waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** My menu of the running main screen, and its sign-in button of a network. */
	private Button myMenuButton(int id) throws Exception {
		// The button is looked up in the main screen, not in the blank activity built by setUp.
		activity = Screens.main();
		Screens.click(R.id.btn_bottom_04);
		return activity.findViewById(id);
	}

	private File picture() throws Exception {
		// createTempFile makes a new file on every call, so two posts never share one.
		File file = File.createTempFile("photo", ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(new byte[64]);
		}
		return file;
	}

	@Test
	public void twitterLogsInPostsReadsBackAndLogsOut() throws Exception {
		Button button = myMenuButton(R.id.btn_mymenu_twitter);
		SNSHelper helper = Screens.main.getSnsHelper();
		TwitterController twitter = helper.getTwitter();
		button.performClick();

		WebView page = loginPage(TwitterDialog.class);
		// The page the dialog loaded is requested directly, and the server's 302 Location is the
		// callback URL. Twitter's client is given that URL as both page start and page finish.
		String callback = redirectOf(shadowOf(page).getLastLoadedUrl());
		WebViewClient client = shadowOf(page).getWebViewClient();
		client.onPageStarted(page, callback, null);
		client.onPageFinished(page, callback);
		waitFor(() -> toasted(R.string.twitter_login));
		assertTrue(helper.isLoginTwitter());
		assertEquals(R.drawable.btn_logout, background(button));
		assertEquals("parkvisitor", SNSInfo.TWITTER_USER_NAME);
		assertEquals(SNSInfo.TWITTER_KEY_TOKEN, activity.getSharedPreferences("TWITTER", 0).getString("TWITTER_KEY_TOKEN", null));

		// a tweet is cut to 100 characters; the same text again is a duplicate
		String message = ("tweet " + System.nanoTime() + " ").repeat(8);
		twitter.Send(message, picture());
		waitFor(() -> toasted(R.string.twitter_post));
		twitter.Send(message);
		waitFor(() -> toasted(R.string.sns_multiple_content));

		twitter.GetUserTimeLine();
		// GetUserTimeLine fills mTwitterItems in the background, so waitFor polls its size.
		waitFor(() -> twitter.mTwitterItems.size() > 0);
		assertEquals(message.substring(0, 100), twitter.mTwitterItems.get(0).getText());
		assertEquals("Park Visitor", twitter.mTwitterItems.get(0).getName());

		// The same button logs out while logged in: the login flag in preferences is cleared and
		// the background returns to the login image.
		button.performClick();
		waitFor(() -> toasted(R.string.twitter_logout));
		assertFalse(helper.isLoginTwitter());
		assertEquals(R.drawable.btn_login, background(button));
		assertFalse(activity.getSharedPreferences("TWITTER", 0).getBoolean("TWITTER_LOGIN", true));
	}

	@Test
	public void facebookLogsInPostsReadsBackAndLogsOut() throws Exception {
		Button button = myMenuButton(R.id.btn_mymenu_facebook);
		SNSHelper helper = Screens.main.getSnsHelper();
		FacebookController facebook = helper.getFacebook();
		button.performClick();

		WebView page = loginPage(FacebookDialog.class);
		String callback = redirectOf(shadowOf(page).getLastLoadedUrl());
		// Facebook's client catches the callback in shouldOverrideUrlLoading, which must return
		// true for it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
		waitFor(() -> toasted(R.string.facebook_login));
		assertTrue(helper.isLoginFacebook());
		assertEquals(R.drawable.btn_logout, background(button));
		assertEquals("Park Visitor", SNSInfo.FACEBOOK_USER_NAME);
		// The stored access token is the one carried in the callback URL, followed by another
		// parameter.
		assertTrue(callback.contains("access_token=" + SNSInfo.FACEBOOK_ACCESS_TOKEN + "&"));

		String message = "visit " + System.nanoTime();
		facebook.Send(message, picture());
		waitFor(() -> toasted(R.string.facebook_post));
		facebook.Send(message);
		waitFor(() -> toasted(R.string.sns_multiple_content));

		facebook.GetUserTimeLine();
		waitFor(() -> facebook.mFacebookItems.size() > 0);
		assertEquals(message, facebook.mFacebookItems.get(0).getText());

		// The token is kept before logout because logout empties the stored copy. The server must
		// then reject the old token with 400.
		String token = SNSInfo.FACEBOOK_ACCESS_TOKEN;
		button.performClick();
		waitFor(() -> toasted(R.string.facebook_logout));
		assertFalse(helper.isLoginFacebook());
		assertEquals(R.drawable.btn_login, background(button));
		assertEquals("", activity.getSharedPreferences("FACEBOOK", 0).getString("FACEBOOK_ACCESS_TOKEN", null));
		HttpURLConnection me = (HttpURLConnection) new URL(activity.getString(R.string.facebook_graph_url) + "me?access_token=" + token).openConnection();
		assertEquals(400, me.getResponseCode());
	}

	@Test
	public void instagramLogsInAndReadsTheFeed() throws Exception {
		InstagramController instagram = InstagramController.getInstagram(activity);
		// The controller's LogIn opens the dialog directly, without any menu button.
		instagram.LogIn();
		WebView page = loginPage(InstagramDialog.class);
		String callback = redirectOf(shadowOf(page).getLastLoadedUrl());
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
		waitFor(() -> SNSInfo.isLoginInstagram);
		assertEquals("parkvisitor", SNSInfo.INSTAGRAM_USER_NAME);

		// a photo posted from the Instagram app
		String caption = "lions " + System.nanoTime();
		// The caption is URL-encoded into the query, and the upload must be a POST to get 200.
		HttpURLConnection post = (HttpURLConnection) new URL(activity.getString(R.string.instagram_api_base_url)
			+ "/media/upload?access_token=" + SNSInfo.INSTAGRAM_ACCESS_TOKEN + "&caption=" + URLEncoder.encode(caption, "UTF-8")).openConnection();
		post.setRequestMethod("POST");
		assertEquals(200, post.getResponseCode());

		instagram.GetUserTimeLine();
		waitFor(() -> instagram.mInstagramItems.size() > 0);
		SNSTimeLineItem item = instagram.mInstagramItems.get(0);
		assertEquals(caption, item.getText());
		// The item's date uses SNSInfo.DateFormat, and its first ten characters must match
		// today's.
		assertEquals(SNSInfo.DateFormat.format(new java.util.Date()).substring(0, 10), item.getDate().substring(0, 10));

		// values with a space, '&' or Korean go out whole, by post and by get; a request before any sign-in reaches the server
		String text = "cubs & cats \uC0AC\uC790 " + System.nanoTime();
		// The text holds a space, an & and Korean. The GET result must contain it unchanged, so
		// neither the POST body nor the GET query may split or alter it.
		SNSInfo.InstagramInstance.createRequest("POST", "/media/upload", new ArrayList<>(List.of(new BasicNameValuePair("caption", text))));
		assertTrue(SNSInfo.InstagramInstance.createRequest("GET", "/users/self/feed", new ArrayList<>(List.of(new BasicNameValuePair("q", text)))).contains(text));
		try {
			// A new Instagram with no token gets a 400 from the feed, which surfaces as an
			// exception carrying the status message.
			new Instagram().get(activity.getString(R.string.instagram_api_base_url) + "/users/self/feed", null);
			fail();
		} catch (Exception e) {
			assertEquals("Bad Request", e.getMessage());
		}
	}

	@Test
	public void kakaoTalkLinkGoesToTheAppOrItsStorePage() throws Exception {
		SNSHelper helper = SNSHelper.newInstance(activity);
		// Without the chat app installed, the link opens the app's store page.
		helper.sendKakaoTalkLink("Web", activity.getString(R.string.no_link), activity.getString(R.string.no_image), "Open", "[Lion]\nHi");
		assertEquals("market://details?id=com.kakao.talk", shadowOf(activity).getNextStartedActivity().getDataString());

		PackageInfo kakaoTalk = new PackageInfo();
		kakaoTalk.packageName = "com.kakao.talk";
		shadowOf(activity.getPackageManager()).installPackage(kakaoTalk);
		// Once a package with the app's name is installed, the same call targets that package with
		// a kakaolink URI.
		helper.sendKakaoTalkLink("Web", "http://localhost:18080/park", activity.getString(R.string.no_image), "Open", "[Lion]\nHi");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.kakao.talk", intent.getPackage());
		Uri uri = intent.getData();
		assertEquals("kakaolink", uri.getScheme());
		// objs holds three parts in order: the message text, the link whose action URL is the
		// given address, and the button label.
		JSONArray objs = new JSONArray(uri.getQueryParameter("objs"));
		assertEquals(3, objs.length());
		assertEquals("[Lion]\nHi", objs.getJSONObject(0).getString("text"));
		assertEquals("http://localhost:18080/park", objs.getJSONObject(1).getJSONObject("action").getString("url"));
		assertEquals("Open", objs.getJSONObject(2).getString("text"));
	}
}
