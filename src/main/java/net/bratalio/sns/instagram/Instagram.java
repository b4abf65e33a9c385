/*
 * Wraps HTTP access to the Instagram API behind one shared object: initInstance loads three server
 * addresses from string resources and returns the stored instance, login opens an InstagramDialog
 * to collect an authorization code, and get and post send requests that carry the stored access
 * token. createRequest picks post or get by method name and, through requestGet or requestPost,
 * puts the API base address in front of the path. Failures are rethrown through sneakyThrow
 * instead of being returned, so callers must catch Exception. The auth address is built once per
 * object, which initInstance creates only after setting the static addresses.
 */
package net.bratalio.sns.instagram;

import android.content.Context;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.bratalio.sns.OnDialogListener;
import net.bratalio.sns.R;
import net.bratalio.sns.SNSInfo;
import net.bratalio.sns.SNSUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Instagram
{
	/**
	 * Filled from string resources on every initInstance call; as static fields they stay null
	 * until the first call.
	 */
	public static String INSTAGRAM_AUTH_URL;
	public static String INSTAGRAM_ACCESS_TOKEN_URL;
	public static String INSTAGRAM_API_BASE_URL;

	private String mClientId = "";
	/**
	 * Empty means no token, and get and post then add no access_token parameter.
	 */
	private String mAccessToken = "";
	private String mRedirectUri = "http://m.naver.com";
	/**
	 * Built at construction from whatever INSTAGRAM_AUTH_URL holds then, and never rebuilt;
	 * client_id= is appended directly, so the resource text must already end in a query separator
	 * such as '?'.
	 */
	private String mAuthUrl = INSTAGRAM_AUTH_URL + "client_id=" + mClientId + "&redirect_uri=" + mRedirectUri + "&response_type=code";
	private InstagramDialog mDialog;
	/**
	 * The single instance handed out by initInstance; the controller also stores it in
	 * SNSInfo.InstagramInstance.
	 */
	private static Instagram instagram = null;

	/**
	 * Returns the static instance when it is set. Otherwise it builds and stores a new object. The
	 * server addresses are read from the settings first.
	 */
	public static Instagram initInstance(Context context)
	{
		INSTAGRAM_AUTH_URL = context.getString(R.string.instagram_auth_url);
		INSTAGRAM_ACCESS_TOKEN_URL = context.getString(R.string.instagram_access_token_url);
		INSTAGRAM_API_BASE_URL = context.getString(R.string.instagram_api_base_url);
		// The addresses above are refreshed on every call, but an existing instance keeps the auth
		// address it built when it was created.
		if (instagram != null)
		{
			return instagram;
		}
		else
		{
			return instagram = new Instagram();
		}
	}

	/**
	 * Adds a leading slash when missing, so both "users/self/feed" and "/users/self/feed" become
	 * base + "/users/self/feed".
	 */
	private String requestGet(String path, List<NameValuePair> parameters)
	{
		String url = INSTAGRAM_API_BASE_URL;
		if (path.indexOf("/") != 0)
		{
			path = "/" + path;
		}
		return get(url + path, parameters);
	}

	/**
	 * Same slash rule as requestGet, then sends the pairs as a form body through post.
	 */
	private String requestPost(String path, List<NameValuePair> parameters)
	{
		String url = INSTAGRAM_API_BASE_URL;
		if (path.indexOf("/") != 0)
		{
			path = "/" + path;
		}
		return post(url + path, parameters);
	}

	/**
	 * Only the exact, case-sensitive string "POST" selects post; "post", "DELETE" or anything else
	 * goes to GET.
	 */
	public String createRequest(String method, String url, List<NameValuePair> params)
	{
		if (method.equals("POST"))
		{
			return requestPost(url, params);
		}
		else
		{
			return requestGet(url, params);
		}
	}

	/**
	 * The caller's list is modified in place: the access_token pair is appended to it before the
	 * query string is built.
	 */
	public String get(String url, List<NameValuePair> parameters)
	{
		try
		{
			InputStream stream = null;
			try
			{
				// 토큰 추가
				if (!mAccessToken.equals(""))
				{
					// A null list is replaced so the token can still be sent; with no token and a
					// null list no query string is added.
					if (parameters == null)
					{
						parameters = new ArrayList<NameValuePair>(1);
						parameters.add(new BasicNameValuePair("access_token", mAccessToken));

					}
					else
					{
						parameters.add(new BasicNameValuePair("access_token", mAccessToken));
					}
				}

				//파라미터 추가
				if (parameters != null)
				{
					StringBuilder builder = new StringBuilder();
					for (int i = 0, size = parameters.size(); i < size; i++)
					{
						// Every entry must be a BasicNameValuePair, or the cast fails. Values are
						// URL-encoded as UTF-8. For example, [count=10, access_token=T] gives
						// "?count=10&access_token=T".
						BasicNameValuePair p = (BasicNameValuePair) parameters.get(i);
						builder.append(p.getName() + "=" + URLEncoder.encode(p.getValue(), "UTF-8") + (i == size - 1 ? "" : "&"));
					}
					String paramString = builder.toString();
					// Joins an existing query with '&' and starts one with '?' otherwise; e.g.
					// base .../feed?x=1 plus count=10 gives .../feed?x=1&count=10.
					url += (url.contains("?") ? ("&" + paramString) : ("?" + paramString));
				}

				//HttpGet 생성
				HttpGet getMethod = new HttpGet(url);

				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(getMethod);
				HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					stream = entity.getContent();
				}
				else
				{
					throw new Exception("Request returns empty result");
				}

				// The body is read before the status check, so a non-200 response is read in full
				// and then only its reason phrase is thrown.
				String resultString = SNSUtils.streamToString(stream);
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				{
					throw new Exception(response.getStatusLine().getReasonPhrase());
				}

				return resultString;
			}
			catch (Exception e)
			{
				throw e;
			}
			finally
			{
				// Runs on success and on failure; nothing is closed when the entity was null,
				// since stream stays null.
				if (stream != null)
				{
					stream.close();
				}
			}
		}
		catch (Throwable t)
		{
			// Checked exceptions such as IOException leave this method undeclared, so callers see
			// them despite the plain String signature.
			throw sneakyThrow(t);
		}
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

	/**
	 * The dialog is created once and reused on later calls; when it is already visible nothing
	 * happens, otherwise cookies are cleared before it is shown.
	 */
	public void login(Context context, OnDialogListener listener)
	{
		if (mDialog == null)
		{
			mDialog = new InstagramDialog(context, mAuthUrl, mRedirectUri, listener);
		}

		if (!mDialog.isShowing())
		{
			SNSUtils.clearCookies(context);
			mDialog.show();
		}
	}

	/**
	 * Clears only the in-memory state. The controller persists it by calling saveProperties
	 * afterwards. The next login builds a new dialog.
	 */
	public void logout(Context context)
	{
		SNSUtils.clearCookies(context);
		mDialog = null;
		SNSInfo.InstagramInstance.setAccessToken("");
		SNSInfo.isLoginInstagram = false;

		// Blanked here so that the saveProperties call that follows writes empty values to
		// preferences.
		SNSInfo.INSTAGRAM_ID = "";
		SNSInfo.INSTAGRAM_USER_NAME = "";
		SNSInfo.INSTAGRAM_FULL_NAME = "";
		SNSInfo.INSTAGRAM_ACCESS_TOKEN = "";
		SNSInfo.INSTAGRAM_PROFILE_PICTURE = "";
	}

	/**
	 * Like get, appends the token pair to the caller's list; the pairs travel as a UTF-8 form body
	 * rather than in the URL.
	 */
	public String post(String url, List<NameValuePair> params)
	{
		try
		{
			try
			{
				// 토큰 추가
				if (!mAccessToken.equals(""))
				{
					if (params == null)
					{
						params = new ArrayList<NameValuePair>(1);
						params.add(new BasicNameValuePair("access_token", mAccessToken));

					}
					else
					{
						params.add(new BasicNameValuePair("access_token", mAccessToken));
					}
				}

				DefaultHttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();

				if (entity == null)
				{
					throw new Exception("Request returns empty result");
				}

				String resultString = SNSUtils.streamToString(entity.getContent());

				// As in get, the body is read first and a non-200 status is thrown with its reason
				// phrase.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				{
					throw new Exception(response.getStatusLine().getReasonPhrase());
				}

				return resultString;
			}
			catch (Exception e)
			{
				throw e;
			}
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	public void setAccessToken(String accessToken)
	{
		mAccessToken = accessToken;
	}

	// Rethrows any exception, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
		// return type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
