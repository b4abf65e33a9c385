/*
 * Centres a button's single compound drawable and its text together as one block.
 * setCompoundDrawablesWithIntrinsicBounds records which side holds the drawable and that
 * drawable's intrinsic width or height. The first onLayout then measures the text with the
 * button's paint and finds the spare room around drawable plus text. It moves half of that room
 * into the padding on the drawable's side and takes the same amount off the drawable-to-text gap.
 * The drawables must be set through that method before the first layout, because onLayout switches
 * on the recorded side.
 */
package net.bratalio.util.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 图标与文字整体居中的按钮
 */
@SuppressLint("NewApi")
public class CButtonDrawableWithSeletor extends Button {
	public Context mContext;


	public CButtonDrawableWithSeletor(Context context) {
		super(context);

		mContext = context;
        bounds = new Rect();
	}

	public CButtonDrawableWithSeletor(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
        bounds = new Rect();
	}

	public CButtonDrawableWithSeletor(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
        bounds = new Rect();
	}

	public enum DrawablePositions {
		DRAWABLE_NONE,
		DRAWABLE_LEFT,
		DRAWABLE_TOP,
		DRAWABLE_RIGHT,
		DRAWABLE_BOTTOM
	}

    /**
     * Set on the first layout so the padding is adjusted only once; later changes to the text or
     * size are not remeasured.
     */
    public boolean isInit = false;
	public int drawableWidth;
	public int drawableHeight;
	public DrawablePositions drawablePosition;
	public Rect bounds;

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!isInit) {
			isInit = true;

			Paint paint = getPaint();
			// The longest line by character count stands in for the text width, and its height
			// times the number of lines stands in for the text height.
			String[] pluralTexts = getText().toString().split("\n");
			// 文字框大小，找的的最长的一行
			String longPluralText = "";
			for (String item : pluralTexts) {
				if (longPluralText.length() < item.length()) {
					longPluralText = item;
				}
			}
			paint.getTextBounds(longPluralText, 0, longPluralText.length(), bounds);

			// 整个内容的大小
			int compoundDrawablePadding = getCompoundDrawablePadding();
			int totalWidth = drawableWidth + bounds.width();
			int totalHeight = drawableHeight + bounds.height()
					* pluralTexts.length;
			// Only the padding on the drawable's side is added to the content size, e.g. width
			// 200, drawable 40, text 80 and left padding 10 give totalWidth 130.
			switch (drawablePosition) {
			case DRAWABLE_LEFT:
				totalWidth += getPaddingLeft();
				break;
			case DRAWABLE_TOP:
				totalHeight += getPaddingTop();
				break;
			case DRAWABLE_RIGHT:
				totalWidth += getPaddingRight();
				break;
			case DRAWABLE_BOTTOM:
				totalHeight += getPaddingBottom();
				break;
			default:
				break;
			}

			// 文字 drawable的相对偏移量
			int offsetX = (getWidth() - totalWidth) / 2;
			int offsetY = (getHeight() - totalHeight) / 2;

			switch (drawablePosition) {
			case DRAWABLE_LEFT:
				// The drawable side's padding becomes the offset, and the gap shrinks by the same
				// amount so the text moves along with the drawable.
				setCompoundDrawablePadding(compoundDrawablePadding - offsetX);
				setPadding(offsetX, getPaddingTop(), getPaddingRight(),
						getPaddingBottom());
				break;
			case DRAWABLE_TOP:
				setCompoundDrawablePadding(compoundDrawablePadding - offsetY);
				setPadding(getPaddingLeft(), offsetY, getPaddingRight(),
						getPaddingBottom());
				break;
			case DRAWABLE_RIGHT:
				setCompoundDrawablePadding(compoundDrawablePadding - offsetX);
				setPadding(getPaddingLeft(), getPaddingTop(), offsetX,
						getPaddingBottom());
				break;
			case DRAWABLE_BOTTOM:
				setCompoundDrawablePadding(compoundDrawablePadding - offsetY);
				setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
						offsetY);
				break;
			default:
				setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
						getPaddingBottom());
				break;
			}


		}
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left,
			Drawable top, Drawable right, Drawable bottom) {
		// Only the first non-null drawable in the order left, top, right, bottom is recorded, and
		// the size on the other axis keeps its earlier value.
		if (left != null) {
			drawableWidth = left.getIntrinsicWidth();
			drawablePosition = DrawablePositions.DRAWABLE_LEFT;
		} else if (top != null) {
			drawableHeight = top.getIntrinsicHeight();
			drawablePosition = DrawablePositions.DRAWABLE_TOP;
		} else if (right != null) {
			drawableWidth = right.getIntrinsicWidth();
			drawablePosition = DrawablePositions.DRAWABLE_RIGHT;
		} else if (bottom != null) {
			drawableHeight = bottom.getIntrinsicHeight();
			drawablePosition = DrawablePositions.DRAWABLE_BOTTOM;
		} else {
			drawablePosition = DrawablePositions.DRAWABLE_NONE;
		}

		// All four drawables still reach the button and are drawn; only the recorded one counts in
		// the centring.
		super
				.setCompoundDrawablesWithIntrinsicBounds(left, top, right,
						bottom);
	}
}
