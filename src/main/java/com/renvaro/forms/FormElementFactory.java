/*
 * Builds form elements by simple class name from element types discovered through reflection, and
 * looks up the setter map of a type for a data object. initialize must run once, with an Android
 * context and a package list, before getInstance returns anything but null; any later initialize
 * call only logs. The discovered types live in a static list that every lookup shares.
 */
package com.renvaro.forms;

import android.content.Context;
import android.util.Log;

import com.renvaro.forms.formelements.FormElement;
import com.renvaro.forms.formelements.FormElementDataObject;
import com.renvaro.forms.formelements.reflection.ReflectionUtils;
import com.renvaro.forms.formelements.reflection.SetterInfo;
import com.renvaro.forms.structure.Block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormElementFactory {
	private static FormElementFactory instance;
	
	private static List<FormElementType2> elementTypes = new ArrayList<FormElementType2>();
	
	public static void initialize(Context context, List<String> packages) {
		if (instance == null) {
			instance = new FormElementFactory(context, packages);
		}
		else {
			Log.d("FormElementFactory", "Not creating element factory as one exists already");
		}
	}
	
	public static FormElementFactory getInstance() {
		return instance;
	}
	
	private FormElementFactory(Context context, List<String> packages) {
		loadElementTypes(context, packages);
	}
	
	private void loadElementTypes(Context context, List<String> packages)	{
		if (elementTypes == null)	{
			elementTypes = new ArrayList<FormElementType2>();
		}
		
		elementTypes.addAll(ReflectionUtils.findFormElements(context, packages));
	}
	
	/**
	 * Returns the reflection map of the first type whose element class is exactly the runtime
	 * class of the data object, so subclasses do not match; returns null when no type matches.
	 */
	public Map<String, SetterInfo> getReflectionMap(FormElementDataObject dataObject) {
		
		Map<String, SetterInfo> result = null;
		for (FormElementType2 elementType : elementTypes) {
			if (elementType.getElementClass() == dataObject.getClass()) {
				result = elementType.getReflectionMap();
				break;
			}
		}
		return result;
	}
	
	public FormElement createElement(String unqualifiedName, Block block) {
		FormElementType2 foundType = null;
		
		for (FormElementType2 type : elementTypes) {
			// The 'value' property of an element type is the fully qualified class name,
			// so strip off the leading package path to get the simple class name
			String name = type.getValue();
			// lastIndexOf gives -1 when there is no dot, so start becomes 0 and the whole value is
			// kept; for "a.b.TextBox" the last dot is at index 3, so start is 4 and "TextBox"
			// remains.
			int start = name.lastIndexOf(".")+1;
			name = name.substring(start);
			if (name.equals(unqualifiedName)) {
				foundType = type;
				break;
			}
		}
		
		if (foundType == null) {
			throw new IllegalArgumentException(String.format("Element type '%1$s' is not supported", unqualifiedName));
		}

		return foundType.createElement(block);
	}
	
	
}
