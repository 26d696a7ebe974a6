package com.renvaro.forms.display;

import android.content.Context;
import android.graphics.Color;
import com.renvaro.resources.Resources;

public class ColourResolver
{
    public static int getColour(Context context, String settingsColour)
    {
        return getColour(context, settingsColour, Resources.Colours.black);
    }

    public static int getColour(Context context, String settingsColour, int defaultColour)
    {
        if (settingsColour != null)
        {
            if (settingsColour.equals("Aqua"))
                return context.getResources().getColor(Resources.Colours.aqua);
            else if (settingsColour.equals("Black"))
                return context.getResources().getColor(Resources.Colours.black);
            else if (settingsColour.equals("Blue"))
                return context.getResources().getColor(Resources.Colours.blue);
            else if (settingsColour.equals("Brown"))
                return context.getResources().getColor(Resources.Colours.brown);
            else if (settingsColour.equals("Buff"))
                return context.getResources().getColor(Resources.Colours.buff);
            else if (settingsColour.equals("Fuchsia"))
                return context.getResources().getColor(Resources.Colours.fuchsia);
            else if (settingsColour.equals("Gray"))
                return context.getResources().getColor(Resources.Colours.gray);
            else if (settingsColour.equals("Green"))
                return context.getResources().getColor(Resources.Colours.green);
            else if (settingsColour.equals("Lilac"))
                return context.getResources().getColor(Resources.Colours.lilac);
            else if (settingsColour.equals("Lime"))
                return context.getResources().getColor(Resources.Colours.lime);
            else if (settingsColour.equals("Maroon"))
                return context.getResources().getColor(Resources.Colours.maroon);
            else if (settingsColour.equals("Mint"))
                return context.getResources().getColor(Resources.Colours.mint);
            else if (settingsColour.equals("Navy"))
                return context.getResources().getColor(Resources.Colours.navy);
            else if (settingsColour.equals("Olive"))
                return context.getResources().getColor(Resources.Colours.olive);
            else if (settingsColour.equals("Orange"))
                return context.getResources().getColor(Resources.Colours.orange);
            else if (settingsColour.equals("PaleBlue") || settingsColour.equals("Pale Blue"))
                return context.getResources().getColor(Resources.Colours.pale_blue);
            else if (settingsColour.equals("PaleCyan") || settingsColour.equals("Pale Cyan"))
                return context.getResources().getColor(Resources.Colours.pale_cyan);
            else if (settingsColour.equals("PaleYellow") || settingsColour.equals("Pale Yellow"))
                return context.getResources().getColor(Resources.Colours.pale_yellow);
            else if (settingsColour.equals("Peach"))
                return context.getResources().getColor(Resources.Colours.peach);
            else if (settingsColour.equals("Purple"))
                return context.getResources().getColor(Resources.Colours.purple);
            else if (settingsColour.equals("Red"))
                return context.getResources().getColor(Resources.Colours.red);
            else if (settingsColour.equals("Rose"))
                return context.getResources().getColor(Resources.Colours.rose);
            else if (settingsColour.equals("Silver"))
                return context.getResources().getColor(Resources.Colours.silver);
            else if (settingsColour.equals("Teal"))
                return context.getResources().getColor(Resources.Colours.teal);
            else if (settingsColour.equals("White"))
                return context.getResources().getColor(Resources.Colours.white);
            else if (settingsColour.equals("Yellow"))
                return context.getResources().getColor(Resources.Colours.yellow);
            else if (settingsColour.equals("Default Foreground"))
                return context.getResources().getColor(Resources.Colours.ftss_text_colour);
            else if (settingsColour.equals("Default Background"))
                return context.getResources().getColor(Resources.Colours.ftss_text_colour);
            else if (settingsColour.equals("Default Caption"))
                return context.getResources().getColor(Resources.Colours.ftss_text_colour);
            else if (settingsColour.equals("Default Button"))
                return context.getResources().getColor(Resources.Colours.ftss_text_colour);

        }

        return context.getResources().getColor(defaultColour);
    }

    public static int getContrastColour(Context context, String settingsColour)
    {
        return getContrastColour(context, settingsColour, Resources.Colours.black);
    }

    public static int getContrastColour(Context context, String settingsColour, int defaultColour)
    {
        int colour = getColour(context, settingsColour, defaultColour);
        return getContrastingTextColour(context, colour);
    }

    public static int getContrastingTextColour(Context context, int colour)
    {
        // Weighted brightness: light colours get black text, dark colours white text
        if ((Color.red(colour) * 3 +
                Color.green(colour) * 6 +
                Color.blue(colour)) > 1280)
            return context.getResources().getColor(Resources.Colours.black);
        else
            return context.getResources().getColor(Resources.Colours.white);
    }

}
