/*
 * A string pair whose first item is the key and whose second is the value.
 */
package com.renvaro.business.forms;

import com.renvaro.common.Pair;

public class NameValuePair extends Pair<String, String> {

    public NameValuePair(String name, String value) {
        super(name, value);
    }

    public String getKey() {
        return getFirst();
    }

    public String getValue() {
        return getSecond();
    }

    @Override
    public String toString() {
        // Formats as key (value), for example colour (red).
        return String.format("%1$s (%2$s)", getKey(), getValue());
    }
}
