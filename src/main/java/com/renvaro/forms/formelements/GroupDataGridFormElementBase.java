/*
 * Holds the configuration of a data grid element: display columns, add/edit/remove flags, row
 * counts, visibility, filtering and click-once settings. Each setter stores a value only when it
 * differs from the current one, then reports the change through onElementPropertyChanged with the
 * matching name constant, which subclasses override to forward changes to a bound control. Columns
 * have no setter; loadFromXml rebuilds them from the Column elements under the first Columns
 * element.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.ObservableList;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class GroupDataGridFormElementBase extends BaseFormElement implements IElementWithVisibility {
    /**
     * Maximum total columns
     */
    public static final int MAXIMUM_COLUMNS = 12;
    public static final String PROPERTY_NAME_DISPLAY_FORM_ITEM_NAMES = "DisplayFormItemNames";
    public static final String PROPERTY_NAME_SHOW_EDIT = "ShowEdit";
    public static final String PROPERTY_NAME_SHOW_REMOVE = "ShowRemove";
    public static final String PROPERTY_NAME_SHOW_ADD = "ShowAdd";
    public static final String PROPERTY_NAME_VISIBLE = "Visible";
    public static final String PROPERTY_NAME_VISIBLE_ROW_COUNT = "VisibleRowCount";
    public static final String PROPERTY_NAME_LARGE_DISPLAY_ROW_COUNT = "LargeDisplayRowCount";
    public static final String PROPERTY_NAME_IS_FILTERING_ENABLED = "IsFilteringEnabled";
    public static final String PROPERTY_NAME_FILTER_FORM_ITEM_NAME = "FilterFormItemName";
    public static final String PROPERTY_NAME_FILTER_VALUE = "FilterValue";
    public static final String PROPERTY_NAME_CLICK_ONCE_FORM_ITEM = "ClickOnceFormItem";
    public static final String PROPERTY_NAME_CLICK_ONCE_ENABLED = "ClickOnceEnabled";

    /**
     * Filter strings start empty rather than null, so getFilterValue and getFilterFormItemName
     * return "" before any setter runs.
     */
    private String filterValue = "";
    private String filterFormItemName = "";
    private boolean filteringEnabled;
    /**
     * Starts null, unlike the filter strings. The first call with any non-null value therefore
     * counts as a change, because equals against null is false.
     */
    private String clickOnceFormItem;
    private boolean clickOnceEnabled;
    /**
     * Filled only by loadFromXml. getDisplayColumns hands out this same list object, so changes
     * made through it affect this element.
     */
    private ObservableList<FormColumn> displayColumns;
    private boolean showEdit;
    private boolean showAdd;
    private boolean showRemove;
    private int visibleRowCount;
    private int largeDisplayRowCount;
    private boolean visible;

    /**
     * Defaults: all three buttons shown, one visible row, one large-display row, visible,
     * filtering and click-once off, no columns.
     */
    protected GroupDataGridFormElementBase(ItemLookup lookup) {
        super(lookup);
        this.displayColumns = new ObservableList<FormColumn>();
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
     * An equal value is ignored and fires no change event; every setter in this class follows the
     * same rule.
     */
    @ElementPropertySetter(xmlName = "visible")
    @Override
    public void setVisible(boolean value) {
        if (value != this.visible) {
            this.visible = value;
            this.onElementPropertyChanged(PROPERTY_NAME_VISIBLE);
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
     * Any int is stored, including zero or negative values; no range check is made here.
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

    public ObservableList<FormColumn> getDisplayColumns() {
        return this.displayColumns;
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
     * equals is called on the argument, so a null argument throws NullPointerException instead of
     * clearing the name. Setting the same text again fires nothing.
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

    @ElementPropertySetter(xmlName = "filterValue")
    public void setFilterValue(String value) {
        if (!value.equals(this.filterValue)) {
            this.filterValue = value;
            this.onElementPropertyChanged(PROPERTY_NAME_FILTER_VALUE);
        }
    }

    public String getClickOnceFormItem() {
        return clickOnceFormItem;
    }

    /**
     * Same rule as the filter strings: the argument must be non-null, and a change fires only when
     * the text differs.
     */
    @ElementPropertySetter(xmlName = "clickOnceFormItem")
    public void setClickOnceFormItem(String value) {
        if (!value.equals(this.clickOnceFormItem)) {
            this.clickOnceFormItem = value;
            this.onElementPropertyChanged(PROPERTY_NAME_CLICK_ONCE_FORM_ITEM);
        }
    }

    public boolean isClickOnceEnabled() {
        return clickOnceEnabled;
    }

    @ElementPropertySetter(xmlName = "clickOnceEnabled")
    public void setClickOnceEnabled(boolean value) {
        if (value != this.clickOnceEnabled) {
            this.clickOnceEnabled = value;
            this.onElementPropertyChanged(PROPERTY_NAME_CLICK_ONCE_ENABLED);
        }
    }

    /**
     * The base class loads first. The columns list is then cleared, so a second load replaces the
     * columns instead of appending to them.
     */
    @Override
    public void loadFromXml(org.w3c.dom.Element xmlElement) {
        super.loadFromXml(xmlElement);
        this.displayColumns.clear();
        // getElementsByTagName searches all descendants, and item(0) is null when there is no
        // match. With no Columns element the instanceof test fails and the list stays empty.
        if (xmlElement.getElementsByTagName("Columns").item(0) instanceof Element) {
            // Column elements are collected from anywhere under that first Columns element, in
            // document order. For example, two Column children give two FormColumn entries, at
            // index 0 and index 1.
            NodeList columnElements = ((Element) xmlElement.getElementsByTagName("Columns").item(0)).getElementsByTagName("Column");
            for (int x = 0; x < columnElements.getLength(); x++) {
                // The cast holds because getElementsByTagName returns only element nodes.
                Element columnElement = (Element) columnElements.item(x);
                FormColumn column = new FormColumn();
                column.loadFromElement(columnElement);
                this.displayColumns.add(column);
            }
        }
    }
}
