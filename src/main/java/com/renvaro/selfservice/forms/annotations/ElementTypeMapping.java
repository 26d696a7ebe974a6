package com.renvaro.selfservice.forms.annotations;

/**
 * One row of the generated element type table: a form element class annotated with {@link FormElementType} and
 * its element type name.
 */
public class ElementTypeMapping {
	private String className;
	private String elementTypeName;

	public ElementTypeMapping(String className, String elementTypeName) {
		this.className = className;
		this.elementTypeName = elementTypeName;
	}

	public String getClassName() {
		return className;
	}

	public String getElementTypeName() {
		return elementTypeName;
	}
}
