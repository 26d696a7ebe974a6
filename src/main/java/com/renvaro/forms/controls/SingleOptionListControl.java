/*
 * Single-select list control that exposes its selection as one string.
 */
package com.renvaro.forms.controls;

import android.support.v4.app.Fragment;

import com.renvaro.common.ObservableList;
import com.renvaro.common.StringUtils;
import com.renvaro.forms.controls.lists.ListItem;
import com.renvaro.forms.controls.lists.MultiRowControlBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SingleOptionListControl extends MultiRowControlBase {

    public SingleOptionListControl(Fragment cFragment) {
        super(cFragment);
        this.setMultiSelect(false);
    }

    public void setValue(String value) {
        // Null or empty input is ignored, so this cannot clear a selection; any other value is
        // wrapped in a one-element list.
        if (!StringUtils.isNullOrEmpty(value)) {
            List<String> selectedValues = new ArrayList<String>();
            selectedValues.add(value);
            super.setSelectedItems(selectedValues);
        }
    }

    public String getValue() {
        List<String> selected = this.getSelectedItemValues();
        // Returns the first selected value, or null when nothing is selected.
        return selected.size() == 0 ? null : selected.get(0);
    }

    public void setItems(ObservableList<String> selections) {

        Collection<ListItem> selectedValues = new ArrayList<ListItem>();
        // Each string becomes an item with the same text and value. Unlike the multi-select
        // variant, the selected flag is not set here.
        for (String value : selections) {
            ListItem li = new ListItem();
            li.setText(value);
            li.setValue(value);
            selectedValues.add(li);
        }
        this.setItems(selectedValues);
    }

}
