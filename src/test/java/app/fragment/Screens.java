/*
 * Starts the local stub server on the assets, marks today's event popup as seen, builds
 * Activity_Main and keeps it in the static field that every other helper reads, so main() must run
 * before them in each test. idle() flushes fragment transactions, lays out the window and then
 * runs the main looper. This gives posted tasks the sizes they would have on a device. shown(),
 * click() and background() read the result. finish() and follow() call a WebView's client
 * callbacks in the order a real WebView would.
 */
package app.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_Main;

import java.io.File;
import java.net.BindException;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.database.ConfigDb;
import stubserver.StubServer;

/** Shared by the screen tests: the running main activity with the bundled data, and the screen it shows. */
public class Screens {
	/**
	 * Replaced on every call to main(); a helper called before it in a test reads the activity
	 * left by an earlier test, or null.
	 */
	public static Activity_Main main;

	/** Activity_Main, the day's event popup seen already (it would come up over the screen tested). */
	public static Activity_Main main() throws Exception {
		try {
			// A BindException means an earlier test in the same JVM already holds the port, and
			// that server keeps serving.
			StubServer.start(StubServer.PORT, new File("src/main/assets"));
		} catch (BindException servedAlready) {
		}
		Calendar day = Calendar.getInstance();
		ConfigDb config = new ConfigDb(RuntimeEnvironment.getApplication()).openWritableTransaction();
		// Calendar.MONTH counts from zero, hence the +1; parts are not zero-padded, so the fifth
		// of March is stored as year-3-5.
		config.saveValue("Event", day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH));
		// Committed before the activity is built, so its startup reads the value and skips the
		// popup.
		config.commitAndClose();
		// setup() takes the activity through create, start, resume and visible.
		main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		idle();
		return main;
	}

	/** Runs the main thread's work; as on a device, a screen added is laid out before the tasks it posted run. */
	public static void idle() {
		// Pending fragment transactions run first so a newly added screen's views exist before the
		// measure and layout below.
		main.getSupportFragmentManager().executePendingTransactions();
		View decor = main.getWindow().getDecorView();
		// Measures the decor view EXACTLY at its current size so views posting height-dependent
		// work see real sizes when that work runs.
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		// Runs only tasks due now on the paused looper; delayed tasks need idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long ms) {
		// Advances the main looper's clock by ms and runs every task that falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T shown() {
		idle();
		// The cast is unchecked: a wrong T fails with ClassCastException at the caller's
		// assignment.
		return (T) main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
	}

	public static void click(int id) {
		// Searches only the activity's window; buttons inside a dialog are reached through
		// ShadowDialog instead.
		main.findViewById(id).performClick();
		idle();
	}

	/** The drawable resource a view's background was made from. */
	public static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The web view's last page finishes loading, after the given error (0 = none). */
	static void finish(WebView web, int error) {
		String url = shadowOf(web).getLastLoadedUrl();
		// Calls the int-code onReceivedError with the page's own url before onPageFinished,
		// because a real WebView also reports a finish after an error.
		if (error != 0) shadowOf(web).getWebViewClient().onReceivedError(web, error, "failed", url);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
	}

	/** Follows a link in the page as the web view does: through the client, then into the page history. */
	static void follow(WebView web, String url) {
		// Loads the url only when the client does not take it over. The history then gets whatever
		// was loaded last, which is the client's rewritten address if it loaded one.
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
	}
}
