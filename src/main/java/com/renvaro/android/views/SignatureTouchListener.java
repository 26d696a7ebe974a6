/*
 * Callback that receives every raw touch event of a signature view before the view acts on it.
 */
package com.renvaro.android.views;

import android.view.MotionEvent;

public interface SignatureTouchListener {
    void onTouch(MotionEvent event);
}
