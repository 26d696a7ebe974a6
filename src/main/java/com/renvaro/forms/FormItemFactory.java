/*
 * Static registry that turns a type key, such as "Date Time", into a new form item by reflection.
 * The static initializer fills the list with eighteen built-in types when the class loads.
 * createItemOfType finds the type by key and delegates construction to FormItemType.
 * createItemFromXml first reads the type and name attributes, then lets the new item load the rest
 * of its own element.
 */
package com.renvaro.forms;

import com.renvaro.forms.formitems.BranchFormItem;
import com.renvaro.forms.formitems.CallFormItem;
import com.renvaro.forms.formitems.DataListFormItem;
import com.renvaro.forms.formitems.DataTreeFormItem;
import com.renvaro.forms.formitems.DateFormItem;
import com.renvaro.forms.formitems.DateTimeFormItem;
import com.renvaro.forms.formitems.DecimalFormItem;
import com.renvaro.forms.formitems.EventFormItem;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.formitems.ImageFormItem;
import com.renvaro.forms.formitems.IntegerFormItem;
import com.renvaro.forms.formitems.MultiOptionListFormItem;
import com.renvaro.forms.formitems.OptionListFormItem;
import com.renvaro.forms.formitems.RequestFormItem;
import com.renvaro.forms.formitems.SignatureFormItem;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.formitems.SubTaskFormItem;
import com.renvaro.forms.formitems.TimeFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class FormItemFactory {
	
	/**
	 * Entries keep their registration order, and lookups take the first entry whose key matches.
	 */
	private static List<FormItemType> formItemTypes;
	
	static {
		registerItemTypes();

	}
	
	
	/**
	 * Appends every built-in type each time it runs, and the static initializer already runs it
	 * once, so a further call adds duplicates; lookups still return the first match, so results do
	 * not change. The key and the display name can differ: "String" is shown as "Text".
	 */
	public static void registerItemTypes() {
		if (formItemTypes == null){
			formItemTypes = new ArrayList<FormItemType>();
		}
			
			formItemTypes.add(new FormItemType("Branch", "Branch Status", true, BranchFormItem.class.getName()));
			formItemTypes.add(new FormItemType("Call", "Call", true, CallFormItem.class.getName()));
			formItemTypes.add(new FormItemType("Data List","Data List", true, DataListFormItem.class.getName()));
			formItemTypes.add(new FormItemType("Data Tree",  "Data Tree", true, DataTreeFormItem.class.getName()));
			formItemTypes.add(new FormItemType("Date",  "Date", true, DateFormItem.class.getName()));
			formItemTypes.add(new FormItemType("Date Time",  "Date Time", true, DateTimeFormItem.class.getName()));
			formItemTypes.add(new FormItemType("Decimal",  "Decimal",  true, DecimalFormItem.class.getName()));
			formItemTypes.add(new FormItemType("Event", "Event", true, EventFormItem.class.getName()));
			formItemTypes.add(new FormItemType("Group", "Group", true, GroupFormItem.class.getName()));
			formItemTypes.add(new FormItemType("Image", "Image", true, ImageFormItem.class.getName()));
			formItemTypes.add(new FormItemType("Integer", "Integer", true, IntegerFormItem.class.getName()));
			formItemTypes.add(new FormItemType("Multi Option List","Multi Option List", true, MultiOptionListFormItem.class.getName()));
			formItemTypes.add(new FormItemType("Option List", "Option List", true,  OptionListFormItem.class.getName()));
			formItemTypes.add(new FormItemType("Request",	"Request", true, RequestFormItem.class.getName()));
			formItemTypes.add(new FormItemType("Signature", "Signature", true, SignatureFormItem.class.getName()));
			formItemTypes.add(new FormItemType("String", "Text", true, StringFormItem.class.getName()));
			formItemTypes.add(new FormItemType("SubTask",  "Sub-task Status", true, SubTaskFormItem.class.getName()));
			formItemTypes.add(new FormItemType("Time", "Time", true, TimeFormItem.class.getName()));

	}
	
	/**
	 * Matching is exact and case-sensitive on the key, not on the display name, so "String" finds
	 * StringFormItem while "Text" throws IllegalArgumentException.
	 */
	public static FormItem createItemOfType(String typeName, String name, ItemLookup lookup) {
		// Find the form type and create
		FormItemType result = null;
		for (FormItemType formItemType : formItemTypes) {
			if (formItemType.getKey().equals(typeName)) {
				result = formItemType;
				break;
			}
		}
		
		if (result == null) {
			throw new IllegalArgumentException(String.format("Unknown Form Item type '%1$s'", typeName));
		}
		
		return createItem(result, name, lookup);
	}
	
	public static FormItem createItem(FormItemType formItemType, String name, ItemLookup lookup) {
		return formItemType.createItem(name, lookup);
	}
	
	public static FormItem createItemFromXml(Element itemElement, ItemLookup itemLookup) {
		// DOM getAttribute returns an empty string for a missing attribute, so an element without
		// a type fails the key lookup with IllegalArgumentException.
		String typeName = itemElement.getAttribute("type");
		String name = itemElement.getAttribute("name");
		
		FormItem result = createItemOfType(typeName, name, itemLookup);
		
		// Runs after construction, so the item exists in full before it reads the remaining XML
		// content of its element.
		result.loadFromXml(itemElement);
		
		return result;
	}
}
