/*
 * Callback that Settings invokes with the key of each setting it writes.
 */
package com.renvaro.business.settings;

public interface SettingListener {
    void onSettingChanged(SettingChangedEvent e);
}
