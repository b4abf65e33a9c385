/*
 * Registers a device by POSTing its type, spot code name, uuid, registration id and date as a form
 * body to the URL in the first execute argument. It succeeds only when the trimmed reply equals
 * "true". The constructor stores the five values, and doInBackground writes them, reads and logs
 * the whole reply, then compares it. The inherited onPostExecute closes the progress dialog and
 * routes the Boolean to the listener or to failure feedback.
 */
package app.json;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.bratalio.util.logger.WitchesLog;

public class DeviceRegisterTask extends ProgressAsyncTask
{
	public DeviceRegisterTask(Context context, String deviceType, String spotCodeName, String uuid, String registrationId, String date) {
		super(context);
		this.context = context;
		this.deviceType = deviceType;
		this.spotCodeName = spotCodeName;
		this.uuid = uuid;
		this.registrationId = registrationId;
		this.date = date;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	public void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(result) { /* Success */ }
		else { /* Failed */ }
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public Boolean doInBackground(String... params){
		HttpURLConnection conn = null; // HTTP 연결
		OutputStreamWriter osw = null; // 전송

		String requestURL = params[0];
		// This JVM-wide property affects every HttpURLConnection in the process.
		System.setProperty("http.keepAlive", "false");

		try
		{
			conn = (HttpURLConnection) new URL(requestURL).openConnection();

			// conn setting
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Both timeouts are 3000 ms, and a timeout ends as an IOException that returns false.
			conn.setReadTimeout(3000);
			conn.setConnectTimeout(3000);
			// Redirects are not followed, so only the first server's reply is compared.
			conn.setInstanceFollowRedirects(false);

			// conn method, header
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

			// post data
			StringBuffer sb = new StringBuffer();
			// The body has the form device_type=..&spot_CodeName=..&uuid=..&regi_id=..&date=..,
			// and any null field becomes the text "null".
			sb.append("device_type").append("=").append(deviceType);
			sb.append("&").append("spot_CodeName").append("=").append(spotCodeName);
			sb.append("&").append("uuid").append("=").append(uuid);
			sb.append("&").append("regi_id").append("=").append(registrationId);
			sb.append("&").append("date").append("=").append(date);
			osw = new OutputStreamWriter(conn.getOutputStream());
			osw.write(sb.toString());
			osw.flush();

			// get data
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder response = new StringBuilder();
			response.append("");
			String line;
			while ((line = in.readLine()) != null)
			{
				response.append(line);
				response.append("\n");
			}
			String result = response.toString();
			// The reply is logged before comparison, so a failed registration still leaves the
			// server's text in the log.
			WitchesLog.E("result == " + result);
			// trim removes the appended "\n"; the match is exact and case-sensitive, so "True" or
			// "1" returns false.
			if(result.trim().equals("true")) {
				return true;
			} else {
				return false;
			}
		}
		catch (MalformedURLException e)
		{
			return false;
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			// A close failure is swallowed so that disconnect still runs.
			try {
				if(osw != null) {
					osw.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public String deviceType = null, spotCodeName = null, uuid = null, registrationId = null, date = null;

}
