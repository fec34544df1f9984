/*
 * Keeps a ViewPager from reacting to touch: it neither intercepts nor consumes touch events, so
 * only setCurrentItem calls change the page.
 */
package com.ixviro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose pages change only through its tabs, never by a swipe.
 */
public class NonSwipeableViewpager extends ViewPager {

    public NonSwipeableViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here as well keeps a touch that reaches the pager itself from dragging
        // it.
        return false;
    }
}
