/*
 * Runs the app's server tasks against the stub server with progress, dialogs and toasts off. A
 * listener collects each result in completed. run() blocks on the task's result and then idles the
 * main looper, so the listener has run before the assertions. The tests cover download and saving,
 * a rejected download, the failure dialog, the event check, the store version, device registration
 * and beacon upload. The last two are read back from the requests DataEndpoints recorded.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tornelin.qualevel.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.bratalio.util.listener.OnTaskCompletedListener;
import net.bratalio.util.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import stubserver.DataEndpoints;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Results handed to the listener, in call order; a new list for each test.
	 */
	private final List<String> completed = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// Before every test, serving the bundled assets over the stub port.
		StubServer.start(StubServer.PORT, new File("src/main/assets"));
	}

	private boolean run(ProgressAsyncTask task, String url) throws Exception {
		// With the UI turned off, the tasks do not need a window.
		task.setShowProgress(false);
		task.setShowDialogOnFailure(false);
		task.setShowToastOnFailure(false);
		task.setListener(new OnTaskCompletedListener() {
			@Override
			public void onTaskCompleted(String result) {
				completed.add(result);
			}
		});
		// get blocks the test thread for up to 10 seconds and fails the test with a
		// TimeoutException if the task takes longer.
		boolean result = task.executeParallel(url).get(10, TimeUnit.SECONDS);
		// The listener runs on the main looper, so without this idle completed would still be
		// empty.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	private String local(String name) {
		return CommonUtil.fileToString(context, name);
	}

	@Test
	public void downloadSavesTheServedFileAndMovesTheChainOn() throws Exception {
		String name = context.getString(R.string.file_map_data);
		// No downloaded copy exists yet, since Robolectric gives each test fresh app storage.
		assertFalse(new File(CommonUtil.initFilePath(context, name, false)).exists());
		assertTrue(run(new ConfigDownloadTask(context, name, false), context.getString(R.string.url_base) + name));
		// The saved copy must match the served asset, read as UTF-8 text.
		assertEquals(new String(Files.readAllBytes(new File("src/main/assets", name).toPath()), "UTF-8"), local(name));
		assertEquals(List.of(name), completed);
	}

	@Test
	public void rejectedDownloadLeavesTheBundledCopyAndStillMovesTheChainOn() throws Exception {
		// start with no directory returns the server so a context can be added. It answers with a
		// false result flag.
		StubServer.start(StubServer.PORT, null).createContext("/rejected_route_data.json",
				ex -> StubServer.send(ex, 200, "{\"result\": false, \"route_Data\": []}".getBytes("UTF-8"), "application/json"));
		String name = context.getString(R.string.file_route_data);
		// The task reports failure, yet the listener still receives the file name and the bundled
		// copy stays readable.
		assertFalse(run(new ConfigDownloadTask(context, name, true), context.getString(R.string.url_base) + "rejected_" + name));
		assertEquals(new String(Files.readAllBytes(new File("src/main/assets", name).toPath()), "UTF-8"), local(name));
		assertEquals(List.of(name), completed);
	}

	@Test
	public void failedTaskShowsTheErrorMessageInItsDialog() throws Exception {
		ProgressAsyncTask task = new ServerCheckTask(context);
		task.setShowProgress(false);
		// Failure dialogs stay on here, so the task's dialog shows for the missing address.
		assertFalse(task.executeParallel(context.getString(R.string.url_base) + "missing").get(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		// innerText gathers the dialog window's text, which must be exactly the error string.
		assertEquals(context.getString(R.string.async_error_occured), ShadowView.innerText(task.progressDialog.getWindow().getDecorView()));
	}

	@Test
	public void eventCheckGivesTheCurrentEventPage() throws Exception {
		// The event check must report the current event page address through the listener.
		assertTrue(run(new ServerCheckTask(context), context.getString(R.string.url_event)));
		assertEquals(List.of("http://localhost:18080/park/event/autumn"), completed);
	}

	@Test
	public void storeVersionRegistrationAndBeaconUpload() throws Exception {
		// No url is given to the store version task; its result must be the stub's default
		// version.
		assertTrue(run(new PlayStoreVersionTask(context), null));
		assertEquals(List.of(DataEndpoints.DEFAULT_VERSION), completed);

		String register = context.getString(R.string.url_register);
		assertTrue(run(new DeviceRegisterTask(context, "android", "SH01", "uuid-1", "token-1", "2024-05-01"), register));
		// The last recorded registration must carry the spot code sent.
		assertEquals("SH01", DataEndpoints.registrations.get(DataEndpoints.registrations.size() - 1).get("spot_CodeName"));
		// A registration without a token reports failure.
		assertFalse(run(new DeviceRegisterTask(context, "android", "SH01", "uuid-1", null, "2024-05-01"), register));
		assertTrue(run(new BeaconUploadTask(context, "D0:39:72:A4:00:01", "87"), context.getString(R.string.url_beacon)));
		// The last recorded beacon report must carry the battery value sent.
		assertEquals("87", DataEndpoints.beaconReports.get(DataEndpoints.beaconReports.size() - 1).get("beaconBattery"));
	}
}
