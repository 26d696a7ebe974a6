package com.renvaro.forms.controls.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view whose scrolling can be switched off while a child view (a signature being drawn) takes the touches:
 * {@link #setUpDispatch(View)} hands every touch to that view until {@link #resetDispatch()}.
 */
public class SwitchableScrollView extends ScrollView
{
    private View dispatchTarget;

    public SwitchableScrollView(Context context)
    {
        super(context);
    }

    public SwitchableScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SwitchableScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setUpDispatch(View target)
    {
        dispatchTarget = target;
        requestDisallowInterceptTouchEvent(true);
    }

    public void resetDispatch()
    {
        dispatchTarget = null;
        requestDisallowInterceptTouchEvent(false);
    }

    public boolean isScrollingEnabled()
    {
        return dispatchTarget == null;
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
