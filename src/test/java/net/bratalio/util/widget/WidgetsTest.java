/*
 * Checks three custom widgets under Robolectric: CImageView clearing its image and background,
 * CViewPager staying put on a swipe when paging is off, and CircleIndicator tracking the page
 * through drawable levels. pages() supplies a three-page adapter whose pages are bare Views added
 * to the container, so a page object and its view are the same and isViewFromObject is identity.
 */
package net.bratalio.util.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.tornelin.qualevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {
	/** Three plain pages. */
	static PagerAdapter pages() {
		return new PagerAdapter() {
			public int getCount() { return 3; }
			public boolean isViewFromObject(View view, Object object) { return view == object; }
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(container.getContext());
				container.addView(page);
				return page;
			}
			public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
		};
	}

	@Test
	public void imageViewClearsImageAndBackground() {
		CImageView view = new CImageView(RuntimeEnvironment.getApplication());
		view.setImageDrawable(new ColorDrawable(0xFFFF0000));
		view.setBackgroundResource(R.drawable.ic_indicator);
		view.setImageDrawable(null);
		// Resource id 0 removes a View's background, and a null drawable clears the image, so both
		// getters must return null.
		view.setBackgroundResource(0);
		assertNull(view.getDrawable());
		assertNull(view.getBackground());
	}

	@Test
	public void pagerWithPagingOffKeepsItsPageOnASwipe() {
		// A real activity window, so the pager is attached and laid out at 300x100 before the
		// touches arrive.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CViewPager pager = new CViewPager(activity, null);
		pager.setAdapter(pages());
		activity.setContentView(pager, new ViewGroup.LayoutParams(300, 100));
		// Lets layout and the adapter's page creation run, so there are pages to move between.
		shadowOf(Looper.getMainLooper()).idle();
		pager.setPagingEnabled(false);
		long t = SystemClock.uptimeMillis();
		// A swipe from x 280 left to 10 in 30 px steps. Event times run (280 - x) / 3 ms, from 10
		// to 90 ms, with the up at 100 ms: a fast swipe of nearly the full 300 px width.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 50, 0));
		for (int x = 250; x >= 10; x -= 30)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + (280 - x) / 3, MotionEvent.ACTION_MOVE, x, 50, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 50, 0));
		// Still on page 0: with paging off, the pager must not turn the page for the whole
		// gesture.
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void indicatorWithoutHighlightFollowsThePage() {
		CViewPager pager = new CViewPager(RuntimeEnvironment.getApplication(), null);
		pager.setAdapter(pages());
		CircleIndicator indicator = new CircleIndicator(RuntimeEnvironment.getApplication());
		indicator.setIndicatorRes(R.layout.layout_indicator_animal);
		// false turns the highlight off, the case this test covers.
		indicator.setPager(pager, pager.getAdapter(), false);
		pager.setCurrentItem(2);
		// After moving to page 2, the dots' drawables must be at level 0 for an unselected page
		// and level 1 for the selected one.
		assertEquals(0, ((ImageView) indicator.getChildAt(0)).getDrawable().getLevel());
		assertEquals(1, ((ImageView) indicator.getChildAt(2)).getDrawable().getLevel());
	}
}
