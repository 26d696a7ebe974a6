/*
 * Holds the settings of a group element: which form item names to display, the item delimiter,
 * single-line display, add/edit/remove flags, row counts, visibility and filtering. Every setter
 * stores a new value only when it differs from the current one, then reports it through
 * onElementPropertyChanged, which subclasses override to push changes to their control.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.ObservableList;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

public abstract class GroupFormElementBase extends BaseFormElement implements IElementWithVisibility {

    public static final String PROPERTY_NAME_DISPLAY_FORM_ITEM_NAMES = "DisplayFormItemNames";
    public static final String PROPERTY_NAME_SHOW_EDIT = "ShowEdit";
    public static final String PROPERTY_NAME_SHOW_REMOVE = "ShowRemove";
    public static final String PROPERTY_NAME_SHOW_ADD = "ShowAdd";
    public static final String PROPERTY_NAME_SINGLE_LINE_DISPLAY = "SingleLineDisplay";
    public static final String PROPERTY_NAME_ITEM_DELIMITER = "ItemDelimiter";
    public static final String PROPERTY_NAME_VISIBLE_ROW_COUNT = "VisibleRowCount";
    public static final String PROPERTY_NAME_LARGE_DISPLAY_ROW_COUNT = "LargeDisplayRowCount";
    public static final String PROPERTY_NAME_IS_FILTERING_ENABLED = "IsFilteringEnabled";
    public static final String PROPERTY_NAME_FILTER_FORM_ITEM_NAME = "FilterFormItemName";
    public static final String PROPERTY_NAME_FILTER_VALUE = "FilterValue";

    /**
     * Filter strings start empty, so their getters return "" before any setter runs.
     */
    private String filterValue = "";
    private String filterFormItemName = "";
    private boolean filteringEnabled;
    /**
     * Starts as a space, the same character the setter's annotation gives as its default.
     */
    private char itemDelimiter;
    private boolean singleLineDisplay;
    /**
     * Replaced wholesale by setDisplayFormItemNames; the getter returns this same list object.
     */
    private ObservableList<String> displayFormItemNames;
    private boolean showEdit;
    private boolean showAdd;
    private boolean showRemove;
    private int visibleRowCount;
    private int largeDisplayRowCount;
    private boolean visible;

    /**
     * Defaults: space delimiter, no display names, all three buttons on, one row for both counts,
     * visible, and single-line display and filtering off.
     */
    protected GroupFormElementBase(ItemLookup lookup) {
        super(lookup);
        this.itemDelimiter = ' ';
        this.displayFormItemNames = new ObservableList<String>();
        this.showEdit = true;
        this.showAdd = true;
        this.showRemove = true;
        this.visibleRowCount = 1;
        this.largeDisplayRowCount = 1;
        this.visible = true;
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Sends the literal name "Visible", since this class has no constant for it. An unchanged
     * value sends nothing.
     */
    @ElementPropertySetter(xmlName = "visible")
    @Override
    public void setVisible(boolean value) {
        if (value != this.visible) {
            this.visible = value;
            this.onElementPropertyChanged("Visible");
        }
    }

    public boolean isShowEdit() {
        return showEdit;
    }

    @ElementPropertySetter(xmlName = "showEdit")
    public void setShowEdit(boolean value) {
        if (value != this.showEdit) {
            this.showEdit = value;
            this.onElementPropertyChanged(PROPERTY_NAME_SHOW_EDIT);
        }
    }

    public int getVisibleRowCount() {
        return visibleRowCount;
    }

    /**
     * Row counts are stored as given, with no range check; setting the current value again fires
     * nothing.
     */
    @ElementPropertySetter(xmlName = "visibleRowCount")
    public void setVisibleRowCount(int value) {
        if (value != this.visibleRowCount) {
            this.visibleRowCount = value;
            this.onElementPropertyChanged(PROPERTY_NAME_VISIBLE_ROW_COUNT);
        }
    }

    public int getLargeDisplayRowCount() {
        return largeDisplayRowCount;
    }

    @ElementPropertySetter(xmlName = "largeDisplayRowCount")
    public void setLargeDisplayRowCount(int value) {
        if (value != this.largeDisplayRowCount) {
            this.largeDisplayRowCount = value;
            this.onElementPropertyChanged(PROPERTY_NAME_LARGE_DISPLAY_ROW_COUNT);
        }
    }

    public boolean isShowAdd() {
        return showAdd;
    }

    @ElementPropertySetter(xmlName = "showAdd")
    public void setShowAdd(boolean value) {
        if (value != this.showAdd) {
            this.showAdd = value;
            this.onElementPropertyChanged(PROPERTY_NAME_SHOW_ADD);
        }
    }

    public boolean isShowRemove() {
        return showRemove;
    }

    @ElementPropertySetter(xmlName = "showRemove")
    public void setShowRemove(boolean value) {
        if (value != this.showRemove) {
            this.showRemove = value;
            this.onElementPropertyChanged(PROPERTY_NAME_SHOW_REMOVE);
        }
    }

    public char getItemDelimiter() {
        return itemDelimiter;
    }

    /**
     * The annotation's default character is a space, matching the constructor's default.
     */
    @ElementPropertySetter(xmlName = "itemDelimiter", defaultCharIfNoValue = ' ')
    public void setItemDelimiter(char value) {
        if (value != this.itemDelimiter) {
            this.itemDelimiter = value;
            this.onElementPropertyChanged(PROPERTY_NAME_ITEM_DELIMITER);
        }
    }

    public boolean isSingleLineDisplay() {
        return singleLineDisplay;
    }

    @ElementPropertySetter(xmlName = "singleLineDisplay")
    public void setSingleLineDisplay(boolean value) {
        if (value != this.singleLineDisplay) {
            this.singleLineDisplay = value;
            this.onElementPropertyChanged(PROPERTY_NAME_SINGLE_LINE_DISPLAY);
        }
    }

    public ObservableList<String> getDisplayFormItemNames() {
        return this.displayFormItemNames;
    }

    /**
     * Compares list references, not contents. A new list with the same names still replaces the
     * field and fires a change, while passing the current list back does nothing. The annotation
     * names ";" as its tokeniser.
     */
    @ElementPropertySetter(xmlName = "displayFormItemNames", stringTokeniser = ";")
    public void setDisplayFormItemNames(ObservableList<String> value) {
        if (value != this.displayFormItemNames) {
            this.displayFormItemNames = value;
            this.onElementPropertyChanged(PROPERTY_NAME_DISPLAY_FORM_ITEM_NAMES);
        }
    }

    public boolean isFilteringEnabled() {
        return filteringEnabled;
    }

    @ElementPropertySetter(xmlName = "isFilteringEnabled")
    public void setIsFilteringEnabled(boolean value) {
        if (value != this.filteringEnabled) {
            this.filteringEnabled = value;
            this.onElementPropertyChanged(PROPERTY_NAME_IS_FILTERING_ENABLED);
        }
    }

    public String getFilterFormItemName() {
        return filterFormItemName;
    }

    /**
     * equals is called on the argument, so a null name throws NullPointerException; the same text
     * again is a no-op.
     */
    @ElementPropertySetter(xmlName = "filterFormItemName")
    public void setFilterFormItemName(String value) {
        if (!value.equals(this.filterFormItemName)) {
            this.filterFormItemName = value;
            this.onElementPropertyChanged(PROPERTY_NAME_FILTER_FORM_ITEM_NAME);
        }
    }

    public String getFilterValue() {
        return filterValue;
    }

    /**
     * Same rule as the filter name: the argument must be non-null, and a change fires only when
     * the text differs.
     */
    @ElementPropertySetter(xmlName = "filterValue")
    public void setFilterValue(String value) {
        if (!value.equals(this.filterValue)) {
            this.filterValue = value;
            this.onElementPropertyChanged(PROPERTY_NAME_FILTER_VALUE);
        }
    }
}
