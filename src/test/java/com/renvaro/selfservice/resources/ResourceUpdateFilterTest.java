package com.renvaro.selfservice.resources;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvaro.services.referencedata.FileType;

import org.junit.Test;

public class ResourceUpdateFilterTest {
    private final ResourceUpdateFilter filter = new ResourceUpdateFilter();

    @Test
    public void takesResourcesByTheirExtensionAndEveryDatabaseOnly() {
        assertTrue(filter.accepts(FileType.Resource, "3f2504e0-4f89-41d3-9a0c-0305e82c3301.00000002.form"));
        assertTrue(filter.accepts(FileType.Resource, "Logo.PNG"));
        assertFalse(filter.accepts(FileType.Resource, "contacts.00000003.txt"));
        assertTrue(filter.accepts(FileType.Database, "depots.db"));
        assertFalse(filter.accepts(FileType.Binary, "viewer.form"));
    }
}
