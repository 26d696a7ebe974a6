/*
 * Turns colour names stored in settings into colour ints read from the app's colour resources. It
 * also picks black or white text to stand out against a colour. The contrast methods first resolve
 * the name through getColour, then score the colour's channels. Every result is read through the
 * passed Context's resources, so a usable Context is needed on each call.
 */
package com.renvaro.forms.display;

import android.content.Context;
import android.graphics.Color;
import com.renvaro.resources.R;

public class ColourResolver
{
    /**
     * Falls back to the black resource when the name is null or not recognised.
     */
    public static int getColour(Context context, String settingsColour)
    {
        return getColour(context, settingsColour, R.color.black);
    }

    /**
     * defaultColour is a colour resource id, not a colour value, and it is looked up only when no
     * name below matches.
     */
    public static int getColour(Context context, String settingsColour, int defaultColour)
    {
        // A null name skips the whole chain and goes straight to the default.
        if (settingsColour != null)
        {
            // Matching is exact and case-sensitive, so "aqua" or " Aqua" falls through to the
            // default. The three pale colours accept their names with or without a space, so "Pale
            // Blue" and "PaleBlue" give the same resource.
            if (settingsColour.equals("Aqua"))
                return context.getResources().getColor(R.color.aqua);
            else if (settingsColour.equals("Black"))
                return context.getResources().getColor(R.color.black);
            else if (settingsColour.equals("Blue"))
                return context.getResources().getColor(R.color.blue);
            else if (settingsColour.equals("Brown"))
                return context.getResources().getColor(R.color.brown);
            else if (settingsColour.equals("Buff"))
                return context.getResources().getColor(R.color.buff);
            else if (settingsColour.equals("Fuchsia"))
                return context.getResources().getColor(R.color.fuchsia);
            else if (settingsColour.equals("Gray"))
                return context.getResources().getColor(R.color.gray);
            else if (settingsColour.equals("Green"))
                return context.getResources().getColor(R.color.green);
            else if (settingsColour.equals("Lilac"))
                return context.getResources().getColor(R.color.lilac);
            else if (settingsColour.equals("Lime"))
                return context.getResources().getColor(R.color.lime);
            else if (settingsColour.equals("Maroon"))
                return context.getResources().getColor(R.color.maroon);
            else if (settingsColour.equals("Mint"))
                return context.getResources().getColor(R.color.mint);
            else if (settingsColour.equals("Navy"))
                return context.getResources().getColor(R.color.navy);
            else if (settingsColour.equals("Olive"))
                return context.getResources().getColor(R.color.olive);
            else if (settingsColour.equals("Orange"))
                return context.getResources().getColor(R.color.orange);
            else if (settingsColour.equals("PaleBlue") || settingsColour.equals("Pale Blue"))
                return context.getResources().getColor(R.color.pale_blue);
            else if (settingsColour.equals("PaleCyan") || settingsColour.equals("Pale Cyan"))
                return context.getResources().getColor(R.color.pale_cyan);
            else if (settingsColour.equals("PaleYellow") || settingsColour.equals("Pale Yellow"))
                return context.getResources().getColor(R.color.pale_yellow);
            else if (settingsColour.equals("Peach"))
                return context.getResources().getColor(R.color.peach);
            else if (settingsColour.equals("Purple"))
                return context.getResources().getColor(R.color.purple);
            else if (settingsColour.equals("Red"))
                return context.getResources().getColor(R.color.red);
            else if (settingsColour.equals("Rose"))
                return context.getResources().getColor(R.color.rose);
            else if (settingsColour.equals("Silver"))
                return context.getResources().getColor(R.color.silver);
            else if (settingsColour.equals("Teal"))
                return context.getResources().getColor(R.color.teal);
            else if (settingsColour.equals("White"))
                return context.getResources().getColor(R.color.white);
            else if (settingsColour.equals("Yellow"))
                return context.getResources().getColor(R.color.yellow);
            else if (settingsColour.equals("Default Foreground"))
                return context.getResources().getColor(R.color.ftss_text_colour);
            else if (settingsColour.equals("Default Background"))
                return context.getResources().getColor(R.color.ftss_text_colour);
            else if (settingsColour.equals("Default Caption"))
                return context.getResources().getColor(R.color.ftss_text_colour);
            else if (settingsColour.equals("Default Button"))
                return context.getResources().getColor(R.color.ftss_text_colour);

        }

        // Reached for null or for any name not listed above.
        return context.getResources().getColor(defaultColour);
    }

    /**
     * With a null or unmatched name the black default resolves, and since black scores 0 the
     * contrast rule then gives white.
     */
    public static int getContrastColour(Context context, String settingsColour)
    {
        return getContrastColour(context, settingsColour, R.color.black);
    }

    /**
     * Contrast follows the resolved colour, so a name outside the list takes its contrast from
     * defaultColour.
     */
    public static int getContrastColour(Context context, String settingsColour, int defaultColour)
    {
        int colour = getColour(context, settingsColour, defaultColour);
        return getContrastingTextColour(context, colour);
    }

    /**
     * Weights the channels 3, 6 and 1, so scores run from 0 to 2550 and 1280 sits near the middle,
     * with green counting most. For example, pure green 0,255,0 scores 1530 and gets black, while
     * pure red 255,0,0 scores 765 and gets white. A score of exactly 1280 gets white because the
     * test is strictly greater. Alpha is ignored.
     */
    public static int getContrastingTextColour(Context context, int colour)
    {
        // Weighted brightness: light colours get black text, dark colours white text
        if ((Color.red(colour) * 3 +
                Color.green(colour) * 6 +
                Color.blue(colour)) > 1280)
            return context.getResources().getColor(R.color.black);
        else
            return context.getResources().getColor(R.color.white);
    }

}
