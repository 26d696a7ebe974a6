/*
 * Kinds of value that formula results and constants are parsed into.
 */
package com.renvaro.forms.formula;

public enum ValueType
{
    String,
    Integer,
    Decimal,
    DateTime,
    Time,
    Boolean;
}
