package com.renvaro.forms.formelements.utils;

import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Horizontal alignment of a button or image within its row.
 */
public enum Alignment
{
    Left(Gravity.LEFT),
    Center(Gravity.CENTER_HORIZONTAL),
    Right(Gravity.RIGHT);

    private final int gravity;

    Alignment(int gravity)
    {
        this.gravity = gravity;
    }

    public void applyGravity(LinearLayout layout)
    {
        layout.setGravity(gravity);
    }
}
