/*
 * Immutable typed value used wherever formulas need a ValueSource: parsed calculation results,
 * parsed constants and the Boolean from a set-check. It carries the value plus a declared type,
 * which the runner uses to pick a setter by reflection. Its listener methods do nothing because
 * the value never changes, and parseValue turns engine or XML text into a value of the requested
 * ValueType.
 */
package com.renvaro.forms.formula;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import com.renvaro.forms.events.FormItemValueListener;
import com.renvaro.forms.structure.ValueSource;

public class FormulaValue<T> implements ValueSource
{
    private T value;
    private Class<?> valueType;

    /**
     * Takes the type from the value's runtime class, so the value must not be null.
     */
    public FormulaValue(T value)
    {
        this.value = value;
        this.valueType = value.getClass();
    }

    public FormulaValue(T value, Class<?> valueType)
    {
        this.value = value;
        this.valueType = valueType;
    }

    @Override
    public Class<?> getValueType()
    {
        return valueType;
    }

    @Override
    public boolean formItemValueChangedListenerExists(FormItemValueListener formItemValueListener) {
        return false;
    }

    @Override
    public void registerFormItemValueChangedListener(FormItemValueListener formItemValueListener) {

    }

    @Override
    public void unregisterFormItemValueChangedListener(FormItemValueListener formItemValueListener) {

    }

    @Override
    public Object getValueObject()
    {
        return value;
    }

    /**
     * An empty string gives a null value of the matching type, except Boolean, which gives false,
     * and String, which keeps the empty text. Boolean text other than a case-insensitive true
     * parses as false; Integer text such as "1.5" throws NumberFormatException; DateTime text must
     * match the slash-separated pattern exactly.
     */
    protected static FormulaValue<?> parseValue(ValueType valueType, String value)
    {
        FormulaValue formulaValue;

        switch (valueType)
        {
            case Boolean:
                if (value.equals(""))
                {
                    formulaValue = new FormulaValue<>(false, boolean.class);
                }
                else
                {
                    boolean result = Boolean.parseBoolean(value);
                    formulaValue = new FormulaValue<>(result, boolean.class);
                }
                break;
            case DateTime:
                if (value.equals(""))
                {
                    formulaValue = new FormulaValue<>(null, DateTime.class);
                }
                else
                {
                    DateTime dateTime = DateTime.parse(value, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
                    formulaValue = new FormulaValue<>(dateTime);
                }
                break;
            case Time:
                if (value.equals(""))
                {
                    formulaValue = new FormulaValue<>(null, LocalTime.class);
                }
                else
                {
                    LocalTime time;

                    // Tries the full date-and-time pattern first, keeping only its time part, then
                    // a bare time such as 14:30:00; anything else throws.
                    if (matchesDateFormat(value, "yyyy/MM/dd HH:mm:ss"))
                    {
                        time = LocalTime.parse(value, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
                    }
                    else if (matchesDateFormat(value, "HH:mm:ss"))
                    {
                        time = LocalTime.parse(value, DateTimeFormat.forPattern("HH:mm:ss"));
                    }
                    else
                    {
                        throw new IllegalArgumentException("Date/time " + value + " is not in accepted formats");
                    }

                    formulaValue = new FormulaValue<>(time);
                }
                break;
            case Decimal:
                if (value.equals(""))
                {
                    formulaValue = new FormulaValue<>(null, Double.class);
                }
                else
                {
                    double doubleValue = Double.parseDouble(value);
                    formulaValue = new FormulaValue<>(doubleValue, Double.class);
                }
                break;
            case Integer:
                if (value.equals(""))
                {
                    formulaValue = new FormulaValue<>(null, Integer.class);
                }
                else
                {
                    int intValue = Integer.parseInt(value);
                    formulaValue = new FormulaValue<>(intValue, Integer.class);
                }
                break;
            case String:
                formulaValue = new FormulaValue<>(value);
                break;
            default:
                throw new IllegalArgumentException("Unknown type " + valueType);
            }

        return formulaValue;
    }

    /**
     * Probes a format by attempting the same parse and treating IllegalArgumentException as no
     * match.
     */
    private static boolean matchesDateFormat(String value, String format)
    {
        DateTimeFormatter formatter = DateTimeFormat.forPattern(format);

        try
        {
            LocalTime.parse(value, formatter);
            return true;
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }

    /**
     * Null equals only null; otherwise the other source's value decides through its own equals, so
     * Integer 5 and Double 5.0 differ.
     */
    @Override
    public boolean isValueEqualTo(ValueSource formItem)
    {
        Object value = this.getValueObject();

        if (value == null)
        {
            return formItem.getValueObject() == null;
        }
        else
        {
            return formItem.getValueObject().equals(value);
        }
    }
}
