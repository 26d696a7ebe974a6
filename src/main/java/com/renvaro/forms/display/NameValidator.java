/*
 * Throws IllegalArgumentException when the name's length falls outside the inclusive min to max
 * range, which is checked first, or when it fails the pattern.
 */
package com.renvaro.forms.display;

import java.util.regex.Pattern;

public class NameValidator
{
    public static void validate(String name, int minLength, int maxLength) {
        if (name.length() > maxLength || name.length() < minLength)
            throw new IllegalArgumentException(String.format("The name must be between %1$s and %2$s characters long", minLength, maxLength));

        // Word characters are required at both ends, so one-character names fail here even when
        // minLength is 1.
        if (!Pattern.matches("^\\w[\\w| ]*\\w$", name))
            throw new IllegalArgumentException("Names can only contain alphanumeric characters, underscores and spaces and cannot begin or end with a space");
    }
}
