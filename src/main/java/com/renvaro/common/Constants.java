package com.renvaro.common;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Shared constants
 */
public final class Constants {

    /**
     * The nil UUID (all zeros)
     */
    public static final UUID EMPTY_UUID = new UUID(0L, 0L);

    /**
     * The task id given to work that belongs to no scheduled task (the nil UUID)
     */
    public static final UUID UNSCHEDULED_ID = EMPTY_UUID;

    private Constants() {
    }

    /**
     * Reads a UUID written as a string under the key
     *
     * @return the UUID, or EMPTY_UUID when the key is missing, null or empty
     */
    public static UUID readUuid(JSONObject json, String key) {
        String value = json.isNull(key) ? null : json.optString(key);
        return StringUtils.isNullOrEmpty(value) ? EMPTY_UUID : UUID.fromString(value);
    }
}
