package com.renvaro.forms.javascript;

import com.renvaro.forms.formula.FormulaRunner;

/**
 * Receives notifications of value changes.
 */
public interface ValueListener {
	/**
	 * Called when a value has changed.
	 * @param context The evaluation context.
	 * @param reference The identity of the value that has changed.
	 * @param fullSync Whether a synchronous result is wanted.
	 * @param callback The callback that receives the result.
	 */
	void evaluateFormulaScript(EvaluationContext context, String reference, boolean fullSync, FormulaRunner.CalculationCallback callback);
}
