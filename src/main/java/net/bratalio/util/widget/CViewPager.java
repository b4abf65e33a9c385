/*
 * A ViewPager whose swiping can be switched off. While enabled is false, both touch handlers
 * return false, so no swipe is intercepted or handled and the page stays put.
 */
package net.bratalio.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CViewPager extends ViewPager {
    private boolean enabled;

    private int childId;

    public CViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        enabled = true;
    }

    

    /**
     * Keeps the id and always turns paging back on.
     */
    public void setChildId(int id) {

        this.childId = id;

        this.enabled = true;

    }



    public void setPagingEnabled(boolean enabled) {

        this.enabled = enabled;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enabled && super.onTouchEvent(ev);
    }
}
