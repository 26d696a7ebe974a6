/*
 * Holds the XML-configured properties of a doorstep schedule picker (caption, doorstep file, group
 * name and item prefix) and binds the group form item named by the group property. The item is
 * looked up in a supplied data container, or in the element's own container when none is given,
 * and each binding calls the subclass hook onGroupItemBound. Setters raise
 * onElementPropertyChanged only when the value differs.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.formelements.utils.ElementValidationError;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.structure.DataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.forms.structure.TextValue;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

import java.util.Collection;

public abstract class DoorstepSchedulePickerFormElementBase extends BaseFormElement implements DataElement, IElementWithVisibility {
  /**
   * These names match the strings the setters pass to onElementPropertyChanged, which subclasses
   * compare against.
   */
  public static final String DoorStepFileNamePropertyName = "DoorStepFileName";
  public static final String GroupItemPrefixPropertyName = "GroupItemPrefix";
  public static final String GroupPropertyName = "Group";

  private String caption;
  private GroupFormItem groupItem;
  private String doorstepFilename;
  private String group;
  private String groupItemPrefix;
  private DataContainer formDataContainer = null;

  public DoorstepSchedulePickerFormElementBase(ItemLookup container) {
    super(container);
  }

  protected GroupFormItem getGroupItem() {
    return this.groupItem;
  }

  @ElementPropertySetter(xmlName = "doorStepFileName")
  public void setDoorStepFileName(final String doorstepFilename) {
    // The comparison is by reference, so an equal string held in a different object still counts
    // as a change and fires the event.
    if (doorstepFilename != this.doorstepFilename) {
      this.doorstepFilename = doorstepFilename;
      onElementPropertyChanged("DoorStepFileName");
    }
  }

  public String getDoorstepFilename() {
    return this.doorstepFilename;
  }

  @ElementPropertySetter(xmlName = "group")
  public void setGroup(final String group) {
    if (group != this.group) {
      this.group = group;
      onElementPropertyChanged("Group");
    }
  }

  public String getGroup() {
    return this.group;
  }

  @ElementPropertySetter(xmlName = "groupItemPrefix")
  public void setGroupItemPrefix(final String groupItemPrefix) {
    if (groupItemPrefix != this.groupItemPrefix) {
      this.groupItemPrefix = groupItemPrefix;
      onElementPropertyChanged("GroupItemPrefix");
    }
  }

  public String getGroupItemPrefix() {
    return this.groupItemPrefix;
  }

  /**
   * A null container falls back to clearFormDataContainer. The group name is the lookup key, so
   * setGroup must run before binding, and the found item must be a GroupFormItem or the cast
   * fails.
   */
  public void setFormDataContainer(final DataContainer dataContainer)
  {
    if (dataContainer == null)
      clearFormDataContainer();
    else {
      this.formDataContainer = dataContainer;
      this.groupItem = ((GroupFormItem)dataContainer.getFormItem(this.group));

      onGroupItemBound();
    }
  }

  public void clearFormDataContainer() {
    this.formDataContainer = null;
    this.groupItem = ((GroupFormItem)getContainer().findFormItem(this.group));

    onGroupItemBound();
  }

  /**
   * Only the group item is validated, and it must already be bound. A failure adds one error
   * labelled with this element's caption.
   */
  public void validate(Collection<ElementValidationError> validationErrors) {
    FormItem[] formItems = { this.groupItem };
    for (FormItem formItem : formItems) {
      TextValue errorMessage = formItem.validate();
      if (errorMessage != null) {
        validationErrors.add(new ElementValidationError(errorMessage, getCaption(), this));
      }
    }
  }

  public String getCaption() {
    return this.caption;
  }

  @ElementPropertySetter(xmlName = "caption")
  public void setCaption(final String caption) {
    // Captions are compared by content, so the argument must not be null.
    if (!caption.equals(this.caption)) {
      this.caption = caption;
      onElementPropertyChanged("Caption");
    }
  }

  protected abstract void onGroupItemBound();

  public boolean isVisible() {
    return true;
  }
}
