package com.renvaro.business.forms;

import java.util.Collection;
import java.util.UUID;

/**
 * Represents a task form template
 */
public interface FormDescriptor {
    UUID getId();
    String getName();
    /**
     * For Form this is the list of NameField names, never null.
     */
    Collection<String> getNameFields();
    int getVersion();
}
