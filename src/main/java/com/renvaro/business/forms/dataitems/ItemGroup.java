/*
 * One row of a group data item: a data container plus an id, edit, remove and selected flags, and
 * an ItemAction that says what to do with the row. It reads and writes an ItemGroup XML element
 * and a JSON object, and hands the nested data items and groups to DataItemContainer. An id of -1
 * means none. Writing a row whose action is Update or Remove without an id throws, so such rows
 * need an id before serialization.
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ItemGroup extends DataItemContainer
{
	// #region Fields

	private int id = -1;
	private boolean allowEdit = true;
	private boolean allowRemove = true;
	private boolean selected = false;
	private ItemAction action = ItemAction.NotApplicable;

	// #endregion

	// #region Properties

	public ItemAction getAction()
	{
		return action;
	}

	public void setAction(ItemAction action)
	{
		this.action = action;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public boolean isAllowRemove()
	{
		return allowRemove;
	}

	public void setAllowRemove(boolean allowRemove)
	{
		this.allowRemove = allowRemove;
	}

	public boolean isAllowEdit()
	{
		return allowEdit;
	}

	public void setAllowEdit(boolean allowEdit)
	{
		this.allowEdit = allowEdit;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	private boolean hasId()
	{
		return id >= 0;
	}

	// #endregion

	// #region Methods

	public void readXml(Element parent)
	{
		if (!parent.getNodeName().equals("ItemGroup"))
		{
			throw new IllegalArgumentException(String.format("Task Item Group expects '%1$s' element, actual element name was %2$s", //
					"ItemGroup", parent.getNodeName()));
		}

		// id and action are assigned only when their attributes are non-empty, so a reused
		// instance keeps its earlier values. A non-numeric id throws NumberFormatException.
		String idAttr = parent.getAttribute("id");
		if (!StringUtils.isNullOrEmpty(idAttr))
		{
			setId(Integer.parseInt(idAttr));
		}

		String allowEditAttr = parent.getAttribute("allowEdit");
		// An empty or missing allowEdit or allowRemove defaults to true; any text other than true,
		// ignoring case, gives false.
		setAllowEdit(StringUtils.isNullOrEmpty(allowEditAttr) ? true : Boolean.parseBoolean(allowEditAttr));

		String allowRemoveAttr = parent.getAttribute("allowRemove");
		setAllowRemove(StringUtils.isNullOrEmpty(allowRemoveAttr) ? true : Boolean.parseBoolean(allowRemoveAttr));

		String selectedAttr = parent.getAttribute("selected");
		// A missing attribute comes back as an empty string, and parseBoolean of that is false, so
		// an absent selected reads as false.
		setSelected(selectedAttr == null ? false : Boolean.parseBoolean(selectedAttr));

		String actionAttr = parent.getAttribute("action");
		if (!StringUtils.isNullOrEmpty(actionAttr))
		{
			// valueOf needs the exact constant name, such as Update; any other text throws
			// IllegalArgumentException.
			setAction(ItemAction.valueOf(actionAttr));
		}

		readChildren(parent);
	}

	public Element toXml(Document document)
	{
		Element parent = document.createElement("ItemGroup");

		if (hasId())
		{
			parent.setAttribute("id", Integer.toString(getId()));
		}
		else
		{
			// A row without an id may only be written with NotApplicable or Add. The XML path
			// throws UnsupportedOperationException for this case, while toJson throws
			// IllegalStateException.
			if (getAction() == ItemAction.Remove || getAction() == ItemAction.Update)
			{
				throw new UnsupportedOperationException("When specifying an Action of Remove or Update, an Id must be specified");
			}
		}

		parent.setAttribute("allowEdit", Boolean.toString(isAllowEdit()));
		parent.setAttribute("allowRemove", Boolean.toString(isAllowRemove()));
		parent.setAttribute("selected", Boolean.toString(isSelected()));
		// NotApplicable is written by leaving the attribute out, and readXml then keeps the
		// default.
		if (getAction() != ItemAction.NotApplicable)
		{
			parent.setAttribute("action", getAction().toString());
		}

		appendDataItems(parent);

		return parent;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();

		if (hasId())
		{
			json.put("id", id);
		}
		else
		{
			if (action == ItemAction.Remove || action == ItemAction.Update)
			{
				throw new IllegalStateException("When specifying an Action of Remove or Update, an Id must be specified");
			}
		}

		json.put("allowEdit", allowEdit);
		json.put("allowRemove", allowRemove);
		json.put("selected", selected);
		if (action != ItemAction.NotApplicable)
		{
			json.put("action", action.name());
		}

		// The flags and both arrays are written even when the arrays are empty.
		JSONArray dataItemsJson = new JSONArray();
		for (DataItem dataItem : getDataItems())
		{
			dataItemsJson.put(dataItem.toJson());
		}
		json.put("dataItems", dataItemsJson);

		json.put("groupDataItems", getGroupDataItemsJson());

		return json;
	}

	/**
	 * A missing flag resets to its default (allowEdit and allowRemove true, selected false), while
	 * a missing id or action keeps the current value. A present flag that is not a boolean reads
	 * as false through optBoolean. The final call to the container's readJson with clearItems true
	 * empties both lists and requires a dataItems array.
	 */
	public void readJson(JSONObject json) throws JSONException
	{
		if (json.has("id"))
		{
			id = json.getInt("id");
		}

		if (json.has("allowEdit"))
		{
			allowEdit = json.optBoolean("allowEdit");
		}
		else
		{
			allowEdit = true;
		}

		if (json.has("allowRemove"))
		{
			allowRemove = json.optBoolean("allowRemove");
		}
		else
		{
			allowRemove = true;
		}

		if (json.has("selected"))
		{
			selected = json.optBoolean("selected");
		}
		else
		{
			selected = false;
		}

		if (json.has("action"))
		{
			action = ItemAction.valueOf(json.getString("action"));
		}

		// Read data items
		readJson(json, true);
	}

	/**
	 * Appends each object in the array as a DataItem built by DataItem.fromJson, adding it
	 * straight to the live list.
	 */
	@Override
	protected void readDataItemsJson(JSONArray dataItemsJson) throws JSONException
	{
		for (int i = 0; i < dataItemsJson.length(); i++)
		{
			JSONObject dataItemJson = dataItemsJson.getJSONObject(i);

			if (dataItemJson != null)
			{
				DataItem item = DataItem.fromJson(dataItemJson);
				getDataItems().add(item);
			}
		}
	}

	// #endregion

	public enum ItemAction
	{
		/**
		 * NotApplicable is the default and is never written out; Update and Remove need an id when
		 * the row is serialized.
		 */
		NotApplicable, Add, Update, Remove
	}
}
