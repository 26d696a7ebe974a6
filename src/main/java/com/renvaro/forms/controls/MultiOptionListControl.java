/*
 * Multi-select list control whose rows can be filled from plain strings.
 */
package com.renvaro.forms.controls;

import android.support.v4.app.Fragment;

import com.renvaro.common.ObservableList;
import com.renvaro.forms.controls.lists.ListItem;
import com.renvaro.forms.controls.lists.MultiRowControlBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MultiOptionListControl extends MultiRowControlBase {

    public MultiOptionListControl(Fragment cFragment) {
        super(cFragment);
        setMultiSelect(true);
    }

    public void setSelectedItems(List<String> selectedItemValues) {
        super.setSelectedItems(selectedItemValues);
    }

    /**
     * Each string becomes one explicitly unselected item whose text and value are both that
     * string, so duplicate strings give duplicate rows. The built collection is passed to the item
     * setter that takes ListItem objects.
     */
    public void setItems(ObservableList<String> selections) {
        Collection<ListItem> selectedValues = new ArrayList<ListItem>();
        for (String value : selections) {
            ListItem li = new ListItem();
            li.setText(value);
            li.setValue(value);
            li.setSelected(false);
            selectedValues.add(li);
        }
        this.setItems(selectedValues);
    }
}
