package com.renvaro.forms.evaluator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.sourceforge.jeval.Evaluator;

import org.junit.Test;

public class ExpressionEvaluatorTest {

    @Test
    public void conditionResultsAreCombinedByJeval() throws Exception {
        ExpressionEvaluator.setEvaluator(new Evaluator());

        assertTrue(ExpressionEvaluator.getInstance().evaluate("(true && !false) || false"));
        assertFalse(ExpressionEvaluator.getInstance().evaluate("true && (false || !true)"));
    }
}
