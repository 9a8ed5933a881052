/*
 * ViewPager whose user swiping can be switched off. With paging disabled, it neither intercepts
 * nor handles touch events, so pages then change only through code such as setCurrentItem.
 */
package com.ellavia.freebroadcasters.ypylibs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class YPYViewPager extends ViewPager {

    // false if we should NOT be able to swipe between tabs
    private boolean pagingEnabled;

    public YPYViewPager(Context context) {
        super(context);
    }

    public YPYViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        // Returning false here and in onTouchEvent leaves touches to the child views and parents,
        // so the pager never starts a drag.
        return false;
    }

    /**
     * pagingEnabled starts false, so swiping stays off until this is called with true.
     */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

}
