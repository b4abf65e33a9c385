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
import android.widget.ImageView;

/**
 * Background and image are wrapped so they darken while pressed or selected.
 */
public class CImageView extends ImageView {

	public CImageView(Context context) {
		super(context);
	}

	public CImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void setBackground(Drawable background) {
		// Every call wraps again, so passing an already wrapped drawable nests another layer. Null
		// clears the background unwrapped.
		super.setBackground(background == null ? null : new SAutoBgButtonBackgroundDrawable(background));
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background == null ? null : new SAutoBgButtonBackgroundDrawable(background));
	}

	/**
	 * 图片同样包装为点击变色的Drawable
	 *
	 * @param drawable
	 *            The Drawable to use as the contents of this view.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable == null ? null : new SAutoBgButtonBackgroundDrawable(drawable));
	}

	//为背景实现点击变色功能
	public class SAutoBgButtonBackgroundDrawable extends LayerDrawable {

		// The color filter to apply when the button is pressed
		public ColorFilter _pressedFilter = new LightingColorFilter(
				Color.rgb(185, 185, 185), 0);
		// Alpha value when the button is disabled
		public int _disabledAlpha = 100;

		/**
		 * One layer only: the filter set on this drawable tints the wrapped drawable.
		 */
		public SAutoBgButtonBackgroundDrawable(Drawable d) {
			super(new Drawable[] { d });
		}

		@Override
		public boolean onStateChange(int[] states) {
			boolean enabled = false;
			boolean pressed = false;

			// Selected is treated the same as pressed.
			for (int state : states)
				if (state == android.R.attr.state_enabled)
					enabled = true;
				else if (state == android.R.attr.state_pressed || state == android.R.attr.state_selected)
					pressed = true;

			// mutate() gives this drawable its own state, so the filter doesn't reach other
			// drawables sharing the same resource. Any exception is ignored and the filter is
			// still set.
			try{
				mutate();
			}catch (Exception e){
			}

			// The filter multiplies each RGB channel by 185/255, so 255 becomes 185. It applies
			// only when enabled and pressed or selected; every other state clears it.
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
		 * Returning true makes the view pass its state changes here. Without it onStateChange
		 * would not be called.
		 */
		@Override
		public boolean isStateful() {
			return true;
		}
	}
}
