package com.renvaro.common;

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
}
