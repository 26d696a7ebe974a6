package com.renvaro.forms.formula;

import com.renvaro.common.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * Map of formulas keyed by property name: each property has at most one formula, and putting a new
 * one replaces the earlier one.
 */
public class FormulaSet {

	private HashMap<String, Formula> formulas;

	/**
	 * A read-only view, not a copy: later puts show through it, and changing it throws
	 * UnsupportedOperationException.
	 */
	public Collection<Formula> getFormulas() {
		return Collections.unmodifiableCollection(formulas.values());
	}

	public boolean containsFormula(String propertyName) {
		return formulas.containsKey(propertyName);
	}

	public int size() {
		return formulas.size();
	}

	public FormulaSet() 
	{
		formulas = new HashMap<String, Formula>();
	}

	/**
	 * A null or empty name throws IllegalArgumentException, and an unknown name returns null.
	 */
	public Formula getFormula(String propertyName) {
		if (StringUtils.isNullOrEmpty(propertyName)) {
			throw new IllegalArgumentException("propertyName");
		}

		Formula result = null;
		if (formulas.containsKey(propertyName)) {
			result = formulas.get(propertyName);
		}

		return result;
	}

	public void putFormula(String propertyName, Formula formula) {
		if (formula == null) {
			throw new IllegalArgumentException("formula");
		}

		if (StringUtils.isNullOrEmpty(propertyName)) {
			throw new IllegalArgumentException("propertyName");
		}

		formulas.put(propertyName, formula);

	}
	
}
