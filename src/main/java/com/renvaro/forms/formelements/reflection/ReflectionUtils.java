package com.renvaro.forms.formelements.reflection;

import android.content.Context;

import com.renvaro.common.StringUtils;
import com.renvaro.forms.FormElementType2;
import com.renvaro.forms.bindings.ElementTypeRegistry;
import com.renvaro.forms.bindings.FormElementSetterBindings;
import com.renvaro.forms.formelements.FormElementDataObject;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.formelements.utils.interfaces.IInteractiveElement;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;
import com.renvaro.selfservice.forms.annotations.ElementTypeMapping;
import com.renvaro.selfservice.forms.annotations.SetterBinding;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the form element types and their property setters, and sets element properties from their XML text.
 * The element classes ({@code @FormElementType}) and their setters ({@code @ElementPropertySetter}) are read from
 * the generated tables in {@code forms.bindings} rather than by scanning packages at run time.
 */
public final class ReflectionUtils {

	private ReflectionUtils() {
	}

	/**
	 * The form element types whose classes are in one of the given packages, each with the map of its XML property
	 * names to setters (its own and those of its base classes).
	 */
	public static Collection<FormElementType2> findFormElements(Context context, List<String> packages) {
		Set<SetterBinding> bindings = FormElementSetterBindings.createBindings();
		List<FormElementType2> result = new ArrayList<FormElementType2>();

		for (ElementTypeMapping mapping : ElementTypeRegistry.getElementTypes()) {
			String className = mapping.getClassName();
			if (!isInPackages(className, packages)) {
				continue;
			}

			Class<?> elementClass = loadClass(className);
			Map<String, SetterInfo> reflectionMap = new HashMap<String, SetterInfo>();

			for (SetterBinding binding : bindings) {
				Class<?> declaringClass = loadClass(binding.getClassName());
				if (declaringClass.isAssignableFrom(elementClass)) {
					Method setter = findSetter(declaringClass, binding.getSetterName());
					reflectionMap.put(binding.getXmlName(),
							new SetterInfo(setter, setter.getAnnotation(ElementPropertySetter.class)));
				}
			}

			result.add(new FormElementType2(mapping.getElementTypeName(),
					IElementWithVisibility.class.isAssignableFrom(elementClass),
					IInteractiveElement.class.isAssignableFrom(elementClass),
					elementClass, reflectionMap));
		}

		return result;
	}

	/**
	 * Converts the XML text of a property to the setter's parameter type and calls the setter.
	 */
	public static void setProperty(FormElementDataObject target, SetterInfo setterInfo, String value) {
		try {
			setterInfo.getMethod().invoke(target, convert(setterInfo, value));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		}
	}

	private static Object convert(SetterInfo setterInfo, String value) {
		Class<?> type = setterInfo.getParameterType();
		boolean noValue = StringUtils.isNullOrEmpty(value);

		if (type == String.class) {
			return noValue ? setterInfo.getDefaultStringIfNoValue() : value;
		} else if (type == int.class) {
			return noValue ? setterInfo.getDefaultIntIfNoValue() : Integer.parseInt(value.trim());
		} else if (type == boolean.class) {
			return !noValue && Boolean.parseBoolean(value.trim());
		} else if (type == Double.class) {
			return noValue ? null : Double.valueOf(value.trim());
		} else if (type == char.class) {
			return noValue ? setterInfo.getDefaultCharIfNoValue() : value.charAt(0);
		} else if (Collection.class.isAssignableFrom(type)) {
			Collection<String> list = newCollection(type);
			if (!noValue) {
				for (String part : value.split(java.util.regex.Pattern.quote(setterInfo.getStringTokeniser()))) {
					if (part.length() > 0) {
						list.add(part);
					}
				}
			}
			return list;
		}

		throw new IllegalArgumentException("Unsupported property type " + type.getName() + " for setter "
				+ setterInfo.getMethod().getName());
	}

	@SuppressWarnings("unchecked")
	private static Collection<String> newCollection(Class<?> type) {
		if (type.isAssignableFrom(ArrayList.class)) {
			return new ArrayList<String>();
		}
		try {
			return (Collection<String>) type.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean isInPackages(String className, List<String> packages) {
		for (String packageName : packages) {
			if (className.startsWith(packageName + ".")) {
				return true;
			}
		}
		return false;
	}

	private static Method findSetter(Class<?> declaringClass, String name) {
		for (Method method : declaringClass.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
				return method;
			}
		}
		throw new IllegalStateException("No setter " + name + " on " + declaringClass.getName());
	}

	private static Class<?> loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Form element class not found: " + className, e);
		}
	}
}
