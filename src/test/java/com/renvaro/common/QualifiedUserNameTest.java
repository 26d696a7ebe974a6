package com.renvaro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QualifiedUserNameTest {

    @Test
    public void domainBackslashAndAtFormsAndPlainNamesAreParsed() {
        QualifiedUserName backslash = new QualifiedUserName("CONTOSO\\jsmith");
        assertEquals("CONTOSO", backslash.getDomain());
        assertEquals("jsmith", backslash.getName());

        QualifiedUserName at = new QualifiedUserName("jsmith@contoso");
        assertEquals("contoso", at.getDomain());
        assertEquals("jsmith", at.getName());
        assertEquals("contoso\\jsmith", at.toString());

        QualifiedUserName plain = new QualifiedUserName("jsmith");
        assertEquals("", plain.getDomain());
        assertEquals("jsmith", plain.toString());
    }

    @Test
    public void matchingIgnoresCaseAndFormButNotDomain() {
        QualifiedUserName user = new QualifiedUserName("CONTOSO\\jsmith");

        assertTrue(user.matches("JSmith@contoso"));
        assertFalse(user.matches("jsmith"));
        assertFalse(user.matches("OTHER\\jsmith"));
    }
}
