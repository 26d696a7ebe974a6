/*
 * Binds a group form item to a data grid control. setItem and the two data-container methods
 * choose which GroupFormItem is shown. setControl copies that item and the grid settings from the
 * base class onto the control, and while the control stays bound, later property changes are
 * forwarded to it. The item must be set before the data-container methods run, because they read
 * its name. The control's item delimiter is always a comma.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.GroupDataGridControl;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formelements.utils.ElementValidationError;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.DataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.TextValue;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import java.util.Collection;

@FormElementType(name = "Data Grid")
public class GroupDataGridElement extends GroupDataGridFormElementBase implements IGroupElement, FormItemHolder, DataElement {
    /**
     * Null until setItem runs; getItem, validate and the data-container methods all read it.
     */
    private GroupFormItem groupFormItem;
    /**
     * Null while no control is bound; canReceiveFocus and the property-change forwarding both test
     * for that.
     */
    private GroupDataGridControl gridControl;

    public GroupDataGridElement(Block block) {
        super(block.getContainer());
    }

    @Override
    public Class<?> getControlType() {
        return GroupDataGridControl.class;
    }

    @Override
    public FormControl getControl() {
        return gridControl;
    }

    /**
     * The type check runs before any field is touched, so a wrong control throws and leaves any
     * earlier binding in place. The form item is passed as it stands at this moment, so null goes
     * to the control if setItem has not yet run.
     */
    @Override
    public void setControl(com.renvaro.forms.controls.FormElement control, ControlBinding binding) {
        if (!(control instanceof GroupDataGridControl)) {
            throw new IllegalArgumentException("The control is not of the expected type");
        }

        this.gridControl = (GroupDataGridControl) control;
        this.gridControl.setId(this.getId());
        this.gridControl.setFormItem(groupFormItem);
        this.gridControl.setDisplayColumns(getDisplayColumns());
        this.gridControl.setShowAddButton(isShowAdd());
        this.gridControl.setShowEditButton(isShowEdit());
        this.gridControl.setShowRemoveButton(isShowRemove());
        this.gridControl.setVisibleRowCount(getVisibleRowCount());
        // The grid always gets a fixed comma, while GroupElement passes its configured delimiter.
        this.gridControl.setItemDelimiter(',');

        this.gridControl.setIsFilteringEnabled(isFilteringEnabled());
        this.gridControl.setFilterFormItemName(getFilterFormItemName());
        this.gridControl.setFilterValue(getFilterValue());

        // Called last, once every setting is already on the control.
        this.prepareControl();
    }

    /**
     * The control lets go of its form item before the reference is dropped. Afterwards
     * canReceiveFocus returns false and property changes are no longer forwarded.
     */
    @Override
    public void clearControl() {
        this.gridControl.clearFormItem();
        this.gridControl = null;
    }

    @Override
    public void show() {
        this.checkControl();
        this.gridControl.show();
    }

    @Override
    public void hide() {
        this.checkControl();
        this.gridControl.hide();
    }

    /**
     * Focus needs both a bound control and the Visible flag; if either is missing, the result is
     * false.
     */
    @Override
    public boolean canReceiveFocus() {
        return this.gridControl != null && isVisible();
    }

    @Override
    public FormItem getItem() {
        return groupFormItem;
    }

    /**
     * Only a GroupFormItem is accepted. A null argument also fails the instanceof test and throws,
     * leaving the current item unchanged.
     */
    @Override
    public void setItem(FormItem notSerializedFormItem) {
        if (!(notSerializedFormItem instanceof GroupFormItem)) {
            throw new IllegalArgumentException("GroupElement expects a group form item");
        }

        this.groupFormItem = (GroupFormItem) notSerializedFormItem;
    }

    /**
     * Looks up the current item's name in the given container and rebinds to what it returns. The
     * item must already be set, and a non-group result throws from setItem.
     */
    @Override
    public final void setFormDataContainer(DataContainer dataContainer) {
        this.setItem(dataContainer.getFormItem(this.getItem().getName()));
    }

    /**
     * Rebinds to the item of the same name found through this element's own container with
     * findFormItem.
     */
    @Override
    public final void clearFormDataContainer() {
        this.setItem(this.getContainer().findFormItem(this.getItem().getName()));
    }

    @Override
    public void saveValue() {
        // No value to save for group
    }

    /**
     * A hidden grid adds no errors. A null result from the item's validate means the item is
     * valid; any other TextValue becomes one error tagged with the item name and this element.
     */
    @Override
    public void validate(Collection<ElementValidationError> errors) {
        if (isVisible()) {
            TextValue isValid = groupFormItem.validate();
            if (isValid != null) {
                errors.add(new ElementValidationError(isValid, groupFormItem.getName(), this));
            }
        }
    }

    /**
     * Add, edit and remove flags are pushed to a bound control at once. Filter changes are posted
     * to the main looper, and each runnable reads the getter only when it runs, so several quick
     * changes each deliver the latest value. Other properties, such as Visible and
     * VisibleRowCount, reach only the superclass handler.
     */
    @Override
    protected void onElementPropertyChanged(String propertyName) {
        if (this.gridControl != null) {
            if (propertyName.equals(PROPERTY_NAME_SHOW_ADD)) {
                this.gridControl.setShowAddButton(this.isShowAdd());
            } else if (propertyName.equals(PROPERTY_NAME_SHOW_EDIT)) {
                this.gridControl.setShowEditButton(this.isShowEdit());
            } else if (propertyName.equals(PROPERTY_NAME_SHOW_REMOVE)) {
                this.gridControl.setShowRemoveButton(this.isShowRemove());
            } else if (propertyName.equals(PROPERTY_NAME_IS_FILTERING_ENABLED)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The control may be cleared between posting and running, so the null test
                        // is repeated here.
                        if (gridControl != null) {
                            gridControl.setIsFilteringEnabled(isFilteringEnabled());
                        }
                    }
                });
            } else if (propertyName.equals(PROPERTY_NAME_FILTER_FORM_ITEM_NAME)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (gridControl != null) {
                            gridControl.setFilterFormItemName(getFilterFormItemName());
                        }
                    }
                });
            } else if (propertyName.equals(PROPERTY_NAME_FILTER_VALUE)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (gridControl != null) {
                            gridControl.setFilterValue(getFilterValue());
                        }
                    }
                });
            }
        }
        // Runs whether or not a control is bound, so the superclass sees every change.
        super.onElementPropertyChanged(propertyName);
    }
}
