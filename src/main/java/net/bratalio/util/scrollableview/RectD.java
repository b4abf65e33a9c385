package net.bratalio.util.scrollableview;

/** A rectangle in doubles: the latitude/longitude box that a map image covers. */
public class RectD {
	public double left, top, right, bottom;
}
