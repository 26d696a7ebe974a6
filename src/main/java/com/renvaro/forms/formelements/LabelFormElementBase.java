/*
 * Shared label behaviour: holds the caption, width, visibility and text-style properties, each
 * filled from the XML attribute named in its ElementPropertySetter. prepareControl copies all of
 * them onto the control that a subclass returns from getControl. Later changes to typeface,
 * caption or colour are posted to the main thread and applied only if a control is still bound
 * when the post runs. The caption is the one translatable property added to the base list.
 */
package com.renvaro.forms.formelements;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import com.renvaro.common.StringUtils;
import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.formelements.utils.ValueResolver;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.forms.structure.NameValuePair;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

import java.util.ArrayList;
import java.util.List;

public abstract class LabelFormElementBase extends BaseFormElement implements IElementWithVisibility {

    public static final String PROP_NAME_MARKER = "Marker";
    public static final String PROP_NAME_BOLD = "Bold";
    public static final String PROP_NAME_ITALIC = "Italic";
    public static final String PROP_NAME_UNDERLINE = "Underline";
    public static final String PROP_NAME_COLOUR = "Colour";
    public static final String PROP_NAME_NAVIG_URL = "NavigateUrl";

    public static final String FONT_NAME_COURIER_NEW = "Courier New";

    public static final String PROP_NAME_FONT_FAMILY = "FontFamily";


    private String caption;
    /**
     * Sent to the control as a percentage, so the caption takes half the width unless the XML sets
     * otherwise.
     */
    private int captionWidth = 50;
    private boolean visible;
    private boolean marker;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    /**
     * Any family other than "Courier New", including this default, maps to the sans-serif typeface
     * in createTypeface.
     */
    private String fontFamily = "Tahoma";

    private String colour;
    private String navigateUrl;


    protected LabelFormElementBase(ItemLookup e) {
        super(e);
    }

    @Override
    public void prepareControl() {
        // getControl must return a bound control here. The caption is passed through ValueResolver
        // using the root item, this element's id and "Caption". Later caption changes in
        // onElementPropertyChanged set the raw caption without this step.
        LabelControl control = getControl();
        control.setTypeface(createTypeface());
        String prjString = ValueResolver.resolve(getRootItem(), getId(), "Caption", getCaption());
        control.setCaption(prjString);
        control.setCaptionWidthPercentage(getCaptionWidth());
        control.setNavigateUrl(getNavigateUrl());
        control.setForeColor(getColour());
        control.setItalic(isItalic());
        control.setUnderline(isUnderline());
        control.setVisible(isVisible());
        super.prepareControl();
    }

    /**
     * The caption.
     */
    public String getCaption() {
        return caption;
    }

    /**
     * Set the caption for the labelcontrol
     */
    @ElementPropertySetter(xmlName = "caption")
    public void setCaption(String c) {
        // Calls equals on the argument, so a null caption throws NullPointerException. The same
        // holds for setFontFamily, setColour and setNavigateUrl.
        if (!c.equals(caption)) {
            caption = c;
            onElementPropertyChanged("Caption");
        }
    }

    public int getCaptionWidth() {
        return captionWidth;
    }

