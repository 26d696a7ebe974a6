package com.renvaro.forms.controls.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;

import com.renvaro.logging.AppLog;
import com.renvaro.logging.ResourceFileManager;
import com.renvaro.services.logging.LogLevel;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Images deployed with the reference data (the resources directory): form and category icons for the main menu
 * and the pictures named in form definitions and doorstep schedules.
 */
public final class FormIcons
{
    /** Icon file name prefix of a form (the drawable fico_noicon stands in when there is none). */
    private static final String FORM_ICON_PREFIX = "fico_";
    /** Icon file name prefix of a category (cico_noicon stands in when there is none). */
    private static final String CATEGORY_ICON_PREFIX = "cico_";

    private FormIcons()
    {
    }

    public static Drawable getFormIcon(String formName, Context context)
    {
        return findImage(FORM_ICON_PREFIX + formName, context);
    }

    public static Drawable getCategoryIcon(String category, Context context)
    {
        return findImage(CATEGORY_ICON_PREFIX + category, context);
    }

    /**
     * Loads a deployed image; the name may leave out the extension.
     *
     * @return the image, or null when there is no such image
     */
    public static Drawable getImageByName(String file, Context context)
    {
        Drawable image = findImage(file, context);
        if (image == null)
        {
            AppLog.log(LogLevel.Warning, "Image not found: " + file);
        }
        return image;
    }

    private static Drawable findImage(String name, Context context)
    {
        if (!ResourceFileManager.containsImageResource(name))
        {
            return null;
        }
        try
        {
            File file = ResourceFileManager.findImageResource(name);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        }
        catch (FileNotFoundException e)
        {
            return null;
        }
    }
}
