package com.renvaro.forms.evaluator;

import net.sourceforge.jeval.f;

public class ExpressionEvaluator {
	private static f evaluator;
	
	public static f getEvaluator() {
		return evaluator;
	}
	
	public static void setEvaluator(f eval) {
		evaluator = eval;
	}
}
