/*
 * Checks the social-network helpers piece by piece: message splitting, the callback URLs each
 * login dialog's WebViewClient recognises, Instagram feed parsing with the request method
 * replaced, and parsing of server error replies. Each dialog is shown, its WebView is found in the
 * dialog's window, and its client is driven directly with URLs. The shared recorder listener
 * writes every outcome into the event string, which the tests then compare.
 */
package net.bratalio.sns;

import static net.bratalio.sns.SnsTestSupport.findWebView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import net.bratalio.sns.facebook.FacebookDialog;
import net.bratalio.sns.instagram.Instagram;
import net.bratalio.sns.instagram.InstagramController;
import net.bratalio.sns.instagram.InstagramDialog;
import net.bratalio.sns.twitter.TwitterDialog;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the jobs rest on: message length, callback addresses, server errors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SNSRulesTest {
	/**
	 * JUnit creates a new instance for each test method, so this activity and event start fresh
	 * every time.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private String event;

	/**
	 * Turns each callback into one string. complete passes the bundle through a TreeMap so its
	 * keys print in a fixed sorted order.
	 */
	private final OnDialogListener recorder = new OnDialogListener() {
		@Override public void onComplete(Bundle values) {
			event = "complete " + new java.util.TreeMap<>(toMap(values));
		}
		@Override public void onSNSError(SNSError e) {
			event = "error " + e.getMessage();
		}
		@Override public void onSNSDialogError(SNSDialogError e) {
			event = "dialog error";
		}
		@Override public void onCancel() {
			event = "cancel";
		}
	};

	private static java.util.Map<String, Object> toMap(Bundle b) {
		java.util.Map<String, Object> map = new java.util.HashMap<>();
		// Bundle.get copies every value, whatever its type.
		for (String key : b.keySet()) map.put(key, b.get(key));
		return map;
	}

	private WebView page;

	private WebViewClient clientOf(Dialog dialog) {
		// Showing the dialog creates its content, which is what makes the WebView findable. page
		// is kept for the callbacks that need a WebView argument.
		dialog.show();
		page = findWebView(dialog.getWindow().getDecorView());
		return shadowOf(page).getWebViewClient();
	}

	@Test
	public void messagesAreCutIntoPiecesOfTheMaximumLength() {
		// cutText splits text into consecutive pieces of at most n characters: 7 characters at 3
		// give 3, 3 and 1. An exact multiple leaves no extra piece.
		assertArrayEquals(new String[] {"abc", "def", "g"}, MessagePostHelper.cutText("abcdefg", 3));
		assertArrayEquals(new String[] {"abc"}, MessagePostHelper.cutText("abc", 3));
		assertArrayEquals(new String[] {""}, MessagePostHelper.cutText("", 3));
		// regularText falls back to the given default when the text is blank, such as only spaces.
		assertEquals("none", MessagePostHelper.regularText("  ", "none"));
		assertEquals("hi", MessagePostHelper.regularText("hi", "none"));
	}

	@Test
	public void twitterCallbackGivesTokenAndVerifierInEitherOrder() {
		WebViewClient client = clientOf(new TwitterDialog(activity, "http://localhost:18080/login", recorder));
		// The verifier comes before the token in this URL; the completed bundle still carries
		// both.
		client.onPageStarted(page, "http://m.naver.com?oauth_verifier=V1&oauth_token=T1", null);
		client.onPageFinished(page, "http://m.naver.com?oauth_verifier=V1&oauth_token=T1");
		assertEquals("complete {OauthToken=T1, OauthVerifier=V1}", event);
	}

	@Test
	public void twitterCallbackWithoutTokenAndVerifierIsAnError() {
		// One URL has a different parameter and the other has no query. Both must report an error
		// naming the URL and close the dialog along with its progress dialog.
		for (String url : new String[] {"http://m.naver.com?denied=T1", "http://m.naver.com"}) {
			TwitterDialog dialog = new TwitterDialog(activity, "http://localhost:18080/login", recorder);
			WebViewClient client = clientOf(dialog);
			client.onPageStarted(page, url, null);
			client.onPageFinished(page, url);
			assertEquals("error " + url, event);
			assertFalse(dialog.mProgressDialog.isShowing() || dialog.isShowing());
		}
	}

	/** A login dialog that closes on its callback or on a load error takes its progress dialog with it. */
	@Test
	public void loginDialogsCloseTheirProgressDialogWhenTheyClose() {
		TwitterDialog twitter = new TwitterDialog(activity, "http://localhost:18080/login", recorder);
		WebViewClient client = clientOf(twitter);
		client.onPageStarted(page, "http://m.naver.com?oauth_token=T1&oauth_verifier=V1", null);
		// A load error on the callback address still closes the progress dialog.
		client.onReceivedError(page, -2, "host lookup", "http://m.naver.com?oauth_token=T1&oauth_verifier=V1");
		assertFalse(twitter.mProgressDialog.isShowing());

		InstagramDialog instagram = new InstagramDialog(activity, "http://localhost:18080/login", "http://m.naver.com", recorder);
		client = clientOf(instagram);
		client.onPageStarted(page, "http://localhost:18080/login", null);
		// Instagram and Facebook catch their callbacks in shouldOverrideUrlLoading rather than on
		// page start.
		client.shouldOverrideUrlLoading(page, "http://m.naver.com?code=C1");
		assertFalse(instagram.mProgressDialog.isShowing());

		FacebookDialog facebook = new FacebookDialog(activity, "http://localhost:18080/login?display=touch", recorder);
		client = clientOf(facebook);
		client.onPageStarted(page, "http://localhost:18080/login?display=touch", null);
		client.shouldOverrideUrlLoading(page, "fbconnect://success#access_token=T1&expires_in=60");
		assertFalse(facebook.mProgressDialog.isShowing());
	}

	@Test
	public void instagramFeedKeepsAPostWithoutCaption() {
		InstagramController controller = new InstagramController(activity);
		// Replaces the shared Instagram instance so that createRequest returns a fixed feed whose
		// post has a null caption, with no network involved.
		SNSInfo.InstagramInstance = new Instagram() {
			@Override public String createRequest(String method, String url, List<NameValuePair> params) {
				return "{\"data\":[{\"created_time\":\"1500000000\",\"caption\":null,\"images\":{\"low_resolution\":{\"url\":\"p.jpg\"}},"
					+ "\"user\":{\"full_name\":\"Park Visitor\",\"profile_picture\":\"u.jpg\"}}]}";
			}
		};
		// doInBackground runs on the calling thread. A null caption must become empty text rather
		// than dropping the item or failing.
		assertTrue(controller.new Async_Instagram_TimeLine(activity).doInBackground());
		assertEquals("", controller.mInstagramItems.get(0).getText());
	}

	@Test
	public void facebookCallbackCompletesCancelsOrFails() {
		// Each case pairs a callback URL with the event it must produce. Parameters after # are
		// decoded, so %2B becomes +. error=access_denied counts as a cancel, another error_type
		// becomes an error carrying that type, and the cancel address is a cancel.
		String[][] cases = {
			{"fbconnect://success#access_token=T%2B1&expires_in=60", "complete {access_token=T+1, expires_in=60}"},
			{"fbconnect://success?error=access_denied", "cancel"},
			{"fbconnect://success?error_type=OAuthException", "error OAuthException"},
			{"fbconnect://cancel", "cancel"},
		};
		for (String[] c : cases) {
			// event is reset so that a case that reports nothing fails instead of passing on the
			// previous case's value.
			event = null;
			WebViewClient client = clientOf(new FacebookDialog(activity, "http://localhost:18080/login?display=touch", recorder));
			// A null WebView is passed, so the client must not need one for these URLs.
			client.shouldOverrideUrlLoading(null, c[0]);
			assertEquals(c[0], c[1], event);
		}
	}

	@Test
	public void instagramCallbackGivesTheCodeOrTheError() {
		WebViewClient client = clientOf(new InstagramDialog(activity, "http://localhost:18080/login", "http://m.naver.com", recorder));
		// The error parameter, not error_reason, becomes the message. The same client then still
		// handles a later URL that carries a code.
		client.shouldOverrideUrlLoading(null, "http://m.naver.com?error_reason=user_denied&error=access_denied");
		assertEquals("error access_denied", event);
		client.shouldOverrideUrlLoading(null, "http://m.naver.com?code=C1");
		assertEquals("complete {Code=C1}", event);
	}

	@Test
	public void serverErrorObjectsBecomeErrorsWithTheirMessage() throws Exception {
		String duplicate = "{\"error\":{\"message\":\"(#506) Duplicate status message\",\"code\":506}}";
		// getErrorMessage returns the error object's message, and returns nothing for a reply that
		// has none.
		assertEquals("(#506) Duplicate status message", SNSUtils.getErrorMessage(duplicate));
		assertEquals("", SNSUtils.getErrorMessage("{\"id\":\"1\"}"));
		try {
			SNSUtils.parseJson(duplicate);
			fail();
		} catch (SNSError e) {
			assertEquals("(#506) Duplicate status message", e.getMessage());
		}
		// parseJson wraps a bare true in an object under the key value.
		assertEquals(true, SNSUtils.parseJson("true").getBoolean("value"));
	}
}
