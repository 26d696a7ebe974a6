/*
 * One comparison rule read from XML: a name and a value type, a left operand, an operator and a
 * right operand. parse builds the rule from a rule element, and the protected getters let only
 * this package read the parts.
 */
package com.renvaro.forms.formula;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Comparison {

	private String name;

	private ValueType valueType;

	private ComparisonOperand leftOperand;

	private ComparisonOperator operator;

	private RightOperand rightOperand;

	public Comparison(String name, ValueType valueType) {
		this.name = name;
		this.valueType = valueType;
	}

	protected String getName() {
		return name;
	}

	protected ValueType getValueType() {
		return valueType;
	}

	protected ComparisonOperand getLeftOperand() {
		return leftOperand;
	}

	protected ComparisonOperator getOperator() {
		return operator;
	}

	protected RightOperand getRightOperand() {
		return rightOperand;
	}

	/**
	 * Enum valueOf throws IllegalArgumentException when the type attribute does not name a
	 * ValueType, and that includes the case where the attribute is absent.
	 */
	protected static Comparison parse(Element ruleElement) {
		String name = ruleElement.getAttribute("name");
		String sType = ruleElement.getAttribute("type");
		ValueType valueType = ValueType.valueOf(sType);

		Comparison result = new Comparison(name, valueType);

		NodeList nodeList = ruleElement.getChildNodes();

		// Only element children are read; text and comment nodes are skipped. Operand, Operator
		// and Value fill the three parts. If one of them repeats, the last one wins, a missing one
		// leaves its part null, and other element names are ignored.
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (nodeList.item(i) instanceof Element) {
				Element inElement = (Element) nodeList.item(i);

				if (inElement.getNodeName().equals("Operand")) {
					String sElementType = inElement.getAttribute("type");
					ComparisonOperand.OperandType elementType = ComparisonOperand.OperandType.valueOf(sElementType);
					String elementName = inElement.getTextContent();

					result.leftOperand = new ComparisonOperand(elementType, elementName);
				}
				if (inElement.getNodeName().equals("Operator")) {
					String sComparison = inElement.getTextContent();
					result.operator = ComparisonOperator.valueOf(sComparison);
				}
				if (inElement.getNodeName().equals("Value")) {
					String sValueType = inElement.getAttribute("type");
					RightOperand.RightOperandType rightType = RightOperand.RightOperandType.valueOf(sValueType);
					String value = inElement.getTextContent();

					result.rightOperand = new RightOperand(rightType, value);
				}
			}
		}

		return result;

	}

}
