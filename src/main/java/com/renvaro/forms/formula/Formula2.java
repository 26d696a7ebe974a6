/*
 * A named calculation with a value type and its JavaScript expressions, parsed from a Calculation
 * element. parse reads the name and type attributes, then addExpressions collects Expression
 * entries and descends into an Expressions container. findJavaScriptExpression returns the first
 * entry it collected.
 */
package com.renvaro.forms.formula;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Formula2 {

	private String name;

	private ValueType valueType;

	private List<Expression> expressions;

	private Formula2(String name, ValueType valueType) {
		this.expressions = new ArrayList<Expression>();
		this.name = name;
		this.valueType = valueType;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Returns the first expression whose language is JavaScript, or null when there is none.
	 */
	public Expression findJavaScriptExpression() {
		Expression result = null;
		
		for (Expression expr : expressions) {
			if ("JavaScript".equals(expr.getLanguage())) {
				result = expr;
				break;
			}
		}
		
		return result;
	}

	public ValueType getValueType() {
		return valueType;
	}

	protected static Formula2 parse(Element element) {
		String name = element.getAttribute("name");
		String sType = element.getAttribute("type");
		ValueType valueType = ValueType.valueOf(sType);

		Formula2 result = new Formula2(name, valueType);

		addExpressions(result, element);

		return result;
		 
	}

	private static void addExpressions(Formula2 formula, Element parentNode) {
		NodeList childNodes = parentNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			if (childNodes.item(i) instanceof Element) {
				Element element = (Element) childNodes.item(i);

				boolean process = true;

				// Unrecognised element names fall through both branches and are ignored.
				if (element.getNodeName().equals("Expressions")) {
					process = false;
				}
				else if (element.getNodeName().equals("Expression")) {
					String language = element.getAttribute("language");
					
					// Expressions in any other language are skipped entirely, so after parsing
					// every stored expression is JavaScript.
					if (!("JavaScript".equals(language))) {
						continue;
					}

					String isMultilineAttribute = element.getAttribute("isMultiline");
					String text = element.getTextContent();
					
					// parseBoolean is true only for "true" in any letter case, and a missing
					// attribute gives false.
					boolean isMultiline = Boolean.parseBoolean(isMultilineAttribute);
					Expression expression = new Expression(language, isMultiline, text);
					formula.expressions.add(expression);
				}
				
				// The Expressions container holds the actual entries, so descend into it
				if (!process) {
					addExpressions(formula, element);
				}
			}
		}

	}

}
