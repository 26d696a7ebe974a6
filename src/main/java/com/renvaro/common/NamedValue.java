package com.renvaro.common;

/**
 * A named string value
 */
public class NamedValue extends NamedItem {

    public NamedValue(String name, String value) {
        super(name, value);
    }

    /**
     * The value read as a boolean: "true" (any case) or "1" are true
     */
    public boolean getBooleanValue() {
        String value = getValue();
        return "1".equals(value) || Boolean.parseBoolean(value);
    }
}
