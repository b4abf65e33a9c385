package net.bratalio.sns;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.bratalio.sns.facebook.Facebook;
import net.bratalio.sns.instagram.Instagram;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Login state, tokens and client instances of every network, shared by all controllers. The
 * controllers load these from their preferences and save them back.
 */
public class SNSInfo {
	public static boolean isLoginTwitter = false;
	public static boolean isLoginFacebook = false;
	public static boolean isLoginInstagram = false;

	public static String TWITTER_USER_NAME = "";
	public static String TWITTER_KEY_TOKEN = "";
	public static String TWITTER_SECRET_KEY_TOKEN = "";
	public static Twitter TwitterInstance = null;
	public static RequestToken TwitterRequestToken = null;
	public static AccessToken TwitterAccessToken = null;

	public static Facebook FacebookInstance = null;
	public static String FACEBOOK_USER_NAME = "";
	public static String FACEBOOK_ACCESS_TOKEN = "";
	public static String[] FACEBOOK_PERMISSIONS = { "publish_actions", "read_stream" };

	public static Instagram InstagramInstance = null;
	public static String INSTAGRAM_ID = "";
	public static String INSTAGRAM_USER_NAME = "";
	public static String INSTAGRAM_FULL_NAME = "";
	public static String INSTAGRAM_ACCESS_TOKEN = "";
	public static String INSTAGRAM_PROFILE_PICTURE = "";

	// 타임라인에 표시하는 날짜 형식
	public static SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	// 페이스북 서버가 보내는 날짜 형식 (예: 2015-03-01T09:30:00+0000)
	public static SimpleDateFormat OriginalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
}
