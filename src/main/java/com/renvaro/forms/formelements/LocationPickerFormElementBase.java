package com.renvaro.forms.formelements;

import android.webkit.URLUtil;

import com.renvaro.common.ObjectHelper;
import com.renvaro.common.StringUtils;
import com.renvaro.forms.formelements.utils.ElementValidationError;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.formitems.DecimalFormItem;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.structure.DataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.forms.structure.TextValue;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

import java.util.Collection;

/**
 * This form element supports DecimalFormItems by displaying them on a map.
 */
public abstract class LocationPickerFormElementBase extends BaseFormElement implements DataElement, IElementWithVisibility
{
    /**
     * Represents the type of the predefined location.
     *
     * @see #getPredefinedLocationType()
     */
    public enum PredefinedLocationType {
        /**
         * setPredefinedLocationType matches these names case-sensitively through valueOf, so
         * renaming a constant changes the accepted XML text.
         */
        Address, LatLongDecimal, LatLongDegrees,
    }

    public static final String PROP_NAME_NAVIG_URL = "NavigateUrl";

    public static final String PROP_NAME_COLOUR = "Colour";

    /**
     * The bound items are resolved by name from the form data container or, when there is none,
     * from the element's own container.
     */
    private DecimalFormItem latitudeItem;
    private DecimalFormItem longitudeItem;
    private StringFormItem predefinedLocation1Item;
    private StringFormItem predefinedLocation2Item;

    private boolean showCurrentLocationButton;
    private String currentLocationButtonText;
    private boolean currentLocationButtonShowsMap;
    private boolean showPredefinedLocationButton;
    private String predefinedLocationButtonText;
    private boolean predefinedLocationButtonShowsMap;

    private PredefinedLocationType predefinedLocationType;
    private String latitudeFormItemName;
    private String longitudeFormItemName;
    private String predefinedLocation1FormItemName;
    private String predefinedLocation2FormItemName;
    private String locationDescription;
    private String colour;

    private boolean italic;
    private boolean bold;
    private boolean underline;
    private String caption;
    private boolean visible;
    /**
     * The default family is not "Courier New", so createTypeface renders it as sans-serif.
     */
    private String fontFamily = "Tahoma";
    /**
     * The caption width as a percentage of the element width.
     */
    private int captionWidth = 50;
    private String navigateUrl;

    private String marker;

    /**
     * Null until setFormDataContainer is given one. While it is null, rebinding falls back to the
     * element's own container.
     */
    private DataContainer formDataContainer = null;

    private boolean readOnly;

    /**
     * Initializes a new instance of the LocationPickerFormElementBase class.
     *
     * @param itembag the container for the form items
     */
    public LocationPickerFormElementBase(ItemLookup itembag) {
        super(itembag);
    }

    /**
     * Sets a value indicating whether to show the current location button when this form element
     * is visible.
     *
     * @param showCurrentLocationButton True iff the button is shown.
     */
    @ElementPropertySetter(xmlName = "showCurrentLocationButton")
    public void setShowCurrentLocationButton(boolean showCurrentLocationButton) {
        // Notifies even when the value is unchanged. The subclass then posts a visibility update
        // to the control.
        this.showCurrentLocationButton = showCurrentLocationButton;
        onElementPropertyChanged("showCurrentLocationButton");
    }

    /**
     * Sets the text that will be displayed on the button that shows the current location.
     *
     * @param currentLocationButtonText The text for the button.
     */
    @ElementPropertySetter(xmlName = "currentLocationButtonText")
    public void setCurrentLocationButtonText(String currentLocationButtonText) {
        // Only a real change notifies. nullSafeEquals treats two nulls as equal, so null followed
        // by null raises nothing.
        if (!ObjectHelper.nullSafeEquals(currentLocationButtonText, this.currentLocationButtonText)) {
            this.currentLocationButtonText = currentLocationButtonText;
            onElementPropertyChanged("currentLocationButtonText");
        }
    }

    /**
     * Sets a value indicating whether to show the current location button as a map when this form
     * element is visible.
     *
     * @param currentLocationButtonShowsMap True iff the button is shown as a map.
     */
    @ElementPropertySetter(xmlName = "currentLocationButtonShowsMap")
    public void setCurrentLocationButtonShowsMap(boolean currentLocationButtonShowsMap) {
        this.currentLocationButtonShowsMap = currentLocationButtonShowsMap;
        onElementPropertyChanged("currentLocationButtonShowsMap");
    }

