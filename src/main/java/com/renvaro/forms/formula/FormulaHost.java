/*
 * Lets a host clear its formulas or create them from a named formula class and a data container.
 */
package com.renvaro.forms.formula;

import com.renvaro.forms.structure.DataContainer;

public interface FormulaHost
{
    void clearFormulas();

    void createFormulas(String formulaClassName, DataContainer data);
}
