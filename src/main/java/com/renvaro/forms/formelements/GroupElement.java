/*
 * Binds a group form item to a GroupControl that shows chosen form item names. The item is chosen
 * by setItem or the data-container methods. setControl then copies the item and the group settings
 * from GroupFormElementBase onto the control, and while the control stays bound, later property
 * changes are forwarded to it. The item must be set before the data-container methods run, because
 * they read its name.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.GroupControl;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formelements.utils.ElementValidationError;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.DataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.TextValue;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import java.util.Collection;

@FormElementType(name = "Group")
public class GroupElement extends GroupFormElementBase implements IGroupElement, FormItemHolder, DataElement {

    /**
     * Null until setItem runs; validate and the data-container methods dereference it.
     */
    private GroupFormItem groupFormItem;
    /**
     * Null while no control is bound; forwarding and canReceiveFocus check for this.
     */
    private GroupControl groupControl;

    public GroupElement(Block block) {
        super(block.getContainer());
    }

    @Override
    public Class<?> getControlType() {
        return GroupControl.class;
    }

    @Override
    public FormControl getControl() {
        return groupControl;
    }

    /**
     * The type check comes first, so a wrong control throws and leaves any earlier binding in
     * place. The item is passed as it stands, which is null if setItem has not yet run.
     */
    @Override
    public void setControl(com.renvaro.forms.controls.FormElement inputGroupControl, ControlBinding binding) {
        if (!(inputGroupControl instanceof GroupControl)) {
            throw new IllegalArgumentException("The control is not of the expected type");
        }

        this.groupControl = (GroupControl) inputGroupControl;
        this.groupControl.setId(this.getId());
        this.groupControl.setFormItem(groupFormItem);
        this.groupControl.setDisplayFormItemNames(getDisplayFormItemNames());
        this.groupControl.setShowAddButton(isShowAdd());
        this.groupControl.setShowEditButton(isShowEdit());
        this.groupControl.setShowRemoveButton(isShowRemove());
        this.groupControl.setVisibleRowCount(getVisibleRowCount());
        // Unlike the grid element, this takes the delimiter from the configured property, which is
        // a space unless set otherwise.
        this.groupControl.setItemDelimiter(getItemDelimiter());

        this.groupControl.setIsFilteringEnabled(isFilteringEnabled());
        this.groupControl.setFilterFormItemName(getFilterFormItemName());
        this.groupControl.setFilterValue(getFilterValue());

        this.prepareControl();
    }

    /**
     * The control's item is cleared first and then the reference is dropped, which stops further
     * property forwarding.
     */
    @Override
    public void clearControl() {
        this.groupControl.clearFormItem();
        this.groupControl = null;
    }

    @Override
    public void show() {
        this.checkControl();
        this.groupControl.show();
    }

    @Override
    public void hide() {
        this.checkControl();
        this.groupControl.hide();
    }

    /**
     * Needs both a bound control and the Visible flag.
     */
    @Override
    public boolean canReceiveFocus() {
        return this.groupControl != null && isVisible();
    }

    @Override
    public FormItem getItem() {
        return groupFormItem;
    }

    /**
     * A null or non-group item fails the instanceof test and throws, leaving the current item
     * unchanged.
     */
    @Override
    public void setItem(FormItem notSerializedFormItem) {
        if (!(notSerializedFormItem instanceof GroupFormItem)) {
            throw new IllegalArgumentException("GroupElement expects a group form item");
        }

        this.groupFormItem = (GroupFormItem) notSerializedFormItem;
    }

    /**
     * Reads the current item's name, then rebinds to the container's item under that name; a
     * non-group result throws.
     */
    @Override
    public final void setFormDataContainer(DataContainer dataContainer) {
        this.setItem(dataContainer.getFormItem(this.getItem().getName()));
    }

    /**
     * Rebinds to the item of the same name found through the element's own container.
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
     * Hidden groups are skipped. The item's validate returns null when valid; otherwise its
     * TextValue becomes one error keyed by the item name.
     */
    @Override
    public void validate(Collection<ElementValidationError> errors) {
        if (this.isVisible()) {
            TextValue isValid = this.groupFormItem.validate();
            if (isValid != null) {
                errors.add(new ElementValidationError(isValid, this.groupFormItem.getName(), this));
            }
        }
    }

    /**
     * Button flags go to the control straight away. Filter settings are posted to the main looper,
     * and each runnable reads the current getter when it runs. Display names, delimiter, row
     * counts, visibility and single-line display reach only the superclass.
     */
    @Override
    protected void onElementPropertyChanged(String propertyName) {
        if (this.groupControl != null) {
            if (propertyName.equals(PROPERTY_NAME_SHOW_ADD)) {
                this.groupControl.setShowAddButton(this.isShowAdd());
            } else if (propertyName.equals(PROPERTY_NAME_SHOW_EDIT)) {
                this.groupControl.setShowEditButton(this.isShowEdit());
            } else if (propertyName.equals(PROPERTY_NAME_SHOW_REMOVE)) {
                this.groupControl.setShowRemoveButton(this.isShowRemove());
            } else if (propertyName.equals(PROPERTY_NAME_IS_FILTERING_ENABLED)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Repeated null test, because clearControl may run before the posted
                        // runnable does.
                        if (groupControl != null) groupControl.setIsFilteringEnabled(isFilteringEnabled());
                    }
                });
            } else if (propertyName.equals(PROPERTY_NAME_FILTER_FORM_ITEM_NAME)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (groupControl != null) groupControl.setFilterFormItemName(getFilterFormItemName());
                    }
                });
            } else if (propertyName.equals(PROPERTY_NAME_FILTER_VALUE)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (groupControl != null) groupControl.setFilterValue(getFilterValue());
                    }
                });
            }
        }
        // Called for every change, whether or not a control is bound.
        super.onElementPropertyChanged(propertyName);
    }
}
