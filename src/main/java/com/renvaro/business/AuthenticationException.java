package com.renvaro.business;

/**
 * An authentication exception.
 *
 */
public class AuthenticationException extends Exception {
}
