package com.renvaro.forms.controls.utils;

import android.content.Context;
import android.widget.Button;

import com.renvaro.forms.display.ColourResolver;

/**
 * Colours the buttons of button controls.
 */
public final class ButtonStyles
{
    private ButtonStyles()
    {
    }

    /**
     * Gives the button the named background colour (a form colour name, see {@link ColourResolver}) and a text
     * colour that contrasts with it. No colour name leaves the platform's button style.
     */
    public static void applyButtonStyle(Context context, Button button, String backgroundColour)
    {
        if (backgroundColour == null || backgroundColour.length() == 0)
        {
            return;
        }
        int colour = ColourResolver.getColour(context, backgroundColour);
        button.setBackgroundColor(colour);
        button.setTextColor(ColourResolver.getContrastingTextColour(context, colour));
    }
}
