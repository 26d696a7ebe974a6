package com.renvaro.android.app;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;

import java.io.File;

/**
 * The app's Application base class, used throughout the code as a static locator for the
 * running application, its directories and its JSON mapper.
 */
public abstract class AppContext extends android.app.Application {

    private static AppContext instance;
    private static ObjectMapper objectMapper;

    public AppContext() {
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context get() {
        return instance;
    }

    public static Context getInstance() {
        return instance;
    }

    public static synchronized ObjectMapper getObjectMapper() {
        if (objectMapper == null) {
            objectMapper = new ObjectMapper().registerModule(new JsonOrgModule());
        }
        return objectMapper;
    }

    public static ObjectMapper getJsonMapper() {
        return getObjectMapper();
    }

    /** The app's own data directory (the parent of its files directory). */
    public static File getDataDirectory() {
        return instance.getFilesDir().getParentFile();
    }

    public static File getRootDirectory() {
        return getDataDirectory();
    }

    public static File getFilesDirectory() {
        return instance.getFilesDir();
    }

    public static File getStorageDirectory() {
        return instance.getFilesDir();
    }

    /** The accent colour of status-bar notifications; 0 means none. */
    public int getNotificationColor() {
        return 0;
    }

    public abstract Class<?> getMainActivityClass();

    public abstract String getImagesFolderName();

    public abstract int getIconResource();
}
