/*
 * Wraps ViewPager so that page swiping by touch can be switched off. Both touch hooks forward to
 * the normal ViewPager handling only while the flag is set; otherwise they report the event as
 * neither intercepted nor consumed.
 */
package net.bratalio.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可设置是否左右滑动的{@link ViewPager}
 */
public class SwipeDisableViewPager extends ViewPager {

    /**
     * Swiping is off by default and stays off until setSwipeEnable(true) is called.
     */
    private boolean isSwipeEnable = false;

    public SwipeDisableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setSwipeEnable(boolean isSwipeEnable) {
        this.isSwipeEnable = isSwipeEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isSwipeEnable) {
            return super.onInterceptTouchEvent(ev);
        }
        // Not intercepting leaves the gesture to child views, so page content stays interactive
        // while the pager itself never starts a drag.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isSwipeEnable) {
            return super.onTouchEvent(ev);
        }
        return false;
    }
}
