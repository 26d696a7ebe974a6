/*
 * Holds the configurable state of a button element: caption, width, height and display flags,
 * visibility, enabled, colour, alignment and image. Each annotated setter raises
 * onElementPropertyChanged only when the value actually changes, except setAlignment, which always
 * raises it. prepareControl copies the whole state onto the ButtonControl supplied by the
 * subclass. onElementPropertyChanged posts live updates for caption, enabled and colour to the
 * main thread, then passes the name on so the base class can handle visibility. The displayed
 * caption comes from ValueResolver, keyed on the root item and element id, so it can differ from
 * the raw caption.
 */
package com.renvaro.forms.formelements;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.ButtonControl;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formelements.utils.Alignment;
import com.renvaro.forms.formelements.utils.ValueResolver;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.forms.structure.NameValuePair;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

import java.util.ArrayList;
import java.util.List;

public abstract class ButtonFormElementBase extends BaseFormElement implements IElementWithVisibility {
    public static final String ImageAlignmentPropertyName = "ImageAlignment";
    public static final String ImagePropertyName = "Image";
    public static final String ExtraHeightPropertyName = "ExtraHeight";
    public static final String LargeDisplayPropertyName = "LargeDisplay";
    public static final String EnabledPropertyName = "Enabled";
    public static final String ColourPropertyName = "Colour";
    public static final String AutoSizePropertyName = "AutoSize";
    public static final String AlignmentPropertyName = "Alignment";
    public static final String MarkerPropertyName = "Marker";
    public static final String ButtonWidthPropertyName = "ButtonWidth";

    private String caption;
    /**
     * A plain integer that prepareControl passes to the control as a percentage; it defaults to
     * 50.
     */
    private int buttonWidth = 50;
    private boolean extraHeight;
    private boolean largeDisplay;
    /**
     * visible and enabled both start false, so canReceiveFocus stays false until both setters have
     * been called with true.
     */
    private boolean visible;
    private boolean marker;
    private boolean enabled;
    private String colour;
    private boolean autoSize;
    private Alignment alignment;
    private String image;
    private Alignment imageAlignment;

    protected ButtonFormElementBase(ItemLookup itemLookup) {
        super(itemLookup);
    }

    public String getCaption() {
        return caption;
    }

    @ElementPropertySetter(xmlName = "caption")
    public void setCaption(String caption) {
        // Precondition: caption is non-null, because equals is called on the argument. The first
        // call always differs from the initial null and fires.
        if (!caption.equals(this.caption)) {
            this.caption = caption;
            onElementPropertyChanged("Caption");
        }
    }

    public int getButtonWidth() {
        return buttonWidth;
    }

    @ElementPropertySetter(xmlName = "buttonWidth")
    public void setButtonWidth(int buttonWidth) {
        if (buttonWidth != this.buttonWidth) {
            this.buttonWidth = buttonWidth;
            onElementPropertyChanged(ButtonWidthPropertyName);
        }
    }

    public boolean isExtraHeight() {
        return extraHeight;
    }

    @ElementPropertySetter(xmlName = "extraHeight")
    public void setExtraHeight(boolean extraHeight) {
        if (extraHeight != this.extraHeight) {
            this.extraHeight = extraHeight;
            onElementPropertyChanged(ExtraHeightPropertyName);
        }
    }

    public boolean isLargeDisplay() {
        return largeDisplay;
    }

