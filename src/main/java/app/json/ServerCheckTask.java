/*
 * GETs JSON from the URL in the first execute argument and asks MapJsonParser.parseCheckEvent
 * whether the reply passes. If it does, the URL from parseCheckEventUrl goes into successMessage
 * for the listener. A non-200 status, a failed check or any exception yields false, which makes
 * the base class show its error dialog or toast unless those are turned off.
 */
package app.json;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import net.bratalio.util.util.CommonUtil;

import org.json.JSONObject;

public class ServerCheckTask extends ProgressAsyncTask
{

	public ServerCheckTask(Context context) {
		super(context);
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	public void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}

	@Override
	public Boolean doInBackground(String... params){
		HttpURLConnection conn = null;

		String requestURL = params[0];

		// This is JVM-wide and affects other HttpURLConnection users in the process.
		System.setProperty("http.keepAlive", "false");

		try {
			conn = (HttpURLConnection) new URL(requestURL).openConnection();

			conn.setRequestMethod("GET");
			conn.setDoInput(true);

			// With one-second timeouts, a slow server is treated as a failure rather than waited
			// on.
			conn.setReadTimeout(1000); // TimeOut 1초 (1000 == 1초)
			conn.setConnectTimeout(1000); // TimeOut 1초

			conn.setInstanceFollowRedirects(false);

			conn.connect();

			// Only 200 counts; redirects are not followed, so a 3xx status also returns false.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 정상 Response진행
				InputStream is = conn.getInputStream(); // Server Response
				String responseData = CommonUtil.inputStreamToString(is);
				
				// A reply that is not JSON throws a JSONException, which the final catch turns
				// into false.
				JSONObject result = new JSONObject(responseData);
				
				boolean bCheckEvent = MapJsonParser.parseCheckEvent(result);
				if(bCheckEvent) {
					// successMessage is set only on this path, so a listener's success callback
					// receives the parsed URL.
					successMessage = MapJsonParser.parseCheckEventUrl(result);
					return true;
				}
				else {
					return false;
				}
			}
			else { // Server Response사용불가
				return false;
			}

		}
		catch (MalformedURLException e) {
			return false;
		}
		catch (ProtocolException e) {
			return false;
		}
		catch (IOException e) {
			return false;
		}
		catch (Exception e) {
			return false;
		}
		finally {
			// This runs after any of the returns above, so the connection is released on every
			// path.
			if (conn != null) {
				conn.disconnect();
			}
		}

	}
}
