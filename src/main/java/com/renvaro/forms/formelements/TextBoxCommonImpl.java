/*
 * A generic base that binds a valued form item of type T to a TextBoxControl. Subclasses supply
 * the item class, the input type, and how the item's value is read and written as text. setControl
 * stores the control and binding and prepares the control. show writes the item's text into the
 * control and registers for the item's value and property changes and for the control's value
 * changes; clearControl removes those registrations. Edits flow from the control to the item
 * through applyValue. Item changes flow back to the control on the main thread unless applyValue
 * is still running.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.common.PropertyChangedListener;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.TextBoxControl;
import com.renvaro.forms.controls.utils.FormControlValueListener;
import com.renvaro.forms.events.FormItemValueListener;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formitems.ValuedFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;

public abstract class TextBoxCommonImpl<T extends ValuedFormItem> extends TextBoxFormElementBase implements PropertyChangedListener, FormControlValueListener,
    FormItemValueListener, FormItemHolder, DataElement {

  public TextBoxCommonImpl(final Block block) {
    super(block.getContainer());
  }

  private T item;

  @Override
  public T getItem() {
    return item;
  }

  @Override
  public void setItem(final FormItem value) {
    // Accepts the item class or any subclass of it. A null value throws NullPointerException from
    // getClass before this check.
    if (!getItemClass().isAssignableFrom(value.getClass())) {
      throw new IllegalArgumentException(getClass().getName() + " expects a form item of type " + getItemClass().getName());
    }

    // This cast is unchecked. It is correct only if getItemClass returns a class whose instances
    // are T.
    item = (T)value;
  }

  @Override
  public Class<?> getControlType() {
    return TextBoxControl.class;
  }

  private TextBoxControl control;

  @Override
  public TextBoxControl getControl() {
    return control;
  }

  @Override
  public void setControl(final FormElement value, ControlBinding context) {
    TextBoxControl control = (TextBoxControl)value;
    // Casting null succeeds, so this check only catches a null argument.
    if (control == null)
      throw new IllegalArgumentException("The control is not of the expected type");

    this.control = control;
    controlContext = context;
    prepareControl();
  }

  private ControlBinding controlContext;

  @Override
  public void clearControl() {
    // Needs both item and control to be set. It removes the registrations that show adds.
    item.unregisterPropertyChangedListener(this);
    item.unregisterFormItemValueChangedListener(this);
    control.removeValueChangedListener(this);
    control = null;
  }

  @Override
  public void show() {
    checkControl();

    // The text is written before the listeners are added, so this initial write is not reported to
    // this element through onFormControlValueChanged.
    control.setText(getItemValue());

    item.registerFormItemValueChangedListener(this);
    item.registerPropertyChangedListener(this);
    control.addValueChangedListener(this);
    control.show();
  }

  @Override
  public void hide() {
    checkControl();
    control.hide();
  }

  @Override
  public void prepareControl() {
    super.prepareControl();

    control.setInputType(getInputType());
  }

  @Override
  public void saveValue() {
    // A hidden element, or one whose control is read-only, leaves the item's value untouched.
    if (isVisible() && !isControlReadOnly()) {
      applyValue(control.getText());
    }
  }

  @Override
  public void onFormControlValueChanged(FormControl control) {
    // Reads the text from the bound control field; the control parameter is not used.
    applyValue(this.control.getText());
  }

  private boolean isUpdatingFromControl;

  // The flag keeps the item's change callback from writing the value back into the control.
  private synchronized void applyValue(String value) {
    isUpdatingFromControl = true;
    setItemValue(value);
    isUpdatingFromControl = false;
  }

  @Override
  public void onFormItemValueChanged(FormItem sender, final Object value) {
    // Nothing is posted while applyValue is running, or when no control is bound.
    if (!isUpdatingFromControl && control != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          // Checked again on the main thread because clearControl may set the control to null
          // before the runnable runs. The text is fetched from the item at that moment; the value
          // argument is not used.
          if (control != null) {
            control.setText(getItemValue());
          }
        }
      });
    }
  }

  @Override
  public boolean isItemValueFormulaDefined() {
    // Returns false before any item has been set.
    return item != null ? item.isValueFormulaDefined() : false;
  }

  /**
   * Subclass hook; prepareControl applies the returned input type to the control.
   */
  protected abstract TextBoxControl.InputType getInputType();

  /**
   * Subclass hook that converts the edited text into the item's value; it is called from
   * applyValue.
   */
  protected abstract void setItemValue(String value);

  /**
   * The item class that setItem accepts, along with its subclasses.
   */
  protected abstract Class<? extends FormItem> getItemClass();

  /**
   * Subclass hook giving the item's value as text for the control.
   */
  protected abstract String getItemValue();
}
