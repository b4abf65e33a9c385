/*
 * Downloads a JSON config with GET from the URL in the first execute argument. When
 * MapJsonParser's check passes, it hands the raw reply bytes to CommonUtil.fileWriteByte under
 * fileName, and that call's return becomes the result. Each exit passes through returnAfterDelay,
 * so the result is never returned sooner than one second after construction. onPostExecute puts
 * fileName into both messages before the base class reports to the listener.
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

public class ConfigDownloadTask extends ProgressAsyncTask
{

	/**
	 * ConfigDownloadTask 생성자</p>
	 * 
	 */
	public ConfigDownloadTask(Context context, String fileName, boolean writeAssets) {
		super(context);
		this.fileName = fileName;
		// The start time is taken at construction, not at execute, so any wait before execute
		// counts toward the one-second minimum.
		this.startTime = System.currentTimeMillis();
		this.writeAssets = writeAssets;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	public void onPostExecute(Boolean result) {
		// Because both messages are set before super, the listener receives fileName on success
		// and on failure.
		successMessage = failureMessage = fileName;
		super.onPostExecute(result);
	}

	@Override
	public Boolean doInBackground(String... params){
		// This runs before any network work and whatever the download's outcome.
		if(writeAssets) {
			CommonUtil.fileWriteAssets(context, fileName);
		}

		HttpURLConnection conn = null;
		String requestURL = params[0];
		System.setProperty("http.keepAlive", "false");

		try {
			conn = (HttpURLConnection) new URL(requestURL).openConnection();

			conn.setRequestMethod("GET");
			conn.setDoInput(true);

			conn.setReadTimeout(1000); // TimeOut 1초 (1000 == 1초)
			conn.setConnectTimeout(1000); // TimeOut 1초

			conn.setInstanceFollowRedirects(false);

			conn.connect();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 정상 Response진행
				InputStream is = conn.getInputStream(); // Server Response
				String responseData = CommonUtil.inputStreamToString(is);

				JSONObject result = new JSONObject(responseData);
				
				// The reply is stored only if parseCheckResult accepts it; getBytes uses the
				// platform default charset.
				boolean bCheckResult = MapJsonParser.parseCheckResult(result);
				if(bCheckResult) {
					fileContent = responseData.getBytes();
					if(fileContent.length == 0) {
						return returnAfterDelay(false);
					}
				}
				else {
					return returnAfterDelay(false);
				}
			}
			else { // Server Response사용불가
				return returnAfterDelay(false);
			}

		}
		catch (MalformedURLException e) {
			return returnAfterDelay(false);
		}
		catch (ProtocolException e) {
			return returnAfterDelay(false);
		}
		catch (IOException e) {
			return returnAfterDelay(false);
		}
		catch (Exception e) {
			return returnAfterDelay(false);
		}
		finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// This is reached only after a passed check with non-empty bytes, and the finally block
		// has already disconnected by then.
		return returnAfterDelay(CommonUtil.fileWriteByte(context, fileName, fileContent));
	}

	// Busy-waits until at least one second has passed since the task was created.
	public final boolean returnAfterDelay(boolean result) {
		for(boolean bWait = true ;bWait;) {
			// For example, a task created at t=0 with its result ready at 300 ms loops until 1000
			// ms; one ready at 1500 ms returns at once.
			if(System.currentTimeMillis() - startTime < 1000) {
				continue;
			}
			else {
				bWait = false;
			}
		}
		return result;
	}

	public String fileName = "";
	public byte[] fileContent = null;
	public long startTime = 0;
	public boolean writeAssets = false;

}
