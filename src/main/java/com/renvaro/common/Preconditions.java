package com.renvaro.common;

/**
 * Argument checks
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Throws when the argument is null
     *
     * @param value the argument value
     * @param name  the argument name, used in the message
     * @throws IllegalArgumentException when value is null
     */
    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(String.format("Argument '%1$s' must not be null", name));
        }
    }
}
