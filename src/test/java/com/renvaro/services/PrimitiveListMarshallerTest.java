package com.renvaro.services;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.UUID;

import org.junit.Test;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * A list of guids in a SOAP message, as the messaging and task queue calls write it, read back into its items.
 */
public class PrimitiveListMarshallerTest {
    private static final String ARRAYS = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";

    @Test
    public void aGuidListIsReadIntoItsGuids() throws Exception {
        UUID id = UUID.randomUUID();
        KXmlParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader("<messageIds xmlns=\"http://tempuri.org/\"><guid xmlns=\"" + ARRAYS + "\">"
                + id + "</guid></messageIds>"));
        parser.nextTag();

        PrimitiveList<?> list = (PrimitiveList<?>) new GuidArrayProperty("http://tempuri.org/", "messageIds", ARRAYS,
                "guid").a(parser, null, null, null);

        assertEquals(1, list.size());
        assertEquals(id.toString(), list.get(0).toString());
    }
}
