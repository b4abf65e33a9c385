/*
 * Lets a RelativeLayout darken its background on touch. Every constructor marks the layout
 * clickable so that it takes on the pressed state even without a click listener. Both background
 * setters wrap the drawable in a single-layer LayerDrawable that applies a darkening filter only
 * while enabled and pressed or selected.
 */
package net.bratalio.util.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CRelativeLayout extends RelativeLayout {

	/**
	 * Each of the three constructors calls setClickable(true) after super, so the pressed state
	 * reaches the background.
	 */
	public CRelativeLayout(Context context) {
		super(context);
		// Make it clickable
		setClickable(true);
	}

	public CRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Make it clickable
		setClickable(true);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Make it clickable
		setClickable(true);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void setBackground(Drawable background) {
		super.setBackground(new SAutoBgButtonBackgroundDrawable(background));
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(new SAutoBgButtonBackgroundDrawable(background));
	}

	//为背景实现点击变色功能
	public class SAutoBgButtonBackgroundDrawable extends LayerDrawable {

		// The color filter to apply when the button is pressed
		public ColorFilter _pressedFilter = new LightingColorFilter(
				Color.rgb(185,185,185), 0);
		// Alpha value when the button is disabled
		public int _disabledAlpha = 100;

		/**
		 * The wrapped drawable is the only layer.
		 */
		public SAutoBgButtonBackgroundDrawable(Drawable d) {
			super(new Drawable[] { d });
		}

		@Override
		public boolean onStateChange(int[] states) {
			boolean enabled = false;
			boolean pressed = false;

			// Looks for state_enabled and for either state_pressed or state_selected; other states
			// are ignored.
			for (int state : states)
			if (state == android.R.attr.state_enabled)
					enabled = true;
			else if (state == android.R.attr.state_pressed || state == android.R.attr.state_selected)
					pressed = true;
			// Mutate failures are ignored; the filter is still set afterwards.
			try{
				mutate();
			}catch (Exception e){
			}

			// With enabled and pressed the channels are scaled by 185/255, e.g. 200 becomes about
			// 145; every other combination clears the filter.
			if (enabled && pressed)
			{
				setColorFilter(_pressedFilter);
			}
			else if (!enabled)
			{
				setColorFilter(null);
			}
			else
				this.setColorFilter(null);

			// Asks for a redraw so the tint change shows at once.
			invalidateSelf();

			return super.onStateChange(states);
		}

		/**
		 * Always stateful, so state changes are delivered even when the wrapped drawable is not
		 * stateful.
		 */
		@Override
		public boolean isStateful() {
			return true;
		}
	}
}
