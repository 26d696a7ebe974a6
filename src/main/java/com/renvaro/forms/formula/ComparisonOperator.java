/*
 * Operators for comparison rules, each evaluating two value sources. Equality is case-insensitive
 * on the string form, ordering compares numbers, times and date-times as BigDecimal, and the six
 * text operators lower-case both sides in the English locale before matching.
 */
package com.renvaro.forms.formula;

import java.math.BigDecimal;
import java.util.Locale;

import com.renvaro.forms.structure.ValueSource;

import org.joda.time.DateTime;

public enum ComparisonOperator {
	Equal, NotEqual, Greater, Less, GreaterOrEqual, LessOrEqual, Contains, DoesNotContain, StartsWith, DoesNotStartWith, EndsWith, DoesNotEndWith;

	public boolean evaluate(ValueSource leftValue, ValueSource rightValue) {
		boolean result = true;

		// A null source or a null value on either side makes every operator false, including
		// NotEqual and DoesNotContain.
		if (leftValue == null || rightValue == null) {
			result = false;
		} else {
			Object lValue = leftValue.getValueObject();
			Object rValue = rightValue.getValueObject();

			if (lValue == null || rValue == null) {
				result = false;
			} else {
				switch (this) {
				case Equal:
					// Equal holds on identity, on equals, or on matching lower-cased strings, so
					// Integer 5 equals String "5" and "Yes" equals "yes".
					result = (lValue == rValue || lValue.equals(rValue) || equalsIgnoreCase(lValue, rValue));
					break;
				case NotEqual:
					result = !(lValue == rValue || lValue.equals(rValue) || equalsIgnoreCase(
							lValue, rValue));
					break;
				case Greater:
				case GreaterOrEqual:
				case Less:
				case LessOrEqual:
					BigDecimal leftDecimal = toBigDecimal(lValue);
					BigDecimal rightDecimal = toBigDecimal(rValue);
					// compareTo returns -1, 0 or 1, so the == 1 and == -1 tests cover every
					// greater and every less case.
					int compareResult = leftDecimal.compareTo(rightDecimal);
					switch (this) {
					case Greater:
						result = (compareResult == 1);
						break;
					case GreaterOrEqual:
						result = (compareResult >= 0);
						break;
					case Less:
						result = (compareResult == -1);
						break;
					case LessOrEqual:
						result = (compareResult <= 0);
						break;
					}
					break;
				case Contains:
				case DoesNotContain:
				case StartsWith:
				case DoesNotStartWith:
				case EndsWith:
				case DoesNotEndWith:
					// Lower-casing both sides makes matching case-insensitive, so "Hello"
					// StartsWith "HE" is true. An empty right string is contained in, starts and
					// ends every left string.
					String sLeft = lValue.toString().toLowerCase(Locale.ENGLISH);
					String sRight = rValue.toString().toLowerCase(Locale.ENGLISH);
					switch (this) {
					case Contains:
						result = sLeft.contains(sRight);
						break;
					case DoesNotContain:
						result =  !(sLeft.contains(sRight));
						break;
					case StartsWith:
						result = sLeft.startsWith(sRight);
						break;
					case DoesNotStartWith:
						result = !(sLeft.startsWith(sRight));
						break;
					case EndsWith:
						result = sLeft.endsWith(sRight);
						break;
					case DoesNotEndWith:
						result = !sLeft.endsWith(sRight);
						break;
					}
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Date-times become epoch milliseconds and local times become milliseconds since midnight, so
	 * both order correctly. Anything else is parsed from its string as a double, which throws
	 * NumberFormatException for non-numeric text such as "abc".
	 */
	private static BigDecimal toBigDecimal(Object value) {
		if (value instanceof DateTime) {
			long millis = ((DateTime) value).getMillis();
			return new BigDecimal(millis);
		} else if (value instanceof org.joda.time.LocalTime) {
			long millis = ((org.joda.time.LocalTime) value).getMillisOfDay();
			return new BigDecimal(millis);
		}
		
		return new BigDecimal(Double.parseDouble(value.toString()));
	}

	private static boolean equalsIgnoreCase(Object o1, Object o2) {
		return (o1.toString().toLowerCase(Locale.ENGLISH).equals(o2.toString().toLowerCase(Locale.ENGLISH)));
	}

}
