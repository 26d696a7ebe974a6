/*
 * Holds two row-count settings for list box elements, filled from the XML attributes named in
 * their ElementPropertySetter annotations. Unlike the other element bases, both setters assign
 * directly without calling onElementPropertyChanged, so a bound control is not told about later
 * changes.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

public abstract class ListBoxFormElementBase extends CaptionedFormElementBase {


    public static final String PROP_NAME_LARGE_DISPLAY_ROW_COUNT = "LargeDisplayRowCount";
    public static final String PROP_NAME_VISIBLE_ROW_COUNT = "VisibleRowCount";
    private int largeDisplayRowCount;
    private int visibleRowCount;

    public ListBoxFormElementBase(ItemLookup e) {
        super(e);
    }

    public int getLargeDisplayRowCount() {
        return largeDisplayRowCount;
    }

    @ElementPropertySetter(xmlName = "largeDisplayRowCount")
    public void setLargeDisplayRowCount(int l) {
        // Stored as given, with no range check, so zero or negative counts are kept as they are.
        largeDisplayRowCount = l;
    }


    public int getVisibleRowCount() {
        return visibleRowCount;
    }

    @ElementPropertySetter(xmlName = "visibleRowCount")
    public void setVisibleRowCount(int v) {
        visibleRowCount = v;
    }


}
