package com.renvaro.forms.formula;

/**
 * The text of a calculation in one script language. A multi-line expression is a function body (with its own return
 * statements), so its evaluation is deferred to a function wrapped around it; a single-line one is evaluated as is.
 */
public class Expression {

	private String language;

	private boolean isMultiline;

	private String expression;

	public Expression(String language, boolean isMultiline, String expression) {
		this.language = language;
		this.isMultiline = isMultiline;
		this.expression = expression;
	}

	public String getLanguage() {
		return language;
	}

	public String getExpression() {
		return expression;
	}

	public boolean isDeferred() {
		return isMultiline;
	}
}
