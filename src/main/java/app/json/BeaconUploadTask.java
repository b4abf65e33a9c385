/*
 * Posts a beacon's MAC and battery values as a form body to the URL given as the first execute
 * argument, and reports whether the server replied "success". The constructor stores both values,
 * and doInBackground builds the body, writes it, reads the whole reply and compares it. The
 * inherited onPostExecute then closes any progress dialog and passes the Boolean to the listener,
 * or shows the failure feedback.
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

public class BeaconUploadTask extends ProgressAsyncTask
{
	/**
	 * BeaconUploadTask 생성자
	 *  
	 */
	public BeaconUploadTask(Context context, String beaconMac, String beaconBattery) {
		super(context);
		this.context = context;
		this.beaconMac = beaconMac;
		this.beaconBattery = beaconBattery;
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
		// This sets a JVM-wide system property, so it applies to every HttpURLConnection in the
		// process, not only this one.
		System.setProperty("http.keepAlive", "false");

		try
		{
			conn = (HttpURLConnection) new URL(requestURL).openConnection();

			// conn setting
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Both timeouts are 3000 ms, and a timeout surfaces as an IOException that the catch
			// below turns into false.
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
			// The body has the form beaconMac=<mac>&beaconBattery=<battery>, and a null field is
			// appended as the text "null".
			sb.append("beaconMac").append("=").append(beaconMac);
			sb.append("&").append("beaconBattery").append("=").append(beaconBattery);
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
				response.append(line + "\n");
			}
			String result = response.toString();
			// Each line gets "\n" appended, which trim removes, so "success\n" passes; equals is
			// case-sensitive, so "Success" fails.
			if(result.trim().equals("success")) {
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
			// The writer is closed in its own try so that a close failure cannot skip disconnect.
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

	public String beaconMac = null, beaconBattery = null;

}