    @ElementPropertySetter(xmlName = "captionWidth")
    public void setCaptionWidth(int w) {
        if (w != captionWidth) {
            captionWidth = w;
            onElementPropertyChanged("CaptionWidth");
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @ElementPropertySetter(xmlName = "visible")
    @Override
    public void setVisible(boolean v) {
        if (v != visible) {
            visible = v;
            onElementPropertyChanged("Visible");
        }
    }

    public boolean isMarker() {
        return marker;
    }

    @ElementPropertySetter(xmlName = "marker")
    public void setMarker(boolean m) {
        if (m != marker) {
            marker = m;
            onElementPropertyChanged(PROP_NAME_MARKER);
        }
    }

    public boolean isBold() {
        return bold;
    }

    @ElementPropertySetter(xmlName = "bold")
    public void setBold(boolean m) {
        if (m != bold) {
            bold = m;
            onElementPropertyChanged(PROP_NAME_BOLD);
        }

    }

    public boolean isItalic() {
        return italic;
    }

    @ElementPropertySetter(xmlName = "italic")
    public void setItalic(boolean m) {
        if (m != italic) {
            italic = m;
            onElementPropertyChanged(PROP_NAME_ITALIC);
        }
    }

    public boolean isUnderline() {
        return underline;
    }

    @ElementPropertySetter(xmlName = "underline")
    public void setUnderline(boolean m) {
        if (m != underline) {
            underline = m;
            onElementPropertyChanged(PROP_NAME_UNDERLINE);
        }
    }

    public String getFontFamily() {
        return fontFamily;
    }

    @ElementPropertySetter(xmlName = "fontFamily")
    public void setFontFamily(String f) {
        if (!f.equals(fontFamily)) {
            fontFamily = f;
            onElementPropertyChanged(PROP_NAME_FONT_FAMILY);
        }
    }

    public String getColour() {
        return colour;
    }

    @ElementPropertySetter(xmlName = "colour")
    public void setColour(String c) {
        if (!c.equals(colour)) {
            colour = c;
            onElementPropertyChanged(PROP_NAME_COLOUR);
        }
    }


    public String getNavigateUrl() {
        return navigateUrl;
    }

    @ElementPropertySetter(xmlName = "navigateUrl")
    public void setNavigateUrl(String n) {
        // A null argument throws before the empty check is reached. An empty string skips
        // validation and is stored as it is.
        if (!n.equals(navigateUrl)) {
            if (!StringUtils.isNullOrEmpty(n)) {
                // If validation throws, the old URL stays in place and no change is reported.
                validateUrl(n);
            }
            navigateUrl = n;
            onElementPropertyChanged(PROP_NAME_NAVIG_URL);
        }
    }

    private void validateUrl(String n) {
        // URLUtil.isValidUrl recognises only its known scheme prefixes, so mailto: links are
        // allowed separately. Plain text such as "abc" fails both tests and is rejected.
        if (!(URLUtil.isValidUrl(n)) && !(n.startsWith("mailto:"))) {
            throw new IllegalArgumentException(String.format("The specified url '%1$s' is invalid", n));
        }
    }


    @Override
    public List<com.renvaro.forms.structure.NameValuePair> getTranslatableProperties() {
        List<com.renvaro.forms.structure.NameValuePair> list = new ArrayList<>();
        // The parent's translatable properties come first, then Caption paired with the
        // untranslated caption.
        list.addAll(super.getTranslatableProperties());
        list.add(new com.renvaro.forms.structure.NameValuePair("Caption", getCaption()));
        return list;
    }

    public abstract LabelControl getControl();

    public Typeface createTypeface() {
        boolean bold = isBold();
        // Only bold and the font family shape the typeface. Italic and underline are sent to the
        // control through their own setters.
        int typeface = bold ? Typeface.BOLD : Typeface.NORMAL;
        return Typeface.create((FONT_NAME_COURIER_NEW.equals(getFontFamily())) ? Typeface.MONOSPACE : Typeface.SANS_SERIF, typeface);
    }

    @Override
    protected void onElementPropertyChanged(String name) {
        // Nothing is posted while no control is bound. Marker, caption width, navigate URL and
        // visibility changes are never pushed to a live control.
        if (getControl() != null) {
            if (PROP_NAME_BOLD.equals(name) ||
                    PROP_NAME_ITALIC.equals(name) ||
                    PROP_NAME_UNDERLINE.equals(name) ||
                    PROP_NAME_FONT_FAMILY.equals(name)) {

                // Italic and underline also rebuild the typeface, although createTypeface reads
                // only bold and the font family.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The control is read again on the main thread, so a control cleared
                        // between the change and the post is skipped.
                        LabelControl control = getControl();
                        if (control != null) {
                            control.setTypeface(createTypeface());
                        }
                    }
                });
            } else if ("Caption".equals(name)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LabelControl control = getControl();
                        if (control != null) {
                            control.setCaption(getCaption());
                        }
                    }
                });

            } else if (PROP_NAME_COLOUR.equals(name)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LabelControl control = getControl();
                        if (control != null) {
                            control.setForeColor(getColour());
                        }
                    }
                });
            }
        }
        // Runs whether or not a control is bound, so the parent class sees every property change.
        super.onElementPropertyChanged(name);
    }


}
