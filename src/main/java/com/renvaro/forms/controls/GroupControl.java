/*
 * Shows the item groups of a group form item as a selectable table, with one text row per group
 * and a hidden row of edit and remove buttons under it, and hands add and edit requests to a
 * navigation renderer. Two parallel lists drive the table. rowBindings holds one GroupRow per item
 * group, in the form item's order, and entries holds a display wrapper only for rows that pass the
 * optional filter, kept in the same relative order. refreshRows rebuilds entries from rowBindings
 * and then redraws the table from entries. Collection, group and update callbacks adjust both
 * lists. show needs setFormItem and createView to have run, and hide undoes what show registers.
 */
package com.renvaro.forms.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renvaro.common.CollectionAction;
import com.renvaro.common.CollectionChangedEvent;
import com.renvaro.common.CollectionChangedListener;
import com.renvaro.common.StringUtils;
import com.renvaro.resources.R;
import com.renvaro.forms.controls.composite.FormItemGroup;
import com.renvaro.forms.controls.utils.FragmentUtils;
import com.renvaro.forms.events.GroupFromItemListener;
import com.renvaro.forms.events.UpdateListener;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.navigation.ItemGroupCancelListener;
import com.renvaro.forms.navigation.ItemGroupCompleteListener;
import com.renvaro.forms.navigation.NavigationListener;
import com.renvaro.forms.navigation.RendererAware;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemGroup;
import com.renvaro.forms.structure.ValueSource;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance registers itself with the form item, with each item group and with the renderer, so
 * all their callbacks land on this object and share the fields below.
 */
