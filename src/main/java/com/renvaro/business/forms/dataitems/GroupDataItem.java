/*
 * Named group that owns an ordered list of ItemGroup rows and converts itself to and from a
 * GroupDataItem XML element and a JSON object with name and itemGroups keys. Each ItemGroup is
 * itself a data container, so reading and writing recurse into the rows.
 */
package com.renvaro.business.forms.dataitems;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GroupDataItem
{
	// #region Fields

	private String name;
	private ArrayList<ItemGroup> itemGroups = new ArrayList<ItemGroup>();

	// #endregion

	// #region Properties

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public ArrayList<ItemGroup> getItemGroups()
	{
		return itemGroups;
	}

	// #endregion

	// #region Methods

	public void readXml(org.w3c.dom.Element parent)
	{
		// The DOM returns an empty string, not null, for a missing name attribute.
		setName(parent.getAttribute("name"));

		// ItemGroup children are appended to the current list, which is not cleared first; other
		// child tags are ignored.
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			if (children.item(i) instanceof org.w3c.dom.Element)
			{
				Element child = (Element) children.item(i);
				if (child.getTagName().equals("ItemGroup"))
				{
					ItemGroup item = createItemGroup();
					item.readXml(child);
					itemGroups.add(item);
				}
			}
		}
	}

	/**
	 * Lets subclasses supply an ItemGroup subtype during XML reading; readJson builds plain
	 * ItemGroup instances instead.
	 */
	protected ItemGroup createItemGroup()
	{
		return new ItemGroup();
	}

	public org.w3c.dom.Element toXml(org.w3c.dom.Document document)
	{
		org.w3c.dom.Element parent = document.createElement("GroupDataItem");

		parent.setAttribute("name", getName());

		appendItemGroups(parent);

		return parent;
	}

	protected void appendItemGroups(org.w3c.dom.Element parent)
	{
		for (ItemGroup item : itemGroups)
		{
			parent.appendChild(item.toXml(parent.getOwnerDocument()));
		}
	}

	// #endregion

	// #region Implementation

	void readJson(JSONObject json) throws JSONException
	{
		// org.json's isNull is also true for an absent key, so both a missing name and a JSON null
		// give null.
		name = json.isNull("name") ? null : json.optString("name");

		// A missing itemGroups array leaves the list unchanged; any groups found are appended.
		JSONArray itemGroupsJson = json.optJSONArray("itemGroups");
		if (itemGroupsJson != null)
		{
			for (int i = 0; i < itemGroupsJson.length(); i++)
			{
				JSONObject itemGroupJson = itemGroupsJson.getJSONObject(i);

				if (itemGroupJson != null)
				{
					ItemGroup ig = new ItemGroup();
					ig.readJson(itemGroupJson);
					itemGroups.add(ig);
				}
			}
		}
	}

	JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		// A null name is left out of the output, because org.json's put removes the key for a null
		// value.
		json.put("name", name);

		JSONArray itemGroupsJson = new JSONArray();
		for (ItemGroup itemGroup : itemGroups)
		{
			itemGroupsJson.put(itemGroup.toJson());
		}
		json.put("itemGroups", itemGroupsJson);
		return json;
	}

	// #endregion
}
