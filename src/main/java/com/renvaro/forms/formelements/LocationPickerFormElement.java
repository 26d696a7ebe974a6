/*
 * Binds a map-based location picker control to a pair of decimal form items holding latitude and
 * longitude, and keeps the two in step in both directions. setControl configures the control
 * through prepareControl, and show then registers item listeners and picks the starting position:
 * the items' own values, or the predefined coordinates worked out by the base class, which may
 * geocode an address through the control's Geocoder. Changes made in the control are copied into
 * the items by onFormControlValueChanged. Item and property changes are posted to the main looper
 * so the control is only touched on the UI thread. clearControl undoes the registrations made in
 * show and drops the control.
 */
package com.renvaro.forms.formelements;

import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.LocationPickerControl;
import com.renvaro.forms.controls.utils.FormControlValueListener;
import com.renvaro.forms.controls.utils.FragmentUtils;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.events.FormItemValueListener;
import com.renvaro.forms.formelements.utils.GpsHelper;
import com.renvaro.forms.formelements.utils.LocationProvider;
import com.renvaro.forms.formelements.utils.ValueResolver;
import com.renvaro.forms.formitems.DecimalFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.logging.AppLog;
import com.renvaro.selfservice.forms.annotations.FormElementType;
import com.renvaro.services.logging.LogLevel;

import java.io.IOException;
import java.util.List;

/**
 * This form element supports DecimalFormItems by displaying them on a map.
 */
