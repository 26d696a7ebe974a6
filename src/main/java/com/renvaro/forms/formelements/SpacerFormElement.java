/*
 * Binds a spacer element to a SpacerControl, which it sizes by a row count and which never takes
 * focus. setControl stores the control, makes it visible, applies the row count and lays it out.
 * NumberOfRows changes are posted to the main thread and applied to whichever control is bound
 * when the runnable runs.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.SpacerControl;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.structure.Block;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(name = "Spacer")
public class SpacerFormElement extends SpacerFormElementBase {
  public SpacerFormElement(final Block block) {
    super(block.getContainer());
  }

  @Override
  public Class<?> getControlType() {
    return SpacerControl.class;
  }

  private SpacerControl control;

  @Override
  public FormElement getControl() {
    return control;
  }

  @Override
  public void setControl(final FormElement value, ControlBinding context) {
    // Casting null succeeds, so the null check below is what rejects a missing control.
    SpacerControl control = (SpacerControl)value;
    if (control == null) {
      throw new IllegalArgumentException("The control is not of the expected type");
    }

    this.control = control;

    // The order is visibility, then row count, then updateLayout, so the layout is computed with
    // the current row count.
    control.setVisible(true);
    control.setNumberOfRows(getNumberOfRows());
    control.updateLayout();
  }

  @Override
  public void clearControl() {
    control = null;
  }

  @Override
  public void show() {
    checkControl();
    control.show();
  }

  @Override
  public void hide() {
    checkControl();
    control.hide();
  }

  @Override
  public boolean canReceiveFocus() {
    return false;
  }

  @Override
  protected void onElementPropertyChanged(final String propertyName) {
    // Compares against the literal, which matches PROP_NAME_NUMBER_OF_ROWS ("NumberOfRows").
    if (control != null && propertyName.equals("NumberOfRows")) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          // The field is read again on the main thread because clearControl may have set it to
          // null after the runnable was posted. A null control skips the update.
          SpacerControl current = control;
          if (current != null) {
            current.setNumberOfRows(getNumberOfRows());
          }
        }
      });
    }

    super.onElementPropertyChanged(propertyName);
  }
}
