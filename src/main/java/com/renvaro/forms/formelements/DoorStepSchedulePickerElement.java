/*
 * Connects a DoorstepControl to a group form item that holds the chosen schedule. When the user
 * picks a schedule, addScheduleGroup rebuilds the group as one item group of string fields, named
 * with the configured prefix. On show, applyGroupToControl reads the location and level fields of
 * the first item group back into the control. Element property changes are forwarded to the
 * control, with Caption updates posted to the main looper. saveValue does nothing because the
 * group is written on every control change, and visibility is fixed at true.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.datasources.Schedule;
import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.DoorstepControl;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.utils.FormControlValueListener;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formelements.utils.ValueResolver;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.structure.ItemGroup;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(
  name = "DoorStepSchedulePicker"
)
public class DoorStepSchedulePickerElement extends DoorstepSchedulePickerFormElementBase implements PropertyChangedListener, FormControlValueListener {
  private DoorstepControl control;
  
  @SuppressWarnings("unused")
  private ControlBinding dataContainer;

  public DoorStepSchedulePickerElement(final com.renvaro.forms.structure.Block formPage) {
    super(formPage.getContainer());
  }

  @Override
  public Class<?> getControlType() {
    return com.renvaro.forms.controls.DoorstepControl.class;
  }

  public DoorstepControl getControl() {
    return this.control;
  }

  /**
   * Any other control type is rejected. prepareControl then copies the caption, doorstep file,
   * prefix and group name into the new control.
   */
  public void setControl(FormElement control, ControlBinding dataContainer) {
    if (!(control instanceof DoorstepControl)) {
      throw new IllegalArgumentException("The control is not of the expected type");
    }
    this.control = ((DoorstepControl)control);
    this.dataContainer = dataContainer;
    prepareControl();
  }
  
  @Override
  public void prepareControl() {
    
    // At preparation time the caption goes through ValueResolver with the root item and element
    // id. Later Caption changes in onElementPropertyChanged set getCaption() directly.
    control.setCaption(ValueResolver.resolve(getRootItem(), this.getId(), "Caption", getCaption()));
    control.setDoorstepFilename(getDoorstepFilename());
    control.setGroupItemPrefix(getGroupItemPrefix());
    control.setGroupName(getGroup());
    
    super.prepareControl();
    
  }
  
  

  /**
   * With the reference gone, onElementPropertyChanged skips the control updates until a new
   * control is set.
   */
  public void clearControl() {
    this.control = null;
  }

  public void show() {
    checkControl();
    // The listener is added on each show and removed on hide. The control is filled from the group
    // before it is displayed.
    control.addValueChangedListener(this);
    applyGroupToControl();
    control.show();
  }

  public void hide() {
    checkControl();
    
    control.removeValueChangedListener(this);
    control.hide();
  }

  public void saveValue() {}

  /**
   * Property changes are ignored while no control is attached. The Caption update runs later on
   * the main looper and checks the control again, because it may have been cleared by then. The
   * base call still dispatches the change to listeners.
   */
  @Override
  protected void onElementPropertyChanged(String name) {
    if (control != null) {
      if ("DoorStepFileName".equals(name))
        control.setDoorstepFilename(getDoorstepFilename());
      else if ("GroupItemPrefix".equals(name))
        control.setGroupItemPrefix(getGroupItemPrefix());
      else if ("Group".equals(name))
        control.setGroupName(getGroup());
      else if ("Caption".equals(name)) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          public void run() {
            if (control != null) {
              control.setCaption(getCaption());
            }
          }
        } );
      }
    }
    super.onElementPropertyChanged(name);
  }

  @Override
  protected void onGroupItemBound() {}

  /**
   * Visibility cannot be changed: setVisible ignores its argument and isVisible reports true.
   */
  public void setVisible(boolean visible) {}

  public boolean isVisible() {
    return true;
  }

  /**
   * Every selection change rebuilds the group from the control's currently selected schedule and
   * location.
   */
  public void onFormControlValueChanged(FormControl control) {
    
    addScheduleGroup(getControl().getSelectedSchedule(), 
        getControl().getSelectedLocation()) ;
  }
  
  // Replaces the group's contents with one item group holding the selected schedule's fields
  private void addScheduleGroup(Schedule schedule, String location) {
    // All existing item groups are removed first, so a null schedule leaves the group empty. Field
    // names are prefixed: with prefix "Door", Level1 becomes "Door_Level1".
    GroupFormItem group = getGroupItem() ;
    
    group.removeAllItemGroups();
    
    if (schedule != null) {
      ItemGroup ig = group.createItemGroup();
  
      String prefix = super.getGroupItemPrefix();
      
      // Depth limits which level fields are written. With depth 3, Level1 to Level3 are set and
      // Level4 and Level5 keep whatever the new item group holds.
      int depth = schedule.getDepth();
  
      StringFormItem level1Field = (StringFormItem)ig.getFormItem(prefixedName("Level1", prefix));
      StringFormItem level2Field = (StringFormItem)ig.getFormItem(prefixedName("Level2", prefix));
      StringFormItem level3Field = (StringFormItem)ig.getFormItem(prefixedName("Level3", prefix));
      StringFormItem level4Field = (StringFormItem)ig.getFormItem(prefixedName("Level4", prefix));
      StringFormItem level5Field = (StringFormItem)ig.getFormItem(prefixedName("Level5", prefix));
      StringFormItem locationField = (StringFormItem)ig.getFormItem(prefixedName("Location", prefix));
      StringFormItem level1ImageFileField = (StringFormItem)ig.getFormItem(prefixedName("Level1ImageFile", prefix));
      StringFormItem level2ImageFileField = (StringFormItem)ig.getFormItem(prefixedName("Level2ImageFile", prefix));
      StringFormItem level3ImageFileField = (StringFormItem)ig.getFormItem(prefixedName("Level3ImageFile", prefix));
      StringFormItem level4ImageFileField = (StringFormItem)ig.getFormItem(prefixedName("Level4ImageFile", prefix));
      StringFormItem level5ImageFileField = (StringFormItem)ig.getFormItem(prefixedName("Level5ImageFile", prefix));
      StringFormItem raiseRepairField = (StringFormItem)ig.getFormItem(prefixedName("RaiseRepair", prefix));
      StringFormItem raiseInspectionField = (StringFormItem)ig.getFormItem(prefixedName("RaiseInspection", prefix));
      StringFormItem raiseEnquiryField = (StringFormItem)ig.getFormItem(prefixedName("RaiseEnquiry", prefix));
      StringFormItem tradeField = (StringFormItem)ig.getFormItem(prefixedName("Trade", prefix));
      StringFormItem sorField = (StringFormItem)ig.getFormItem(prefixedName("SOR", prefix));
      StringFormItem descriptionField = (StringFormItem)ig.getFormItem(prefixedName("Description", prefix));
      StringFormItem contractField = (StringFormItem)ig.getFormItem(prefixedName("Contract", prefix));
      StringFormItem priorityField = (StringFormItem)ig.getFormItem(prefixedName("Priority", prefix));
      StringFormItem locationRequiredField = (StringFormItem)ig.getFormItem(prefixedName("LocationRequired", prefix));
      StringFormItem locationDataListField = (StringFormItem)ig.getFormItem(prefixedName("LocationDataList", prefix));
  
      if ((level1Field != null) && (depth >= 1))
        level1Field.setValue(schedule.getLevel1());
      if ((level2Field != null) && (depth >= 2))
        level2Field.setValue(schedule.getLevel2());
      if ((level3Field != null) && (depth >= 3))
        level3Field.setValue(schedule.getLevel3());
      if ((level4Field != null) && (depth >= 4))
        level4Field.setValue(schedule.getLevel4());
      if ((level5Field != null) && (depth >= 5))
        level5Field.setValue(schedule.getLevel5());
      // The location is written only when the field exists and a location was selected.
      if ((locationField != null) && (location != null)) {
        locationField.setValue(location);
      }
  
      // These fields are written without a null check, so the group's item template must define
      // every one of them.
      level1ImageFileField.setValue(schedule.getLevel1ImageFile());
      level2ImageFileField.setValue(schedule.getLevel2ImageFile());
      level3ImageFileField.setValue(schedule.getLevel3ImageFile());
      level4ImageFileField.setValue(schedule.getLevel4ImageFile());
      level5ImageFileField.setValue(schedule.getLevel5ImageFile());
  
      // Boolean schedule flags are stored as the strings "true" and "false", because these fields
      // are StringFormItems.
      raiseRepairField.setValue(schedule.isRaiseRepair() ? "true" : "false");
      raiseEnquiryField.setValue(schedule.isRaiseEnquiry() ? "true" : "false");
      raiseInspectionField.setValue(schedule.isRaiseInspection() ? "true" : "false");
      tradeField.setValue(schedule.getTrade());
      sorField.setValue(schedule.getSor());
      descriptionField.setValue(schedule.getDescription());
      contractField.setValue(schedule.getContract());
      priorityField.setValue(schedule.getPriority());
      locationRequiredField.setValue(schedule.isLocationRequired() ? "true" : "false");
      locationDataListField.setValue(schedule.getLocationDataList());
      
      // The item group is added only after all its fields are filled.
      group.add(ig);
    }
   
  }

  /**
   * An empty group clears the control. Otherwise only the first item group is read, and the
   * control receives its location and Level1 to Level5 items, any of which may be null if
   * undefined.
   */
  private void applyGroupToControl() {
    DoorstepControl c = getControl();
    
    GroupFormItem group = getGroupItem() ;

    if (group.getItemGroupCount() == 0) {
      c.clearValue();
    }
    else {
      ItemGroup ig = group.getItemGroups().get(0);
      
      String prefix = super.getGroupItemPrefix() ;
      
      StringFormItem level1 = (StringFormItem)ig.getFormItem(prefixedName("Level1", prefix));
      StringFormItem level2 = (StringFormItem)ig.getFormItem(prefixedName("Level2", prefix));
      StringFormItem level3 = (StringFormItem)ig.getFormItem(prefixedName("Level3", prefix));
      StringFormItem level4 = (StringFormItem)ig.getFormItem(prefixedName("Level4", prefix));
      StringFormItem level5 = (StringFormItem)ig.getFormItem(prefixedName("Level5", prefix));
      StringFormItem location = (StringFormItem)ig.getFormItem(prefixedName("Location", prefix));
      
      c.setValue(location, level1, level2, level3, level4, level5);
    }
  }
  
  /**
   * A null or empty prefix leaves the name unchanged. For example, prefix "A" and name "SOR" give
   * "A_SOR".
   */
  private String prefixedName(String name, String prefix) {
    return StringUtils.isNullOrEmpty(prefix) ? name : prefix + "_" + name;
  }
}