@FormElementType(name = "LocationPicker")
public class LocationPickerFormElement extends LocationPickerFormElementBase implements FormControlValueListener,
        LocationProvider
{
    /**
     * Null until setControl runs and again after clearControl, which is why the posted runnables
     * and the update methods check it before use.
     */
    private LocationPickerControl control;

    /**
     * Only this family selects the monospace typeface in createTypeface; every other name,
     * including the base default "Tahoma", falls back to sans serif.
     */
    public static final String FONT_NAME_COURIER_NEW = "Courier New";

    /**
     * Instantiates a new LocationPicker form element.
     *
     * @param dataBlock the model
     */
    public LocationPickerFormElement(Block dataBlock) {
        // The base class resolves the item names against the block's container.
        super(dataBlock.getContainer());
    }

    /**
     * Item values may change on any thread, for example the background thread started in show, so
     * the control update is posted to the main looper. Registered in show and unregistered in
     * clearControl.
     */
    private FormItemValueListener latitudeListener = new FormItemValueListener()
    {
        @Override
        public void onFormItemValueChanged(FormItem formItem, final Object newValue) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateLatitude();
                }
            });
        }
    };

    /**
     * Longitude counterpart of latitudeListener, with the same threading and registration rules.
     */
    private FormItemValueListener longitudeListener = new FormItemValueListener()
    {
        @Override
        public void onFormItemValueChanged(FormItem formItem, final Object newValue) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateLongitude();
                }
            });
        }
    };

    /**
     * Gets the control.
     *
     * @return the control
     */
    @Override
    public LocationPickerControl getControl() {
        return control;
    }

    @Override
    public Class<?> getControlType() {
        return LocationPickerControl.class;
    }

    @Override
    public void setControl(FormElement control, ControlBinding context) {
        // prepareControl runs straight after the assignment, so a control of any other type is
        // rejected before any setter is called on it.
        if (!(control instanceof LocationPickerControl)) {
            throw new IllegalArgumentException("The control is not of the expected type");
        }
        this.control = (LocationPickerControl) control;
        prepareControl();
    }

    /**
     * No work is done here because the item fields are read through the getters whenever show, the
     * listeners or the control callback run.
     */
    @Override
    protected void onFormDataBound() {

    }

    @Override
    public void prepareControl() {
        control.setElementId(getId());
        control.setTypeface(createTypeface());
        // The caption goes through ValueResolver with the "Caption" key, and getCaption is the
        // fallback value.
        control.setCaption(ValueResolver.resolve(getRootItem(), getId(), "Caption", getCaption()));
        control.setCaptionWidthPercentage(getCaptionWidth());
        control.setNavigateUrl(getNavigateUrl());
        control.setForeColor(getColour());
        control.setItalic(isItalic());
        control.setUnderline(isUnderline());
        control.setVisible(isVisible());
        // The control asks this element for locations, which getLocation answers with the
        // predefined coordinates.
        control.setLocationProvider(this);
        control.setCurrentLocationButtonText(getCurrentLocationButtonText());
        control.setPredefLocationButtonText(getPredefinedLocationButtonText());
        control.setCurrentLocationButtonVisible(isShowCurrentLocationButton());
        control.setPredefLocationButtonVisible(isShowPredefinedLocationButton());
        control.setClickingCurrentLocationOpensMap(isCurrentLocationButtonShowsMap());
        control.setClickingPredefLocationOpensMap(isPredefinedLocationButtonShowsMap());
        // The marker title uses the same resolved caption; a later "Caption" property change
        // refreshes only the marker title.
        control.setMarkerTitle(ValueResolver.resolve(getRootItem(), getId(), "Caption", getCaption()));

        super.prepareControl();
    }


    /**
     * Clear control.
     */
    @Override
    public void clearControl() {
        // Listeners are removed before the control is nulled. Runnables already posted then find a
        // null control and do nothing.
        control.removeValueChangedListener(this);

        DecimalFormItem latitudeItem = getLatitudeItem();
        if (latitudeItem != null) {
            latitudeItem.unregisterFormItemValueChangedListener(latitudeListener);
        }

        DecimalFormItem longitudeItem = getLongitudeItem();
        if (longitudeItem != null) {
            longitudeItem.unregisterFormItemValueChangedListener(longitudeListener);
        }

        this.control = null;
    }

    /**
     * Show.
     */
    @Override
    public void show() {
        checkControl();

        final DecimalFormItem latitudeItem = getLatitudeItem();
        if (latitudeItem != null) {
            latitudeItem.registerFormItemValueChangedListener(latitudeListener);
        }

        final DecimalFormItem longitudeItem = getLongitudeItem();
        if (longitudeItem != null) {
            longitudeItem.registerFormItemValueChangedListener(longitudeListener);
        }

        // A stored location counts only when both items hold a value.
        boolean existingLocValid = latitudeItem.getValue() != null && longitudeItem.getValue() != null;

        boolean existingLocEqualsPredefined = false;
        // getCoordinates is recomputed on every call, so for the Address type each call runs
        // geocodeAddress again.
        if (existingLocValid && getCoordinates() != null) {
            existingLocEqualsPredefined = latitudeItem.getValue() == getCoordinates()[0] &&
                    longitudeItem.getValue() == getCoordinates()[1];
        }

        // Example: with no stored latitude, predefined 51.5 and -0.1 are shown and written to the
        // items. If the items already hold exactly 51.5 and -0.1, they are shown but not
        // rewritten. If the items hold other values, those values are shown instead.
        if (!existingLocValid || existingLocEqualsPredefined) {
            if (getCoordinates() != null) {
                final double[] coordinates = getCoordinates();
                control.setLatitude(coordinates[0]);
                control.setLongitude(coordinates[1]);
                if (!existingLocEqualsPredefined) {
                    // The items are written off the main thread; their listeners then post the
                    // resulting control update back to the main looper.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // update the form items off the main thread
                            latitudeItem.setValue(coordinates[0]);
                            longitudeItem.setValue(coordinates[1]);
                        }
                    }).start();
                }

                // When the current-location button is shown, the control is asked to replace the
                // predefined position with the device's current location.
                if (isShowCurrentLocationButton()) {
                    // if the current location button is visible then try and set the
                    // the control's location to the current one
                    control.tryAndUpdateToCurrentLocation();
                }
            }
        } else {
            control.setLatitude(latitudeItem.getValue());
            control.setLongitude(longitudeItem.getValue());
        }

        // Added only after the starting position has been applied to the control.
        control.addValueChangedListener(this);
        control.show();

        FragmentActivity fragmentActivity = control.getFragmentActivity();
        // Without a usable activity the control stays shown, but the GPS check is skipped and a
        // warning is logged.
        if (FragmentUtils.isFragmentUnusable(fragmentActivity)) {
            AppLog.log(LogLevel.Warning,
                    "No activity for fragment, so partially aborting operation on "
                            + this.getClass().getSimpleName());
        } else {
            // The disabled-GPS dialog appears only on devices with GPS hardware where GPS is
            // turned off.
            if (GpsHelper.hasGpsFeature(fragmentActivity) &&
                    !GpsHelper.isGpsEnabled(fragmentActivity)) {
                GpsHelper.showGpsDisabledDialog(fragmentActivity);
            }
        }
    }

    /**
     * Runs from a main-looper post, by which time clearControl may already have nulled the
     * control.
     */
    protected void updateLongitude() {
        if (control != null) {
            control.setLongitude(getLongitudeItem().getValue());
        }
    }

    protected void updateLatitude() {
        if (control != null) {
            control.setLatitude(getLatitudeItem().getValue());
        }
    }

    /**
     * Hide.
     */
    @Override
    public void hide() {
        checkControl();
        control.hide();
    }

    /**
     * Joins street and postcode with ", " (for example "1 High St" and "AB1 2CD" give "1 High St,
     * AB1 2CD") and asks for at most one match. Returns null when there is no control, no match,
     * or an IOException.
     */
    @Override
    protected double[] geocodeAddress(String streetAddress, String postcode) {
        if (control != null) {
            try {
                Geocoder geocoder = control.getGeocoder();
                List<Address> list = geocoder.getFromLocationName(streetAddress + ", " + postcode, 1);
                if (list.size() == 1) {
                    Address address = list.get(0);
                    return new double[]{address.getLatitude(), address.getLongitude()};
                }
            } catch (IOException e) {
                // geocoding failed, no location is returned
            }
        }
        return null;
    }

    /**
     * Nothing to save, because onFormControlValueChanged already writes each control change into
     * the items.
     */
    @Override
    public void saveValue() {

    }

    /**
     * On form control value changed.
     *
     * @param formControl the form control
     * @see com.renvaro.forms.controls.utils.FormControlValueListener#onFormControlValueChanged(com.renvaro.forms.controls.FormControl)
     */
    @Override
    public void onFormControlValueChanged(FormControl formControl) {
        // Copies the control's current position into whichever of the two items are bound; a
        // missing item is skipped.
        DecimalFormItem latitude = getLatitudeItem();
        if (latitude != null) {
            latitude.setValue(control.getLatitude());
        }
        DecimalFormItem longitude = getLongitudeItem();
        if (longitude != null) {
            longitude.setValue(control.getLongitude());
        }
    }

    /**
     * Only bold changes the style here; italic and underline are passed to the control separately
     * in prepareControl.
     */
    public Typeface createTypeface() {
        int style = isBold() ? Typeface.BOLD : Typeface.NORMAL;
        String fontFamily = getFontFamily();
        Typeface typeFace;
        if (FONT_NAME_COURIER_NEW.equals(fontFamily)) {
            typeFace = Typeface.MONOSPACE;
        } else {
            typeFace = Typeface.SANS_SERIF;
        }
        return Typeface.create(typeFace, style);
    }

    /**
     * Called when a property changes on the element such as the text of the caption.
     *
     * @param propertyName - the name of the item that has changed
     */
    @Override
    protected void onElementPropertyChanged(String propertyName) {
        // Button visibility, text and caption changes are posted to the main looper and check the
        // control again when they run. The two map-opening flags are set directly on the calling
        // thread.
        if (control != null) {
            if ("Caption".equals(propertyName)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (control != null) {
                            control.setMarkerTitle(ValueResolver.resolve(getRootItem(), getId(), "Caption",
                                    getCaption()));
                        }
                    }
                });
            } else if ("currentLocationButtonText".equals(propertyName)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (control != null) {
                            control.setCurrentLocationButtonText(getCurrentLocationButtonText());
                        }
                    }
                });
            } else if ("currentLocationButtonShowsMap".equals(propertyName)) {
                control.setClickingCurrentLocationOpensMap(isCurrentLocationButtonShowsMap());
            } else if ("predefinedLocationButtonText".equals(propertyName)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (control != null) {
                            control.setPredefLocationButtonText(getPredefinedLocationButtonText());
                        }
                    }
                });
            } else if ("predefinedLocationButtonShowsMap".equals(propertyName)) {
                control.setClickingPredefLocationOpensMap(isPredefinedLocationButtonShowsMap());
            } else if ("predefinedLocationType".equals(propertyName)) {
                // nothing to update on the control for the location type
            } else if ("showPredefinedLocationButton".equals(propertyName)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (control != null) {
                            control.setPredefLocationButtonVisible(isShowPredefinedLocationButton());
                        }
                    }
                });
            } else if ("showCurrentLocationButton".equals(propertyName)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (control != null) {
                            control.setCurrentLocationButtonVisible(isShowCurrentLocationButton());
                        }
                    }
                });
            }
        }

        // Always reached, so the base class can rebind the items when a form item name property
        // changes.
        super.onElementPropertyChanged(propertyName);
    }

    /**
     * The survey location name is not used; the predefined coordinates are returned, or null when
     * they are incomplete or cannot be resolved.
     */
    @Override
    public double[] getLocation(String surveyLocationName) {
        return getCoordinates();
    }
}
