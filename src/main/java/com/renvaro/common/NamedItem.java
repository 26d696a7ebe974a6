package com.renvaro.common;

/**
 * Class which contains both a string name and value
 */
public abstract class NamedItem {
    /**
     * Whether the item is active or not
     */
    protected boolean Active;
    private String name;
    private String value;

    /**
     * Creates an instance of NameItem with the specified name and value
     *
     * @param name  the name of the item
     * @param value the initial value of the item
     */
    protected NamedItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The item name
     *
     * @return a string name
     */
    public String getName() {
        return name;
    }

    /**
     * Child class may store the information in a different type but should always be represented as a string
     *
     * @return string item value
     */
    public String getValue() {
        return value;
    }

    /**
     * Whether the item has been given a value yet
     *
     * @return true if the item has been given a value and false else
     */
    public boolean hasValue() {
        // Both null and the empty string count as no value.
        return !StringUtils.isNullOrEmpty(value);
    }

    /**
     * Whether the item is active
     *
     * @return whether the item is active or not
     */
    public boolean isActive() {
        // Active is protected and has no setter here, so only subclasses can change it.
        return Active;
    }
}
