/*
 * Binds an image form item to an ImageControl so the user can capture or pick a photo. setControl
 * copies the thumbnail size, resolution and capture options onto the control. show decodes the
 * item's stored bytes into a bitmap and starts listening for changes, and hide reverses this. Each
 * reported change is JPEG-compressed and written straight into the item, or clears the item, so
 * saveValue has nothing left to do. The item must be set before show or any value change, because
 * both read it without a null check.
 */
package com.renvaro.forms.formelements;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvaro.business.AuthenticationException;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.ImageControl;
import com.renvaro.forms.controls.utils.FormControlValueListener;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formelements.utils.ElementValidationError;
import com.renvaro.forms.formelements.utils.ElementValidator;
import com.renvaro.forms.formelements.utils.ItemUpdater;
import com.renvaro.forms.formelements.utils.interfaces.IInteractiveElement;
import com.renvaro.forms.formitems.ImageFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.DataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collection;

import org.joda.time.DateTime;

@FormElementType(name = "Image")
public class ImageFormElement extends ImageFormElementBase
        implements FormControlValueListener, FormItemHolder, DataElement, IInteractiveElement {

    /**
     * Non-null only between setControl and clearControl; show, hide and the change callback all
     * dereference it.
     */
    private ImageControl control;
    private ImageFormItem item;

    /**
     * Loading the item from a data container and validation are handed off to these helpers, which
     * receive this element as their subject.
     */
    private ItemUpdater<ImageFormElement> formDataHelper = new ItemUpdater<>();
    private ElementValidator<ImageFormElement> validationHelper = new ElementValidator<>();


    public ImageFormElement(Block block) {
        super(block.getContainer());
    }

    @Override
    public Class<?> getControlType() {
        return ImageControl.class;
    }

    @Override
    public ImageControl getControl() {
        return control;
    }

    @Override
    public void setControl(FormElement newControl, ControlBinding binding) {
        // instanceof is false for null, so a null control is rejected here as well as a control of
        // the wrong type.
        if (!(newControl instanceof ImageControl)) {
            throw new IllegalArgumentException("The control is not of the expected type");
        }
        this.control = (ImageControl) newControl;
        this.prepareControl();
    }


    @Override
    public void prepareControl() {
        // Needs a bound control. setControl calls this right after assigning it, so the element's
        // settings are on the control before the base class finishes preparing it.
        control.setElementId(getId());
        control.setThumbnailSize(getThumbnailSize());
        control.setResolution(getResolution());
        control.setCaptureSingleImage(isCaptureSingleImage());
        control.setCaptureMultipleImages(isCaptureMultipleImages());
        control.setSelectPhoto(isSelectPhoto());

        super.prepareControl();

    }

    @Override
    public void clearControl() {
        // The listener is removed before the reference is dropped, so the detached control stops
        // calling back into this element.
        control.removeValueChangedListener(this);
        this.control = null;
    }

    @Override
    public void show() {
        checkControl();

        // The stored image is placed on the control before the listener is attached, and only then
        // is the control shown.
        control.setImage(loadBitmap());

        control.addValueChangedListener(this);
        control.show();
    }

    /**
     * Returns null when the item has no content. BitmapFactory.decodeByteArray also returns null
     * when the bytes cannot be decoded, so the control may receive null in either case. Checked
     * read failures are rethrown as IllegalStateException.
     */
    private Bitmap loadBitmap() {
        Bitmap bitmap;
        if (item.hasContent()) {
            try {
                byte[] content = item.getContent();
                bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            } catch (AuthenticationException e) {
                throw new IllegalStateException(e);
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public void hide() {
        checkControl();

        // The listener is removed before the image is set to null. If setImage(null) notified
        // listeners while still attached, onFormControlValueChanged would clear the item's stored
        // content.
        control.hide();
        control.removeValueChangedListener(this);
        control.setImage(null);
    }

    @Override
    public FormItem getItem() {
        return item;
    }

    @Override
    public void setItem(FormItem item) {
        // null also fails this check, so the item can never be set back to null through this
        // method.
        if (!(item instanceof ImageFormItem)) {
            throw new IllegalArgumentException("ImageFormElement expects an image form item");
        }

        this.item = (ImageFormItem) item;
    }

    @Override
    public final void setFormDataContainer(DataContainer dataContainer) {
        formDataHelper.setItemFromContainer(this, dataContainer);
    }

    @Override
    public final void clearFormDataContainer() {
        formDataHelper.refreshItem(this);
    }

    @Override
    public void saveValue() {
        // The image is stored when the control value changes, so nothing is saved here
    }

    @Override
    public final void validate(Collection<ElementValidationError> errors) {
        validationHelper.validateElement(this, errors);
    }

    @Override
    public boolean isReadyForValidation() {
        // Validation runs only while the element is visible, and visible starts out false in the
        // base class.
        return isVisible();
    }

    @Override
    public void onFormControlValueChanged(FormControl control) {
        // called when the image has been updated or removed
        if (this.control.getImage() == null) {
            // A control with no image means the user removed it, so the item's content is cleared
            // and takenAt is left as it was.
            item.clearContent();
        } else {
            Bitmap img = this.control.getImage();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 70 on the 0 to 100 scale. The item stores this re-encoded copy, not
            // the original capture bytes.
            img.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            byte[] contents = stream.toByteArray();
            // Each of the three save failures is printed and then rethrown unchecked, so a failed
            // save ends the callback before takenAt is updated.
            try {
                item.saveContent(contents);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            } catch (IOException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            }
            // Records when the change reached this element, not when the photo was taken by the
            // camera.
            item.setTakenAt(DateTime.now());
        }
    }

    @Override
    protected void onElementPropertyChanged(String propertyName) {
        // Only thumbnail size and resolution are pushed to a live control. Changes to the capture
        // and select options take effect the next time prepareControl runs.
        if (control != null) {
            if (ThumbnailSizePropertyName.equals(propertyName)) {
                control.setThumbnailSize(getThumbnailSize());
            } else if (ResolutionPropertyName.equals(propertyName)) {
                control.setResolution(getResolution());
            }
        }

        super.onElementPropertyChanged(propertyName);
    }

    @Override
    public String getCaption() {
        return "Image Input";
    }

    @Override
    public boolean isReadOnly() {
        // Always writable, and setReadOnly ignores its argument. Together with
        // isItemValueFormulaDefined returning false, isControlReadOnly is therefore always false.
        return false;
    }

    @Override
    public void setReadOnly(boolean readOnly) {

    }

    @Override
    public final boolean isControlReadOnly() {
        return isReadOnly() || isItemValueFormulaDefined();
    }

    @Override
    public final boolean isItemValueFormulaDefined() {
        return false;
    }
}