    /**
     * Sets a value indicating whether to show the predefined location button when this form
     * element is visible.
     *
     * @param showPredefinedLocationButton True iff the predefined button is shown.
     */
    @ElementPropertySetter(xmlName = "showPredefinedLocationButton")
    public void setShowPredefinedLocationButton(boolean showPredefinedLocationButton) {
        this.showPredefinedLocationButton = showPredefinedLocationButton;
        onElementPropertyChanged("showPredefinedLocationButton");
    }

    /**
     * Sets the text that will be displayed on the button that shows the predefined location.
     *
     * @param predefinedLocationButtonText The text for the button.
     */
    @ElementPropertySetter(xmlName = "predefinedLocationButtonText")
    public void setPredefinedLocationButtonText(String predefinedLocationButtonText) {
        if (!ObjectHelper.nullSafeEquals(predefinedLocationButtonText, this.predefinedLocationButtonText)) {
            this.predefinedLocationButtonText = predefinedLocationButtonText;
            onElementPropertyChanged("predefinedLocationButtonText");
        }
    }

    /**
     * Sets a value indicating whether to show the predefined location button as a map when this
     * form element is visible.
     *
     * @param predefinedLocationButtonShowsMap True iff the button is shown as a map.
     */
    @ElementPropertySetter(xmlName = "predefinedLocationButtonShowsMap")
    public void setPredefinedLocationButtonShowsMap(boolean predefinedLocationButtonShowsMap) {
        this.predefinedLocationButtonShowsMap = predefinedLocationButtonShowsMap;
        onElementPropertyChanged("predefinedLocationButtonShowsMap");
    }

    /**
     * Sets the type of the predefined location.
     *
     * @param predefinedLocationTypeText The name of the type of the predefined location.
     */
    @ElementPropertySetter(xmlName = "predefinedLocationType")
    public void setPredefinedLocationType(String predefinedLocationTypeText) {
        if (!StringUtils.isNullOrEmpty(predefinedLocationTypeText)) {
            // valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
            // Null or empty text leaves the previous type in place.
            this.predefinedLocationType = PredefinedLocationType.valueOf(predefinedLocationTypeText);
            onElementPropertyChanged("predefinedLocationType");
        }
    }

    /**
     * Sets the name of the latitude form item.
     *
     * @param latitudeFormItemName The name of the latitude form item.
     */
    @ElementPropertySetter(xmlName = "latitudeFormItemName")
    public void setLatitudeFormItemName(String latitudeFormItemName) {
        if (!ObjectHelper.nullSafeEquals(latitudeFormItemName, this.latitudeFormItemName)) {
            this.latitudeFormItemName = latitudeFormItemName;
            // "LatitudeFormItemName" differs in case from the XML name. onElementPropertyChanged
            // matches this exact spelling to rebind the items.
            onElementPropertyChanged("LatitudeFormItemName");
        }
    }

    /**
     * Sets the name of the longitude form item.
     *
     * @param longitudeFormItemName The name of the longitude form item.
     */
    @ElementPropertySetter(xmlName = "longitudeFormItemName")
    public void setLongitudeFormItemName(String longitudeFormItemName) {
        if (!ObjectHelper.nullSafeEquals(longitudeFormItemName, this.longitudeFormItemName)) {
            this.longitudeFormItemName = longitudeFormItemName;
            // "LongitudeFormItemName" must match the spelling checked in onElementPropertyChanged,
            // or the items are not rebound.
            onElementPropertyChanged("LongitudeFormItemName");
        }
    }

    /**
     * Gets a value indicating whether to show the current location button when this form element is visible.
     *
     * @return True iff the button is shown.
     */
    public boolean isShowCurrentLocationButton() {
        return showCurrentLocationButton;
    }

    /**
     * Gets the text that will be displayed on the button that shows the current location.
     *
     * @return The text for the button.
     */
    public String getCurrentLocationButtonText() {
        return currentLocationButtonText;
    }

    /**
     * Gets a value indicating whether to show the current location button as a map when this form element is
     * visible.
     *
     * @return True iff the button is shown as a map.
     */
    public boolean isCurrentLocationButtonShowsMap() {
        return currentLocationButtonShowsMap;
    }

