/*
 * Formats a date, given as a Date, as epoch milliseconds or as a decimal string of milliseconds,
 * in one of two patterns: date with hours and minutes, or date only. All three methods share one
 * static formatter that is created on first use. Every call sets its pattern again, so a call's
 * output never depends on the pattern used by the previous call.
 */
package net.bratalio.util.dateformat;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SimpleDateFormat
 * 
 */
public class WitchesDate {

	
	private static final String PATTERN_LONG = "yyyy-MM-dd, HH:mm";
	private static final String PATTERN_SHORT = "yyyy-MM-dd";
	
	/**
	 * Any value other than DATE_PATTERN_LONG selects the short pattern, not just
	 * DATE_PATTERN_SHORT.
	 */
	public static final int DATE_PATTERN_LONG = 0;
	public static final int DATE_PATTERN_SHORT = 1;
	
	private static SimpleDateFormat simpleDateFormat;
	
	/**
	 * setting date format
	 * 
	 * @param date
	 * @param pattern	設置用的 pattern
	 */
	public static String getSimpleDateFormatted(Date date, int pattern) {
		
		if (simpleDateFormat == null) simpleDateFormat = new SimpleDateFormat(pattern == DATE_PATTERN_LONG ? PATTERN_LONG : PATTERN_SHORT);
		else simpleDateFormat.applyPattern(pattern == DATE_PATTERN_LONG ? PATTERN_LONG : PATTERN_SHORT);
		
		return simpleDateFormat.format(date);
	}
	
	public static String getSimpleDateFormatted(long milliseconds, int pattern) {
		
		if (simpleDateFormat == null) simpleDateFormat = new SimpleDateFormat(pattern == DATE_PATTERN_LONG ? PATTERN_LONG : PATTERN_SHORT);
		else simpleDateFormat.applyPattern(pattern == DATE_PATTERN_LONG ? PATTERN_LONG : PATTERN_SHORT);
		
		return simpleDateFormat.format(new Date(milliseconds));
	}
	
	public static String getSimpleDateFormatted(String milliseconds, int pattern) {
		
		if (simpleDateFormat == null) simpleDateFormat = new SimpleDateFormat(pattern == DATE_PATTERN_LONG ? PATTERN_LONG : PATTERN_SHORT);
		else simpleDateFormat.applyPattern(pattern == DATE_PATTERN_LONG ? PATTERN_LONG : PATTERN_SHORT);
		
		// Long.valueOf throws NumberFormatException unless the string is a decimal long. For
		// example, "0" formats as the epoch start in the formatter's default time zone.
		return simpleDateFormat.format(new Date(Long.valueOf(milliseconds)));
	}
}
