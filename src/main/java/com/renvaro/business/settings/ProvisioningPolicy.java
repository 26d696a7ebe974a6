/*
 * Hooks that Settings.applyProvisionedSettings calls for each server setting, to filter keys,
 * rename them, and decide or replace the stored values.
 */
package com.renvaro.business.settings;

public interface ProvisioningPolicy {
    String resolveValue(String key, String value);

    boolean isAllowed(String key);

    boolean acceptsValue(String key, String value, Settings target);

    String mapKey(String key);
}