    /**
     * Gets a value indicating whether to show the predefined location button when this form element is visible.
     *
     * @return True iff the predefined button is shown.
     */
    public boolean isShowPredefinedLocationButton() {
        return showPredefinedLocationButton;
    }

    /**
     * Gets the text that will be displayed on the button that shows the predefined location.
     *
     * @return The text for the button.
     */
    public String getPredefinedLocationButtonText() {
        return predefinedLocationButtonText;
    }

    /**
     * Gets a value indicating whether to show the predefined location button as a map when this form element is
     * visible.
     *
     * @return True iff the button is shown as a map.
     */
    public boolean isPredefinedLocationButtonShowsMap() {
        return predefinedLocationButtonShowsMap;
    }

    /**
     * Gets the type of the predefined location.
     *
     * @return The type of the predefined location.
     */
    public PredefinedLocationType getPredefinedLocationType() {
        return predefinedLocationType;
    }

    /**
     * Gets the name of the latitude form item.
     *
     * @return The name of the latitude form item.
     */
    public String getLatitudeFormItemName() {
        return latitudeFormItemName;
    }

    /**
     * Gets the name of the longitude form item.
     *
     * @return The name of the longitude form item.
     */
    public String getLongitudeFormItemName() {
        return longitudeFormItemName;
    }

    /**
     * Sets the name of first predefined location form item.
     *
     * @param predefinedLocation1FormItemName the name of the first predefined location form item.
     */
    @ElementPropertySetter(xmlName = "predefinedLocationFormItem1")
    public void setPredefinedLocation1FormItemName(String predefinedLocation1FormItemName) {
        if (!ObjectHelper.nullSafeEquals(predefinedLocation1FormItemName, this.predefinedLocation1FormItemName)) {
            this.predefinedLocation1FormItemName = predefinedLocation1FormItemName;
            // This property name triggers rebinding of the predefined-location items in
            // onElementPropertyChanged.
            onElementPropertyChanged("predefinedLocationFormItem1");
        }
    }

