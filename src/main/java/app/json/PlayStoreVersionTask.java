/*
 * Fetches a web page with Jsoup from the url_store string resource plus "?id=" and the package
 * name, and ignores any execute arguments. It scans ".content" elements for one whose itemprop is
 * "softwareVersion" and stores its trimmed text in successMessage for the listener.
 */
package app.json;

import android.content.Context;

import java.io.IOException;

import com.tornelin.qualevel.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PlayStoreVersionTask extends ProgressAsyncTask
{

	public PlayStoreVersionTask(Context context) {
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
		String requestURL = context.getString(R.string.url_store) + "?id=" + context.getPackageName();
		System.setProperty("http.keepAlive", "false");

		try {
			Document doc = Jsoup
					.connect(requestURL)
					.userAgent(System.getProperty("http.agent"))
					.get();

			Elements contents = doc.select(".content");

			for(Element element: contents){
				String itemprop = element.attr("itemprop");
				// If several elements match, the last one wins; if none match, successMessage
				// stays null and the task still returns true.
				if(itemprop.equals("softwareVersion")){
					successMessage = element.text().trim();
				}
			}

		}
		catch (IOException e) {
			// Only IOException maps to false.
			return false;
		}
		return true;

	}
}
