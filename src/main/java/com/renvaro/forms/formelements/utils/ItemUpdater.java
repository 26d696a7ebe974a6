package com.renvaro.forms.formelements.utils;

import com.renvaro.forms.formelements.FormElementDataObject;
import com.renvaro.forms.formelements.FormItemHolder;
import com.renvaro.forms.structure.DataContainer;

/**
 * Rebinds an element to the form item of the same name: the data container's copy while a task's data is loaded,
 * and the form definition's item once it is released.
 */
public class ItemUpdater<T extends FormElementDataObject & FormItemHolder>
{
    public void setItemFromContainer(T element, DataContainer container)
    {
        element.setItem(container.getFormItem(element.getItem().getName()));
    }

    public void refreshItem(T element)
    {
        element.setItem(element.getContainer().findFormItem(element.getItem().getName()));
    }
}
