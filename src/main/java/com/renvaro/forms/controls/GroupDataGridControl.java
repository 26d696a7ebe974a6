/*
 * Shows a group form item's item groups as a table on Android, with a bold header row and one data
 * row per shown group. Beneath each data row sits a hidden row of edit and remove buttons, and an
 * add button sits under the table. groupEntries follows the form item's group order with one entry
 * per group, and displayedRows holds the FormItemGroup rows that pass the optional filter, in the
 * same order. Collection events, group updates and navigation callbacks keep both lists in step,
 * and refreshGrid rebuilds the table views from them. Add and edit hand the chosen group to the
 * renderer, and the complete or cancel callback then refreshes the grid.
 */
package com.renvaro.forms.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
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
import com.renvaro.forms.formelements.FormColumn;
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
 * Listens to collection changes on the bound form item and to updates from each group. It also
 * receives add/edit results from the renderer. setFormItem and setDisplayColumns must be called
 * before show(), and createView before the setters that touch addButton.
 */
public class GroupDataGridControl extends FormControl implements CollectionChangedListener,
        RetainedGroupLoader,
        GroupFromItemListener,
        UpdateListener,
        RendererAware,
        ItemGroupCancelListener,
        ItemGroupCompleteListener
{
    //# View-specific items:
    private LinearLayout rootLayout;
    /**
     * Children are ordered as the header row at index 0, then for each displayed group a data row
     * followed at once by its button row. onRowClicked finds the button row at the data row's
     * index plus one.
     */
    private TableLayout gridTable;
    private Button addButton;

    private String id;
    private boolean showAddButton;
    private boolean showEditButton;
    private boolean showRemoveButton;
    private boolean readOnly;
    /**
     * Only stored and returned here.
     */
    private char itemDelimiter;

    private boolean filteringEnabled;
    private String filterFormItemName;
    private String filterValue;

    private GroupFormItem formItem;

    /**
     * The highlighted data row, whose tag is the FormItemGroup it shows.
     */
    private TableRow selectedRow;

    private NavigationListener renderer;
    /**
     * True while the current navigation is creating a new group, so that onItemGroupComplete adds
     * it to the form item. For an edit the group already belongs to the form item.
     */
    private boolean adding;
    private List<FormColumn> displayColumns;
    /**
     * Only stored and returned here.
     */
    private int visibleRowCount;

    /**
     * Also serves as the lock for every synchronized block, so main-thread updates, collection
     * events and show/hide do not change the lists at the same time.
     */
    private List<FormItemGroup> displayedRows = new ArrayList<>();
    /**
     * Indexes line up with the form item's group indexes, because collection events insert and
     * remove here using the event's own index.
     */
    private List<GroupEntry> groupEntries = new ArrayList<>();

    /**
     * The group being added or edited. It is written on the worker threads started by
     * startAddItemGroup and startEditItemGroup and read in the completion callbacks.
     */
    ItemGroup currentGroup;

    public GroupDataGridControl(Fragment parentFragment)
    {
	    super(parentFragment);
    }

    //region Construction and Tear-down

    @Override
    protected View createView(Context context)
    {
        // The inflated layout must contain the group_data_grid table and the group_add_button,
        // which are looked up next.
        rootLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.element_group_data_grid, null);

        gridTable = (TableLayout)rootLayout.findViewById(R.id.group_data_grid);

        addButton = (Button)rootLayout.findViewById(R.id.group_add_button);
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click runs on the UI thread, and startAddItemGroup moves the work to a new
                // thread.
                startAddItemGroup();
            }
        });

        return rootLayout;
    }

    @Override
    protected View getFocusView()
    {
        return rootLayout;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String value)
    {
        id = value;
    }

    @Override
    public boolean isReadOnly()
    {
        return readOnly;
    }

    @Override
    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;

        // Needs createView to have run first, since addButton is only assigned there.
        addButton.setEnabled(!this.readOnly);
    }

    public boolean isShowAddButton()
    {
        return showAddButton;
    }

    public void setShowAddButton(boolean value)
    {
        // The button's visibility is changed only when the flag actually changes.
        if (value != this.showAddButton) {
            this.showAddButton = value;

            addButton.setVisibility(this.showAddButton ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isShowEditButton()
    {
        return showEditButton;
    }

    public void setShowEditButton(boolean value)
    {
        if (value != this.showEditButton) {
            // Only stored here, and read each time a row is clicked to decide whether the edit
            // button shows.
            this.showEditButton = value;
        }
    }

    public boolean isShowRemoveButton()
    {
        return showRemoveButton;
    }

    public void setShowRemoveButton(boolean value)
    {
        if (value != this.showRemoveButton) {
            // Only stored here, and read each time a row is clicked together with readOnly and the
            // group's isRemovable.
            this.showRemoveButton = value;
        }
    }

    public List<String> getDisplayFormItemNames()
    {
        List<String> result = new ArrayList<String>();

        // The names come out in column order, so each FormItemGroup's getItemText(i) lines up with
        // header column i.
        for (FormColumn column : displayColumns) {
            result.add(column.getFormItemName());
        }

        return result;
    }

    public List<FormColumn> getDisplayColumns()
    {
        return displayColumns;
    }

    public void setDisplayColumns(List<FormColumn> displayColumns)
    {
        this.displayColumns = displayColumns;
    }

    public int getVisibleRowCount()
    {
        return visibleRowCount;
    }

    public void setVisibleRowCount(int count)
    {
        this.visibleRowCount = count;
    }

    public boolean isFilteringEnabled()
    {
        return filteringEnabled;
    }

    public void setIsFilteringEnabled(boolean value)
    {
        if (value != this.filteringEnabled) {
            this.filteringEnabled = value;

            // The refresh is skipped while no rows are shown, for example before show() has filled
            // the lists.
            if (displayedRows.size() > 0) {
                refreshGrid();
            }
        }
    }

    public String getFilterFormItemName()
    {
        return filterFormItemName;
    }

    public void setFilterFormItemName(String filterFormItemName)
    {
        if (!filterFormItemName.equals(this.filterFormItemName)) {
            this.filterFormItemName = filterFormItemName;

            if (displayedRows.size() > 0) {
                refreshGrid();
            }
        }
    }

    public String getFilterValue()
    {
        return filterValue;
    }

    public void setFilterValue(String filterValue)
    {
        if (!filterValue.equals(this.filterValue)) {
            this.filterValue = filterValue;

            // Unlike the other filter setters, this one always refreshes on a change. refreshGrid
            // itself returns early when there is no usable activity.
            refreshGrid();
        }
    }

    //endregion Control Parameters

    //region Form Item binding

    public void setFormItem(GroupFormItem formItem)
    {
        if (formItem == null) {
            // Unbinding goes through clearFormItem, so a null value is rejected here.
            throw new IllegalArgumentException("formItem null - Use ClearFormItem() to remove the form item from the control");
        }

        this.formItem = formItem;
        // The flag is copied from the item, but unlike setReadOnly this does not touch addButton.
        this.readOnly = this.formItem.isReadOnly();
    }

    @Override
    public void onUpdated(final Object updatedItem)
    {
        // Updates may come from any thread, so the work is posted to the main looper because
        // refreshGrid rebuilds views.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        mainThreadHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (displayedRows) {
                    // The row is added or dropped in place only for ItemGroup updates while
                    // filtering is on. In every case the grid is refreshed after the lock is
                    // released.
                    if (isFilteringEnabled() && updatedItem instanceof ItemGroup) {
                        ItemGroup updatedGroup = (ItemGroup) updatedItem;

                        for (int i = 0; i < groupEntries.size(); i++) {
                            GroupEntry entry = groupEntries.get(i);

                            if (entry.getGroup() == updatedGroup) {
                                boolean shouldDisplay = matchesFilter(updatedGroup);

                                // Rows change only when the group's match result differs from
                                // whether it already has a row.
                                if (shouldDisplay != entry.hasRow()) {
                                    if (shouldDisplay) {
                                        // Places the row before the next later entry that is
                                        // shown, which keeps displayedRows in entry order.
                                        int index = findInsertIndex(i);

                                        FormItemGroup row = new FormItemGroup(updatedGroup, getDisplayFormItemNames());

                                        displayedRows.add(index, row);

                                        entry.setRow(row);
                                    } else {
                                        // The row is taken out of the list first, then disposed
                                        // and unlinked, so no later pass reuses a disposed row.
                                        displayedRows.remove(entry.getRow());

                                        entry.getRow().dispose();
                                        entry.setRow(null);
                                    }
                                }

                                break;
                            }
                        }
                    }
                }

                //TODO Can preserve selection?
                refreshGrid();
            }
        });
    }

    /**
     * Scans entries after startIndex for the first one with a row and returns that row's position.
     * With no such entry it returns the end of the list. Example: entries A(row), B(none), C(row)
     * with displayedRows [A, C]; when B becomes shown at i = 1, C is found at position 1, giving
     * [A, B, C].
     */
    private int findInsertIndex(int startIndex)
    {
        for (int i = startIndex + 1; i < groupEntries.size(); i++) {
            if (groupEntries.get(i).hasRow()) {
                return displayedRows.indexOf(groupEntries.get(i).getRow());
            }
        }

        return displayedRows.size();
    }

    public void clearFormItem()
    {
        // Only the collection listener is removed here, and the formItem reference stays set.
        formItem.unregisterCollectionChangedListener(this);
    }

    //endregion Form Item binding

    //region Visual management

    @Override
    public void show()
    {
        synchronized (displayedRows) {
            // Every group gets an entry, but only groups that pass the filter get a FormItemGroup
            // row. Each group also gets this control as a listener so its changes reach onUpdated.
            for (ItemGroup group : formItem.getItemGroups()) {
                if (!isFilteringEnabled() || matchesFilter(group)) {
                    FormItemGroup formRow = new FormItemGroup(group, getDisplayFormItemNames());

                    displayedRows.add(formRow);

                    groupEntries.add(new GroupEntry(formRow));
                } else {
                    groupEntries.add(new GroupEntry(group));
                }

                group.addGroupListener(this);
            }

            //TODO
            //Add this in a separate thread?
            formItem.registerCollectionChangedListener(this);

            formItem.registerGroupFormItemUpdatedListener(this);
        }

        // Called after the lock is released. It locks again itself, and Java monitors allow this
        // thread to re-enter.
        refreshGrid();

        super.show();
    }

    @Override
    public void hide()
    {
        synchronized (displayedRows) {
            // Undoes show(): it detaches group listeners, disposes each row, empties both lists
            // and unregisters from the form item, so a later show() starts afresh.
            displayedRows.clear();

            for (int i = 0; i < groupEntries.size(); i++) {
                GroupEntry entry = groupEntries.get(i);

                entry.getGroup().removeGroupListener(this);

                if (entry.hasRow()) {
                    FormItemGroup row = entry.getRow();

                    row.dispose();
                }
            }

            groupEntries.clear();

            // hide may run without a bound form item, so the unregister calls are guarded.
            if (formItem != null) {
                formItem.unregisterCollectionChangedListener(this);
                formItem.unregisterGroupFormItemUpdatedListener(this);
            }

            super.hide();
        }
    }

    /**
     * Checks every entry against the filter again. It creates rows for newly matching groups,
     * disposes rows for groups that no longer match, and reuses the others, rebuilding
     * displayedRows in entry order. It then recreates all table views from scratch.
     */
    private void refreshGrid()
    {
        synchronized (displayedRows) {
            // refresh grid
            FragmentActivity activity = getFragmentActivity();

            // Views cannot be built without an activity, so the whole refresh, including the list
            // rebuild, is skipped.
            if (FragmentUtils.isFragmentUnusable(activity)) {
                AppLog.log(LogLevel.Warning, "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
                return;
            }

            // Refilled below in entry order, which sets the on-screen order.
            displayedRows.clear();

            for (int i = 0; i < groupEntries.size(); i++) {
                GroupEntry entry = groupEntries.get(i);

                boolean shouldDisplay = !isFilteringEnabled() || matchesFilter(entry.getGroup());

                if (shouldDisplay != entry.hasRow()) {
                    if (shouldDisplay) {
                        FormItemGroup row = new FormItemGroup(entry.getGroup(), getDisplayFormItemNames());

                        displayedRows.add(row);
                        entry.setRow(row);

                        if (row.isLocked()) {
                            int lockedIndex = displayedRows.size() - 1;
                        }
                    } else {
                        entry.getRow().dispose();

                        entry.setRow(null);
                    }
                } else if (shouldDisplay) {
                    displayedRows.add(entry.getRow());
                }
            }

            LayoutInflater inflater = LayoutInflater.from(activity);

            // All old data and button rows are dropped, so a selection made earlier must be made
            // again on the new views.
            gridTable.removeAllViews();

            // draw header row
            TableRow row = new TableRow(activity);

            // The header cells use the same item layout as data cells, shown in bold.
            for (FormColumn column : displayColumns) {
                TextView columnHeader = (TextView)inflater.inflate(R.layout.element_group_data_grid_item, null);
                columnHeader.setText(column.getDisplayName());
                columnHeader.setTypeface(Typeface.DEFAULT_BOLD);
                row.addView(columnHeader);
            }
            gridTable.addView(row);

            // Stretches the last column so the table fills the width, which expects at least one
            // display column.
            gridTable.setColumnStretchable(displayColumns.size() - 1, true);

            // draw grid rows for table
            for (FormItemGroup entity : displayedRows) {
                row = new TableRow(activity);
                // The tag is how onRowClicked, startEditItemGroup and confirmRemoveRow get back
                // from a view to its FormItemGroup.
                row.setTag(entity);

                for (int i=0; i< displayColumns.size(); i++) {
                    TextView columnItem = (TextView)inflater.inflate(R.layout.element_group_data_grid_item, null);
                    columnItem.setText(entity.getItemText(i));
                    row.addView(columnItem, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                }

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        onRowClicked(v);
                    }
                });

                gridTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

                // Added straight after its data row and spanning every column. It stays hidden
                // until that row is selected.
                TableRow buttonRow = new TableRow(activity);
                LinearLayout buttonLayout = (LinearLayout)inflater.inflate(R.layout.element_group_data_grid_buttons, null);
                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                params.span = displayColumns.size();

                buttonLayout.setLayoutParams(params);
                buttonRow.addView(buttonLayout);
                buttonRow.setVisibility(View.GONE);
                gridTable.addView(buttonRow);

                //Auto-select locked row
                if(entity.isLocked()){
                    // Selects locked rows automatically. If several rows are locked, the last one
                    // ends up selected, because each click clears the one before.
                    onRowClicked(row);
                }
            }
        }
    }

    /**
     * Highlights the clicked data row and clears the previous highlight. It marks the matching
     * group as selected in the form item and configures that row's edit and remove buttons.
     */
    private void onRowClicked(View view)
    {
        FragmentActivity activity = getFragmentActivity();

        if (FragmentUtils.isFragmentUnusable(activity)) {
            AppLog.log(LogLevel.Warning, "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
            return;
        }

        // deselect previous row
        if (selectedRow != null) {
            selectedRow.setBackgroundColor(Color.TRANSPARENT);

            // indexOfChild returns -1 when the old row is no longer in the table, for example
            // after a refresh removed every view, so its button row is not touched.
            int index = gridTable.indexOfChild(selectedRow);

            if (index != -1) {
                gridTable.getChildAt(index + 1).setVisibility(View.GONE);
            }
        }

        // select new row
        view.setBackgroundColor(android.support.v4.graphics.ColorUtils.setAlphaComponent(activity.getResources().getColor(R.color.ftss_text_colour), 30));

        selectedRow = (TableRow)view;
        final FormItemGroup currentGroup = (FormItemGroup)view.getTag();

        //TODO
        //Update this with retained group?
        for(ItemGroup group : formItem.getItemGroups()){
            // Only the group whose id equals the clicked row's group id ends up selected, and
            // every other group is cleared.
            group.setSelected(group.getId() == currentGroup.getForm().getId());
        }

        TableRow buttonRow = (TableRow)gridTable.getChildAt(gridTable.indexOfChild(selectedRow) + 1);
        Button editButton = (Button)buttonRow.findViewById(R.id.group_edit_button);
        Button removeButton = (Button)buttonRow.findViewById(R.id.group_remove_button);

        // set visibility of edit and remove buttons
        if (isShowEditButton()) {
            // Shows the view label when the group is not editable or the control is read-only, and
            // the edit label otherwise.
            editButton.setText(!currentGroup.isEditable() || readOnly ? R.string.group_view : R.string.group_edit);
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }

        // The remove button shows only if the group is removable, the control is not read-only and
        // removal is enabled.
        removeButton.setVisibility(!currentGroup.isRemovable() || readOnly || !isShowRemoveButton() ? View.GONE : View.VISIBLE);

        // When neither button is visible the whole button row stays collapsed, leaving no empty
        // strip under the row.
        if (editButton.getVisibility() != View.VISIBLE && removeButton.getVisibility() != View.VISIBLE) {
            buttonRow.setVisibility(View.GONE);
        } else {
            buttonRow.setVisibility(View.VISIBLE);
        }

        // add on click listeners to edit and remove buttons
        editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startEditItemGroup();
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                confirmRemoveRow();
            }
        });
    }

    /**
     * Returns true when no filter item name is set, when the group lacks that item, or when the
     * item is not a ValueSource. Otherwise its value's text must equal filterValue ignoring case,
     * and a null value never matches. Example: value "Yes" and filter "yes" match, while value
     * "No" does not.
     */
    private boolean matchesFilter(ItemGroup updatedGroup)
    {
        if (StringUtils.isNullOrEmpty(getFilterFormItemName())) {
            return true;
        }

        FormItem form = updatedGroup.getFormItem(getFilterFormItemName());

        if (form != null) {
            if (!(form instanceof ValueSource)) {
                return true;
            }

            Object formValue = ((ValueSource)form).getValueObject();

            return (formValue == null ? false : formValue.toString().equalsIgnoreCase(getFilterValue()));
        }

        return true;
    }

    //endregion Visual management

    //region Collection Change Event Handling

    @Override
    public void onCollectionChanged(CollectionChangedEvent e)
    {
        synchronized (displayedRows) {
            if (e.getAction().equals(CollectionAction.Add)) {
                // Only the first new item of the event is used, so each Add event is handled as a
                // single group.
                ItemGroup newGroup = (ItemGroup)e.getNewItems()[0];

                newGroup.addGroupListener(this);

                if (!isFilteringEnabled() || matchesFilter(newGroup)) {
                    FormItemGroup row = new FormItemGroup(newGroup, getDisplayFormItemNames());

                    // The entry goes in at the event's index so groupEntries keeps the form item's
                    // order. The row's position among shown rows is the number of earlier entries
                    // that have rows.
                    groupEntries.add(e.getNewIndex(), new GroupEntry(row));

                    int index = countVisibleBefore(e.getNewIndex());

                    displayedRows.add(index, row);
                } else {
                    groupEntries.add(e.getNewIndex(), new GroupEntry(newGroup));
                }
            } else if (e.getAction().equals(CollectionAction.Remove)) {
                // The Remove event's old index is used as an index into groupEntries, which relies
                // on the two lists staying aligned.
                final GroupEntry entry = groupEntries.get(e.getOldIndex());

                entry.getGroup().removeGroupListener(this);

                if (entry.hasRow()) {
                    displayedRows.remove(entry.getRow());

                    entry.getRow().dispose();

                    entry.setRow(null);
                }

                groupEntries.remove(e.getOldIndex());
            } else if (e.getAction().equals(CollectionAction.Replace)) {
            }
        }
    }

    /**
     * Counts entries before addedIndex that have rows. Example: entries A(row), B(none), C(row)
     * with addedIndex 3 gives 2, so a new row goes to position 2 in displayedRows.
     */
    private int countVisibleBefore(int addedIndex)
    {
        int result = 0;

        for (int i = 0; i < addedIndex; i++) {
            if (groupEntries.get(i).hasRow()) {
                result++;
            }
        }

        return result;
    }

    private void startAddItemGroup()
    {
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The group is created on a worker thread. If there is no renderer it is created
                // but never shown or added.
                currentGroup = formItem.createItemGroup();

                if (renderer != null) {
                    adding = true;

                    // The complete and cancel listeners are registered after navigation, and they
                    // are removed again in whichever callback fires.
                    renderer.navigateTo(getId(), currentGroup);
                    renderer.addItemGroupCompleteListener(GroupDataGridControl.this);
                    renderer.addItemGroupCancelledListener(GroupDataGridControl.this);
                }
            }
        });
        t.start();
    }

    private void startEditItemGroup()
    {
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Edits the group behind the selected row; the edit button only appears on a
                // selected row.
                currentGroup = ((FormItemGroup)selectedRow.getTag()).getForm();

                if (renderer != null) {
                    adding = false;

                    renderer.navigateTo(getId(), currentGroup);
                    renderer.addItemGroupCompleteListener(GroupDataGridControl.this);
                    renderer.addItemGroupCancelledListener(GroupDataGridControl.this);
                }
            }
        });

        t.start();
    }

    private void confirmRemoveRow()
    {
        FragmentActivity activity = getFragmentActivity();

        if (FragmentUtils.isFragmentUnusable(activity)) {
            AppLog.log(LogLevel.Warning, "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
            return;
        }

        //Find the selected row's group
        final FormItemGroup row = (FormItemGroup)selectedRow.getTag();

        // Stops if the tag is missing or the group may not be removed, even though the button is
        // normally hidden in that case.
        if (row == null || !row.isRemovable()) {
            return;
        }

        //TODO
        //Add support for custom text in YesNoDialog?

        // build an alert dialogue
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog);
        // The dialog uses the Holo dialog theme around the current activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);

        builder.setTitle("Confirm Deletion")
            .setMessage("Are you sure?")
            .setPositiveButton(R.string.dialog_yes_button_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    // Removes the group from the form item and then rebuilds the grid from the
                    // entries.
                    formItem.remove(row.getForm());

                    //TODO
                    //Preserve selected row?
                    refreshGrid();
                }
            })
            .setNegativeButton(R.string.dialog_no_button_text, null)
            .setCancelable(false);

        // create an alert dialogue
        AlertDialog alert = builder.create();

        // show the alert dialogue
        alert.show();
    }

    //endregion

    @Override
    public void setRenderer(NavigationListener renderer) {
        // With no renderer set, add and edit do not navigate anywhere.
        this.renderer = renderer;
    }

    /* Navigation and retained item loading */

    @Override
    public void onItemGroupComplete()
    {
        // Only a new group is added to the form item here, because an edited one is already in it.
        if (adding) {
            formItem.add(currentGroup);
        }

        // The group is selected before the refresh, and both listeners are dropped so this control
        // handles one outcome per navigation.
        currentGroup.setSelected(true);

        refreshGrid();

        renderer.removeItemGroupCompleteListener(this);
        renderer.removeItemGroupCancelledListener(this);
    }

    @Override
    public void onItemGroupCancelled()
    {
        // currentGroup can be null here, so selection is restored only when it is set.
        if (currentGroup != null) {
            currentGroup.setSelected(true);
        }

        refreshGrid();

        renderer.removeItemGroupCompleteListener(this);
        renderer.removeItemGroupCancelledListener(this);
    }

    /**
     * Linear search of the entries by group id. It returns null when no entry has that id.
     */
    private ItemGroup findGroupByKey(int key)
    {
        for (GroupEntry entry : groupEntries) {
            if (entry.getGroup().getId() == key) {
                return entry.getGroup();
            }
        }

        return null;
    }

    @Override
    public void loadRetainedGroup(ItemGroup retainedGroup)
    {
        // set selected state to FALSE for all groups here??

        currentGroup = findGroupByKey(retainedGroup.getId());

        if (currentGroup == null) {
            if (renderer != null) {
                currentGroup = retainedGroup;
                adding = true;

                renderer.navigateTo(getId(), retainedGroup);
                renderer.addItemGroupCompleteListener(this);
                renderer.addItemGroupCancelledListener(this);
            }
        } else if (renderer != null) {
            adding = false;

            renderer.navigateTo(getId(), currentGroup);
            renderer.addItemGroupCompleteListener(this);
            renderer.addItemGroupCancelledListener(this);
        }
    }

    public char getItemDelimiter() {
        return itemDelimiter;
    }

    public void setItemDelimiter(char value)
    {
        this.itemDelimiter = value;
    }

    /**
     * Pairs a group with its displayed row. The row is null while the group is filtered out, and
     * building an entry from a row takes the group from that row's form.
     */
    private class GroupEntry
    {
        private FormItemGroup row;
        private ItemGroup group;

        public GroupEntry(FormItemGroup row)
        {
            this.row = row;
            this.group = row.getForm();
        }

        public GroupEntry(ItemGroup group)
        {
            setGroup(group);
        }

        public ItemGroup getGroup()
        {
            return group;
        }

        public void setGroup(ItemGroup group)
        {
            this.group = group;
        }

        public FormItemGroup getRow()
        {
            return row;
        }

        public void setRow(FormItemGroup row)
        {
            this.row = row;
        }

        public boolean hasRow()
        {
            return row != null;
        }
    }

    @Override
    public void onGroupFromItemUpdated(final Object updatedValue)
    {
        // Change notices may come from any thread, so the refresh is posted to the main looper.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        mainThreadHandler.post(new Runnable()
        {
            @Override
            public void run() {
                refreshGrid();
            }
        });
    }
}
