package com.ralsalix.jbsmartcar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that does not page on swipes: MusicPagerFragment turns its pages only through the
 * mode buttons, after the device has changed mode. It keeps no saved page either: MusicPagerFragment
 * opens the page of the device's current mode each time its view is made.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
        setSaveEnabled(false);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
