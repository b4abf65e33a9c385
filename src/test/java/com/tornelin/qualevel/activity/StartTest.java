/*
 * Drives the app's start-up from end to end under Robolectric, against a local stub HTTP server
 * that serves the app's assets. start() launches the intro screen and answers its dialogs inside
 * waitFor, which pumps the main looper while the background tasks run. It then builds the main
 * activity from the intent that the intro started. The tests check the data and icons the
 * downloads leave behind, the update dialog that appears after a newer store version is posted to
 * the server, version comparison, and the fall-back to bundled data when a download is rejected or
 * the stored files are malformed. Tests that change the shared server restore it in finally
 * blocks.
 */
package com.tornelin.qualevel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelin.qualevel.App_SeoulQualeVel;
import com.tornelin.qualevel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import app.fragment.MainFragment;
import stubserver.StubServer;

/** The start as the host runs it (README): Intro, its downloads from the stub server, the consent, then the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.PlayServices.class)
public class StartTest {
	/** The host plays a device that has Play services. */
	@Implements(GooglePlayServicesUtil.class)
	public static class PlayServices {
		/**
		 * Replaces the static availability check with one that always reports success, so any code
		 * that asks about Play services carries on as it would on such a device.
		 */
		@Implementation
		protected static int isGooglePlayServicesAvailable(Context context) {
			return ConnectionResult.SUCCESS;
		}
	}

	@Test
	public void introDownloadsThenMainShowsTheMenuRows() throws Exception {
		// start() returns only after the intro has started the main activity and the looper has
		// been idled, so the fragment is already in place.
		Activity_Main main = start();
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
		assertTrue(shown instanceof MainFragment);
		ListView rows = shown.getView().findViewById(R.id.lv_main_new);
		App_SeoulQualeVel app = (App_SeoulQualeVel) main.getApplication();
		assertTrue(app.getCategories().size() > 0);
		// There is one list row per category: the adapter count must equal the size of the
		// category list the application holds, and that list must not be empty.
		assertEquals(app.getCategories().size(), rows.getAdapter().getCount());
		System.out.println("Shown: " + shown.getClass().getSimpleName() + ", path \"" + app.getPagePath() + "\", "
				+ rows.getAdapter().getCount() + " menu rows");
		// The downloaded main data is stored under the app's files directory, using the name from
		// the string resource.
		assertTrue(new File(app.getFilesDir(), main.getString(R.string.file_main_data)).exists());
		// The target directory must already exist, because FileOutputStream does not create
		// missing directories.
		screenshot(main, new File("target/start-screen.png"));
	}

	@Test
	public void theMenuRowIconsAreFetchedFromTheStubServerAndDecoded() throws Exception {
		Activity_Main main = start();
		ListView rows = main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment).getView().findViewById(R.id.lv_main_new);
		assertTrue(rows.getChildCount() > 0);
		// Icons load on background threads, so this polls until every row's image view holds a
		// BitmapDrawable. Returning null keeps the poll going, and after 400 tries 50 ms apart it
		// fails with a timeout.
		waitFor(() -> {
			for (int i = 0; i < rows.getChildCount(); i++) {
				// the load-failure picture is none (id 0), so a failed row keeps no drawable
				if (!(((ImageView) rows.getChildAt(i).findViewById(R.id.iv_main_background)).getDrawable() instanceof BitmapDrawable)) return null;
			}
			return true;
		});
		// Row i is taken to show category i. Each icon URL must point at the stub server and have
		// an entry in the image loader's disk cache, which shows it was fetched over the network.
		for (int i = 0; i < rows.getChildCount(); i++) {
			String icon = ((App_SeoulQualeVel) main.getApplication()).getCategories().get(i).getBackground();
			assertTrue(icon.startsWith("http://localhost:18080/") && ImageLoader.getInstance().getDiskCache().get(icon).exists());
		}
	}

	static void screenshot(Activity_Main main, File png) throws Exception {
		View root = main.getWindow().getDecorView();
		// The bitmap takes the size of the laid-out decor view. A zero width or height makes
		// createBitmap throw, so the window must have been laid out first.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void aNewerStoreVersionShowsTheUpdateDialogWhoseCancelGoesToMain() throws Exception {
		// The stub server's store endpoint reports whatever version is posted to it. Posting 9.0
		// makes the store newer than the installed app, so the intro shows its update dialog.
		String store = "http://localhost:18080/store";
		StubServer.start(StubServer.PORT, new File("src/main/assets"));
		post(store, "id=com.tornelin.qualevel&version=9.0");
		try {
			// A one-element array lets the lambda record the click, because a lambda can only
			// capture effectively final locals.
			boolean[] cancelled = {false};
			Activity_Main main = start(dialog -> {
				View cancel = dialog.findViewById(R.id.btn_dialog_cancel);
				// The answer runs on every showing dialog, including the consent. Dialogs without
				// a cancel button are left for start() to handle.
				if (cancel != null) {
					cancel.performClick();
					cancelled[0] = true;
				}
			});
			assertTrue(cancelled[0]);
			assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment) instanceof MainFragment);
		} finally {
			// Version 1.0 is posted back in finally, so later tests that share the running server
			// see no update.
			post(store, "id=com.tornelin.qualevel&version=1.0");
		}
	}

	@Test
	public void storeVersionsCompareByNumberPerPart() {
		// The intro is built but not set up, so isNewerVersion can be called without running the
		// start-up lifecycle.
		Activity_Intro intro = Robolectric.buildActivity(Activity_Intro.class).get();
		shadowOf(intro.getPackageManager()).getInternalMutablePackageInfo(intro.getPackageName()).versionName = "1.9.0";
		// Version parts compare as numbers. 10 > 9 in the second part, so 1.10.0 is newer than
		// 1.9.0, which a plain string comparison would get wrong. 1.9 against 1.9.0 is not newer.
		assertTrue(intro.isNewerVersion("1.10.0"));
		assertFalse(intro.isNewerVersion("1.9"));
	}

	@Test
	public void aRejectedDownloadLeavesTheBundledData() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String name = app.getString(R.string.file_main_data);
		// This overrides the main data path with a reply whose result is false. The app must then
		// keep the bundled asset as its stored copy.
		StubServer.start(StubServer.PORT, new File("src/main/assets")).createContext("/" + name,
				ex -> StubServer.send(ex, 200, "{\"result\": false, \"main_Data\": []}".getBytes("UTF-8"), "application/json"));
		try {
			Activity_Main main = start();
			String bundled = new String(Files.readAllBytes(new File("src/main/assets", name).toPath()), "UTF-8");
			// The stored file must match the bundled asset exactly (read as UTF-8 text), which
			// shows the rejected reply was not written.
			assertEquals(bundled, new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()), "UTF-8"));
			assertTrue(((App_SeoulQualeVel) main.getApplication()).getCategories().size() > 0);
		} finally {
			// Removes the override so that later tests get the served asset again. start is called
			// here again to reach the server.
			StubServer.start(StubServer.PORT, null).removeContext("/" + name);
		}
	}

	@Test
	public void malformedStoredDataFilesFallBackToTheBundledData() throws Exception {
		StubServer.start(StubServer.PORT, new File("src/main/assets"));
		Application app = RuntimeEnvironment.getApplication();
		// A truncated JSON document is written into each of the five stored data files, so parsing
		// any one of them fails.
		for (int name : new int[] { R.string.file_main_data, R.string.file_map_data, R.string.file_house_data,
				R.string.file_gallery_data, R.string.file_route_data }) {
			Files.write(new File(app.getFilesDir(), app.getString(name)).toPath(), "{\"result\": tr".getBytes("UTF-8"));
		}
		// The main activity is built directly, without the intro, so it reads the broken stored
		// files. The asserts below require every kind of data to be filled anyway.
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		App_SeoulQualeVel holder = (App_SeoulQualeVel) main.getApplication();
		assertTrue(holder.getCategories().size() > 0);
		assertNotNull(holder.getConfig());
		assertNotNull(holder.getUserInfo());
		assertTrue(holder.getRouteList().size() > 0);
		assertTrue(holder.getGuide().getMovieItems().size() > 0);
		assertTrue(holder.getPlacesByCode().size() > 0);
	}

	static void post(String url, String form) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput turns the request into a POST carrying the form as its body. Reading the
		// response code sends it, and anything other than 200 fails the test.
		con.setDoOutput(true);
		con.getOutputStream().write(form.getBytes("UTF-8"));
		assertEquals(200, con.getResponseCode());
	}

	static Activity_Main start() throws Exception {
		// The caller answers no dialogs; the consent dialog is still accepted by the loop in the
		// other overload.
		return start(dialog -> { });
	}

	/** Launches Activity_Intro, answers its dialogs (the consent last), follows its intent and returns the main screen. */
	static Activity_Main start(Consumer<Dialog> answer) throws Exception {
		StubServer.start(StubServer.PORT, new File("src/main/assets"));
		Application app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted up front, so the intro finds them already held.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Activity_Intro intro = Robolectric.buildActivity(Activity_Intro.class).setup().get();
		// Each round first lets the caller answer the latest showing dialog. If the dialog is
		// still showing and has the GPS checkbox, the round ticks it and presses yes. The loop
		// ends once the intro has started another activity.
		Intent next = waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) answer.accept(dialog);
			if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.cb_dialog_gps) != null) {
				((CheckBox) dialog.findViewById(R.id.cb_dialog_gps)).setChecked(true);
				dialog.findViewById(R.id.btn_dialog_yes).performClick();
			}
			return shadowOf(intro).getNextStartedActivity();
		});
		// The next activity must be the main screen, not some other one.
		assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
		// The main activity receives the intro's own intent. The extra idle runs any work it
		// posted, such as fragment transactions, before the tests inspect it.
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Runs the main looper until the check gives a value other than null or false (the tasks work on background threads). */
	public static <T> T waitFor(Supplier<T> check) throws InterruptedException {
		// The loop runs at most 400 rounds 50 ms apart, about 20 seconds, before giving up.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = check.get();
			// Boolean.FALSE.equals lets boolean checks be used: false and null both mean "not
			// ready", and any other value, including true, is returned.
			if (value != null && !Boolean.FALSE.equals(value)) return value;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
