/*
 * Holds the properties shared by signature elements: row counts for normal and large displays,
 * background text, visibility and read-only state. The defaults are one row, one large-display
 * row, visible and editable. Each setter is tagged with its XML attribute name. It stores the
 * value and calls onElementPropertyChanged with the matching name only when the new value differs
 * from the stored one, so subclasses can update their control.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.formelements.utils.interfaces.IInteractiveElement;
import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

public abstract class SignatureFormElementBase extends BaseFormElement implements IElementWithVisibility, IInteractiveElement {
  /**
   * Names passed to onElementPropertyChanged. SignatureFormElement compares against ReadOnly and
   * BackgroundText to refresh its control.
   */
  public static final String NumberOfRowsPropertyName = "NumberOfRows";
  public static final String LargeDisplayRowCountPropertyName = "LargeDisplayRowCount";
  public static final String BackgroundTextPropertyName = "BackgroundText";
  public static final String ReadOnlyPropertyName = "ReadOnly";

  /**
   * Defaults to one row until numberOfRows is loaded or set.
   */
  private int numberOfRows = 1;

  public int getNumberOfRows() {
    return numberOfRows;
  }

  @ElementPropertySetter(xmlName = "numberOfRows")
  public void setNumberOfRows(int value) {
    if (value != numberOfRows) {
      numberOfRows = value;
      onElementPropertyChanged(NumberOfRowsPropertyName);
    }
  }

  private int largeDisplayRowCount = 1;

  public int getLargeDisplayRowCount() {
    return largeDisplayRowCount;
  }

  @ElementPropertySetter(xmlName = "largeDisplayRowCount")
  public void setLargeDisplayRowCount(int value) {
    if (value != largeDisplayRowCount) {
      largeDisplayRowCount = value;
      onElementPropertyChanged(LargeDisplayRowCountPropertyName);
    }
  }

  private String backgroundText;

  public String getBackgroundText() {
    return backgroundText;
  }

  @ElementPropertySetter(xmlName = "backgroundText")
  public void setBackgroundText(String value) {
    if (value != backgroundText) {
      backgroundText = value;
      onElementPropertyChanged(BackgroundTextPropertyName);
    }
  }

  private boolean visible = true;

  @Override
  public boolean isVisible() {
    return visible;
  }

  @Override
  @ElementPropertySetter(xmlName = "visible")
  public void setVisible(boolean value) {
    if (value != visible) {
      visible = value;
      // "Visible" has no constant in this class, so code reacting to it must match this exact
      // literal.
      onElementPropertyChanged("Visible");
    }
  }

  private boolean readOnly;

  @Override
  public boolean isReadOnly() {
    return readOnly;
  }

  @Override
  @ElementPropertySetter(xmlName = "readOnly")
  public void setReadOnly(boolean value) {
    if (value != readOnly) {
      readOnly = value;
      onElementPropertyChanged(ReadOnlyPropertyName);
    }
  }

  public SignatureFormElementBase(final ItemLookup itemLookup) {
    super(itemLookup);
  }
}
