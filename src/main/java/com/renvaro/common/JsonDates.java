package com.renvaro.common;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

/**
 * Reads dates written as formatted strings in JSON
 */
public final class JsonDates {

    private JsonDates() {
    }

    /**
     * Parses the date stored under the key
     *
     * @param pattern the joda pattern the date was written with
     * @return the date, or null when the key is missing, null or empty
     */
    public static DateTime parseDateTime(JSONObject json, String key, String pattern) {
        String value = json.isNull(key) ? null : json.optString(key);
        if (StringUtils.isNullOrEmpty(value)) {
            return null;
        }
        return DateTimeFormat.forPattern(pattern).parseDateTime(value);
    }
}
