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

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SetterBinding)) {
			return false;
		}
		SetterBinding other = (SetterBinding) o;
		return className.equals(other.className) && setterName.equals(other.setterName)
				&& xmlName.equals(other.xmlName);
	}

	@Override
	public int hashCode() {
		return (className.hashCode() * 31 + setterName.hashCode()) * 31 + xmlName.hashCode();
	}
}
