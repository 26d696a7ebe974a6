package com.renvaro.selfservice.forms.annotations;

/**
 * One row of the generated setter table: the setter of a form element class that is annotated with
 * {@link ElementPropertySetter}, and the XML property name it binds.
 */
public class SetterBinding {
	private String className;
	private String setterName;
	private String xmlName;

	public SetterBinding(String className, String setterName, String xmlName) {
		this.className = className;
		this.setterName = setterName;
		this.xmlName = xmlName;
	}

	public String getClassName() {
		return className;
	}

	public String getSetterName() {
		return setterName;
	}

	public String getXmlName() {
		return xmlName;
	}
}
