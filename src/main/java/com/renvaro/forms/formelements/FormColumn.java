/*
 * Holds one column's settings read from an XML element: the name of the form item it shows, its
 * display name and its width in whole numbers. Listeners can be registered on and removed from a
 * change dispatcher that each instance owns.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.ChangeDispatcher;
import com.renvaro.common.Observable;
import com.renvaro.common.PropertyChangedListener;

import org.w3c.dom.Element;

public class FormColumn implements Observable {
  public String getFormItemName() {
    return formItemName;
  }

  public String getDisplayName() {
    return displayName;
  }

  private String formItemName;
  private String displayName;
  private int columnWidth;

  /**
   * Reads the attributes in order. Integer.parseInt throws NumberFormatException if columnWidth is
   * not a valid integer, and by then both names have already been overwritten.
   */
  public void loadFromElement(Element el) {
    formItemName = el.getAttribute("formItemName");
    displayName = el.getAttribute("displayName");
    columnWidth = Integer.parseInt(el.getAttribute("columnWidth"));
  }

  private ChangeDispatcher propertyChangedListeners = new ChangeDispatcher();

  @Override
  public void registerPropertyChangedListener(PropertyChangedListener listener) {
    propertyChangedListeners.addListener(listener);
  }

  @Override
  public void unregisterPropertyChangedListener(PropertyChangedListener listener) {
    propertyChangedListeners.removeListener(listener);
  }
}
