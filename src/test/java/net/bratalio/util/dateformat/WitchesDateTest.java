/*
 * Checks that WitchesDate renders one local time the same way whether it is given as a Date, as
 * epoch millis or as those millis in a decimal string, in both the long and the short pattern.
 */
package net.bratalio.util.dateformat;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class WitchesDateTest {
	@Test
	public void formatsLongAndShortPatternsFromDateMillisAndString() {
		Calendar calendar = Calendar.getInstance();
		// The six-argument set leaves the milliseconds as they were, which neither pattern shows.
		calendar.set(2015, Calendar.MARCH, 7, 9, 5, 0);
		Date date = calendar.getTime();
		assertEquals("2015-03-07, 09:05", WitchesDate.getSimpleDateFormatted(date, WitchesDate.DATE_PATTERN_LONG));
		assertEquals("2015-03-07", WitchesDate.getSimpleDateFormatted(date.getTime(), WitchesDate.DATE_PATTERN_SHORT));
		assertEquals("2015-03-07, 09:05", WitchesDate.getSimpleDateFormatted(String.valueOf(date.getTime()), WitchesDate.DATE_PATTERN_LONG));
		// Hour 0 must print as 00. A 12-hour clock would show midnight as 12.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		assertEquals("2015-03-07, 00:05", WitchesDate.getSimpleDateFormatted(calendar.getTime(), WitchesDate.DATE_PATTERN_LONG));
	}
}