    @ElementPropertySetter(xmlName = "largeDisplay")
    public void setLargeDisplay(boolean largeDisplay) {
        if (largeDisplay != this.largeDisplay) {
            this.largeDisplay = largeDisplay;
            onElementPropertyChanged(LargeDisplayPropertyName);
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    @ElementPropertySetter(xmlName = "visible")
    public void setVisible(boolean visible) {
        if (visible != this.visible) {
            this.visible = visible;
            // This literal must match the "Visible" string that BaseFormElement checks before it
            // updates control visibility.
            onElementPropertyChanged("Visible");
        }
    }

    public boolean isMarker() {
        return marker;
    }

    @ElementPropertySetter(xmlName = "marker")
    public void setMarker(boolean marker) {
        if (marker != this.marker) {
            this.marker = marker;
            onElementPropertyChanged(MarkerPropertyName);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    @ElementPropertySetter(xmlName = "enabled")
    public void setEnabled(boolean enabled) {
        if (enabled != this.enabled) {
            this.enabled = enabled;
            onElementPropertyChanged(EnabledPropertyName);
        }
    }

    public String getColour() {
        return colour;
    }

    @ElementPropertySetter(xmlName = "colour")
    public void setColour(String colour) {
        // Same rule as the caption: colour must be non-null, because equals is called on the
        // argument.
        if (!colour.equals(this.colour)) {
            this.colour = colour;
            onElementPropertyChanged(ColourPropertyName);
        }
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    @ElementPropertySetter(xmlName = "autoSize")
    public void setAutoSize(boolean autoSize) {
        if (autoSize != this.autoSize) {
            this.autoSize = autoSize;
            onElementPropertyChanged(AutoSizePropertyName);
        }
    }

    protected Alignment getAlignment() {
        return alignment;
    }

    @ElementPropertySetter(xmlName = "alignment")
    public void setAlignment(String name) {
        Alignment alignment;
        try {
            alignment = Alignment.valueOf(name);
        } catch (Exception e) {
            alignment = Alignment.Left;
        }
        this.alignment = alignment;
        onElementPropertyChanged(AlignmentPropertyName);
    }

    public String getImage() {
        return image;
    }

    @ElementPropertySetter(xmlName = "image")
    public void setImage(String image) {
        // image must be non-null, because equals is called on the argument.
        if (!image.equals(this.image)) {
            this.image = image;
            onElementPropertyChanged(ImagePropertyName);
        }
    }

    public Alignment getImageAlignment() {
        return imageAlignment;
    }

    @ElementPropertySetter(xmlName = "imageAlignment")
    public void setImageAlignment(String name) {
        Alignment alignment;
        try {
            alignment = Alignment.valueOf(name);
        } catch (Exception e) {
            alignment = Alignment.Left;
        }
        this.imageAlignment = alignment;
    }

    @Override
    public List<NameValuePair> getTranslatableProperties() {
        // Starts from the parent's translatable properties and appends the raw, unresolved caption
        // under the key "Caption".
        List<NameValuePair> props = new ArrayList<>();
        props.addAll(super.getTranslatableProperties());
        props.add(new NameValuePair("Caption", getCaption()));
        return props;
    }

    @Override
    public boolean canReceiveFocus() {
        // Button can only receive focus if it has a control and is visible and enabled.
        return getControl() != null && isVisible() && isEnabled();
    }

    /**
     * Update the control's property(s) to match the current state of the ButtonFormElement.
     */
    @Override
    public void prepareControl() {
        // Precondition: a control is attached. A subclass that needs to set its own control state
        // first does so before calling this method.
        final ButtonControl control = getControl();

        control.setButtonWidthPercentage(getButtonWidth());

        // The default createTypeface ignores its binding argument, so passing null is enough here.
        // Subclasses can override it to use a binding.
        Typeface typeFace = createTypeface(null);

        control.setTypeface(typeFace);
        control.setText(ValueResolver.resolve(getRootItem(), getId(), "Caption", getCaption()));
        control.setAutoSize(isAutoSize());
        control.setExtraHeight(isExtraHeight());
        control.setLargeDisplay(isLargeDisplay());
        control.setColour(getColour());

        // The super call finishes by applying read-only state and visibility.
        super.prepareControl();
    }

    protected Typeface createTypeface(ControlBinding binding) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

    }


    @Override
    protected void onElementPropertyChanged(String propertyName) {
        final ButtonControl control = getControl();

        // With no control attached, nothing is posted here, but the name is still passed to super,
        // which makes the same check.
        if (control != null) {
            if ("Caption".equals(propertyName)) {
                // Control updates are posted to the main looper, and the getter is read when the
                // runnable runs. Several quick caption changes therefore show the latest resolved
                // text.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        control.setText(ValueResolver.resolve(getRootItem(), getId(), "Caption", getCaption()));
                    }
                });
            } else if (EnabledPropertyName.equals(propertyName)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        control.setEnabled(isEnabled());
                    }
                });
            } else if (ColourPropertyName.equals(propertyName)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        control.setColour(getColour());
                    }
                });
            }
        }

        // Always forwarded, so "Visible" and any other names reach the base handling.
        super.onElementPropertyChanged(propertyName);
    }

    /**
     * Narrows the return type to ButtonControl, so prepareControl and the change handlers can call
     * button-specific setters without casting.
     */
    @Override
    public abstract ButtonControl getControl();
}
