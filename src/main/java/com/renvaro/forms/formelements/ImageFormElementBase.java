/*
 * Holds the configurable properties of an image element, each filled from the XML attribute named
 * in its ElementPropertySetter. Each setter stores the value and calls onElementPropertyChanged
 * with the matching name only when the value differs, so subclasses can update a bound control.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

public abstract class ImageFormElementBase extends BaseFormElement {

    /**
     * These names are what onElementPropertyChanged receives. ImageFormElement compares against
     * ThumbnailSizePropertyName and ResolutionPropertyName to refresh its control.
     */
    public static final String ThumbnailSizePropertyName = "ThumbnailSize";
    public static final String ResolutionPropertyName = "Resolution";
    public static final String CaptureSingleImagePropertyName = "CaptureSingleImage";
    public static final String CaptureMultipleImagesPropertyName = "CaptureMultipleImages";
    public static final String SelectPhotoPropertyName = "SelectPhoto";

    private String thumbnailSize;
    private String resolution;
    private boolean captureSingleImage;
    private boolean captureMultipleImages;
    private boolean selectPhoto;
    /**
     * Defaults to false, so ImageFormElement reports itself not ready for validation until visible
     * is set to true.
     */
    private boolean visible;

    public ImageFormElementBase(ItemLookup e) {
        super(e);
    }


    public String getThumbnailSize() {
        return thumbnailSize;
    }


    @ElementPropertySetter(xmlName = "thumbnailSize")
    public void setThumbnailSize(String s) {
        // The != is a reference comparison, so an equal string held in a different object still
        // counts as a change and fires the notification. A null argument compares without
        // throwing.
        if (s != thumbnailSize) {
            thumbnailSize = s;
            onElementPropertyChanged(ThumbnailSizePropertyName);
        }
    }

    public String getResolution() {
        return resolution;
    }

    @ElementPropertySetter(xmlName = "resolution")
    public void setResolution(String s) {
        // Same reference comparison as setThumbnailSize, so equal but distinct strings still
        // notify.
        if (s != resolution) {
            resolution = s;
            onElementPropertyChanged(ResolutionPropertyName);
        }
    }


    public boolean isVisible() {
        return visible;
    }

    @ElementPropertySetter(xmlName = "visible")
    public void setVisible(boolean b) {
        if (b != visible) {
            this.visible = b;
            // Passes the literal "Visible" rather than a constant. Any listener must match that
            // exact spelling.
            onElementPropertyChanged("Visible");
        }
    }


    /**
     * If true, capturing a single image is allowed.
     */
    public boolean isCaptureSingleImage() {
        return captureSingleImage;
    }

    @ElementPropertySetter(xmlName = "captureSingleImage")
    public void setCaptureSingleImage(boolean singleImage) {
        if (singleImage != this.captureSingleImage) {
            captureSingleImage = singleImage;
            onElementPropertyChanged(CaptureSingleImagePropertyName);
        }
    }

    /**
     * If true, capturing multiple images is allowed
     */
    public boolean isCaptureMultipleImages() {
        return captureMultipleImages;
    }

    @ElementPropertySetter(xmlName = "captureMultipleImages")
    public void setCaptureMultipleImages(boolean multipleImages) {
        if (multipleImages != this.captureMultipleImages) {
            captureMultipleImages = multipleImages;
            onElementPropertyChanged(CaptureMultipleImagesPropertyName);
        }
    }


    /**
     * If true, selecting an existing photo is allowed
     */
    public boolean isSelectPhoto() {
        return selectPhoto;
    }

    @ElementPropertySetter(xmlName = "selectPhoto")
    public void setSelectPhoto(boolean selectPhoto) {
        if (selectPhoto != this.selectPhoto) {
            this.selectPhoto = selectPhoto;
            onElementPropertyChanged(SelectPhotoPropertyName);
        }
    }


}