    /**
     * Sets the name of second predefined location form item.
     *
     * @param predefinedLocation2FormItemName the name of the second predefined location form item.
     */
    @ElementPropertySetter(xmlName = "predefinedLocationFormItem2")
    public void setPredefinedLocation2FormItemName(String predefinedLocation2FormItemName) {
        if (!ObjectHelper.nullSafeEquals(predefinedLocation2FormItemName, this.predefinedLocation2FormItemName)) {
            this.predefinedLocation2FormItemName = predefinedLocation2FormItemName;
            // This property name triggers rebinding of the predefined-location items in
            // onElementPropertyChanged.
            onElementPropertyChanged("predefinedLocationFormItem2");
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets a value indicating whether this element is visible.
     *
     * @param value true to make the element visible.
     */
    @Override
    @ElementPropertySetter(xmlName = "visible")
    public void setVisible(boolean value) {
        if (value != this.visible) {
            this.visible = value;
            onElementPropertyChanged("Visible");
        }
    }

    /**
     * Gets the Caption.
     *
     * @return The Caption.
     */
    public String getCaption() {
        return caption;
    }

    /**
     * Sets the Caption.
     *
     * @param caption The caption text
     */
    @ElementPropertySetter(xmlName = "caption")
    public void setCaption(String caption) {
        // Only a changed caption notifies. The subclass refreshes the marker title on "Caption".
        if (!caption.equals(this.caption)) {
            this.caption = caption;
            onElementPropertyChanged("Caption");
        }
    }

    /**
     * Gets the Colour.
     *
     * @return The Colour.
     */
    public String getColour() {
        return colour;
    }

    /**
     * Sets the Colour.
     *
     * @param colour The colour string
     */
    @ElementPropertySetter(xmlName = "colour")
    public void setColour(String colour) {
        if (!colour.equals(this.colour)) {
            this.colour = colour;
            onElementPropertyChanged(PROP_NAME_COLOUR);
        }
    }

    /**
     * Gets the CaptionWidth.
     *
     * @return The width of the caption as a percentage of the width
     */
    public int getCaptionWidth() {
        return captionWidth;
    }

    /**
     * Sets the CaptionWidth.
     *
     * @param captionWidth The width of the caption as a percentage of the width
     */
    @ElementPropertySetter(xmlName = "captionWidth")
    public void setCaptionWidth(int captionWidth) {
        if (captionWidth != this.captionWidth) {
            this.captionWidth = captionWidth;
            onElementPropertyChanged("CaptionWidth");
        }
    }

    /**
     * Gets the navigate URL.
     *
     * @return The url to navigate to
     */
    public String getNavigateUrl() {
        return navigateUrl;
    }

    /**
     * Sets the url to navigate to.
     *
     * @param navigateUrl The new url to navigate to.
     */
    @ElementPropertySetter(xmlName = "navigateUrl")
    public void setNavigateUrl(String navigateUrl) {
        // An empty url is stored without validation. A non-empty url must pass validateUrl first,
        // so one that throws leaves the old value in place.
        if (!navigateUrl.equals(this.navigateUrl)) {
            if (!StringUtils.isNullOrEmpty(navigateUrl)) {
                validateUrl(navigateUrl);
            }

            this.navigateUrl = navigateUrl;
            onElementPropertyChanged(PROP_NAME_NAVIG_URL);
        }
    }

    /**
     * Checks a url is in the correct format
     *
     * @param url The url to validate
     */
    private void validateUrl(String url) {
        if (!URLUtil.isValidUrl(url)) {
            throw new IllegalArgumentException(
                    String.format("The specified url '%1$s' is invalid", url));
        }
    }

    /**
     * Set the data container that will store the values entered in the form element.
     *
     * @param dataContainer the data container
     */
    @Override
    public void setFormDataContainer(DataContainer dataContainer) {
        // A null container means rebinding from the element's own container, rather than leaving
        // the items unset.
        if (dataContainer == null) {
            clearFormDataContainer();
        } else {
            this.formDataContainer = dataContainer;
            // The names are resolved now; changing a name later rebinds through
            // onElementPropertyChanged. A name that refers to an item of another type fails these
            // casts with ClassCastException.
            this.latitudeItem = (DecimalFormItem) dataContainer.getFormItem(latitudeFormItemName);
            this.longitudeItem = (DecimalFormItem) dataContainer.getFormItem(
                    longitudeFormItemName);
            this.predefinedLocation1Item = (StringFormItem) dataContainer.getFormItem(
                    predefinedLocation1FormItemName);
            this.predefinedLocation2Item = (StringFormItem) dataContainer.getFormItem(
                    predefinedLocation2FormItemName);

            // The subclass hook runs only after all four items are rebound.
            onFormDataBound();
        }
    }

    /**
     * Clear the data container from the form element.
     */
    @Override
    public void clearFormDataContainer() {
        this.formDataContainer = null;
        // With no data container, findFormItem on the element's own container is used instead.
        this.latitudeItem = (DecimalFormItem) getContainer().findFormItem(latitudeFormItemName);
        this.longitudeItem = (DecimalFormItem) getContainer().findFormItem(longitudeFormItemName);
        this.predefinedLocation1Item = (StringFormItem) getContainer().findFormItem(
                predefinedLocation1FormItemName);
        this.predefinedLocation2Item = (StringFormItem) getContainer().findFormItem(
                predefinedLocation2FormItemName);

        onFormDataBound();
    }

    @Override
    public void validate(Collection<ElementValidationError> results) {
        // Hidden elements report no errors. Each failing coordinate adds its own error labelled
        // with the caption, so there can be two.
        if (isVisible()) {
            final FormItem[] items = new FormItem[]{latitudeItem, longitudeItem};
            for (FormItem item : items) {
                TextValue error = item.validate();
                if (error != null) {
                    results.add(new ElementValidationError(error, getCaption(), this));
                }
            }
        }
    }

    protected abstract void onFormDataBound();

    protected DecimalFormItem getLatitudeItem() {
        return latitudeItem;
    }

    protected DecimalFormItem getLongitudeItem() {
        return longitudeItem;
    }

    /**
     * Returns the location based on the predefined location 1, 2 and their type. In the cases where
     * the location is incomplete null is returned.
     *
     * @return the latitude and longitude, or null
     */
    protected double[] getCoordinates() {
        double[] ret = null;

        // Both predefined items must be bound and both values non-empty. Otherwise the result is
        // null.
        if (predefinedLocation1Item != null && predefinedLocation2Item != null) {
            String predefLocation1 = predefinedLocation1Item.getValue();
            String predefLocation2 = predefinedLocation2Item.getValue();

            if (!StringUtils.isNullOrEmpty(predefLocation1) && !StringUtils.isNullOrEmpty(predefLocation2)) {
                switch (predefinedLocationType) {
                    case Address:
                        // For Address, the first value is passed as the street and the second as
                        // the postcode.
                        ret = geocodeAddress(predefLocation1, predefLocation2);
                        break;
                    case LatLongDecimal:
                        // For example, "51.5" and "-0.12" give {51.5, -0.12}.
                        ret = parseDecimalLocation(predefLocation1, predefLocation2);
                        break;
                    case LatLongDegrees:
                        ret = parseDegreesLocation(predefLocation1, predefLocation2);
                        break;
                    default:
                        // unknown predefined location type - do not set ret
                        break;
                }
            }
        }
        return ret;
    }

    private double[] parseDecimalLocation(String latitudeTxt, String longitudeTxt) {
        try {
            // Double.parseDouble trims surrounding whitespace and accepts forms such as "1e2" and
            // "NaN". No range is checked, so "200" gives a latitude of 200.0. If either part fails
            // to parse, the result is null.
            return new double[]{Double.parseDouble(latitudeTxt), Double.parseDouble(longitudeTxt)};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private double[] parseDegreesLocation(String predefinedLocation1,
                                          String predefinedLocation2) {
        // degree-formatted locations are not supported
        return null;
    }

    /**
     * Implementations return {latitude, longitude}, or null when the lookup gives no location.
     */
    protected abstract double[] geocodeAddress(String streetAddress, String postcode);

    @Override
    protected void onElementPropertyChanged(String propName) {
        // These strings must match exactly what the item-name setters pass.
        if ("LatitudeFormItemName".equals(propName) ||
                "LongitudeFormItemName".equals(propName) ||
                "predefinedLocationFormItem1".equals(propName) ||
                "predefinedLocationFormItem2".equals(propName)) {
            // Passing the current container, even when it is null, re-resolves all four items by
            // their new names.
            setFormDataContainer(formDataContainer);
            onFormDataBound();
        }
    }

    /**
     * Gets the locationDescription.
     *
     * @return The locationDescription
     */
    public String getLocationDescription() {
        return locationDescription;
    }

    /**
     * Sets the locationDescription.
     *
     * @param locationDescription The description of the location to be provided
     */
    @ElementPropertySetter(xmlName = "locationDescription")
    public void setLocationDescription(String locationDescription) {
        // Stored without a property-change notification, so a bound control is not told of the
        // change.
        this.locationDescription = locationDescription;
    }

    /**
     * Gets the marker.
     *
     * @return The marker.
     */
    public String getMarker() {
        return marker;
    }

    /**
     * Sets the marker.
     *
     * @param marker The marker.
     */
    @ElementPropertySetter(xmlName = "marker")
    public void setMarker(String marker) {
        this.marker = marker;
    }

    /**
     * Gets a value indicating whether the caption is bold.
     *
     * @return The value of bold.
     */
    public boolean isBold() {
        return bold;
    }

    /**
     * Sets a value indicating whether the caption is bold.
     *
     * @param bold the bold is set to.
     */
    @ElementPropertySetter(xmlName = "bold")
    public void setBold(boolean bold) {
        // No notification is raised. The new weight reaches the control only through
        // createTypeface on the next prepareControl.
        this.bold = bold;
    }

    /**
     * Gets a value indicating whether the caption is italic.
     *
     * @return The value of italic.
     */
    public boolean isItalic() {
        return italic;
    }

    /**
     * Sets a value indicating whether the caption is italic.
     *
     * @param italic the italicis set to.
     */
    @ElementPropertySetter(xmlName = "italic")
    public void setItalic(boolean italic) {
        // No notification is raised. The control picks this up only on the next prepareControl.
        this.italic = italic;
    }

    /**
     * Gets a value indicating whether the caption is underlined.
     *
     * @return The value of underline.
     */
    public boolean isUnderline() {
        return underline;
    }

    /**
     * Sets the value indicating whether the caption is underlined.
     *
     * @param underline the underline is set to.
     */
    @ElementPropertySetter(xmlName = "underline")
    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    @ElementPropertySetter(xmlName = "fontFamily")
    public void setFontFamily(String fontFamily) {
        // No notification is raised. The family takes effect only through createTypeface on the
        // next prepareControl.
        this.fontFamily = fontFamily;
    }

    @ElementPropertySetter(xmlName = "readOnly")
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
