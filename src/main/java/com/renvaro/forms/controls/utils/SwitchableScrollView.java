package com.renvaro.forms.controls.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view whose scrolling can be switched off while a child view (a signature being drawn) takes the touches:
 * {@link #setUpDispatch(View)} leaves every touch to that view until {@link #resetDispatch()}.
 */
public class SwitchableScrollView extends ScrollView
{
    private boolean scrollingDisabled;

    public SwitchableScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setUpDispatch(View target)
    {
        scrollingDisabled = true;
        requestDisallowInterceptTouchEvent(true);
    }

    public void resetDispatch()
    {
        scrollingDisabled = false;
        requestDisallowInterceptTouchEvent(false);
    }

    public boolean isScrollingEnabled()
    {
        return !scrollingDisabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return isScrollingEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return isScrollingEnabled() && super.onTouchEvent(ev);
    }
}
