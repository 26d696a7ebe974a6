/*
 * Adds line counts for normal and large displays to captioned text box elements, both defaulting
 * to 1. The setters are bound to XML attributes through the XML_NAME constants. They raise a
 * property change with the PROPERTY_NAME constants only when the new value differs from the stored
 * one.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.controls.TextBoxControl;
import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

public abstract class TextBoxFormElementBase extends CaptionedFormElementBase {

  /**
   * These names are used only in the setter annotations. onElementPropertyChanged receives the
   * PROPERTY_NAME constants below instead.
   */
  public static final String XML_NAME_LINE_COUNT = "lineCount";
  public static final String XML_NAME_LARGE_DISPLAY_LINE_COUNT = "largeDisplayLineCount";

  public static final String PROPERTY_NAME_LINE_COUNT = "LineCount";
  public static final String PROPERTY_NAME_LARGE_DISPLAY_LINE_COUNT = "LargeDisplayLineCount";

  protected TextBoxFormElementBase(ItemLookup itemLookup) {
    super(itemLookup);
  }

  @Override
  public abstract TextBoxControl getControl();

  @Override
  public void prepareControl() {
    // getControl must already return a bound control here. TextBoxCommonImpl calls this only after
    // storing the control in setControl.
    TextBoxControl control = getControl();
    control.setLineCount(getLineCount());
    control.setLargeDisplayLineCount(getLargeDisplayLineCount());
    // Both line counts are copied onto the control before the captioned base class prepares it.
    super.prepareControl();
  }

  private int lineCount = 1;

  public int getLineCount() {
    return lineCount;
  }

  @ElementPropertySetter(xmlName = XML_NAME_LINE_COUNT)
  public void setLineCount(int value) {
    if (value != lineCount) {
      lineCount = value;
      onElementPropertyChanged(PROPERTY_NAME_LINE_COUNT);
    }
  }

  private int largeDisplayLineCount = 1;

  public int getLargeDisplayLineCount() {
    return largeDisplayLineCount;
  }

  @ElementPropertySetter(xmlName = XML_NAME_LARGE_DISPLAY_LINE_COUNT)
  public void setLargeDisplayLineCount(int value) {
    if (value != largeDisplayLineCount) {
      largeDisplayLineCount = value;
      onElementPropertyChanged(PROPERTY_NAME_LARGE_DISPLAY_LINE_COUNT);
    }
  }
}
