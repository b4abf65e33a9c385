/*
 * Draws a pinned group header over an expandable list. After each layout and each scroll,
 * updateHeader asks the listener to fill the one header view for the group of the first visible
 * row, measures it at the list's width and works out its vertical offset; dispatchDraw then paints
 * it over the children at that offset. The list registers itself as its own scroll listener, so
 * setting another OnScrollListener later replaces it and stops the updates on scroll.
 */
package net.bratalio.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the header of the group at the top pinned over the list; the next group's row
 * pushes it up as it scrolls in. The listener makes the header view and fills it for a group.
 */
public class PinnedSectionListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface OnHeaderUpdateListener {
		View getPinnedHeader();

		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	private OnHeaderUpdateListener mHeaderUpdateListener;
	private View mHeaderView;
	private int mHeaderTop;

	public PinnedSectionListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mHeaderUpdateListener = listener;
		// The header view is asked for once here and reused for every group; with no listener
		// nothing is pinned.
		mHeaderView = listener == null ? null : listener.getPinnedHeader();
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateHeader();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so it sits above them.
		if (mHeaderView != null && getChildCount() > 0) {
			canvas.save();
			canvas.translate(0, mHeaderTop);
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}

	/** Fills the header for the first visible group and moves it up when the next group's row reaches it. */
	private void updateHeader() {
		if (mHeaderView == null || getChildCount() == 0) return;
		int firstVisible = getFirstVisiblePosition();
		int group = getPackedPositionGroup(getExpandableListPosition(firstVisible));
		// A negative group means the first row belongs to no group; the header keeps its last
		// content and offset.
		if (group < 0) return;
		mHeaderUpdateListener.updatePinnedHeader(mHeaderView, group);
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());

		// Only a group row pushes the header. Example: header 60 px tall, next group row at top
		// 40, so mHeaderTop = 40 - 60 = -20 and the header is drawn 20 px above the list's top; at
		// top 60 or more it stays at 0.
		mHeaderTop = 0;
		View next = getChildAt(1);
		if (next != null && getPackedPositionType(getExpandableListPosition(firstVisible + 1)) == PACKED_POSITION_TYPE_GROUP
				&& next.getTop() < mHeaderView.getHeight()) {
			mHeaderTop = next.getTop() - mHeaderView.getHeight();
		}
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		updateHeader();
	}
}
