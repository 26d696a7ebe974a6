/*
 * Holds a form's flat data items and its group data items in two lists, and moves them to and from
 * DOM XML and org.json. Reading walks child elements or JSON arrays, building DataItem values
 * through its static factories and GroupDataItem values through createGroupDataItem, which
 * subclasses may override. Group items hold ItemGroup rows, which extend this class, so containers
 * nest, and serialization and collectItems recurse through that nesting. The getters hand out the
 * live lists, so callers that add to them change this container directly.
 */
package com.renvaro.business.forms.dataitems;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class DataItemContainer
{
	// #region Fields

	private List<DataItem> dataItems = new ArrayList<DataItem>();
	private List<GroupDataItem> groupDataItems = new ArrayList<GroupDataItem>();

	// #endregion

	// #region Properties

	public List<DataItem> getDataItems()
	{
		return dataItems;
	}

	public List<GroupDataItem> getGroupDataItems()
	{
		return groupDataItems;
	}

	// #endregion

	// #region Methods

	public DataItem findDataItem(String name)
	{
		// Linear scan that returns the first item whose name equals the argument, or null when
		// none does. With duplicate names, the later items are never found. An item with a null
		// name throws NullPointerException here.
		for (DataItem item : dataItems)
		{
			if (item.getName().equals(name))
			{
				return item;
			}
		}
		return null;
	}

	public void addDataItem(DataItem item)
	{
		dataItems.add(item);
	}

	// Removes all data items and group data items.
	public void clear2()
	{
		dataItems.clear();
		groupDataItems.clear();
	}

	/**
	 * Appends DataItem and GroupDataItem children without clearing first and passes over any other
	 * tag, unlike readDataItems, which rejects unknown tags. DataItem elements for which
	 * DataItem.fromXml returns null are dropped.
	 */
	protected void readChildren(Element parent)
	{
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			// Child nodes include text and comment nodes, so only Element nodes are examined.
			if (children.item(i) instanceof Element)
			{
				Element child = (Element) children.item(i);
				if (child.getTagName().equals("DataItem"))
				{
					DataItem dataItem = DataItem.fromXml(child);
					if (dataItem != null)
					{
						addDataItem(dataItem);
					}
				}
				else
				{
					if (child.getTagName().equals("GroupDataItem"))
					{
						GroupDataItem item = createGroupDataItem();
						item.readXml(child);
						groupDataItems.add(item);
					}
				}
			}
		}
	}

	/**
	 * With clearItems false the parsed items are appended to the existing ones, so reading the
	 * same element twice duplicates entries. A null element throws RuntimeException, and so does
	 * any child tag other than DataItem or GroupDataItem; the items read before the bad tag stay
	 * in place.
	 */
	public void readDataItems(Element dataItemsElement, boolean clearItems)
	{
		if (dataItemsElement == null)
		{
			throw new RuntimeException("Task DataItems element is missing");
		}

		if (clearItems)
		{
			clear2();
			groupDataItems.clear();
		}

		// Read the data items
		NodeList children = dataItemsElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			if (children.item(i) instanceof Element)
			{
				Element dataEl = (Element) children.item(i);
				if (dataEl.getTagName().equals("DataItem"))
				{
					DataItem dataItem = DataItem.fromXml(dataEl);
					if (dataItem != null)
					{
						addDataItem(dataItem);
					}
				}
				else
				{
					if (dataEl.getTagName().equals("GroupDataItem"))
					{
						GroupDataItem item = createGroupDataItem();
						item.readXml(dataEl);
						groupDataItems.add(item);
					}
					else
					{
						throw new RuntimeException(String.format("Unexpected data item element '%1$s' in task XML", //
								dataEl.getTagName()));
					}
				}
			}
		}
	}

	/**
	 * Writes all data items before all group items, so interleaved input comes back grouped by
	 * kind. New elements come from the parent's owner document so that they can be appended to it.
	 */
	protected void appendDataItems(Element parent)
	{
		for (DataItem item : dataItems)
		{
			parent.appendChild(item.toXml(parent.getOwnerDocument()));

		}
		appendGroupDataItems(parent);
	}

	protected void appendGroupDataItems(Element parent)
	{
		for (GroupDataItem item : getGroupDataItems())
		{
			parent.appendChild(item.toXml(parent.getOwnerDocument()));
		}
	}

	protected JSONArray getGroupDataItemsJson() throws JSONException
	{
		JSONArray json = new JSONArray();
		for (GroupDataItem groupDataItem : groupDataItems)
		{
			json.put(groupDataItem.toJson());
		}

		return json;
	}

	/**
	 * The dataItems array is required. groupDataItems is read only when that key exists. Group
	 * items are replaced even when clearItems is false, because readGroupDataItemsJson empties the
	 * group list before reading.
	 */
	protected void readJson(JSONObject json, boolean clearItems) throws JSONException
	{
		if (clearItems) {
			clear2();
		}

		JSONArray dataItemsJson = json.getJSONArray("dataItems");
		if (dataItemsJson == null)
		{
			throw new IllegalArgumentException("The given JSON object does not contain an array named dataItems");
		}
		readDataItemsJson(dataItemsJson);

		if (json.has("groupDataItems"))
		{
			JSONArray groupDataItemsJson = json.getJSONArray("groupDataItems");
			if (groupDataItemsJson != null)
			{
				readGroupDataItemsJson(groupDataItemsJson);
			}
		}
	}

	protected void readDataItemsJson(JSONArray dataItemsJson) throws JSONException
	{
		if (dataItemsJson != null)
		{
			for (int i = 0; i < dataItemsJson.length(); i++)
			{
				JSONObject dataItemJson = dataItemsJson.getJSONObject(i);

				if (dataItemJson != null)
				{
					DataItem item = DataItem.fromJson(dataItemJson);
					addDataItem(item);
				}
			}
		}
	}

	/**
	 * Empties the group list first, so afterwards it holds only the groups in this array; a null
	 * array leaves it empty.
	 */
	protected void readGroupDataItemsJson(JSONArray groupDataItemsJson) throws JSONException
	{
		groupDataItems.clear();
		if (groupDataItemsJson != null)
		{
			for (int i = 0; i < groupDataItemsJson.length(); i++)
			{
				JSONObject groupDataItemJson = groupDataItemsJson.getJSONObject(i);

				if (groupDataItemJson != null)
				{
					GroupDataItem gd = createGroupDataItem();
					gd.readJson(groupDataItemJson);
					groupDataItems.add(gd);
				}
			}
		}
	}

	protected GroupDataItem createGroupDataItem()
	{
		return new GroupDataItem();
	}

	/**
	 * Appends attachment items that have an attachment id, first from this container's own data
	 * items and then depth-first through each group's item groups. The same results list is shared
	 * across all levels, so maxItems limits the total. The size test runs after every item; for
	 * example, with maxItems 2 and three qualifying items here, only the first two are added and
	 * the groups are never visited.
	 */
	protected void collectItems(List<AttachmentDataItem> results, int maxItems)
	{
		for (DataItem item : getDataItems())
		{
			AttachmentDataItem attachmentDataItem = item instanceof AttachmentDataItem ? (AttachmentDataItem) item : null;
			if (attachmentDataItem != null && attachmentDataItem.getAttachmentId() != null)
			{
				results.add(attachmentDataItem);
			}
			if (results.size() == maxItems)
			{
				return;
			}
		}

		for (GroupDataItem groupDataItem : groupDataItems)
		{
			for (ItemGroup itemGroup : groupDataItem.getItemGroups())
			{
				itemGroup.collectItems(results, maxItems);
				if (results.size() == maxItems)
				{
					return;
				}
			}
		}
	}

	/**
	 * Keeps existing groups: each incoming group replaces the first existing group with the same
	 * name, or is added when none matches. A replaced group moves to the end, so merging [B] into
	 * [A, B, C] gives [A, C, B].
	 */
	protected void mergeGroupDataItemsJson(JSONArray groupDataItemsJson) throws JSONException
	{
		if (groupDataItemsJson != null)
		{
			for (int i = 0; i < groupDataItemsJson.length(); i++)
			{
				JSONObject groupDataItemJson = groupDataItemsJson.getJSONObject(i);

				if (groupDataItemJson != null)
				{
					GroupDataItem gd = new GroupDataItem();
					gd.readJson(groupDataItemJson);

					GroupDataItem existingItem = null;
					for (GroupDataItem existingIt : groupDataItems)
					{
						if (existingIt.getName().equals(gd.getName()))
						{
							existingItem = existingIt;
							break;
						}
					}
					if (existingItem != null)
					{
						groupDataItems.remove(existingItem);
					}
					groupDataItems.add(gd);
				}
			}
		}
	}

	// #endregion
}
