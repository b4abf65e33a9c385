/*
 * Draws one dot per pager page in a row of inflated indicator views and highlights the dot for the
 * selected page. setPager rebuilds the dots and installs its own page listener on the pager. That
 * listener gives image level 1 to the selected dot and 0 to all the others, then forwards every
 * callback to the listener set through setOnPageChangeListener. The indicator resource, dot size
 * and, for looping pagers, the item size must be set before setPager, because it reads them while
 * building.
 */
package net.bratalio.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CircleIndicator extends LinearLayout {

	/**
	 * The dot highlighted first by the looping setPager; it is set only through setCurrentItem,
	 * not by page changes.
	 */
	public int mCurrentItem;

	// 圆圈的大小
	public int circleHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
	public int circleWidth = LinearLayout.LayoutParams.WRAP_CONTENT;

	public ViewPager mPager = null;
	public PagerAdapter mAdapter = null;

	public int mChildCount = 0;
	// 指示器布局
	public int indicator_resource = 0;

	public int mItemSize;

	public void setItemSize(int itemSize) {
		mItemSize = itemSize;
	}

	/**
	 * Read when each callback fires, so it can be set before or after setPager.
	 */
	private ViewPager.OnPageChangeListener listener = null;

	public CircleIndicator(Context context) {
		super(context);
		// Only this constructor forces vertical orientation; the attribute constructor keeps
		// whatever the layout gives.
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置指示器布局资源
	 *
	 * @param indicator_resource
	 */
	public void setIndicatorRes(int indicator_resource) {
		this.indicator_resource = indicator_resource;
	}

    public void setCircleSize(int width, int height)
    {
        this.circleWidth = width;
        this.circleHeight = height;
    }

    public void setPager(ViewPager mPager, PagerAdapter mAdapter)
    {
        this.mPager = mPager;
        this.mAdapter = mAdapter;

        // A null adapter returns after the pager and adapter are stored, leaving the old dots and
        // pager listener untouched.
        if(mAdapter == null)
            return;
        mChildCount = mAdapter.getCount();
        if(getChildCount() > 0)
        {
            this.removeAllViews();
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(circleHeight, circleWidth);
        for(int i = 0; i < mChildCount;i++)
        {
            // The inflated root must be an ImageView, because the dots are cast to ImageView when
            // their level is set.
            View image = View.inflate(this.getContext(), indicator_resource, null);

            addView(image, params);
        }

        // The first highlight follows the pager's current page.
        ImageView view = (ImageView) getChildAt(this.mPager.getCurrentItem());
        view.setImageLevel(1);


        // Replaces any listener already on the pager, so callbacks from outside must go through
        // setOnPageChangeListener to be forwarded.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                for (int i = 0; i < mChildCount; i++) {
                    ImageView image = (ImageView) getChildAt(i);

                    if (position == i)
                        image.setImageLevel(1);
                    else
                        image.setImageLevel(0);
                }
                CircleIndicator.this.invalidate();
                if(listener != null)
                    listener.onPageSelected(position);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if(listener != null)
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            public void onPageScrollStateChanged(int state) {
                if(listener != null)
                    listener.onPageScrollStateChanged(state);
            }
        });
    }

	/*设置总记录数、适用于无线循环*/
	public void setPager(ViewPager mPager, final PagerAdapter mAdapter, final boolean isHighLight) {
		this.mPager = mPager;
		this.mAdapter = mAdapter;

		if (mAdapter == null)
			return;
		// For a looping adapter the dot count comes from setItemSize rather than the adapter
		// count.
		if(isHighLight)
			mChildCount = mItemSize;
		else
			mChildCount = mAdapter.getCount();
		if (getChildCount() > 0) {
			this.removeAllViews();
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				circleHeight, circleWidth);
		for (int i = 0; i < mChildCount; i++) {
			View image = View.inflate(this.getContext(), indicator_resource, null);

			addView(image, params);
		}

		// Here the first highlight comes from mCurrentItem, so setCurrentItem must hold a value
		// below the dot count.
		ImageView view = (ImageView) getChildAt(getCurrentItem());
		view.setImageLevel(1);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				for (int i = 0; i < mChildCount; i++) {
					ImageView image = (ImageView) getChildAt(i);

					// Maps a looped position to its dot: 4 dots and position 9 highlight dot 1.
					if (position % mChildCount == i)
						image.setImageLevel(1);
					else
						image.setImageLevel(0);
				}
				CircleIndicator.this.invalidate();
				if (listener != null)
					listener.onPageSelected(position);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (listener != null)
					listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			public void onPageScrollStateChanged(int state) {
				if (listener != null)
					listener.onPageScrollStateChanged(state);
			}
		});
	}


	/**
	 * Changes only the starting dot for the next looping setPager call; it does not move the pager
	 * or redraw any dot.
	 */
	public void setCurrentItem(int index) {
		this.mCurrentItem = index;
	}

	public int getCurrentItem() {
		return this.mCurrentItem;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        this.listener = listener;
    }
}