public class GroupControl extends FormControl implements CollectionChangedListener,
        RetainedGroupLoader, GroupFromItemListener, UpdateListener, RendererAware, ItemGroupCancelListener, ItemGroupCompleteListener {
    /**
     * Key passed to the renderer's navigateTo whenever a group is opened for adding or editing.
     */
    private String id;
    private GroupFormItem formItem;

    private boolean showAddButton;
    private boolean showEditButton;
    private boolean showRemoveButton;

    private List<String> displayFormItemNames;
    /**
     * Single character placed between the display texts of a row; exactly one trailing copy is
     * removed when the row text is built.
     */
    private char itemDelimiter;

    /**
     * When enabled, a group is shown only if matchesFilter accepts it, which compares the value of
     * the item named filterFormItemName with filterValue.
     */
    private boolean filteringEnabled;
    private String filterFormItemName;
    private String filterValue;
    private int visibleRowCount;
    private boolean readOnly;
    private LinearLayout container;
    private TableLayout gridTable;
    private Button addButton;
    /**
     * Currently highlighted table row, whose button row is the next child of gridTable. After a
     * redraw it can still point to a row that is no longer in the table.
     */
    private TableRow selectedRow;
    /**
     * True while the renderer shows a new group that onItemGroupComplete must add to the form
     * item, false while an existing group is being edited.
     */
    private boolean adding;
    /**
     * Display wrappers for the visible groups only, in the same relative order as their rows in
     * rowBindings.
     */
    private List<FormItemGroup> entries = new ArrayList<FormItemGroup>();
    /**
     * One binding per item group, by position in the form item's list, including groups hidden by
     * the filter. onCollectionChanged relies on these positions matching the form item's indexes.
     */
    private List<GroupRow> rowBindings = new ArrayList<GroupRow>();
    /**
     * Group being added or edited through the renderer; set on a background thread by the start
     * methods and read by the completion callbacks.
     */
    ItemGroup currentGroup;
    private NavigationListener renderer;
    /******************************************************************************
     * Properties / methods / functions
     *****************************************************************************/
    public GroupControl(Fragment parentFragment) {
        super(parentFragment);

    }

    @Override
    protected View createView(Context context) {
        // The layout is inflated without a parent, and the table and add button are kept, so
        // setReadOnly, setShowAddButton and refreshRows all need this method to have run first.
        container =
                (LinearLayout) LayoutInflater.from(context).inflate(R.layout.element_group_data_grid, null);
        gridTable = (TableLayout) container.findViewById(R.id.group_data_grid);
        addButton = (Button) container.findViewById(R.id.group_add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddGroup();
            }
        });
        return container;
    }

    @Override
    protected View getFocusView() {
        return container;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public void setReadOnly(boolean value) {
        // Only the add button is changed here; the edit and remove buttons check readOnly the next
        // time a row is selected.
        readOnly = value;
        addButton.setEnabled(!readOnly);
    }

    public boolean isShowAddButton() {
        return showAddButton;
    }

    public void setShowAddButton(boolean value) {
        // The guard compares against the field, which starts false, so a first call with false
        // leaves the add button as the layout inflated it.
        if (value != showAddButton) {
            showAddButton = value;
            addButton.setVisibility(showAddButton ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isShowEditButton() {
        return showEditButton;
    }

    public void setShowEditButton(boolean value) {
        if (value != showEditButton) {
            // Takes effect at the next row selection, because onRowSelected reads this flag when
            // it sets up the button row.
            showEditButton = value;
        }
    }

    public boolean isShowRemoveButton() {
        return showRemoveButton;
    }

    public void setShowRemoveButton(boolean value) {
        if (value != showRemoveButton) {
            // Like the edit flag, this is read only when a row is next selected.
            showRemoveButton = value;
        }
    }

    public List<String> getDisplayFormItemNames() {
        return displayFormItemNames;
    }

    public void setDisplayFormItemNames(List<String> value) {
        displayFormItemNames = value;
    }

    public int getVisibleRowCount() {
        return visibleRowCount;
    }

    /**
     * Sets the number of rows that will be visible
     *
     * @param value The number of rows visible.
     */
    public void setVisibleRowCount(int value) {
        visibleRowCount = value;
    }

    public boolean isFilteringEnabled() {
        return filteringEnabled;
    }

    public void setIsFilteringEnabled(boolean value) {
        if (value != filteringEnabled) {
            filteringEnabled = value;

            // The redraw is skipped while entries is empty.
            if (entries.size() > 0) {
                refreshRows();
            }
        }
    }

    public String getFilterFormItemName() {
        return filterFormItemName;
    }

    public void setFilterFormItemName(String value) {
        // value must not be null because equals is called on it; a changed name redraws only when
        // entries is non-empty.
        if (!value.equals(filterFormItemName)) {
            filterFormItemName = value;

            if (entries.size() > 0) {
                refreshRows();
            }
        }
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String value) {
        // Unlike the other filter setters, a changed value always triggers a redraw.
        if (!value.equals(filterValue)) {
            filterValue = value;

            refreshRows();
        }
    }

    /**
     * Sets the form item for the control
     *
     * @param formItem the group form item for the control to use as a data source
     */
    public void setFormItem(GroupFormItem formItem) {
        if (formItem == null) {
            throw new IllegalArgumentException(
                    "formItem null - "
                            + "Use ClearFormItem() to remove the form item from the control");
        }

        // readOnly is written directly rather than through setReadOnly, so this works before
        // createView; the add button's enabled state is not updated here.
        this.formItem = formItem;
        readOnly = formItem.isReadOnly();
    }

    @Override
    public void onUpdated(final Object updated) {
        // The work is posted to the main looper because it changes the lists and views that
        // refreshRows uses.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isFilteringEnabled() && (updated instanceof ItemGroup)) {
                    ItemGroup updatedForm = (ItemGroup) updated;
                    for (int i = 0; i < rowBindings.size(); i++) {
                        GroupRow row = rowBindings.get(i);
                        // Rows are matched by object identity, and the loop stops at the first hit
                        // because each group has one binding.
                        if (row.getGroup() == updatedForm) {
                            boolean match = matchesFilter(updatedForm);

                            // The lists change only when the group's filter result differs from
                            // whether its row currently has an entry.
                            if (match != row.hasEntry()) {
                                if (match) {
                                    // If it doesn't have a re-bound item group, add it
                                    int insertIndex = findNextVisibleIndex(i);
                                    FormItemGroup item = new FormItemGroup(updatedForm, getDisplayFormItemNames());
                                    // Example: rows A(shown), B(now matching), C(shown) give
                                    // findNextVisibleIndex(1) = index of C's entry = 1, so B's
                                    // entry lands between A and C.
                                    entries.add(insertIndex, item);
                                    row.setEntry(item);
                                } else {
                                    // If it currently does, remove it
                                    entries.remove(row.getEntry());
                                    row.getEntry().dispose();
                                    row.setEntry(null);
                                }
                            }
                            break;
                        }
                    }
                }
                // refreshRows runs in every case. The incremental change above still keeps entries
                // in order when refreshRows returns early for an unusable activity.
                refreshRows();
            }
        });
    }

    /**
     * Finds where a newly visible row's entry belongs: the entries index of the first later row
     * that has an entry, or the end of entries if no later row is visible.
     */
    private int findNextVisibleIndex(int startFrom) {
        for (int i = startFrom + 1; i < rowBindings.size(); i++) {
            if (rowBindings.get(i).hasEntry()) {
                return entries.indexOf(rowBindings.get(i).getEntry());
            }
        }
        return entries.size();
    }

    /**
     * Stops listening to collection changes of the form item
     */
    public void clearFormItem() {
        // Only the collection listener is removed; formItem stays set and the update listener
        // stays registered, which hide removes.
        formItem.unregisterCollectionChangedListener(this);
    }

    @Override
    public void show() {
        // rowBindings is not cleared here, so each show has to be followed by hide before show
        // runs again, or every group would be bound twice.
        for (ItemGroup group : formItem.getItemGroups()) {
            if (!isFilteringEnabled() || matchesFilter(group)) {
                FormItemGroup entry = new FormItemGroup(group, getDisplayFormItemNames());
                entries.add(entry);
                rowBindings.add(new GroupRow(entry));
            } else {
                // A filtered-out group still gets a binding with no entry, so binding positions
                // keep matching the form item's indexes.
                rowBindings.add(new GroupRow(group));
            }
            // Every group gets the listener, including hidden ones, so an update can bring a
            // hidden group back into view.
            group.addGroupListener(this);
        }

        formItem.registerCollectionChangedListener(this);
        formItem.registerGroupFormItemUpdatedListener(this);
        // The bindings must exist before refreshRows, which derives entries from them.
        refreshRows();
        super.show();
    }

    @Override
    public void hide() {
        entries.clear();
        for (int i = 0; i < rowBindings.size(); i++) {
            GroupRow rowBinding = rowBindings.get(i);
            // Each group listener added in show or onCollectionChanged is removed, and every live
            // wrapper is disposed before the bindings are dropped.
            rowBinding.getGroup().removeGroupListener(this);
            if (rowBinding.hasEntry()) {
                rowBinding.getEntry().dispose();
            }
        }
        rowBindings.clear();
        if (formItem != null) {
            formItem.unregisterCollectionChangedListener(this);
            formItem.unregisterGroupFormItemUpdatedListener(this);
        }
        super.hide();
    }

    /**
     * Rebuilds entries from rowBindings under the current filter, then redraws gridTable as
     * alternating children: an entry row at index 2k and its button row at 2k+1.
     */
    private void refreshRows() {
        FragmentActivity activity = getFragmentActivity();
        if (FragmentUtils.isFragmentUnusable(activity)) {
            AppLog.log(LogLevel.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
            return;
        }

        entries.clear();
        for (int i = 0; i < rowBindings.size(); i++) {
            GroupRow row = rowBindings.get(i);
            boolean match = true;
            if (isFilteringEnabled()) {
                match = matchesFilter(row.getGroup());
            }

            // A row that newly matches gets a fresh wrapper, a row that no longer matches has its
            // wrapper disposed, and a row that still matches reuses its wrapper.
            if (match != row.hasEntry()) {
                if (match) {
                    // If it doesn't have a re-bound item group, add it
                    FormItemGroup entry = new FormItemGroup(row.getGroup(), getDisplayFormItemNames());
                    entries.add(entry);
                    row.setEntry(entry);

                    if (entry.isLocked()) {
                        int lastIndex = entries.size() - 1;
                    }
                } else {
                    // If it currently does, remove it
                    row.getEntry().dispose();
                    row.setEntry(null);
                }
            } else if (match) {
                entries.add(row.getEntry());
            }
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        // All old rows are removed, so a selectedRow kept from before this call is no longer a
        // child of the table.
        gridTable.removeAllViews();
        for (final FormItemGroup entry : entries) {
            TableRow row = new TableRow(activity);
            row.setTag(entry);

            TextView textRow =
                    (TextView) inflater.inflate(R.layout.element_group_data_grid_item, null);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < getDisplayFormItemNames().size(); i++) {
                // Example: display texts Smith and 42 with delimiter ',' build "Smith,42," and the
                // deleteCharAt below trims it to "Smith,42".
                sb.append(String.format("%1$s%2$s", entry.getItemText(i), itemDelimiter));
            }
            sb.deleteCharAt(sb.length() - 1);
            textRow.setText(sb.toString());

            row.addView(textRow);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowSelected(v);
                }
            });
            gridTable.addView(row);
            TableRow buttonRow = new TableRow(activity);
            LinearLayout buttons =
                    (LinearLayout) inflater.inflate(R.layout.element_group_data_grid_buttons, null);
            TableRow.LayoutParams buttonLayoutParams =
                    new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.gravity = Gravity.CENTER;
            buttons.setLayoutParams(buttonLayoutParams);
            buttonRow.addView(buttons);
            // The button row stays hidden until its entry row is selected.
            buttonRow.setVisibility(View.GONE);
            gridTable.addView(buttonRow);

            // Selection happens after the button row is added, so onRowSelected finds it at the
            // next index. When several entries are locked, the last one stays selected.
            if (entry.isLocked()) {
                onRowSelected(row);
            }
        }
    }

    /**
     * Moves the highlight to the given row, marks the matching item group as selected and shows
     * that row's edit and remove buttons as the flags allow.
     */
    private void onRowSelected(View row) {
        FragmentActivity activity = getFragmentActivity();
        if (FragmentUtils.isFragmentUnusable(activity)) {
            AppLog.log(LogLevel.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
            return;
        }

        if (selectedRow != null) {
            selectedRow.setBackgroundColor(Color.TRANSPARENT);
            int selectedRowIndex = gridTable.indexOfChild(selectedRow);
            // indexOfChild returns -1 for a row dropped by a redraw, and then there is no button
            // row to hide.
            if (selectedRowIndex != -1) {
                gridTable.getChildAt(selectedRowIndex + 1).setVisibility(View.GONE);
            }
        }

        row.setBackgroundColor(activity.getResources().getColor(R.color.pale_blue));
        selectedRow = (TableRow) row;

        FormItemGroup entry = (FormItemGroup) row.getTag();

        for (ItemGroup itemGroup : formItem.getItemGroups()) {
            // Every group in the form item is updated, so exactly the groups whose id equals the
            // entry's group id end up selected.
            itemGroup.setSelected(itemGroup.getId() == entry.getForm().getId());
        }
        TableRow buttonRow = (TableRow) gridTable.getChildAt(gridTable.indexOfChild(selectedRow) + 1);
        Button editButton = (Button) buttonRow.findViewById(R.id.group_edit_button);
        Button removeButton = (Button) buttonRow.findViewById(R.id.group_remove_button);
        if (isShowEditButton()) {
            // The edit button reads as edit only for an editable entry while the control is not
            // read-only; otherwise it reads as view and still opens the group.
            editButton.setText((entry.isEditable() && !readOnly) ?
                    R.string.group_edit :
                    R.string.group_view);

            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }
        removeButton.setVisibility((entry.isRemovable() && !readOnly && isShowRemoveButton()) ? View.VISIBLE : View.GONE);

        // The button row is shown only when at least one of its buttons is visible.
        if (editButton.getVisibility() == View.VISIBLE || removeButton.getVisibility() == View.VISIBLE) {
            buttonRow.setVisibility(View.VISIBLE);
        } else {
            buttonRow.setVisibility(View.GONE);
        }

        // The click handlers are set again on each selection; both act on selectedRow as it is at
        // click time.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditGroup();
            }
        });
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemoveGroup();
            }
        });

    }

    /**
     * An empty filter name, a missing item or an item that is not a ValueSource all pass. Example:
     * value "OPEN" with filterValue "open" passes, a null value fails, and a null filterValue
     * fails because equalsIgnoreCase returns false for null.
     */
    private boolean matchesFilter(ItemGroup form) {
        boolean match;
        if (StringUtils.isNullOrEmpty(getFilterFormItemName())) {
            match = true;
        } else {
            FormItem filterFormItem = form.getFormItem(getFilterFormItemName());
            if (filterFormItem != null) {
                if (filterFormItem instanceof ValueSource) {
                    Object value = ((ValueSource) filterFormItem).getValueObject();
                    match = (value == null) ? false : value.toString().equalsIgnoreCase(getFilterValue());
                } else {
                    match = true;
                }
            } else {
                match = true;
            }
        }
        return match;
    }

    @Override
    public void onCollectionChanged(CollectionChangedEvent e) {
        if (e.getAction().equals(CollectionAction.Add)) {
            // Only the first new item is read, so each Add event is handled as a single group.
            ItemGroup added = (ItemGroup) e.getNewItems()[0];

            added.addGroupListener(this);

            if (isFilteringEnabled() && !matchesFilter(added)) {
                // Not a candidate for the entries, just add to the row bindings
                rowBindings.add(e.getNewIndex(), new GroupRow(added));
            } else {
                // Is a candidate, so add to both
                FormItemGroup entry = new FormItemGroup(added, getDisplayFormItemNames());
                rowBindings.add(e.getNewIndex(), new GroupRow(entry));

                // Counts only rows before the new one. Example: bindings A(shown), B(hidden), new
                // row at 2 gives 1, so the new entry follows A in entries.
                int visibleNewIndex = countVisibleBefore(e.getNewIndex());

                entries.add(visibleNewIndex, entry);
            }
        } else if (e.getAction().equals(CollectionAction.Remove)) {
            // The removed group is found by its old index, which works because the bindings mirror
            // the form item's order.
            GroupRow row = rowBindings.get(e.getOldIndex());
            row.getGroup().removeGroupListener(this);
            if (row.hasEntry()) {
                entries.remove(row.getEntry());
                row.getEntry().dispose();
                row.setEntry(null);
            }
            rowBindings.remove(e.getOldIndex());
        } else if (e.getAction().equals(CollectionAction.Replace)) {
        }
    }

    private int countVisibleBefore(int rowIndex) {
        int index = 0;
        for (int i = 0; i < rowIndex; i++) {
            index = rowBindings.get(i).hasEntry() ? index + 1 : index;
        }
        return index;
    }

    /**
     * The group is created on a new thread. Without a renderer, currentGroup is replaced but
     * nothing is opened and no listeners are registered.
     */
    private void startAddGroup() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                currentGroup = formItem.createItemGroup();
                if (renderer != null) {
                    adding = true;
                    renderer.navigateTo(getId(), currentGroup);
                    // The listeners are removed again in onItemGroupComplete and
                    // onItemGroupCancelled, so each navigation holds one registration.
                    renderer.addItemGroupCompleteListener(GroupControl.this);
                    renderer.addItemGroupCancelledListener(GroupControl.this);
                }
            }
        }).start();
    }

    private void startEditGroup() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the selected row from the background thread; the edit button exists only
                // on a selected row's button row.
                FormItemGroup formItemGroup = (FormItemGroup) selectedRow.getTag();
                currentGroup = formItemGroup.getForm();
                if (renderer != null) {
                    adding = false;
                    renderer.navigateTo(getId(), currentGroup);
                    renderer.addItemGroupCompleteListener(GroupControl.this);
                    renderer.addItemGroupCancelledListener(GroupControl.this);
                }
            }
        }).start();
    }

    private void confirmRemoveGroup() {
        FragmentActivity activity = getFragmentActivity();
        if (FragmentUtils.isFragmentUnusable(activity)) {
            AppLog.log(LogLevel.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
            return;
        }

        final FormItemGroup entry = (FormItemGroup) selectedRow.getTag();

        if (entry != null && entry.isRemovable()) {
            // The dialog uses the platform Holo dialog theme over the activity context. It cannot
            // be cancelled, so the user must press yes or no.
            Context context = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Confirm Deletion").setMessage("Are you sure?")
                    .setPositiveButton(R.string.dialog_yes_button_text,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The group is removed from the form item on yes, and the
                                    // table is redrawn afterwards.
                                    formItem.remove(entry.getForm());
                                    refreshRows();
                                }
                            }
                    ).setNegativeButton(R.string.dialog_no_button_text, null).setCancelable(false);

            builder.show();
        }
    }

    @Override
    public void setRenderer(NavigationListener renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onItemGroupComplete() {
        // A new group reaches the form item only on completion; when editing, the group already
        // belongs to it.
        if (adding) {
            formItem.add(currentGroup);
        }
        currentGroup.setSelected(true);
        refreshRows();

        // Uses renderer, so this callback expects a start method or loadRetainedGroup to have
        // registered it.
        renderer.removeItemGroupCompleteListener(this);
        renderer.removeItemGroupCancelledListener(this);
    }

    @Override
    public void onItemGroupCancelled() {
        // A cancelled new group is never added to the form item, so it is dropped, though it is
        // still marked as selected.
        if (currentGroup != null) {
            currentGroup.setSelected(true);
        }
        refreshRows();

        renderer.removeItemGroupCompleteListener(this);
        renderer.removeItemGroupCancelledListener(this);
    }

    /**
     * Linear scan by id that returns the bound ItemGroup, or null when no binding has that id.
     */
    private ItemGroup findRowByGroupId(int id) {
        ItemGroup foundRow = null;
        for (GroupRow row : rowBindings) {
            if (row.getGroup().getId() == id) {
                foundRow = row.getGroup();
                break;
            }
        }
        return foundRow;
    }

    @Override
    public void loadRetainedGroup(ItemGroup group) {
        // A group whose id is already bound is reopened for editing, and any other group is
        // reopened as a new one that completion will add.
        currentGroup = findRowByGroupId(group.getId());
        if (currentGroup == null) {
            if (renderer != null) {
                currentGroup = group;
                adding = true;
                renderer.navigateTo(getId(), group);
                renderer.addItemGroupCompleteListener(this);
                renderer.addItemGroupCancelledListener(this);
            }
        } else {
            if (renderer != null) {
                adding = false;
                renderer.navigateTo(getId(), currentGroup);
                renderer.addItemGroupCompleteListener(this);
                renderer.addItemGroupCancelledListener(this);
            }
        }
    }

    public char getItemDelimiter() {
        return itemDelimiter;
    }

    public void setItemDelimiter(char value) {
        itemDelimiter = value;
    }

    @Override
    public void onGroupFromItemUpdated(Object groupFormItem) {
        // Refresh the rows on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refreshRows();
            }
        });
    }

    /**
     * Pairs an item group with its display wrapper; a null entry marks a group hidden by the
     * filter.
     */
    private class GroupRow {
        private FormItemGroup entry;
        private ItemGroup group;

        public ItemGroup getGroup() {
            return group;
        }

        public void setGroup(ItemGroup group) {
            this.group = group;
        }

        public FormItemGroup getEntry() {
            return entry;
        }

        public void setEntry(FormItemGroup value) {
            entry = value;
        }

        public boolean hasEntry() {
            return (entry != null);
        }

        /**
         * The group is taken from the wrapper, so both fields refer to the same item group.
         */
        public GroupRow(FormItemGroup entry) {
            this.entry = entry;
            this.group = entry.getForm();
        }

        /**
         * Builds a binding with no wrapper, used for groups the filter hides.
         */
        public GroupRow(ItemGroup group) {
            setGroup(group);
        }
    }
}
