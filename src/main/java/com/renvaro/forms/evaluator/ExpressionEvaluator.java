package com.renvaro.forms.evaluator;

import net.sourceforge.jeval.EvaluationException;
import net.sourceforge.jeval.Evaluator;

public class ExpressionEvaluator {
	private static final ExpressionEvaluator instance = new ExpressionEvaluator();

	/**
	 * Shared by all callers and null until setEvaluator is called, so evaluate fails before then.
	 */
	private static Evaluator evaluator;
	
	public static Evaluator getEvaluator() {
		return evaluator;
	}
	
	public static void setEvaluator(Evaluator eval) {
		evaluator = eval;
	}

	public static ExpressionEvaluator getInstance() {
		return instance;
	}

	/**
	 * Evaluates a boolean expression made of the words true and false combined with &&, ||, ! and parentheses.
	 * jeval works on numbers, so the words are given to it as 1.0 and 0.0.
	 */
	public boolean evaluate(String expression) throws EvaluationException {
		// Word boundaries keep names like trueValue intact; "true && !false" becomes "1.0 &&
		// !0.0".
		String numericExpression = expression.replaceAll("\\btrue\\b", "1.0").replaceAll("\\bfalse\\b", "0.0");
		return evaluator.getBooleanResult(numericExpression);
	}
}
