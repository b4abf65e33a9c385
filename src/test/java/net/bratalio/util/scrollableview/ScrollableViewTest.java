/*
 * Drives ScrollableView directly: it is measured and laid out without a window, fed MotionEvents
 * built by hand, and drawn onto a recording Canvas. The tests check zoom, panning, centring on a
 * marker and tap hit-testing. map() builds the shared setup: a 400x800 bound image at index 0
 * inside a 200x400 viewport, so markers added later start at index 1. Every tap result lands in
 * clicks, with -1 for a tap that hits nothing, as the last test expects.
 */
package net.bratalio.util.scrollableview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.tornelin.qualevel.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollableViewTest {
	/**
	 * The index given to onClick for each tap, in order, across one test's taps.
	 */
	final List<Integer> clicks = new ArrayList<>();

	/** A 200x400 view over a 400x800 map (object 0, the bound) with zoom up to 4. */
	ScrollableView map() {
		ScrollableView v = new ScrollableView(RuntimeEnvironment.getApplication(), null, 0);
		v.addScaleObject(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888), new PointF(0, 0), true);
		v.setIncludeBound(0, true);
		v.setMaxZoom(4);
		v.setClickListener(new ScrollableView.OnClickObjectListener() {
			public void onClick(int index, ScrollInfo info, MotionEvent e) { clicks.add(index); }
			public void onClickMulti(ArrayList<DataObjMultiClick> array, MotionEvent e) {}
		});
		// EXACTLY specs fix the size at 200x400 with no parent. Layout gives the view the same
		// bounds, which the centring and tap maths rely on.
		v.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 200, 400);
		return v;
	}

	static void touch(ScrollableView v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are equal, with one pointer at (x, y) and no meta state, so
		// only single-pointer gestures are built.
		v.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void zoomMoveAndKeyedTagsKeepWhatWasAsked() {
		ScrollableView v = map();
		// Set twice: asking again for the zoom already in effect must leave the scale at 2, not
		// change it further.
		v.setCurrentZoom(2);
		v.setCurrentZoom(2);
		assertEquals(2f, v.getCurrentScale(), 0.001f);
		v.setTag(R.id.btn_my_position, "kept");
		assertEquals("kept", v.getTag(R.id.btn_my_position));

		// a marker moved by updatePosition with the flag, and zoom with no include bound
		ScrollableView plain = new ScrollableView(RuntimeEnvironment.getApplication());
		// This overload places the marker at (100, 100).
		plain.addScaleObject(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), 100, 100, false);
		// The expected result: x becomes 100 + 10 = 110, while y stays at 100.
		plain.updatePosition(0, 10, 20, true);
		assertEquals(110f, plain.getScaleObject().get(0).getX(), 0.001f);
		assertEquals(100f, plain.getScaleObject().get(0).getY(), 0.001f);
		plain.setMaxZoom(4);
		// With no include bound and no layout, a zoom up to the maximum is still taken as given.
		plain.setCurrentZoom(2);
		assertEquals(2f, plain.getCurrentScale(), 0.001f);
	}

	@Test
	public void pointToCenterAfterADragCentresThePoint() {
		ScrollableView v = map();
		// Marker 1 at map point (250, 500), the point centred below.
		v.addScaleObject(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 250, 500, false);
		v.setCurrentZoom(1);
		touch(v, MotionEvent.ACTION_DOWN, 100, 200);
		// A drag of -30 in x from the down point, which the offset must follow one to one at zoom
		// 1.
		touch(v, MotionEvent.ACTION_MOVE, 70, 160);
		touch(v, MotionEvent.ACTION_UP, 70, 160);
		assertEquals(-30f, v.getOffsetX(), 0.001f);
		// The view's centre is (100, 200). At zoom 1 a map point shows at offset plus position, so
		// the offsets must become 100 - 250 = -150 and 200 - 500 = -300.
		v.pointToCenter(1);
		assertEquals(100f, v.getOffsetX() + 250, 0.001f);
		assertEquals(200f, v.getOffsetY() + 500, 0.001f);
	}

	@Test
	public void tapsHitWhatIsDrawnAndAFadeStaysOnItsObject() {
		ScrollableView v = map();
		// a rate-scaled marker opaque in its right half, at zoom 2 drawn at 2 + (1 - 2) / 1.5
		Bitmap marker = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		for (int x = 45; x < 90; x++) for (int y = 0; y < 90; y++) marker.setPixel(x, y, Color.RED);
		// At zoom 2 the marker draws at 2 - 1/1.5 ≈ 1.333, so its bound is 120 px wide. A tap 72
		// px in maps back to bitmap column 54, in the opaque half. At the full zoom of 2 it would
		// map to column 36, which is transparent.
		v.addRateScaleObject(marker, 10, 10, 1.5f);
		// Index 1, because the bound from map() is object 0.
		v.setClickable(1, true);
		v.setStampName(1, "SH01");
		v.setCurrentZoom(2);
		final List<Integer> alphas = new ArrayList<>();
		// Draws nothing and records the paint alpha of each matrix bitmap draw, in drawing order.
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) { alphas.add(paint.getAlpha()); }
		};
		// A fade from 0 to 0 over 10 s keeps the animated object at alpha 0 throughout this single
		// draw.
		AlphaAnimation fade = new AlphaAnimation(0f, 0f);
		fade.setDuration(10000);
		v.setAnimation(0, fade);
		v.draw(canvas);
		// Bound first at 0, then the marker at full 255: the animation on object 0 must not reach
		// object 1.
		assertEquals("[0, 255]", alphas.toString());

		// The marker's on-screen rectangle after the draw above. Both taps are placed relative to
		// it.
		RectF drawn = v.getScaleObject().get(1).getScaledBound();
		touch(v, MotionEvent.ACTION_DOWN, drawn.left + 72, drawn.top + 60);
		touch(v, MotionEvent.ACTION_UP, drawn.left + 72, drawn.top + 60);
		assertEquals("[1]", clicks.toString());
		// once the bitmaps are recycled the marker is not drawn, and a tap on it is a miss
		v.recycleAll();
		touch(v, MotionEvent.ACTION_DOWN, drawn.left + 72, drawn.top + 60);
		touch(v, MotionEvent.ACTION_UP, drawn.left + 72, drawn.top + 60);
		assertEquals("[1, -1]", clicks.toString());
	}
}
