/*
 * Decides which reference update files are taken: Resource files by extension, every Database file
 * and nothing else; the filter is always active, never optional and rejects nothing.
 */
package com.renvaro.selfservice.resources;

import com.renvaro.business.referenceupdate.UpdateFileChecker;
import com.renvaro.services.referencedata.FileType;

import java.util.Locale;

public class ResourceUpdateFilter extends UpdateFileChecker {
    private static final String[] resourceExtensions = new String[] { ".form", ".png", ".jpeg", ".jpg", ".list", ".xml" };

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean accepts(FileType fileType, String resourceName) {
        // Lower-casing with Locale.ENGLISH keeps the match independent of the device locale, so
        // "Logo.PNG" matches ".png".
        resourceName = resourceName.toLowerCase(Locale.ENGLISH);

        if (fileType == FileType.Resource) {
            for (String extension : resourceExtensions) {
                if (resourceName.endsWith(extension)) {
                    return true;
                }
            }
        } else if (fileType == FileType.Database) {
            return true;
        }

        return false;
    }

    @Override
    public boolean rejects(FileType fileType, String resourceName) { return false; }

    @Override
    public boolean isOptional() {
        return false;
    }
}
