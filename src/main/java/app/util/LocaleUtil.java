/*
 * One static flag for the whole process; it reads false until setNavigating is first called.
 */
package app.util;

/** Which way the screens move: forward (a screen opened) or back; the fragments pick their slide animations by it. */
public class LocaleUtil {
	private static boolean forward;

	public static void setNavigating(boolean isForward) {
		forward = isForward;
	}

	public static boolean isForward() {
		return forward;
	}
}
