/*
 * Right side of a comparison, parsed from a Value element: whether it is a constant, a form item
 * or a calculation, plus its text value.
 */
package com.renvaro.forms.formula;

public class RightOperand {

	public enum RightOperandType {
		Constant, FormItem, Calculation
	}

	// default getter property.
		private RightOperandType type;

		
		public RightOperandType getType() {
			return type;
		}

		// default getter property.
		private String value;

		
		public String getValue() {
			return value;
		}

		public RightOperand(RightOperandType type, String value) {
			this.type = type;
			this.value = value;
		}

	}
