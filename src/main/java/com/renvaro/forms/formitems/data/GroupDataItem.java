/*
 * Data item that holds a list of ItemGroup objects. loadItems rebuilds the list from the ItemGroup
 * child elements of an element. toXml writes every group in full, while toFilteredElement passes a
 * list of item names to each group's toXml.
 */
package com.renvaro.forms.formitems.data;

import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.forms.structure.GroupHost;
import com.renvaro.forms.structure.ItemGroup;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GroupDataItem extends NamedDataItem {
	public List<ItemGroup> getItems() {
		return items;
	}

	private List<ItemGroup> items;

	public GroupDataItem() {
		super();
		setType("group");
	}

	public GroupDataItem(List<ItemGroup> existingItems) {
		// Keeps the caller's list itself, so later changes to that list show through getItems and
		// toXml.
		this.items = existingItems;
	}

	@Override
	public Element toXml(Document document) {
		Element result = document.createElement("GroupDataItem");
		result.setAttribute("name", this.getName());
		appendItems(result);
		return result;
	}

	private void appendItems(Element result) {
		// A null list produces an element that carries only the name attribute.
		if (this.items != null) {
			for (ItemGroup itemGroup : this.items) {
				result.appendChild(itemGroup.toXml(result.getOwnerDocument()));
			}
		}
	}

	public Element toFilteredElement(Document document, List<String> itemNames) {
		Element result = document.createElement("GroupDataItem");
		result.setAttribute("name", this.getName());
		appendFilteredItems(result, itemNames);
		return result;
	}

	private void appendFilteredItems(Element result, List<String> itemNames) {
		if (this.items != null) {
			for (ItemGroup itemGroup : this.items) {
				result.appendChild(itemGroup.toXml(result.getOwnerDocument(), itemNames));
			}
		}
	}

	public void readName(Element element) {
		this.setName(element.getAttribute("name"));
	}

	public void loadItems(Element element, GroupHost itemLookUp, boolean overrideNullValues) {
		// Text nodes and child elements with other tags are skipped. Each group is built with the
		// lookup and the override flag, then fills itself from its element. The new list replaces
		// the old one only after every child has loaded.
		List<ItemGroup> result = new ArrayList<ItemGroup>();

		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				Element child = (Element) nodes.item(i);
				if (child.getTagName().equals("ItemGroup")) {
					ItemGroup itemGroup = new ItemGroup(itemLookUp, overrideNullValues);
					itemGroup.fromXml(child);
					result.add(itemGroup);
				}
			}
		}
		this.items = result;
	}
}
