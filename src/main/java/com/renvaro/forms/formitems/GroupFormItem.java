/*
 * Holds a repeating list of ItemGroup entries based on a FormGroup template found by name, tracks
 * which entry is selected, and converts the entries to and from GroupDataItem values and XML.
 * Entries come in through setValue, add or updateValues, and each of these goes through
 * attachItemGroup, so the entry's host is set to this item and collection listeners on the
 * observable list are notified. setValue and onSelectedChanged let only one entry stay selected,
 * and setSelectedItem fires the selected-item listeners only when the selection really changes.
 * Keys for new entries come from nextItemGroupKey, which counts on from the highest id already
 * present.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.ChangeEventArgs;
import com.renvaro.common.CollectionChangedListener;
import com.renvaro.common.GroupItemContainer;
import com.renvaro.common.ObservableList;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.business.forms.exceptions.FormItemTypeMismatchException;
import com.renvaro.forms.events.ActionDispatcher;
import com.renvaro.forms.events.ActionListener;
import com.renvaro.forms.events.GroupFromItemDispatcher;
import com.renvaro.forms.events.GroupFromItemListener;
import com.renvaro.forms.events.SelectionListener;
import com.renvaro.forms.formitems.data.GroupDataItem;
import com.renvaro.forms.formitems.validators.GroupValidator;
import com.renvaro.forms.formitems.validators.Validator;
import com.renvaro.forms.structure.ChangeAction;
import com.renvaro.forms.structure.FormGroup;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.GroupHost;
import com.renvaro.forms.structure.ItemGroup;
import com.renvaro.forms.structure.ItemGroupChanges;
import com.renvaro.forms.structure.ItemLookup;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class GroupFormItem
	extends FormItem
	implements GroupItemContainer, SelectionListener, GroupHost {

	public static final String DisplayName = "Group";
	public static final String FormItemType = "Group";
	/**
	 * These names are passed to firePropertyChanged; the XML property keys read in applyProperty
	 * and written in createPropertiesElement are the lower-camel forms, such as "groupName".
	 */
	public static final String GroupPropertyName = "GroupName";
	public static final String IsMandatoryPropertyName = "IsMandatory";
	public static final String IsMandatorySelectionPropertyName = "IsMandatorySelection";

	private String groupName;
	/**
	 * Cached result of looking up groupName in the container; it is reset to null whenever the
	 * name changes, so the next getGroup looks it up again.
	 */
	private FormGroup group;

	private ObservableList<ItemGroup> itemGroups;
	private ItemGroup selectedItem;
	/**
	 * Highest key handed out so far; -1 means it has not yet been worked out from the existing
	 * entries.
	 */
	private int maxItemGroupKey;

	private ActionDispatcher selectedItemChangedNotifier;
	private GroupFromItemDispatcher groupFormItemUpdatedNotifier;

	private boolean mandatory;
	private boolean mandatorySelection;

	public GroupFormItem(String name, final ItemLookup parent) {
		super(name, parent);
		this.itemGroups = new ObservableList<ItemGroup>();
		this.maxItemGroupKey = -1;
		this.selectedItemChangedNotifier = new ActionDispatcher();
		this.groupFormItemUpdatedNotifier = new GroupFromItemDispatcher();
		this.mandatory = false;
		this.mandatorySelection = false;
	}

	@Override
	public String getGroupName() {
		return this.groupName;
	}

	/**
	 * value must not be null, because the comparison calls equals on it. Dropping the cached group
	 * makes a later getGroup resolve the new name.
	 */
	public void setGroupName(String value) {
		if (!value.equals(this.groupName)) {
			this.groupName = value;
			this.group = null;

			this.firePropertyChanged(GroupPropertyName);
		}
	}

	public boolean isMandatory() {
		return this.mandatory;
	}

	public void setMandatory(boolean value) {
		if (value != this.mandatory) {
			this.mandatory = value;
			this.firePropertyChanged(IsMandatoryPropertyName);
		}
	}

	public boolean isMandatorySelection() {
		return this.mandatorySelection;
	}

	public void setMandatorySelection(boolean value) {
		if (value != this.mandatorySelection) {
			this.mandatorySelection = value;
			this.firePropertyChanged(IsMandatorySelectionPropertyName);
		}
	}

	/**
	 * Looks up the template group by name through the container on first use and caches it. An
	 * IllegalStateException from the lookup is rethrown unchecked, so callers such as
	 * getTemplateFormItems see a RuntimeException.
	 */
	@Override
	public FormGroup getGroup() {
		try {
			if (this.group == null) {
				this.group =
						(FormGroup) this.getContainer().findChild(this.groupName);
			}

			return this.group;
		} catch (IllegalStateException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getTypeName() {
		return FormItemType;
	}

	@Override
	public String getDisplayTypeName() {
		return DisplayName;
	}

	@Override
	public String getUnderlyingTypeName() {
		return "group";
	}

	@Override
	public void registerSelectedItemChangedListener(ActionListener value) {
		this.selectedItemChangedNotifier.addListener(value);
	}

	@Override
	public void unregisterSelectedItemChangedListener(ActionListener value) {
		this.selectedItemChangedNotifier.removeListener(value);
	}

	/**
	 * The clone gets the same group name and mandatory flags through the setters, so it fires its
	 * own property-changed events where values differ. It starts with an empty entry list and no
	 * selection; entries are not copied.
	 */
	@Override
	public FormItem clone() {
		GroupFormItem item = (GroupFormItem) super.clone();

		item.setGroupName(this.getGroupName());
		item.setMandatory(this.isMandatory());
		item.setMandatorySelection(this.isMandatorySelection());
		item.itemGroups = new ObservableList<ItemGroup>();
		item.selectedItem = null;

		return item;
	}

	@Override
	protected String getValueString() {
		return "";
	}

	/**
	 * Replaces every entry with those from a GroupDataItem. The old list is cleared and the
	 * selection reset before loading, and while loading only the first entry flagged selected
	 * keeps its flag. Example: A(selected), B, C(selected) loads with A selected and C's flag
	 * cleared.
	 */
	@Override
	public void setValue(NamedDataItem dataItem) {
		GroupDataItem groupDataItem = (GroupDataItem) dataItem;

		if (groupDataItem == null) {
			throw new FormItemTypeMismatchException(
					String.format(
							"Unexpected data type %1$s for FormItem %2$s. Expected a group data item",
							dataItem.getType(), getName()));
		}

		this.itemGroups.clear();
		this.setSelectedItem(null);

		for (ItemGroup itemGroup : groupDataItem.getItems()) {
			if (itemGroup.isSelected()) {
				if (this.selectedItem == null) {
					this.setSelectedItem(itemGroup);
				} else {
					itemGroup.setSelected(false);
				}
			}

			this.attachItemGroup(itemGroup);
		}
	}

	@Override
	protected Validator createValidator() {
		return new GroupValidator(this);
	}

	/**
	 * Builds a fresh entry with the next key, applies the change's field values, copies its edit
	 * and remove permissions, and attaches it to the list.
	 */
	private ItemGroup addItemGroupFromUpdate(
			ItemGroupChanges itemGroupUpdate) {
		ItemGroup newItemGroup = this.createItemGroup();
		newItemGroup.applyChanges(itemGroupUpdate);

		newItemGroup.setAllowEdit(itemGroupUpdate.isAllowEdit());
		newItemGroup.setAllowRemove(itemGroupUpdate.isAllowRemove());

		this.attachItemGroup(newItemGroup);

		return newItemGroup;
	}

	/**
	 * Removes only the first entry whose id matches; an unknown key does nothing. If the removed
	 * entry was selected, the selection is cleared so selectedItem does not point at an entry that
	 * is no longer in the list.
	 */
	private void removeItemGroupByKey(int key) {
		for (int i = 0; i < this.itemGroups.size(); i++) {
			if (this.itemGroups.get(i).getId() == key) {
				ItemGroup itemGroup = this.itemGroups.get(i);

				this.itemGroups.remove(i);

				if (itemGroup.isSelected()) {
					this.setSelectedItem(null);
				}

				break;
			}
		}
	}

	/**
	 * Applies the change to the first entry with a matching id. When none matches, the change is
	 * handled as an add, so an update for an unknown key still creates an entry.
	 */
	private void updateItemGroupByKey(
			int key, ItemGroupChanges itemGroupUpdate) {
		boolean isFound = false;
		for (int i = 0; i < this.itemGroups.size(); i++) {
			if (this.itemGroups.get(i).getId() == key) {
				this.itemGroups.get(i).applyChanges(itemGroupUpdate);
				isFound = true;
				break;
			}
		}

		if (!isFound) {
			this.addItemGroupFromUpdate(itemGroupUpdate);
		}
	}

	@Override
	public NamedDataItem saveValue() {
		return createGroupData(this.itemGroups);
	}

	private GroupDataItem createGroupData(List<ItemGroup> itemGroups) {
		GroupDataItem groupDataItem = new GroupDataItem(itemGroups);
		groupDataItem.setName(this.getName());
		return groupDataItem;
	}

	/**
	 * Builds a data item, under this item's name, from only the entries whose selected flag is
	 * set, in list order.
	 */
	@Override
	public NamedDataItem saveSelectedValue() {
		List<ItemGroup> selectedItemGroups = new ArrayList<ItemGroup>();

		for (ItemGroup itemGroup : this.itemGroups) {
			if (itemGroup.isSelected()) {
				selectedItemGroups.add(itemGroup);
			}
		}

		return createGroupData(selectedItemGroups);
	}

	/**
	 * Returns the live observable list, so edits made through it fire the collection-changed
	 * listeners registered below.
	 */
	@Override
	public List<ItemGroup> getItemGroups() {
		return this.itemGroups;
	}

	@Override
	public void registerCollectionChangedListener(CollectionChangedListener listener) {
		this.itemGroups.registerCollectionChangedListener(listener);
	}

	@Override
	public void unregisterCollectionChangedListener(CollectionChangedListener listener) {
		this.itemGroups.unregisterCollectionChangedListener(listener);
	}

	/**
	 * Creates an entry hosted by this item with a fresh key but does not add it to the list; pass
	 * it to add for that.
	 */
	public ItemGroup createItemGroup() {
		ItemGroup itemGroup = new ItemGroup(this, true);
		itemGroup.setId(this.nextItemGroupKey());
		return itemGroup;
	}

	/**
	 * Accepts only entries whose host is already this item, such as those from createItemGroup,
	 * and throws IllegalArgumentException for any other.
	 */
	public void add(ItemGroup itemGroup) {
		if (!itemGroup.getHost().equals(this)) {
			throw new IllegalArgumentException(
					"The item group being added belongs to a different group form item");
		}

		this.attachItemGroup(itemGroup);
	}

	private void attachItemGroup(ItemGroup itemGroup) {
		itemGroup.setHost(this);
		this.itemGroups.add(itemGroup);
	}

	/**
	 * Keeps a single selection. When an entry reports itself selected, the previous selection, if
	 * it is a different entry, is told to deselect, and then the sender becomes the selection.
	 * When the current selection reports itself deselected, the selection becomes null; a deselect
	 * from any other entry changes nothing.
	 */
	@Override
	public void onSelectedChanged(Object sender, boolean selected) {
		ItemGroup selectedItem = this.selectedItem;

		if (selected) {
			if (selectedItem != null && !sender.equals(selectedItem)) {
				selectedItem.setSelected(false);
			}

			this.setSelectedItem((ItemGroup) sender);
		} else {
			if (sender.equals(selectedItem)) {
				this.setSelectedItem(null);
			}
		}
	}

	/**
	 * The entry's selected flag is cleared before it is detached, so the selection state is
	 * updated while the entry is still hosted here.
	 */
	public void remove(ItemGroup itemGroup) {
		itemGroup.setSelected(false);
		itemGroup.clearHost(this);
		this.itemGroups.remove(itemGroup);
	}

	/**
	 * The selection is cleared first, so selected-item listeners fire before the entries are
	 * detached and the list is emptied.
	 */
	public void removeAllItemGroups() {
		this.setSelectedItem(null);

		for (ItemGroup itemGroup : this.itemGroups) {
			itemGroup.clearHost(this);
		}

		this.itemGroups.clear();
	}

	public ItemGroup getSelectedItem() {
		return this.selectedItem;
	}

	/**
	 * This is a reference comparison: setting the same entry again, or null when the selection is
	 * already null, fires nothing.
	 */
	private void setSelectedItem(ItemGroup selectedItem) {
		if (selectedItem != this.selectedItem) {
			this.selectedItem = selectedItem;
			this.notifySelectedItemChanged();
		}
	}

	private void notifySelectedItemChanged() {
		if (this.selectedItemChangedNotifier.hasListeners()) {
			this.selectedItemChangedNotifier.fire(new ChangeEventArgs());
		}
	}

	public int getItemGroupCount() {
		return this.itemGroups.size();
	}

	@Override
	public Element getTaskDataXml() {
		return this.getDataContainer().toXml();
	}

	/**
	 * Builds task XML for the fields named in fieldNames. Unless the list contains "^.@" followed
	 * by this item's name, it then appends the single transientGroup filtered to this group's
	 * fields. Group fields are found by the groupName prefix and stripped of it: with groupName
	 * "Parts" the prefix "Parts." is 6 characters long, so "Parts.Qty" becomes "Qty" and "Other"
	 * is skipped.
	 */
	@Override
	public Element getTaskDataXml(ItemGroup transientGroup, List<String> fieldNames) {
		Element xml = this.getDataContainer().saveValues(fieldNames);
		String fieldPrefix = this.groupName + ".";
		int prefixLength = fieldPrefix.length();

		if (!fieldNames.contains("^.@" + this.getName())) {
			List<String> fields = new ArrayList<String>();

			for (String field : fieldNames) {
				if (field.startsWith(fieldPrefix)) {
					fields.add(field.substring(prefixLength));
				}
			}

			List<ItemGroup> itemsToOutput = new ArrayList<ItemGroup>();

			itemsToOutput.add(transientGroup);

			GroupDataItem group = createGroupData(itemsToOutput);

			xml.appendChild(
					group.toFilteredElement(
							xml.getOwnerDocument(), fields));
		}

		return xml;
	}

	/**
	 * Applies each change in list order according to its action; a change with any other action is
	 * ignored. The updated listeners fire once after the whole batch, not once per change.
	 */
	@Override
	public void updateValues(List<ItemGroupChanges> updates) {
		for (ItemGroupChanges change : updates) {
			if (change.getAction() == ChangeAction.Add) {
				this.addItemGroupFromUpdate(change);
			} else if (change.getAction() == ChangeAction.Remove) {
				this.removeItemGroupByKey(change.getId());
			} else if (change.getAction() == ChangeAction.Update) {
				this.updateItemGroupByKey(
						change.getId(), change);
			}
		}

		if (this.groupFormItemUpdatedNotifier.hasListeners()) {
			this.groupFormItemUpdatedNotifier.fire(new ChangeEventArgs());
		}
	}

	/**
	 * On first use, scans the current entries for the largest id, starting from 0, and caches it;
	 * each call returns one more than the cached value. Example: ids 3 and 7 give 8 and then 9,
	 * and an empty list gives 1. Later calls only increment the cached value.
	 */
	private int nextItemGroupKey() {
		if (this.maxItemGroupKey == -1) {
			int max = 0;

			for (ItemGroup itemGroup : this.itemGroups) {
				max = itemGroup.getId() > max ? itemGroup.getId() : max;
			}

			this.maxItemGroupKey = max;
		}

		return ++this.maxItemGroupKey;
	}

	/**
	 * The template form items come from the resolved FormGroup, so this depends on getGroup
	 * finding groupName in the container.
	 */
	@Override
	public List<FormItem> getTemplateFormItems() {
		return this.getGroup().getFormItems();
	}

	// Element properties
	@Override
	protected void applyProperty(String key, String value) {
		super.applyProperty(key, value);

		if (key.equals("groupName")) {
			this.setGroupName(value);
		} else if (key.equals("isMandatory")) {
			this.setMandatory(Boolean.parseBoolean(value));
		} else if (key.equals("isMandatorySelection")) {
			this.setMandatorySelection(Boolean.parseBoolean(value));
		}
	}

	/**
	 * Writes the same three keys that applyProperty reads, so a saved item reloads with the same
	 * group name and flags.
	 */
	@Override
	protected Element createPropertiesElement() {
		Element propElement = super.createPropertiesElement();

		propElement.appendChild(
				this.createPropertyElement(
						propElement.getOwnerDocument(), "groupName",
						this.getGroupName()));

		propElement.appendChild(
				this.createPropertyElement(
						propElement.getOwnerDocument(),
						"isMandatory",
						Boolean.toString(this.isMandatory())));

		propElement.appendChild(
				this.createPropertyElement(propElement.getOwnerDocument(),
						"isMandatorySelection",
						Boolean.toString(this.isMandatorySelection())));

		return propElement;
	}

	public void registerGroupFormItemUpdatedListener(GroupFromItemListener groupFormItemUpdatedListener) {
		this.groupFormItemUpdatedNotifier.addListener(groupFormItemUpdatedListener);
	}

	public void unregisterGroupFormItemUpdatedListener(GroupFromItemListener groupFormItemUpdatedListener) {
		this.groupFormItemUpdatedNotifier.removeListener(groupFormItemUpdatedListener);
	}
}
