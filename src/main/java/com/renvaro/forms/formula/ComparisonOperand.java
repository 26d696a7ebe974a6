/*
 * Left side of a comparison, parsed from an Operand element: its kind and its text as the value.
 */
package com.renvaro.forms.formula;

public class ComparisonOperand {
	public enum OperandType {
		FormItem, FormItemValueCheck, Calculation
	}

	private OperandType type;
	private String value;

	public ComparisonOperand(OperandType type, String value) {
		this.type = type;
		this.value = value;
	}

	public OperandType getType() {
		return type;
	}

	
	public String getValue() {
		return value;
	}

}
