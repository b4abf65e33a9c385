/*
 * Feeds MainListAdapter seven rows with days relative to today and checks which titles it keeps,
 * using a real Activity_Main built by Robolectric as the context.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;

import com.tornelin.qualevel.activity.Activity_Main;
import com.tornelin.qualevel.activity.StartTest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import v4.MainItem;

/** An Event row is shown only from its start day to its end day, both included; other rows always. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.PlayServices.class)
public class MainListAdapterTest {
	/**
	 * Today shifted by offset days, in yyyy-MM-dd, the form the rows' days use; day(0) is today.
	 */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static MainItem row(String type, String title, String start, String end) {
		// Only type, title and the two days vary; every other field is fixed or empty.
		return new MainItem(0, type, "1", "", title, "", "", "", "", "", start, end);
	}

	@Test
	public void eventRowsOnlyWithinTheirDays() {
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		ArrayList<MainItem> items = new ArrayList<>(Arrays.asList(row("Zoo", "zoo", "", ""),
				row("Event", "ends today", day(-3), day(0)), row("Event", "starts today", day(0), day(3)),
				row("Event", "over", day(-9), day(-1)), row("Event", "to come", day(1), day(9)),
				row("Event", "no days", "", ""), row("Event", "no end", day(-1), null)));
		MainListAdapter rows = new MainListAdapter(main, items);
		ArrayList<String> shown = new ArrayList<>();
		for (MainItem item : rows.items) shown.add(item.getTitle());
		// Of seven rows three stay: the Zoo row with no days, and the Events ending or starting
		// today. "over" ended yesterday, "to come" starts tomorrow, and the two rows with empty or
		// null days are dropped.
		assertEquals(Arrays.asList("zoo", "ends today", "starts today"), shown);
	}
}
