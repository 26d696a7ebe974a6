package com.renvaro.common;

/**
 * Defines the possible options that are passed by the CollectionChanged event.
 */
public enum CollectionAction {
    /**
     * The type of modification that describes an added item.
     */
    Add,
    /**
     * The type of modification that describes a removed item.
     */
    Remove,
    /**
     * The type of modification that describes a modified item.
     */
    Replace,
    /**
     * The type of modification that describes an entire collection cleared.
     */
    Reset,

}
