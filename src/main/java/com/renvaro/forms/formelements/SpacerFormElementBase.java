/*
 * Holds a spacer's row count as a Double, defaulting to 1, and raises a NumberOfRows change only
 * when a set value differs from the stored one.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

public abstract class SpacerFormElementBase extends BaseFormElement {
  public SpacerFormElementBase(ItemLookup itemLookup) {
    super(itemLookup);
  }

  public static final String PROP_NAME_NUMBER_OF_ROWS = "NumberOfRows";

  public Double getNumberOfRows() {
    return numberOfRows;
  }

  @ElementPropertySetter(xmlName = "numberOfRows")
  public void setNumberOfRows(Double value) {
    // Null is stored as 0, so getNumberOfRows never returns null. For example,
    // setNumberOfRows(null) on the default of 1.0 stores 0.0 and raises the change.
    value = value == null ? 0 : value;

    if (!value.equals(numberOfRows)) {
      numberOfRows = value;
      onElementPropertyChanged(PROP_NAME_NUMBER_OF_ROWS);
    }
  }

  private Double numberOfRows = 1d;
}
