package com.renvaro.forms.formelements.reflection;

import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

import java.lang.reflect.Method;

/**
 * A property setter of a form element: the method, its parameter type and the defaults of its
 * {@link ElementPropertySetter} annotation.
 */
public class SetterInfo {
	private Method method;
	private Class<?> parameterType;
	private String stringTokeniser = ";";
	private int defaultIntIfNoValue;
	private String defaultStringIfNoValue = "";
	private char defaultCharIfNoValue = ' ';

	public SetterInfo(Method method, ElementPropertySetter annotation) {
		this.method = method;
		this.parameterType = method.getParameterTypes()[0];

		if (annotation != null) {
			this.stringTokeniser = annotation.stringTokeniser();
			this.defaultIntIfNoValue = annotation.defaultIntIfNoValue();
			this.defaultStringIfNoValue = annotation.defaultStringIfNoValue();
			this.defaultCharIfNoValue = annotation.defaultCharIfNoValue();
		}
	}

	public Method getMethod() {
		return method;
	}

	public Class<?> getParameterType() {
		return parameterType;
	}

	public String getStringTokeniser() {
		return stringTokeniser;
	}

	public int getDefaultIntIfNoValue() {
		return defaultIntIfNoValue;
	}

	public String getDefaultStringIfNoValue() {
		return defaultStringIfNoValue;
	}

	public char getDefaultCharIfNoValue() {
		return defaultCharIfNoValue;
	}
}
