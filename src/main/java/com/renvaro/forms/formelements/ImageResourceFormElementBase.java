/*
 * Holds the properties of an image resource element, each filled from the XML attribute named in
 * its ElementPropertySetter. Most setters notify onElementPropertyChanged with a constant name
 * only when the value changes. The alignment setter is the exception: it parses text into an
 * Alignment, falls back to Left, and always notifies.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.formelements.utils.Alignment;
import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

/**
 * For Image elements.
 */
public abstract class ImageResourceFormElementBase extends BaseFormElement {
    public static final String PROPERTY_NAME_ALTERNATE_TEXT =  "AlternateText";
    public static final String PROPERTY_NAME_IMAGE =  "Image";
    public static final String PROPERTY_NAME_IMG_ALIGNMENT = "ImageAlignment";
    public static final String PROPERTY_NAME_MAX_IMAGE_SIZE = "MaxImageSize";

    private String alternateText;
    private String image;
    private Alignment imageAlignment;
    private int maxImageSize;
    private boolean visible;


    public ImageResourceFormElementBase(ItemLookup e) {
        super(e);
    }

    public String getAlternateText() {
        return alternateText;
    }

    @ElementPropertySetter(xmlName = "alternateText")
    public void setAlternateText(String alternateText) {
        // A reference comparison, as in setImage below, so an equal but distinct string still
        // triggers a notification.
        if (alternateText != this.alternateText) {
            this.alternateText = alternateText;
            onElementPropertyChanged(PROPERTY_NAME_ALTERNATE_TEXT);
        }
    }

    public String getImage() {
        return image;
    }

    @ElementPropertySetter(xmlName = "image")
    public void setImage(String image) {
        if (image != this.image) {
            this.image = image;
            onElementPropertyChanged(PROPERTY_NAME_IMAGE);
        }
    }

    public Alignment getImageAlignment() {
        return imageAlignment;
    }


    @ElementPropertySetter(xmlName = "imageAlignment")
    public void setImageAlignment(String imageAlignment) {

        // Enum.valueOf matches names exactly and case-sensitively. It throws
        // IllegalArgumentException for an unknown name and NullPointerException for null, and both
        // are caught here so the field becomes Left. For example, lowercase "left" also ends up as
        // Left through the fallback.
        try {
            this.imageAlignment = Alignment.valueOf(imageAlignment);
        } catch (Exception ex) {
            this.imageAlignment = Alignment.Left;
        }

        // Unlike the other setters, this one notifies even when the resulting alignment is the
        // same as before.
        onElementPropertyChanged(PROPERTY_NAME_IMG_ALIGNMENT);
    }

    public int getMaxImageSize() {
        return maxImageSize;
    }

    @ElementPropertySetter(xmlName = "maxImageSize")
    public void setMaxImageSize(int maxImageSize) {
        // Starts at 0 until the XML sets a value. A notification fires only when the value
        // changes.
        if (maxImageSize != this.maxImageSize) {
            this.maxImageSize = maxImageSize;
            onElementPropertyChanged(PROPERTY_NAME_MAX_IMAGE_SIZE);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    @ElementPropertySetter(xmlName = "visible")
    public void setVisible(boolean b) {
        if (b != visible) {
            this.visible = b;
            onElementPropertyChanged("Visible");
        }
    }

}
