package com.renvaro.forms;

import com.renvaro.business.forms.NameValuePair;
import com.renvaro.forms.formelements.FormElement;
import com.renvaro.forms.formelements.reflection.SetterInfo;
import com.renvaro.forms.structure.Block;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * Describes one discoverable form element: its name is the key, its fully qualified class name is
 * the value, and it also holds visibility, editability and a setter map built by reflection.
 * createElement instantiates the class through its constructor that takes a Block.
 */
public class FormElementType2 extends NameValuePair
{
	private boolean isVisible;
	private boolean isEditable;
	private Class<?> elementClass;
	
	private Map<String, SetterInfo> reflectionMap;
    
	public FormElementType2(String name, boolean isVisible, boolean isEditable, Class<?> elementClass, Map<String, SetterInfo> reflectionMap) {
		super(name, elementClass.getName());
		
		this.elementClass = elementClass;
		this.isVisible = isVisible;
		this.isEditable = isEditable;
		this.reflectionMap = reflectionMap;
	}
	
	/**
	 * Loads the class again from the stored name and calls the constructor declared with a single
	 * Block parameter; any reflection failure, including a missing constructor, is rethrown
	 * wrapped in RuntimeException.
	 */
	public FormElement createElement(Block block) {
		try {
			Class<?> classType = Class.forName(getValue());
			Constructor<?> constructor = classType.getDeclaredConstructor(Block.class);
			return (FormElement)constructor.newInstance(new Object [] { block});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public Class<?> getElementClass() {
		return elementClass;
	}
	
	public Map<String, SetterInfo> getReflectionMap() {
		return reflectionMap;
	}
}
