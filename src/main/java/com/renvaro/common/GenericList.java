package com.renvaro.common;

import java.util.ArrayList;

/**
 * A plain list
 *
 * @param <T> the item type
 */
public class GenericList<T> extends ArrayList<T> {
}
