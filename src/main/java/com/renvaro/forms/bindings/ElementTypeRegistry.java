/*
 * Builds the catalogue of form element types known to the bindings layer, pairing each element
 * class, given as a fully qualified class name string, with a display label. Each call to
 * getElementTypes allocates and fills a new HashSet, so callers own the returned set and can
 * change it without affecting later calls. Because the classes are named by strings, renaming or
 * moving an element class is not caught by the compiler and must be mirrored here by hand.
 */
package com.renvaro.forms.bindings;

import com.renvaro.selfservice.forms.annotations.ElementTypeMapping;

import java.util.HashSet;
import java.util.Set;

public final class ElementTypeRegistry
{
    /**
     * Holds no state, so every call rebuilds a separate set from the same 29 mappings below.
     */
    public static final Set<ElementTypeMapping> getElementTypes() {
        // A HashSet has no defined iteration order, so callers must not rely on the order of the
        // add calls that follow.
        Set<ElementTypeMapping> types = new HashSet<>();

                // Some labels are shared by two classes: Combobox by the option and data-bound
                // combo box elements, Listbox by the option and data-bound list box elements, and
                // RadioButtons by the single and multi option radio button elements. A label alone
                // therefore does not identify one class, while each class name appears only once.
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.DataTreeValuePickerElement", "DataTreePicker"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.DatePickerElement", "DatePicker"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.ImageResourceFormElement", "Image Resource"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.RequestButtonElement", "RequestButton"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.OptionsListBoxElement", "Listbox"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.DoorStepSchedulePickerElement", "DoorStepSchedulePicker"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.CallButtonElement", "Call Button"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.DateTimePickerElement", "DateTimePicker"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.GroupDataGridElement", "Data Grid"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.TextBoxElement", "Textbox"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.TimePickerElement", "TimePicker"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.EventButtonElement", "EventButton"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.BranchButtonElement", "BranchButton"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.OptionComboBoxElement", "Combobox"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.LabelElement", "Label"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.SignatureFormElement", "Signature"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.SpacerFormElement", "Spacer"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.ColumnBreakElement", "ColumnBreak"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.DataBoundComboBoxElement", "Combobox"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.DecimalBoxElement", "DecimalBox"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.ImageFormElement", "Image"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.OptionsListRadioButtonElement", "RadioButtons"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.LocationPickerFormElement", "LocationPicker"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.IntegerBoxElement", "IntegerBox"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.DataBoundListBoxElement", "Listbox"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.PasswordBoxElement", "Passwordbox"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.PageBreakElement", "PageBreak"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.GroupElement", "Group"));
                types.add(new ElementTypeMapping("com.renvaro.forms.formelements.MultiOptionListRadioButtonElement", "RadioButtons"));

        return types;
    }

}
