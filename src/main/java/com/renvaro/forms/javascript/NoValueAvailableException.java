package com.renvaro.forms.javascript;

/**
 * Exception thrown when no value is available.
 */
public class NoValueAvailableException extends Exception {
}
