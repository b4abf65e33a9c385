/*
 * A Scroller whose every scroll runs for mDuration milliseconds, 250 unless setDuration changes
 * it.
 */
package net.bratalio.util.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller that always scrolls for a fixed duration; set into a ViewPager's mScroller to fix its page speed.
 */
public class FixedSpeedScroller extends Scroller {
	private int mDuration = 250;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The caller's duration is ignored; both overloads pass mDuration, so a value from
		// setDuration applies to the next scroll started.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
