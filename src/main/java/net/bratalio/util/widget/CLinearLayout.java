/*
 * Wraps the background of this LinearLayout in a one-layer LayerDrawable that darkens it while the
 * view is enabled and either pressed or selected. Both background setters wrap what they get. The
 * wrapper reports itself stateful, so the view passes its state changes on to it.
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
import android.widget.LinearLayout;

public class CLinearLayout extends LinearLayout {

	public CLinearLayout(Context context) {
		super(context);
	}

	public CLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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
				Color.rgb(185, 185, 185), 0);
		// Alpha value when the button is disabled
		public int _disabledAlpha = 100;

		/**
		 * The given drawable becomes the only layer, so it is drawn unchanged except for the tint.
		 */
		public SAutoBgButtonBackgroundDrawable(Drawable d) {
			super(new Drawable[] { d });
		}

		@Override
		public boolean onStateChange(int[] states) {
			boolean enabled = false;
			boolean pressed = false;

			// One pass over the state set; state_selected is treated the same as pressed.
			for (int state : states)
				if (state == android.R.attr.state_enabled)
					enabled = true;
				else if (state == android.R.attr.state_pressed || state == android.R.attr.state_selected)
					pressed = true;

			// Mutating first keeps the filter off other drawables that share this one's state; any
			// exception here is swallowed and filtering goes on.
			try{
				mutate();
			}catch (Exception e){
			}

			// The filter multiplies each colour channel by 185/255, so white 255 shows as 185. A
			// disabled state and a plain enabled state both clear the filter.
			if (enabled && pressed)
				setColorFilter(_pressedFilter);
			else if (!enabled)
				setColorFilter(null);
			else
				this.setColorFilter(null);

			invalidateSelf();

			return super.onStateChange(states);
		}

		/**
		 * Returning true makes the view deliver every state change to onStateChange.
		 */
		@Override
		public boolean isStateful() {
			return true;
		}
	}
}
