/*
 * Checks that BeaconLog, with debug on and pointed at a temporary directory, reuses one writer for
 * many log calls instead of opening a file per line. It does this by counting the process's open
 * descriptors in /proc/self/fd around a hundred calls.
 */
package app.beacon2;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconLogTest {
	@Test
	public void loggingManyLinesKeepsOneFileOpen() throws Exception {
		BeaconLog.logDir = Files.createTempDirectory("beaconlog").toString() + "/";
		BeaconLog.debug = true;
		try {
			BeaconLog.log("INFO", "first");
			// The count is taken after the first call, so it already includes the writer that call
			// opened; the margin of ten absorbs unrelated descriptors.
			int open = new File("/proc/self/fd").list().length;
			for (int i = 0; i < 100; i++) BeaconLog.log("INFO", "line " + i);
			assertTrue(new File("/proc/self/fd").list().length < open + 10);
		} finally {
			BeaconLog.debug = false;
			// The static writer is closed and cleared so later tests open their own writer instead
			// of inheriting this one.
			BeaconLog.logWriter.close();
			BeaconLog.logWriter = null;
		}
	}
}
