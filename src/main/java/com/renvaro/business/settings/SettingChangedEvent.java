/*
 * Event that Settings fires after a write, carrying the changed key, with the Settings instance as
 * its source.
 */
package com.renvaro.business.settings;

import java.util.EventObject;

public class SettingChangedEvent extends EventObject {

    private String key;

    public SettingChangedEvent(Object source, String key) {
        super(source);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
