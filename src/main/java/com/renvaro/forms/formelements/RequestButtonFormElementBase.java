/*
 * Adds the prompt, success and failure texts and colours of a request to a button element, plus
 * two auto-send flags. Each setter is tagged with the XML attribute it is loaded from. Most
 * setters call onElementPropertyChanged with the matching name constant only when the new value
 * differs from the stored one. The two auto-send setters store their value without raising any
 * event.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.ObjectHelper;
import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

public abstract class RequestButtonFormElementBase extends ButtonFormElementBase {

  protected RequestButtonFormElementBase(ItemLookup itemLookup) {
    super(itemLookup);
  }

  private String successColour;

  public String getSuccessColour() {
    return successColour;
  }

  /**
   * The name passed to onElementPropertyChanged, so overrides of that hook can tell which property
   * changed.
   */
  public static final String SuccessColourPropertyName = "SuccessColour";
  @ElementPropertySetter(xmlName = "successColour")
  public void setSuccessColour(String value) {
    // nullSafeEquals lets a null value be compared with a set colour without a
    // NullPointerException. An equal value returns early, so no change event is raised.
    if (!ObjectHelper.nullSafeEquals(value, successColour)) {
      successColour = value;
      onElementPropertyChanged(SuccessColourPropertyName);
    }
  }

  private String failedColour;

  public String getFailedColour() {
    return failedColour;
  }

  public static final String FailedColourPropertyName = "FailedColour";
  @ElementPropertySetter(xmlName = "failedColour")
  public void setFailedColour(String value) {
    if (!ObjectHelper.nullSafeEquals(value, failedColour)) {
      failedColour = value;
      onElementPropertyChanged(FailedColourPropertyName);
    }
  }

  private String successText;

  public String getSuccessText() {
    return successText;
  }

  public static final String SuccessTextPropertyName = "SuccessText";
  @ElementPropertySetter(xmlName = "successText")
  public void setSuccessText(String value) {
    if (!(value == successText)) {
      successText = value;
      onElementPropertyChanged(SuccessTextPropertyName);
    }
  }

  private String promptText;

  public String getPromptText() {
    return promptText;
  }

  public static final String PromptTextPropertyName = "PromptText";
  @ElementPropertySetter(xmlName = "promptText")
  public void setPromptText(String value) {
    if (!ObjectHelper.nullSafeEquals(value, promptText)) {
      promptText = value;
      onElementPropertyChanged(PromptTextPropertyName);
    }
  }

  private String failedText;

  public String getFailedText() {
    return failedText;
  }

  public static final String FailedTextPropertyName = "FailedText";
  @ElementPropertySetter(xmlName = "failedText")
  public void setFailedText(String value) {
    if (!(value == failedText)) {
      failedText = value;
      onElementPropertyChanged(FailedTextPropertyName);
    }
  }

  private boolean autoSend;

  public boolean isAutoSend() {
    return autoSend;
  }

  /**
   * Unlike the colour and text setters, this one never calls onElementPropertyChanged, so
   * overrides of that hook are not told about this flag.
   */
  @ElementPropertySetter(xmlName = "autoSend")
  public void setAutoSend(boolean value) {
    autoSend = value;
  }

  private boolean autoSendOnceOnly;

  public boolean isAutoSendOnceOnly() {
    return autoSendOnceOnly;
  }

  /**
   * Same as setAutoSend: the value is stored with no property-change notification.
   */
  @ElementPropertySetter(xmlName = "autoSendOnceOnly")
  public void setAutoSendOnceOnly(boolean autoSendOnceOnly) {
    this.autoSendOnceOnly = autoSendOnceOnly;
  }
}
