/*
 * Measures an image view so its height follows the drawable's aspect ratio at the width the parent
 * offers.
 */
package net.bratalio.util.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that fills its width and takes the height the image's aspect ratio gives.
 */
public class AutoScaleImageView extends ImageView {

	public AutoScaleImageView(Context context) {
		super(context);
	}

	public AutoScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// Without a drawable, or with no intrinsic width, the normal ImageView measuring applies,
		// and the division below can never divide by zero.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Integer math truncates: width 1080 with a 400x300 drawable gives 1080 * 300 / 400 = 810.
		setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
	}
}
