package com.renvaro.business.forms.exceptions;

/**
 * An exception thrown if an invalid value is assigned to a form item.
 */
public class InvalidValueException extends RuntimeException
{
}
