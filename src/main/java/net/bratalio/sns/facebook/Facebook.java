package net.bratalio.sns.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.bratalio.sns.OnDialogListener;
import net.bratalio.sns.R;
import net.bratalio.sns.SNSDialogError;
import net.bratalio.sns.SNSError;
import net.bratalio.sns.SNSUtils;

/**
 * Client for the Facebook Graph API. It holds one access token, adds it to every request, and
 * opens the login dialog. The server addresses are the facebook_* settings.
 */
public class Facebook {
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String REDIRECT_URI = "fbconnect://success";

	private String mOAuthUrl;
	private String mGraphUrl;
	private String mAccessToken = null;

	private Facebook(Context context) {
		mOAuthUrl = context.getString(R.string.facebook_oauth_url);
		mGraphUrl = context.getString(R.string.facebook_graph_url);
	}

	public static Facebook initInstance(Context context) {
		return new Facebook(context);
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	/** The token's lifetime is not kept: the token is used until logout or until the server refuses it. */
	public void setAccessExpires(long time) {
	}

	/**
	 * Opens the login dialog. The token from the dialog's callback is stored here before the
	 * listener hears of the completion.
	 */
	public void login(Activity activity, String[] permissions, final OnDialogListener listener) {
		StringBuilder url = new StringBuilder(mOAuthUrl);
		url.append("?client_id=").append(APP_ID).append("&redirect_uri=").append(encode(REDIRECT_URI));
		url.append("&type=user_agent&display=touch");
		if (permissions != null && permissions.length > 0) {
			url.append("&scope=").append(encode(android.text.TextUtils.join(",", permissions)));
		}

		new FacebookDialog(activity, url.toString(), new OnDialogListener() {
			@Override
			public void onComplete(Bundle values) {
				setAccessToken(values.getString("access_token"));
				listener.onComplete(values);
			}

			@Override
			public void onSNSError(SNSError e) {
				listener.onSNSError(e);
			}

			@Override
			public void onSNSDialogError(SNSDialogError e) {
				listener.onSNSDialogError(e);
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}
		}).show();
	}

	/**
	 * Revokes the token on the server and clears the web session. Returns the server's answer
	 * ("true" when revoked).
	 */
	public String logout(Context context) throws IOException {
		SNSUtils.clearCookies(context);
		return request("me/permissions", new Bundle(), "DELETE");
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * Sends a Graph request and returns the answer's body, also when it is an error object. A POST
	 * goes as multipart form data: strings as fields, byte arrays as files named by their key.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		params.putString("format", "json");
		if (mAccessToken != null) {
			params.putString("access_token", mAccessToken);
		}
		String url = mGraphUrl + graphPath;
		boolean post = httpMethod.equals("POST");
		if (!post) {
			url += "?" + encodeUrl(params);
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(httpMethod);
			if (post) {
				String boundary = "----sns" + System.currentTimeMillis();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream os = conn.getOutputStream();
				for (String key : params.keySet()) {
					Object value = params.get(key);
					os.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
					if (value instanceof byte[]) {
						os.write(("Content-Disposition: form-data; name=\"source\"; filename=\"" + key + "\"\r\n"
							+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						os.write((byte[]) value);
					}
					else {
						os.write(("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + value).getBytes("UTF-8"));
					}
					os.write("\r\n".getBytes("UTF-8"));
				}
				os.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				os.close();
			}

			InputStream is;
			try {
				is = conn.getInputStream();
			}
			catch (IOException e) {
				is = conn.getErrorStream();
				if (is == null) {
					throw e;
				}
			}
			try {
				return SNSUtils.streamToString(is);
			}
			finally {
				is.close();
			}
		}
		finally {
			conn.disconnect();
		}
	}

	private static String encodeUrl(Bundle params) {
		StringBuilder sb = new StringBuilder();
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (!(value instanceof String)) {
				continue;
			}
			sb.append(sb.length() == 0 ? "" : "&").append(encode(key)).append("=").append(encode((String) value));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
