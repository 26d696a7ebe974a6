/*
 * Pairs a form's structure with its runtime formula state, so that one evaluation request carries
 * both; each is set once in the constructor and only read back through the getters.
 */
package com.renvaro.forms.javascript;

import com.renvaro.forms.formula.RuntimeFormula;
import com.renvaro.forms.structure.DataContainer;

public class EvaluationContext {
    private DataContainer formStructure;
    private RuntimeFormula formState;

    public EvaluationContext(DataContainer formStructure, RuntimeFormula formState) {
        this.formStructure = formStructure;
        this.formState = formState;
    }

    public DataContainer getFormStructure() {
        return formStructure;
    }

    public RuntimeFormula getFormState(){
        return formState;
    }
}
