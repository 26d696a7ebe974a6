/*
 * Pairs an OperandType with its raw text: a literal constant, a form item reference, a calculation
 * name, or NoValue, where the runner changes nothing.
 */
package com.renvaro.forms.formula;

public class Operand
{
    private OperandType type;
    private String value;

    public Operand(OperandType type, String value) {
        this.type = type;
        this.value = value;
    }

    public OperandType getType()
    {
        return type;
    }

    public String getValue()
    {
        return value;
    }

    public enum OperandType
    {
        Constant,
        FormItem,
        Calculation,
        NoValue;
    }
}
