/*
 * Binds a signature form item to a SignatureControl. setControl checks the control's type, stores
 * it, and pushes the typeface, both row counts and the resolved background text onto it. show then
 * copies the item's signature into the control before showing it. ReadOnly and BackgroundText
 * changes are posted to the Android main thread and applied to the control there. Data-container
 * wiring and validation are handed to an ItemUpdater and an ElementValidator. saveValue does
 * nothing, and the element is ready for validation only while it is visible and not read-only.
 */
package com.renvaro.forms.formelements;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.SignatureControl;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formelements.utils.ElementValidationError;
import com.renvaro.forms.formelements.utils.ElementValidator;
import com.renvaro.forms.formelements.utils.ItemUpdater;
import com.renvaro.forms.formelements.utils.ValueResolver;
import com.renvaro.forms.formitems.SignatureFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.DataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import java.util.Collection;

@FormElementType(name = "Signature")
public class SignatureFormElement extends SignatureFormElementBase implements FormItemHolder, DataElement {

  /**
   * Passes the block's container to the base class as its item lookup.
   */
  public SignatureFormElement(final Block block) {
    super(block.getContainer());
  }

  @Override
  public Class<?> getControlType() {
    return SignatureControl.class;
  }

  private SignatureControl control;

  @Override
  public SignatureControl getControl() {
    return control;
  }

  @Override
  public void setControl(final FormElement value, ControlBinding context) {
    // instanceof is false for null, so a null control is rejected with the same message as a
    // control of the wrong type.
    if (!(value instanceof SignatureControl))
      throw new IllegalArgumentException("The control is not of the expected type");

    control = (SignatureControl)value;
    // prepareControl dereferences the control field, so it must run after the assignment above.
    prepareControl();
  }

  @Override
  public void prepareControl() {
    control.setTypeface(getTypeface(null));
    control.setNumberOfRows(getNumberOfRows());
    control.setLargeDisplayRowCount(getLargeDisplayRowCount());
    // The background text is resolved through ValueResolver using the root item, this element's
    // id, the key "Background Text" and the stored text.
    String backgroundText = ValueResolver.resolve(getRootItem(), getId(), "Background Text", getBackgroundText());
    control.setBackgroundText(backgroundText);
    super.prepareControl();
  }

  /**
   * Ignores its context and always returns a normal sans-serif typeface. prepareControl passes
   * null for the context.
   */
  protected Typeface getTypeface(ControlBinding context) {
    return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
  }

  @Override
  public void clearControl() {
    control = null;
  }

  @Override
  public void show() {
    checkControl();
    // show dereferences item, so setItem must have been called first.
    control.setSignature(item.getSignature());
    control.show();
  }

  @Override
  public void hide() {
    checkControl();
    control.hide();
  }

  private SignatureFormItem item;

  @Override
  public FormItem getItem() {
    return item;
  }

  @Override
  public void setItem(final FormItem value) {
    // A null item also fails instanceof and is rejected here.
    if (!(value instanceof SignatureFormItem)) {
      throw new IllegalArgumentException("SignatureElement expects a signature form item");
    }

    item = (SignatureFormItem) value;
  }

  /**
   * setFormDataContainer and clearFormDataContainer both go through this updater. Clearing does
   * not pass a container; it asks the updater to refresh this element's item.
   */
  private ItemUpdater<SignatureFormElement> formDataRegistrar = new ItemUpdater<>();

  @Override
  public final void setFormDataContainer(final DataContainer value) {
    formDataRegistrar.setItemFromContainer(this, value);
  }

  @Override
  public final void clearFormDataContainer() {
    formDataRegistrar.refreshItem(this);
  }

  @Override
  public void saveValue() {}

  private ElementValidator<SignatureFormElement> validator = new ElementValidator<>();

  @Override
  public void validate(final Collection<ElementValidationError> errors) {
    validator.validateElement(this, errors);
  }

  @Override
  protected void onElementPropertyChanged(final String propertyName) {
    // A final local copy lets the posted runnables keep the control seen now, even if clearControl
    // later sets the field to null.
    final SignatureControl control = getControl();
    if (control != null) {
      if (ReadOnlyPropertyName.equals(propertyName)) {
        // Android views are changed on the main thread, so the update is posted to the main
        // looper. isReadOnly is read when the runnable runs, not when it is posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            control.setReadOnly(isReadOnly());
          }
        });
      } else if (BackgroundTextPropertyName.equals(propertyName)) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            // The text is resolved again when the runnable runs, so it uses the value current at
            // that time.
            String s = ValueResolver.resolve(getRootItem(), getId(), "Background Text", getBackgroundText());
            control.setBackgroundText(s);
          }
        });
      }
    }

    // Runs for every property, whether or not a control is bound.
    super.onElementPropertyChanged(propertyName);
  }

  @Override
  public boolean isReadyForValidation() {
    // isControlReadOnly is also true when a value formula is defined, but for this element that is
    // never the case.
    return isVisible() && !isControlReadOnly();
  }

  @Override
  public final boolean isControlReadOnly() {
    return isReadOnly() || isItemValueFormulaDefined();
  }

  @Override
  public final boolean isItemValueFormulaDefined() {
    // Always false, so isControlReadOnly reduces to isReadOnly for signatures.
    return false;
  }

  @Override
  public String getCaption() {
    return "Signature";
  }
}
